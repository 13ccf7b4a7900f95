/*
 * Dialog that loads an image from a URL with Glide once its layout is created. The click callback
 * may be set any time before the image is tapped, because it is read at tap time.
 */
package com.dorvanex.easternqianyuan.view.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;

//弹窗广告：点击图片回调 clickimg 并关闭，点关闭按钮只关闭
public class AdvertisingDialog extends Dialog {
    private final String imageUrl;
    private AdvertisingClick advertisingClick;

    public AdvertisingDialog(Context context, int theme, String imageUrl) {
        super(context, theme);
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_advertising);
        ImageView iv_advertising_img = findViewById(R.id.iv_advertising_img);
        Glide.with(getContext()).load(imageUrl).into(iv_advertising_img);
        // Each button has its own ForbidClickListener, so the 500 ms guard applies per button. The
        // image tap dismisses the dialog even when no callback is set.
        iv_advertising_img.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (advertisingClick != null) {
                    advertisingClick.clickimg();
                }
                dismiss();
            }
        });
        findViewById(R.id.bt_advertising_close).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                dismiss();
            }
        });
    }

    public void setAdvertisingClick(AdvertisingClick advertisingClick) {
        this.advertisingClick = advertisingClick;
    }

    /**
     * Callback for a tap on the advertising image, run before the dialog dismisses.
     */
    public interface AdvertisingClick {
        void clickimg();
    }
}
