/*
 * Drives the in-app web page HFiveActivity and the payment page WxpayHiveActivity by calling their
 * JavaScript bridge methods through ShopTestSupport.js, then reading what each WebView last
 * loaded. The checks cover three things: the stored token is injected only into pages on the app's
 * own host, a WeChat pay address opens with a Referer header, and a finished payment comes back as
 * result code 300, after which the web page loads the address it was told to return to. The AliPay
 * outcome is set through PayTask.setPaidForTest, a static flag that unpaid() resets after every
 * test.
 */
package com.dorvanex.easternqianyuan;

import static com.dorvanex.easternqianyuan.ShopTestSupport.idleUntil;
import static com.dorvanex.easternqianyuan.ShopTestSupport.js;
import static com.dorvanex.easternqianyuan.ShopTestSupport.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.ui.HFiveActivity;
import com.dorvanex.easternqianyuan.ui.WxpayHiveActivity;
import com.dorvanex.easternqianyuan.util.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class H5PayTest {
    static final String PAY_PAGE = "https://wx.tenpay.com/cgi-bin/pay?prepay_id=wx1&redirect_url=http%3A%2F%2Fshop.example%2F%23%2Forder%2Fdone";

    @After
    public void unpaid() {
        PayTask.setPaidForTest(false);
    }

    /**
     * Builds HFiveActivity and runs it through its lifecycle with the address in the loadUrl
     * extra, the same extra the tests read from intents the pages start.
     */
    static HFiveActivity page(String url) {
        return Robolectric.buildActivity(HFiveActivity.class, new Intent().putExtra("loadUrl", url)).setup().get();
    }

    @Test
    public void loadsItsPageAndGivesTheTokenOnlyToTheAppsHost() throws Exception {
        SpUtil.putString(Constant.TOKEN, "tok-1");
        HFiveActivity own = page(APIs.collect);
        WebView web = own.findViewById(R.id.wv_hfive_webview);
        assertEquals(APIs.collect, lastUrl(web));
        // A page on APIs.collect that asks for the token gets it back as a javascript: call
        // carrying the stored value tok-1.
        js(web, "getTokenFromApp");
        assertEquals("javascript:sdk.setAuthorization('tok-1')", lastUrl(web));

        HFiveActivity foreign = page("https://elsewhere.example/#/page");
        WebView other = foreign.findViewById(R.id.wv_hfive_webview);
        js(other, "getTokenFromApp");
        // On another host the same call injects nothing, so the last URL is still the page itself.
        assertEquals("https://elsewhere.example/#/page", lastUrl(other));
    }

    @Test
    public void weChatPayPageOpensWithTheReferer() throws Exception {
        HFiveActivity h5 = page(APIs.order);
        js(h5.findViewById(R.id.wv_hfive_webview), "goToWxPay", PAY_PAGE);
        // The pay page is started for a result, which is how the 300 code travels back in the
        // tests below.
        ShadowActivity.IntentForResult forResult = shadowOf(h5).getNextStartedActivityForResult();
        assertEquals(WxpayHiveActivity.class.getName(), forResult.intent.getComponent().getClassName());

        WxpayHiveActivity pay = Robolectric.buildActivity(WxpayHiveActivity.class, forResult.intent).setup().get();
        WebView web = pay.findViewById(R.id.wv_wxpaygfive_webview);
        assertTrue(lastUrl(web).startsWith("https://wx.tenpay.com/cgi-bin/pay?prepay_id=wx1"));
        // The Referer is APIs.debugApi, passed as an extra HTTP header on the load.
        assertEquals(APIs.debugApi, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        // Here the address has no redirect_url; a further pay address handed to the WebView client
        // is then loaded just as given.
        WxpayHiveActivity noRedirect = Robolectric.buildActivity(WxpayHiveActivity.class,
                new Intent().putExtra("loadUrl", "https://wx.tenpay.com/cgi-bin/pay?prepay_id=wx3")).setup().get();
        WebView plain = noRedirect.findViewById(R.id.wv_wxpaygfive_webview);
        shadowOf(plain).getWebViewClient().shouldOverrideUrlLoading(plain, "https://wx.tenpay.com/cgi-bin/pay?prepay_id=wx4");
        assertEquals("https://wx.tenpay.com/cgi-bin/pay?prepay_id=wx4", lastUrl(plain));
    }

    @Test
    public void backFromWeChatReturns300AndTheH5PageLoadsTheDecodedAddress() throws Exception {
        HFiveActivity h5 = page(APIs.order);
        js(h5.findViewById(R.id.wv_hfive_webview), "goToWxPay", "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb"
                + "?prepay_id=wx42&package=7&redirect_url=http%3A%2F%2Fshop.example%2F%23%2Fuser%2Forder%2Flist%2F2");
        ActivityController<WxpayHiveActivity> controller = Robolectric.buildActivity(WxpayHiveActivity.class,
                shadowOf(h5).getNextStartedActivityForResult().intent).setup();
        WxpayHiveActivity pay = controller.get();
        WebView web = pay.findViewById(R.id.wv_wxpaygfive_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx42");
        controller.pause().resume();
        assertEquals(300, shadowOf(pay).getResultCode());
        shadowOf(h5).receiveResult(new Intent(h5, WxpayHiveActivity.class), 300, shadowOf(pay).getResultIntent());
        assertEquals("http://shop.example/#/user/order/list/2", lastUrl(h5.findViewById(R.id.wv_hfive_webview)));
    }

    /**
     * Calls goToAliPay with the order data and the address to show afterwards, and checks that the
     * pay page was requested with type 1. It then builds the pay page from that intent and idles
     * until the page finishes, which both AliPay tests rely on whether or not PayTask reports a
     * payment.
     */
    static WxpayHiveActivity aliPayFrom(HFiveActivity h5, String after) throws Exception {
        js(h5.findViewById(R.id.wv_hfive_webview), "goToAliPay", "order=42", after);
        Intent intent = shadowOf(h5).getNextStartedActivityForResult().intent;
        assertEquals(1, intent.getIntExtra("type", 0));
        WxpayHiveActivity pay = Robolectric.buildActivity(WxpayHiveActivity.class, intent).setup().get();
        idleUntil(pay::isFinishing);
        return pay;
    }

    @Test
    public void unpaidAliPayShowsTheMemoAndFinishes() throws Exception {
        WxpayHiveActivity pay = aliPayFrom(page(APIs.order), "https://shop.example/#/order/done");
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // With no payment the result code stays 0, so the H5 page has no 300 result to act on.
        assertEquals(0, shadowOf(pay).getResultCode());
    }

    @Test
    public void paidAliPayReturns300AndTheH5PageLoadsTheResultPage() throws Exception {
        PayTask.setPaidForTest(true);
        HFiveActivity h5 = page(APIs.order);
        WxpayHiveActivity pay = aliPayFrom(h5, "https://shop.example/#/order/done");
        // With the paid flag set, the result is 300, and its intent carries the after address,
        // which the H5 page loads once it receives the result.
        assertEquals(300, shadowOf(pay).getResultCode());
        shadowOf(h5).receiveResult(new Intent(h5, WxpayHiveActivity.class), 300, shadowOf(pay).getResultIntent());
        assertEquals("https://shop.example/#/order/done", lastUrl(h5.findViewById(R.id.wv_hfive_webview)));
    }
}
