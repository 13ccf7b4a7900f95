/*
 * A runnable demonstration rather than a check, with no assertions of its own. It fails when an
 * idleUntil wait times out, which takes 15 seconds, or when a step throws. It waits in two stages,
 * first for the home data and then for the pictures, before printing and drawing, so the output
 * and the picture show the loaded content.
 */
package com.dorvanex.easternqianyuan;

import static com.dorvanex.easternqianyuan.ShopTestSupport.idleUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stx.xhb.xbanner.XBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the shop server stand-in, lets
 * Robolectric create App from the manifest and launch MainActivity, waits for the home content,
 * prints what the home screen shows and saves the window as target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // StartApp does not extend ShopTestSupport, so it starts the server itself and stops it as
        // its last step.
        ShopTestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        XBanner banner = activity.findViewById(R.id.xbanner_quanpin);
        RecyclerView goods = activity.findViewById(R.id.recy_shouye_list);
        // Both conditions together show that the home answer arrived on the main looper and was
        // bound: the banner got its models and the goods list laid out at least one row.
        idleUntil(() -> banner.getRealCount() > 0 && goods.getChildCount() > 0);
        ImageView activityImage = activity.findViewById(R.id.iv_shouye_huodong_imgtwo);
        // Pictures are fetched separately from the server's img/ paths, so a second wait lets the
        // activity image and the first banner page receive drawables before the window is drawn.
        idleUntil(() -> activityImage.getDrawable() != null && banner.getViewPager().getChildCount() > 0
                && ((ImageView) banner.getViewPager().getChildAt(0)).getDrawable() != null);
        System.out.println("Home screen, from " + ShopTestSupport.server.base());
        System.out.println("  banners: " + banner.getRealCount());
        // Prints only rows attached to the RecyclerView; rows the list has not laid out are not
        // children and are not printed.
        for (int i = 0; i < goods.getChildCount(); i++) {
            View item = goods.getChildAt(i);
            System.out.println("  goods: " + ((TextView) item.findViewById(R.id.tv_item_shouye_name)).getText()
                    + "  " + ((TextView) item.findViewById(R.id.tv_item_shouye_price)).getText());
        }
        // The bitmap takes the decor view's laid-out size. The target folder must already exist,
        // because FileOutputStream creates no folders; a Maven run creates it.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getAbsolutePath());
        ShopTestSupport.server.stop();
    }
}
