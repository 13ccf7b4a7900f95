/*
 * Checks which bottom tab MainActivity highlights on start. assertTab compares the icon's source
 * mipmap and the label's text colour; the selected tab uses a hei icon with #2F2F2F, and the
 * others use a hui icon with #8E8E93. Without extras, the home fragment shows and its banner fills
 * with three items from the server. With the islogiut extra set to true, the my fragment shows
 * instead and home is hidden.
 */
package com.dorvanex.easternqianyuan;

import static com.dorvanex.easternqianyuan.ShopTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.stx.xhb.xbanner.XBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ShopTestSupport {
    private static void assertTab(MainActivity activity, int iconId, int textId, int mipmap, String color) {
        // getCreatedFromResId gives the resource the drawable was loaded from, which tells the
        // highlighted icon apart from the plain one.
        assertEquals(mipmap, shadowOf(((ImageView) activity.findViewById(iconId)).getDrawable()).getCreatedFromResId());
        assertEquals(Color.parseColor(color), ((TextView) activity.findViewById(textId)).getCurrentTextColor());
    }

    @Test
    public void startsOnHomeTabWithHomeHighlighted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTab(activity, R.id.iv_main_shouye, R.id.tv_main_shouye, R.mipmap.shouye_hei, "#2F2F2F");
        assertTab(activity, R.id.iv_main_daili, R.id.tv_main_daili, R.mipmap.daili_hui, "#8E8E93");
        assertTab(activity, R.id.iv_main_gouwuche, R.id.tv_main_gouwuche, R.mipmap.gouwuche_hui, "#8E8E93");
        assertTab(activity, R.id.iv_main_my, R.id.tv_main_my, R.mipmap.gerenzhongxin_hui, "#8E8E93");
        assertTrue(activity.shouyeFragment.isVisible());
        assertFalse(activity.myFragment.isVisible());
        XBanner banner = activity.findViewById(R.id.xbanner_quanpin);
        // The banner is filled only after the server answers, so the test idles until it holds
        // three items.
        idleUntil(() -> banner.getRealCount() == 3);
    }

    @Test
    public void logoutExtraOpensOnMyTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("islogiut", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTab(activity, R.id.iv_main_shouye, R.id.tv_main_shouye, R.mipmap.shouye_hui, "#8E8E93");
        assertTab(activity, R.id.iv_main_my, R.id.tv_main_my, R.mipmap.gerenzhongxin_hei, "#2F2F2F");
        assertTrue(activity.myFragment.isVisible());
        assertFalse(activity.shouyeFragment.isVisible());
    }
}
