/*
 * Robolectric tests of QR scanning in two stages. The first taps the home page's scan icon
 * repeatedly, granting each requested permission in turn, until the tap starts QRActivity. The
 * second needs no camera: it draws a QR code into a Bitmap, passes it to QRActivity.onFrame, and
 * expects HFiveActivity to open with the decoded text while the scanner finishes.
 */
package com.dorvanex.easternqianyuan;

import static com.dorvanex.easternqianyuan.ShopTestSupport.click;
import static com.dorvanex.easternqianyuan.ShopTestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import com.dorvanex.easternqianyuan.appliction.App;
import com.dorvanex.easternqianyuan.ui.HFiveActivity;
import com.dorvanex.easternqianyuan.ui.QRActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {
    /**
     * The names are plain strings so they can be compared with the requestedPermissions arrays the
     * shadow records and passed to grantPermissions.
     */
    static final String READ = "android.permission.READ_EXTERNAL_STORAGE", WRITE = "android.permission.WRITE_EXTERNAL_STORAGE",
            CAMERA = "android.permission.CAMERA";

    /**
     * SystemClock.sleep moves Robolectric's clock rather than blocking, so taps in one test fall
     * at least 600 ms apart. After the click the main looper is idled, and the shadow's last
     * permission request is returned.
     */
    static ShadowActivity.PermissionsRequest tapScan(MainActivity main) {
        SystemClock.sleep(600);
        click(main, R.id.iv_shouyefragment_saoyisao);
        return shadowOf(main).getLastRequestedPermission();
    }

    @Test
    public void scanIconAsksForTheFirstMissingPermissionThenOpensTheScanner() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing granted, the first request is for both storage permissions together under
        // code 200, and the camera is not asked for yet.
        ShadowActivity.PermissionsRequest storageRequest = tapScan(main);
        assertEquals(200, storageRequest.requestCode);
        assertArrayEquals(new String[]{READ, WRITE}, storageRequest.requestedPermissions);
        shadowOf(app).grantPermissions(READ, WRITE);
        // With storage granted, the next tap asks only for the camera, using App.CAMERA as its
        // request code.
        ShadowActivity.PermissionsRequest cameraRequest = tapScan(main);
        assertEquals(App.CAMERA, cameraRequest.requestCode);
        assertEquals(CAMERA, cameraRequest.requestedPermissions[0]);
        shadowOf(app).grantPermissions(CAMERA);
        // Drains every intent already queued, so the nextStarted call after the third tap sees
        // only what that tap starts.
        while (nextStarted(main) != null) {
            // the permission requests are started activities too
        }
        tapScan(main);
        assertEquals(QRActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aFrameHoldingAQrCodeOpensItsPage() throws Exception {
        String url = "https://shop.example/#/items/traceabilityResults?traceCode=QY-2026";
        // Encodes the text at 300x300 and copies the matrix pixel by pixel into an ARGB bitmap: a
        // set module becomes black and any other pixel white.
        BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        QRActivity scanner = Robolectric.buildActivity(QRActivity.class).setup().get();
        // A true result means zxing found a code in the frame. The code's text must then reach
        // HFiveActivity unchanged as its "loadUrl" extra.
        assertTrue(scanner.onFrame(frame));
        Intent opened = nextStarted(scanner);
        assertEquals(HFiveActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("loadUrl"));
        assertTrue(scanner.isFinishing());
    }
}
