package com.iqos.qrscanner.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the QR scanner library's activity. The camera is a device and is not driven here:
 * a frame arrives as a Bitmap through onFrame, is decoded with zxing and, when it holds a QR code,
 * handed to handleDecode. A click on the page's controls (back) finishes it.
 */
public abstract class QRScannerActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResources());
    }

    protected abstract int getLayoutResources();

    /** Decodes one camera frame; returns whether it held a QR code. */
    public boolean onFrame(Bitmap frame) {
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels);
        try {
            handleDecode(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))));
            return true;
        } catch (ReaderException e) {
            return false;
        }
    }

    public void handleDecode(Result rawResult) {
    }

    /** The beep and vibration belong to the device; nothing to play here. */
    public void playBeepSoundAndVibrate() {
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
