/*
 * Hosts one web page in a WebView with JavaScript enabled and exposes a bridge object named
 * android. Through it the page asks for the saved token, the status-bar height, back navigation, a
 * login screen, a new page in a fresh copy of this screen, or a payment. Payments, and pay links
 * the WebView tries to open, go to WxpayHiveActivity for a result. A disconnected-network error
 * swaps the WebView for an error layout whose button reloads the page. Bridge calls arrive off the
 * main thread, so each one posts its work with runOnUiThread.
 */
package com.dorvanex.easternqianyuan.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.base.BaseMVPActivity;
import com.dorvanex.easternqianyuan.presenter.MyPresenter;
import com.dorvanex.easternqianyuan.util.DensityTool;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.util.SpUtil;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;

/**
 * describe:H5页面，extras：loadUrl 页面地址，type 页面类型（1 为订单页）
 * 微信支付、支付宝支付交给 WxpayHiveActivity，返回 300 时加载它给出的页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class HFiveActivity extends BaseMVPActivity<HFiveActivity, MyPresenter<HFiveActivity>> {
    public static final int PAY_REQUEST = 100;
    private WebView wv_hfive_webview;
    private RelativeLayout layout_hfiveerror;
    private Button bt_hfiveerror_shuaxin;
    private String loadUrl;
    private int type;
    /**
     * Status-bar height in dp, computed once in onCreate and sent to the page as text.
     */
    private int statusBarHeight;
    /**
     * Gate for jumpLogin: true allows one login launch, and onResume resets it every time.
     */
    private boolean isH5Login = true;
    /**
     * Set by a disconnect error during the current load, cleared when a load starts and read when
     * it finishes.
     */
    private boolean isError = false;
    private static final String DISCONNECT_ERROR_MSG = "net::ERR_INTERNET_DISCONNECTED";

    @Override
    public MyPresenter<HFiveActivity> initPresenter() {
        if (myPresenter == null) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hfive);
        wv_hfive_webview = findViewById(R.id.wv_hfive_webview);
        layout_hfiveerror = findViewById(R.id.layout_hfiveerror);
        bt_hfiveerror_shuaxin = findViewById(R.id.bt_hfiveerror_shuaxin);
        // Measured in pixels, converted to dp and truncated to int.
        statusBarHeight = (int) DensityTool.px2dp(getResources(), MyUtils.getStatusBarHeight(this));
        loadUrl = getIntent().getStringExtra("loadUrl");
        // Defaults to -1 when the extra is missing; appLoadPage copies this value into each page
        // it opens.
        type = getIntent().getIntExtra("type", -1);

        wv_hfive_webview.setWebChromeClient(new WebChromeClient());
        WebSettings settings = wv_hfive_webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A cached copy is used whenever one exists, even if stale; the network is used only when
        // there is no copy.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Methods marked @JavascriptInterface become callable from page scripts as
        // android.methodName.
        wv_hfive_webview.addJavascriptInterface(new DeliveryInterface(), "android");
        wv_hfive_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both visibilities are set on every finish, so a successful reload after an error
                // brings the WebView back.
                wv_hfive_webview.setVisibility(isError ? View.GONE : View.VISIBLE);
                layout_hfiveerror.setVisibility(isError ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                if (WxpayHiveActivity.isTenpayUrl(url)) {
                    goToPay(url, -1, null);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Other errors leave the page shown. A disconnect on any request, even an image or
                // script, hides it.
                if (DISCONNECT_ERROR_MSG.equals(error.getDescription())) {
                    isError = true;
                }
            }
        });
        bt_hfiveerror_shuaxin.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                wv_hfive_webview.reload();
            }
        });
        wv_hfive_webview.loadUrl(loadUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen, for example from the login page, allows one more login launch.
        isH5Login = true;
    }

    //微信支付（type -1）或支付宝支付（type 1，str 为订单信息）
    private void goToPay(String url, int payType, String orderInfo) {
        Intent intent = new Intent(this, WxpayHiveActivity.class);
        intent.putExtra("loadUrl", url);
        intent.putExtra("type", payType);
        intent.putExtra("str", orderInfo);
        startActivityForResult(intent, PAY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付完成，加载支付后的页面
        if (resultCode == 300 && data != null) {
            // Matches on result code and data alone, without comparing requestCode.
            wv_hfive_webview.loadUrl(data.getStringExtra("loadUrl"));
        }
    }

    //只把 token 交给本应用自己的页面
    private boolean isAppPage(String url) {
        // Both hosts come from Uri parsing and are compared ignoring case. A null URL, or one
        // without a host such as about:blank, gives false.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(APIs.h5Api).getHost());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wv_hfive_webview.destroy();
    }

    private class DeliveryInterface {
        @JavascriptInterface
        public void getTokenFromApp() {
            // WebView calls must run on the UI thread, not the bridge thread. The URL is read when
            // the posted task runs, not when the call arrived.
            runOnUiThread(() -> {
                if (isAppPage(wv_hfive_webview.getUrl())) {
                    // The token goes inside a quoted JavaScript string, and the page gets it only
                    // while its host matches APIs.h5Api.
                    wv_hfive_webview.loadUrl("javascript:sdk.setAuthorization('" + SpUtil.getString(Constant.TOKEN) + "')");
                }
            });
        }

        @JavascriptInterface
        public void getSafeDistance() {
            // Sent as a quoted string, so the page receives text such as '24' rather than a
            // number.
            runOnUiThread(() -> wv_hfive_webview.loadUrl("javascript:sdk.setSafeDistance('" + statusBarHeight + "')"));
        }

        @JavascriptInterface
        public void nativeGoBack() {
            runOnUiThread(() -> {
                // Steps back through WebView history first and closes this screen only when no
                // history is left.
                if (wv_hfive_webview.canGoBack()) {
                    wv_hfive_webview.goBack();
                } else {
                    finish();
                }
            });
        }

        //页面重新显示前只跳转一次登录页
        @JavascriptInterface
        public void jumpLogin() {
            runOnUiThread(() -> {
                // Repeated calls before the next onResume are ignored, so several page requests
                // start only one login screen.
                if (isH5Login) {
                    isH5Login = false;
                    startActivity(new Intent(HFiveActivity.this, PasswordLoginActivity.class));
                }
            });
        }

        @JavascriptInterface
        public void appLoadPage(String url) {
            runOnUiThread(() -> {
                // Opens a new copy of this activity with the given URL and the current type.
                Intent intent = new Intent(HFiveActivity.this, HFiveActivity.class);
                intent.putExtra("loadUrl", url);
                intent.putExtra("type", type);
                startActivity(intent);
            });
        }

        @JavascriptInterface
        public void goToWxPay(String url) {
            runOnUiThread(() -> goToPay(url, -1, null));
        }

        //支付宝支付：orderInfo 订单信息，url 支付后显示的页面
        @JavascriptInterface
        public void goToAliPay(String orderInfo, String url) {
            // url is stored as loadUrl and orderInfo as str for WxpayHiveActivity.
            runOnUiThread(() -> goToPay(url, 1, orderInfo));
        }
    }
}
