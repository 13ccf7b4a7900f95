/*
 * Exercises the web-backed tabs of MainActivity. Its daili and gouwuche fragments each hold a
 * WebView that talks to the page through a JavaScript bridge. Most tests start from
 * loggedInMainController, which stores ISLOGIN and a token in SpUtil and grants permissions before
 * the activity is built, so the tabs open their pages. showTab swaps in a recording WebViewClient
 * to prove which page a tab loads first, then restores the tab's own client so later calls reach
 * the fragment's code. The tests then check token injection by origin, the other bridge calls,
 * returning from WeChat pay, the back key and the error layout.
 */
package com.dorvanex.easternqianyuan;

import static com.dorvanex.easternqianyuan.ShopTestSupport.click;
import static com.dorvanex.easternqianyuan.ShopTestSupport.js;
import static com.dorvanex.easternqianyuan.ShopTestSupport.lastUrl;
import static com.dorvanex.easternqianyuan.ShopTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.ui.HFiveActivity;
import com.dorvanex.easternqianyuan.ui.PasswordLoginActivity;
import com.dorvanex.easternqianyuan.util.DensityTool;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H5TabsTest {

    /**
     * Returns the controller rather than the activity, so tests can pause and resume MainActivity,
     * which is when the pay-return loads happen.
     */
    static ActivityController<MainActivity> loggedInMainController() {
        SpUtil.putBoolean(Constant.ISLOGIN, true);
        SpUtil.putString(Constant.TOKEN, "tok-9");
        // Storage and camera permissions are granted before setup, so the activity already holds
        // them when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static MainActivity loggedInMain() {
        return loggedInMainController().get();
    }

    @Test
    public void loggedOutAgentAndCartTabsOpenLoginAndKeepTheHomeTab() {
        // Nothing is stored in SpUtil first, so the app starts logged out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (nextStarted(main) != null) {
            // permission requests
        }
        // Each tap while logged out starts the login page and must not switch the visible
        // fragment, as the checks after the two taps show.
        click(main, R.id.layout3_main_daili);
        assertEquals(PasswordLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.layout4_main_gouwuche);
        assertEquals(PasswordLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.shouyeFragment.isVisible());
        assertTrue(main.dailiFragment.isHidden() && main.gouwucheFragment.isHidden());
    }

    /** Shows the tab and checks that its WebView loads the tab's page first. */
    static WebView showTab(MainActivity main, int tab, int webViewId, String page) {
        // The tab's own client is saved first, because the recording client replaces it only for
        // the length of this check.
        WebView web = main.findViewById(webViewId);
        WebViewClient tabClient = shadowOf(web).getWebViewClient();
        List<String> loads = new ArrayList<>();
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loads.add(url);
            }
        });
        // performSuccessfulPageLoadClientCallbacks fires the page-load callbacks, onPageStarted
        // among them, on the recording client. Counting those and the tab click together, the
        // first URL recorded must be the tab's page.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        click(main, tab);
        assertEquals(page, loads.get(0));
        // Restoring the tab's client matters: shouldOverrideUrlLoading, onReceivedError and the
        // other client calls in the tests must reach the fragment's code, not the recorder.
        web.setWebViewClient(tabClient);
        return web;
    }

    // Robolectric's WebView reports the last loadUrl, a javascript: one too, as its URL, where a real
    // one reports the page: the tests load the page that calls the bridge again before the call.

    @Test
    public void agentTabLoadsItsPageAndItsBridgeAnswers() throws Exception {
        MainActivity main = loggedInMain();
        WebView web = showTab(main, R.id.layout3_main_daili, R.id.wv_daili_fragment, APIs.agent);
        assertTrue(main.dailiFragment.isVisible());
        // The tab's WebView must refuse mixed content, that is, http resources inside an https
        // page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        web.loadUrl(APIs.agent);
        js(web, "getTokenFromApp");
        assertEquals("javascript:sdk.setAuthorization('tok-9')", lastUrl(web));
        // A page on a different host that asks for the token gets nothing, so the last URL stays
        // the page.
        web.loadUrl("https://elsewhere.example/#/agent");
        js(web, "getTokenFromApp");
        assertEquals("https://elsewhere.example/#/agent", lastUrl(web));
        js(web, "getSafeDistance");
        // The expected value is the status bar height in pixels, converted to dp by
        // DensityTool.px2dp and truncated to an int by the cast.
        int dp = (int) DensityTool.px2dp(main.getResources(), MyUtils.getStatusBarHeight(main));
        assertEquals("javascript:sdk.setSafeDistance('" + dp + "')", lastUrl(web));

        // Discards one intent still queued from startup, so the next check sees only what
        // jumpLogin starts.
        nextStarted(main);
        js(web, "jumpLogin");
        js(web, "jumpLogin");
        // Two jumpLogin calls in a row start exactly one login page; the null check proves that no
        // second one was queued.
        assertEquals(PasswordLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(nextStarted(main));
        // Leaving the tab and coming back lets jumpLogin open the login page once more.
        click(main, R.id.layout1_main_souye);
        click(main, R.id.layout3_main_daili);
        js(web, "jumpLogin");
        assertEquals(PasswordLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // appLoadPage opens the given address in a new HFiveActivity through the loadUrl extra.
        js(web, "appLoadPage", "https://shop.example/#/agent/team");
        Intent page = nextStarted(main);
        assertEquals(HFiveActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.example/#/agent/team", page.getStringExtra("loadUrl"));

        js(web, "appShareLink", "0", "https://shop.example/#/invite", "邀请", "一起来");
        // The share intent is read from the application's queue, not the activity's. Scene 0 is
        // what the first argument, "0", turns into.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://shop.example/#/invite", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(0, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Counts the files before the save, taking 0 if the Pictures directory does not exist yet.
        int before = pictures.exists() ? pictures.list().length : 0;
        // The data URL holds a 4 by 4 PNG encoded in Base64; saving it must add exactly one file
        // to the public Pictures directory.
        js(web, "appSaveImage", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        assertEquals(before + 1, pictures.list().length);
    }

    @Test
    public void agentTabBackFromWeChatPayLoadsTheDecodedAddress() {
        ActivityController<MainActivity> controller = loggedInMainController();
        MainActivity main = controller.get();
        WebView web = showTab(main, R.id.layout3_main_daili, R.id.wv_daili_fragment, APIs.agent);
        // PAY_PAGE carries a redirect_url. The tab loads it with APIs.debugApi as the Referer; the
        // first resume afterwards loads the decoded redirect, and the resume after that only
        // injects sdk.refreshPage().
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, H5PayTest.PAY_PAGE);
        assertEquals(APIs.debugApi, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        controller.pause().resume();
        assertEquals("http://shop.example/#/order/done", lastUrl(web));
        controller.pause().resume();
        assertEquals("javascript:sdk.refreshPage()", lastUrl(web));

        // A pay address without redirect_url is loaded as given, and the next resume injects
        // sdk.refreshPage() rather than any redirect.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://wx.tenpay.com/cgi-bin/pay?prepay_id=wx2");
        assertEquals("https://wx.tenpay.com/cgi-bin/pay?prepay_id=wx2", lastUrl(web));
        controller.pause().resume();
        assertEquals("javascript:sdk.refreshPage()", lastUrl(web));
    }

    @Test
    public void agentTabBackKeyGoesBackOncePerPress() {
        ActivityController<MainActivity> controller = loggedInMainController();
        MainActivity main = controller.get();
        WebView web = showTab(main, R.id.layout3_main_daili, R.id.wv_daili_fragment, APIs.agent);
        controller.pause().resume();
        shadowOf(web).setCanGoBack(true);
        // Sends a down and up pair for BACK, then for VOLUME_UP. Only BACK may call goBack, once
        // per press, because the WebView reports that it can go back.
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_VOLUME_UP}) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // With history to go back through, the back press must not finish the activity.
        assertFalse(main.isFinishing());
    }

    @Test
    public void disconnectedPageShowsTheErrorLayoutAndRefreshReloads() {
        MainActivity main = loggedInMain();
        click(main, R.id.layout4_main_gouwuche);
        WebView web = main.findViewById(R.id.wv_fragment_gouwuche);
        // This is the cart tab's own client; the test calls its callbacks directly instead of
        // loading anything.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A dynamic proxy stands in for WebResourceRequest: isForMainFrame answers true, getUrl
        // answers APIs.order, and every other method answers null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("isForMainFrame") ? Boolean.TRUE : method.getName().equals("getUrl") ? Uri.parse(APIs.order) : null);
        WebResourceError disconnected = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_INTERNET_DISCONNECTED";
            }
        };
        // The views are checked only after onPageFinished, the callback that follows the failed
        // load.
        client.onReceivedError(web, request, disconnected);
        client.onPageFinished(web, APIs.order);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_gouwucheerror).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // The refresh button reloads the page; once the reload finishes with no new error, the
        // WebView shows again and the error layout hides.
        click(main, R.id.bt_gouwucheerror_shuaxin);
        client.onPageFinished(web, APIs.order);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_gouwucheerror).getVisibility());

        // A second failure is followed by a trip to the home tab and back, where showTab restores
        // the same tab client. A clean start and finish of APIs.order must then make the WebView
        // visible again.
        client.onReceivedError(web, request, disconnected);
        client.onPageFinished(web, APIs.order);
        click(main, R.id.layout1_main_souye);
        showTab(main, R.id.layout4_main_gouwuche, R.id.wv_fragment_gouwuche, APIs.order);
        client.onPageStarted(web, APIs.order, null);
        client.onPageFinished(web, APIs.order);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void cartTabGivesTheTokenToItsOwnOriginOnlyAndOpensOrders() throws Exception {
        MainActivity main = loggedInMain();
        WebView web = showTab(main, R.id.layout4_main_gouwuche, R.id.wv_fragment_gouwuche, APIs.order);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // An http address on shop.example gets no token, while APIs.order below does.
        web.loadUrl("http://shop.example/#/order");
        js(web, "getTokenFromApp");
        assertEquals("http://shop.example/#/order", lastUrl(web));
        web.loadUrl(APIs.order);
        js(web, "getTokenFromApp");
        assertEquals("javascript:sdk.setAuthorization('tok-9')", lastUrl(web));

        // Drains one queued intent, so the next one read is the one submitOrder starts.
        nextStarted(main);
        js(web, "submitOrder", "https://shop.example/#/order/confirm");
        Intent order = nextStarted(main);
        assertEquals(HFiveActivity.class.getName(), order.getComponent().getClassName());
        // The order page opens in HFiveActivity with the type extra set to 1.
        assertEquals(1, order.getIntExtra("type", 0));
    }
}
