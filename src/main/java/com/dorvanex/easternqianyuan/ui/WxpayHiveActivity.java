package com.dorvanex.easternqianyuan.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.base.BaseMVPActivity;
import com.dorvanex.easternqianyuan.bean.PayResult;
import com.dorvanex.easternqianyuan.presenter.MyPresenter;
import com.dorvanex.easternqianyuan.util.AndroidBug5497Workaround;
import com.dorvanex.easternqianyuan.util.DensityTool;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.util.SpUtil;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * describe:加载浏览器(ui)
 */

public class WxpayHiveActivity extends BaseMVPActivity<WxpayHiveActivity, MyPresenter<WxpayHiveActivity>> {
    private WebView wv_wxpaygfive_webview;
    private String loadUrl;
    private RelativeLayout layout_wxpayerror;
    private Button bt_wxpayerror_shuaxin;
    /**
     * Empty means no return address is known; onResume finishes with a result only when this is
     * non-empty.
     */
    private String redirect_url = "";
    private boolean isZhifu = false;
    /**
     * Read from the "type" extra, with -1 when the extra is absent; only 1 starts the Alipay path.
     */
    private int type;
    private String payInfo;
    /**
     * Status bar height already converted to dp; getSafeDistance sends it to the page.
     */
    private int statusBarHeight;

    @Override
    public MyPresenter<WxpayHiveActivity> initPresenter() {
        if (myPresenter == null) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wxpay_hive);
        initView();
        wv_wxpaygfive_webview.setVisibility(View.VISIBLE);
        layout_wxpayerror.setVisibility(View.GONE);
        loadUrl = getIntent().getStringExtra("loadUrl");
        type = getIntent().getIntExtra("type",-1);
        payInfo = getIntent().getStringExtra("str");
        AndroidBug5497Workaround.assistActivity(this);
        wv_wxpaygfive_webview.setWebChromeClient(new WebChromeClient());

