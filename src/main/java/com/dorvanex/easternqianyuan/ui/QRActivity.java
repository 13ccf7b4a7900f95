/*
 * Runs a QR scan on top of QRScannerActivity and sends each decoded text to an in-app web screen
 * as the URL to load. This class supplies the layout, binds the preview and viewfinder views, and
 * registers itself as the click listener for the back icon and title.
 */
package com.dorvanex.easternqianyuan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.dorvanex.easternqianyuan.R;
import com.iqos.qrscanner.app.QRScannerActivity;
import com.iqos.qrscanner.widget.ViewfinderView;

public class QRActivity extends QRScannerActivity {
    private ImageView app_iv_back;
    private TextView app_tv_title;
    private SurfaceView preview_view;

    private ViewfinderView viewfinder_view;
    private boolean isSuyuan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        initView();
    }

    @Override
    public void handleDecode(Result rawResult) {
        super.playBeepSoundAndVibrate();
        String cont = rawResult.getText(); //解析二维码
        Intent intent = new Intent(QRActivity.this, HFiveActivity.class);
        intent.putExtra("loadUrl", cont);
        startActivity(intent);
        finish();
    }

    private void initView() {
        preview_view = findViewById(R.id.preview_view);
        viewfinder_view = findViewById(R.id.viewfinder_view);

        app_iv_back = findViewById(R.id.app_iv_back);
        app_iv_back.setOnClickListener(this);
        app_tv_title = findViewById(R.id.app_tv_title);
        app_tv_title.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResources() {
        return R.layout.activity_qr;
    }

}
