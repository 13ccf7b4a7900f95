/*
 * Each of two buttons passes the link APIs.extension, the app label as both title and description,
 * and one logo bitmap to WxShareUtils; only the method called differs. The label and bitmap are
 * loaded once in onCreate and shared by both click handlers.
 */
package com.dorvanex.easternqianyuan.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.base.BaseMVPActivity;
import com.dorvanex.easternqianyuan.presenter.MyPresenter;
import com.dorvanex.easternqianyuan.util.WxShareUtils;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;

/**
 * describe:分享app：把推广链接分享给微信好友或朋友圈
 */
public class ShareActivity extends BaseMVPActivity<ShareActivity, MyPresenter<ShareActivity>> {

    @Override
    public MyPresenter<ShareActivity> initPresenter() {
        if (myPresenter == null) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Read from the installed application label, so it follows the app's localized name.
        final String title = getApplicationInfo().loadLabel(getPackageManager()).toString();
        // Decoded from the mipmap resource for the device density. If decoding fails, the result
        // is null and is passed on unchanged.
        final Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        findViewById(R.id.iv_share_fanhui).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_share_weixin).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                WxShareUtils.shareWeb(ShareActivity.this, APIs.extension, title, title, logo);
            }
        });
        findViewById(R.id.bt_share_pyq).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                WxShareUtils.sharepyq(ShareActivity.this, APIs.extension, title, title, logo);
            }
        });
    }
}