        WebSettings settings = wv_wxpaygfive_webview.getSettings();
        // 设置与Js交互的权限
        settings.setJavaScriptEnabled(true);
        //javascript 是否可以支持DOM storage方法
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);    //将图片调整到适合webView的大小
        settings.setLoadWithOverviewMode(true);  // 缩放至屏幕的大小
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存策略
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//布局方式
        settings.supportMultipleWindows();//是否支持多窗口
        settings.setGeolocationEnabled(true);//是否载入地理信息
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);//是否可以访问文件系统
        settings.setNeedInitialFocus(true);//WebView布局时是否需要获取焦点
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//是否允许 JS 打开新窗口
        settings.setLoadsImagesAutomatically(true);//是否自动加载图片
        settings.setDefaultTextEncodingName("utf-8");//编码格式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } else {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        wv_wxpaygfive_webview.requestFocus();
        //Android的js交互
        wv_wxpaygfive_webview.addJavascriptInterface(
                new WxpayHiveActivity.DeliveryInterface(), "android");

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset on every navigation so that an earlier disconnect does not keep the error
                // layout showing after a successful reload.
                isError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Decided when the load finishes, from the flag that onReceivedError may have set
                // during this same load.
                if (!isError) {
                    wv_wxpaygfive_webview.setVisibility(View.VISIBLE);
                    layout_wxpayerror.setVisibility(View.GONE);
                } else {
                    wv_wxpaygfive_webview.setVisibility(View.GONE);
                    layout_wxpayerror.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //判断微信支付地址,并唤醒微信支付
                if (url.startsWith("weixin://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    isZhifu = true;
                    return true;
                }
                if (isTenpayUrl(url)) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", APIs.debugApi);
                    String url0 = url.replace("redirect_url=http%3A%2F%2F" + APIs.yumingApi,
                            "redirect_url=" + APIs.debugApi);
                    redirect_url = redirectUrlOf(url);

                    view.loadUrl(url0, extraHeaders);
                }
                return true;
            }


            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate problem cancels the request instead of letting it proceed.
                handler.cancel();// 证书无效时中止加载
            }

            //加载网页出错时，显示layout_error
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the disconnected-network error switches to the error layout; other load
                // errors leave the WebView visible.
                if (DISCONNECT_ERROR_MSG.equals(error.getDescription())) {
                    isError = true;
                }
            }
        };
        wv_wxpaygfive_webview.setWebViewClient(webViewClient);
        // A Tenpay page loads with the same rewrite and Referer as in shouldOverrideUrlLoading.
        // Otherwise nothing is loaded into the WebView, and type 1 pays through Alipay with the
        // "str" extra as order info and loadUrl as the return address.
        if (isTenpayUrl(loadUrl)) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", APIs.debugApi);
            String url = loadUrl.replace("redirect_url=http%3A%2F%2F" + APIs.yumingApi,
                    "redirect_url=" + APIs.debugApi);
            redirect_url = redirectUrlOf(loadUrl);
            wv_wxpaygfive_webview.loadUrl(url, extraHeaders);
        }else{
            isZhifu = false;
            if (type == 1){
                redirect_url = loadUrl;
                aliPaycomply();
            }
        }
    }

    /**
     * True only for the https scheme with host wx.tenpay.com, both compared ignoring case; null,
     * http or any other host gives false.
     */
    static boolean isTenpayUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "wx.tenpay.com".equalsIgnoreCase(uri.getHost());
    }

    /**
     * 支付地址里解码后的 redirect_url，没有时为 ""
     */
    public static String redirectUrlOf(String url) {
        // Everything after the first redirect_url= is kept and percent-decoded, including any
        // parameters that follow it. For example, "...&redirect_url=%2Fpay%2Fdone" splits into two
        // parts and returns "/pay/done", while a URL without the key gives one part and "".
        String s[] = url.split("redirect_url=");
        return s.length > 1 ? Uri.decode(s[1]) : "";
    }

    /**
     * payV2 blocks until the payment ends, so it runs on a new thread and posts its result map to
     * mHandler. mHandler was created with the activity on the main thread, so the result is
     * handled there.
     */
    private void aliPaycomply() {
        final String orderInfo = payInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WxpayHiveActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Every message is read as an Alipay result whatever its what value. Status "9000" returns
     * result 300 with redirect_url as loadUrl, any other status shows the memo as a toast, and
     * both cases finish the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PayResult resultObj = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = resultObj.getResultStatus();
            if (resultStatus.equals("9000")) {
                Intent intent = new Intent();
                intent.putExtra("loadUrl", redirect_url);
                setResult(300, intent);
                finish();
            } else {
                MyUtils.setToast(""+resultObj.getMemo());
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //支付成功，回退页面
        if (isZhifu && !redirect_url.equals("")) {
            Intent intent = new Intent();
            intent.putExtra("loadUrl", redirect_url);
            setResult(300, intent);
            finish();
        } else {
            // Retry reloads the current page and clears isError; the listener is set again on each
            // resume that does not finish.
            bt_wxpayerror_shuaxin.setOnClickListener(new ForbidClickListener() {
                @Override
                public void forbidClick(View v) {
                    wv_wxpaygfive_webview.reload();
                    isError = false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        wv_wxpaygfive_webview = findViewById(R.id.wv_wxpaygfive_webview);
        layout_wxpayerror = findViewById(R.id.layout_wxpayerror);
        bt_wxpayerror_shuaxin = findViewById(R.id.bt_wxpayerror_shuaxin);
        //状态栏高度
        int i = MyUtils.getStatusBarHeight(this);
        // px2dp converts pixels to dp, and the int cast drops the fraction.
        statusBarHeight = (int) DensityTool.px2dp(getResources(), i);
    }

    /**
     * Methods called by page scripts arrive on a WebView thread, not the main thread, so each one
     * that touches the WebView or finishes the activity posts its work through runOnUiThread.
     */
    private class DeliveryInterface {
        /**
         * h5向原生 获取token 调用的方法
         */
        @JavascriptInterface
        public void getTokenFromApp() {
            submitData();
        }

        /**
         * 把token 回调给h5
         */
        private void submitData() {
            // runOnUiThread()方法
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Answers the page by evaluating sdk.setAuthorization with the stored token
                    // wrapped in single quotes; this works only if the page defines a global sdk
                    // object.
                    wv_wxpaygfive_webview.loadUrl("javascript:sdk.setAuthorization(" + "'" + SpUtil.getString(Constant.TOKEN) + "'" + ")");
                }
            });
        }

        /**
         * h5向原生 获取安全距离 调用的方法
         */
        @JavascriptInterface
        public void getSafeDistance() {
            submitHight();
        }

        private void submitHight() {
            // runOnUiThread()方法
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The height reaches the page as a quoted string, for example '24', not as a
                    // number.
                    wv_wxpaygfive_webview.loadUrl("javascript:sdk.setSafeDistance(" + "'" + statusBarHeight + "'" + ")");
                }
            });
        }

        @JavascriptInterface
        public void nativeGoBack(){
            // runOnUiThread()方法
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Steps back through the WebView history first and closes the activity only
                    // when there is nothing left to go back to.
                    if (wv_wxpaygfive_webview.canGoBack()) {
                        wv_wxpaygfive_webview.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }
        @JavascriptInterface
        public void goToWxPay(String url){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens another instance of this activity for the given url with no type
                    // extra, so its type is -1. startActivity is used, so any result that instance
                    // sets is not delivered here.
                    Intent intent = new Intent(WxpayHiveActivity.this, WxpayHiveActivity.class);
                    intent.putExtra("loadUrl", url);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Compared with WebResourceError.getDescription() in onReceivedError.
     */
    private static final String DISCONNECT_ERROR_MSG = "net::ERR_INTERNET_DISCONNECTED";
    private boolean isError = false;
}
