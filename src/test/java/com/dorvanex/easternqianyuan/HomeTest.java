/*
 * Checks the home tab of MainActivity against what the shared test server from ShopTestSupport
 * returns: the banner, activity images, ads, goods list and a popup ad. homeLoaded waits until
 * three goods rows exist. opened reads the address each tap hands to HFiveActivity and returns
 * null when a tap starts nothing, which is how the empty and "#" links are checked. Other tests
 * cover pull-to-refresh, which asks the server again without bringing the popup back, and an error
 * answer, produced by pointing the static APIs.debugApi at a path the server answers with an
 * error.
 */
package com.dorvanex.easternqianyuan;

import static com.dorvanex.easternqianyuan.ShopTestSupport.idleUntil;
import static com.dorvanex.easternqianyuan.ShopTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.ui.HFiveActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.stx.xhb.xbanner.XBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ShopTestSupport {
    static MainActivity homeLoaded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView goods = main.findViewById(R.id.recy_shouye_list);
        // The list fills only after the server answers, so the test idles until all three goods
        // rows are laid out; the other blocks are read after this.
        idleUntil(() -> goods.getChildCount() == 3);
        return main;
    }

    static String opened(MainActivity main) {
        Intent intent = nextStarted(main);
        // No started intent means the tap opened nothing; otherwise the intent must target
        // HFiveActivity, and its loadUrl extra is returned.
        if (intent == null) {
            return null;
        }
        assertEquals(HFiveActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("loadUrl");
    }

    @Test
    public void homeContentFillsEveryBlockAndItsTapsOpenLinks() {
        MainActivity main = homeLoaded();
        XBanner banner = main.findViewById(R.id.xbanner_quanpin);
        RecyclerView goods = main.findViewById(R.id.recy_shouye_list);
        RecyclerView ads = main.findViewById(R.id.recy_shouye_guangao_list);
        assertEquals(3, banner.getRealCount());
        assertEquals(2, ads.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_shouye_guangao5).getVisibility());
        assertEquals("明前龙井 250g", ((TextView) goods.getChildAt(0).findViewById(R.id.tv_item_shouye_name)).getText().toString());
        // Prices show thousands separators and exactly two decimals, so 1,234.50 and 12,999.90 are
        // the expected forms.
        assertEquals("1,234.50", ((TextView) goods.getChildAt(0).findViewById(R.id.tv_item_shouye_price)).getText().toString());
        assertEquals("12,999.90", ((TextView) goods.getChildAt(2).findViewById(R.id.tv_item_shouye_price)).getText().toString());

        // the popup ad shows once per start; its tap opens its link
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.iv_advertising_img).performClick();
        assertEquals("https://shop.example/#/popup/newyear", opened(main));

        // Discards one more queued intent before the banner tap, so opened sees only what each tap
        // starts.
        nextStarted(main);
        banner.getViewPager().getChildAt(0).performClick();
        assertEquals("https://shop.example/#/items/detail/1001", opened(main));
        main.findViewById(R.id.iv_shouye_huodong_imgone).performClick();
        assertEquals("https://shop.example/#/activity/tea", opened(main));
        main.findViewById(R.id.iv_shouye_huodong_imgtwo).performClick();
        // Each tap is checked right after it is made, so a null here means this image started
        // nothing.
        assertNull("a link of \"\" opens nothing", opened(main));
        main.findViewById(R.id.layout_shouye_guangao5).performClick();
        assertEquals("https://shop.example/#/hotspot/1", opened(main));
        ads.getChildAt(1).performClick();
        assertNull("a link of # opens nothing", opened(main));
        ads.getChildAt(0).performClick();
        assertEquals("https://shop.example/#/ad/1", opened(main));
        goods.getChildAt(2).performClick();
        assertEquals(APIs.detail(2001), opened(main));
        // The search field opens its page when it gains focus; no click is needed.
        main.findViewById(R.id.et_shouye_search).requestFocus();
        assertEquals(APIs.search, opened(main));
    }

    @Test
    public void pullToRefreshAsksAgainAndThePopupStaysAway() {
        MainActivity main = homeLoaded();
        ShadowDialog.getLatestDialog().dismiss();
        // Records how many newIndex requests were already made, so the wait below can tell when
        // the refresh has asked again.
        int asked = ShopTestSupport.server.requestCount(APIs.newIndex);
        SmartRefreshLayout refresh = main.findViewById(R.id.shouye_refreshLayout);
        refresh.autoRefresh();
        idleUntil(() -> ShopTestSupport.server.requestCount(APIs.newIndex) > asked);
        // Waits for the refresh header to close before checking that no new popup was shown.
        idleUntil(() -> !refresh.getState().isOpening);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void errorAnswerShowsTheServersMessage() {
        String base = APIs.debugApi;
        // debugApi is a mutable static. Appending missing/ sends the requests to a path the server
        // answers with an error, and the finally block restores it so later tests reach the normal
        // paths.
        APIs.debugApi = base + "missing/";
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            // The toast shows the message text taken from the server's error answer.
            assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        } finally {
            APIs.debugApi = base;
        }
    }
}
