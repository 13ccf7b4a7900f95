/*
 * Hosts the web page at APIs.order inside MainActivity and connects it to native code through a
 * JavaScript object registered as "android". onCreateView inflates the layout and configures the
 * WebView. onResume installs back-key handling, the refresh button and a WebViewClient that
 * switches between the WebView and an error layout using the isError flag. Page scripts call
 * DeliveryInterface, and most of its methods post their work to the UI thread and reply by loading
 * "javascript:sdk..." URLs. The isH5Login flag is shared: jumpLogin clears it and onHiddenChanged
 * sets it again when the fragment is shown.
 */
package com.dorvanex.easternqianyuan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dorvanex.easternqianyuan.MainActivity;
import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.bean.LoginBean;
import com.dorvanex.easternqianyuan.retrofit.MyInterfaces;
import com.dorvanex.easternqianyuan.ui.HFiveActivity;
import com.dorvanex.easternqianyuan.ui.PasswordLoginActivity;
import com.dorvanex.easternqianyuan.util.DensityTool;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.util.SpUtil;
import com.dorvanex.easternqianyuan.util.WxShareUtils;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;

import java.util.HashMap;

public class GouwucheFragment extends Fragment {

    /**
     * Looked up in initview, configured in onCreateView, and destroyed in onDestroy, after which
     * it must not be used.
     */
    private WebView wv_fragment_gouwuche;
    private View view;

    private MainActivity activity;
    private RelativeLayout layout_gouwucheerror;
    private Button bt_gouwucheerror_shuaxin;
    /**
     * Status bar height after the px2dp conversion in initview, sent to the page by
     * getSafeDistance.
     */
    private int statusBarHeight;
    /**
     * Lets jumpLogin open the login screen at most once until onHiddenChanged(false) sets it back
     * to true.
     */
    private boolean isH5Login = true;
    /**
     * Set by onReceivedError on a disconnect and read by onPageFinished to choose which view is
     * visible; cleared at each page start and on each refresh click.
     */
    private boolean isError = false;
    /**
     * Matched against the error description, so any other load error leaves isError unchanged and
     * the WebView stays visible.
     */
    private static final String DISCONNECT_ERROR_MSG = "net::ERR_INTERNET_DISCONNECTED";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initview, which looks up its children in this view.
        view = inflater.inflate(R.layout.fragment_gouwuche, container, false);
        initview();
        //初始显示 webview，隐藏错误页
        layout_gouwucheerror.setVisibility(View.GONE);
        wv_fragment_gouwuche.setVisibility(View.VISIBLE);


        wv_fragment_gouwuche.setWebChromeClient(new WebChromeClient());
        WebSettings settings = wv_fragment_gouwuche.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);//自适应手机屏幕
        settings.setLoadWithOverviewMode(true);//自适应
        // Cached content is used whenever present, even if stale, and the network is used only on
        // a cache miss; onHiddenChanged clears the cache so a later show fetches fresh content.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);//当 webview调用requestFocus时为webview设置节点
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true);//支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式..
        // Both branches block loading insecure resources into a secure page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } else {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        wv_fragment_gouwuche.requestFocus();
        // Page scripts reach the DeliveryInterface methods as window.android.<method>; only
        // methods marked @JavascriptInterface are exposed.
        wv_fragment_gouwuche.addJavascriptInterface(new DeliveryInterface(), "android");
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown, it reloads the order page, asks the page script to refresh and re-arms the
        // login redirect; when hidden, it clears the cache so stale pages are not reused.
        if (!hidden) {
            wv_fragment_gouwuche.loadUrl(APIs.order);
            wv_fragment_gouwuche.loadUrl("javascript:sdk.refreshPage()");
            isH5Login = true;
        } else {
            wv_fragment_gouwuche.clearCache(true);
        }
    }

    /**
     * 获取焦点，处理返回键
     */
    private void getFocus() {
        // The WebView needs focus to receive key events; the listener consumes only the key-up of
        // Back and only when the WebView has history, otherwise false lets the activity handle it.
        wv_fragment_gouwuche.setFocusableInTouchMode(true);
        wv_fragment_gouwuche.requestFocus();
        wv_fragment_gouwuche.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //按键捕获
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && wv_fragment_gouwuche.canGoBack()) {
                    wv_fragment_gouwuche.goBack();

                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // 每次fragment onResume 的时候都刷新h5页面
        wv_fragment_gouwuche.loadUrl("javascript:sdk.refreshPage()");
        // The listener sits on the root view, so that view takes focus; returning false when there
        // is no WebView history lets Back fall through to the activity.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //按键捕获
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && wv_fragment_gouwuche.canGoBack()) {
                    wv_fragment_gouwuche.goBack();
                    return true;
                }
                return false;
            }
        });
        // Reload and clear the error flag; onPageStarted also clears it when the reload begins.
        bt_gouwucheerror_shuaxin.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View view) {
                wv_fragment_gouwuche.reload();//刷新当前页面
                isError = false;
            }
        });

        wv_fragment_gouwuche.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isError) {
                    wv_fragment_gouwuche.setVisibility(View.VISIBLE);
                    layout_gouwucheerror.setVisibility(View.GONE);
                } else {
                    wv_fragment_gouwuche.setVisibility(View.GONE);
                    layout_gouwucheerror.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isError = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the disconnect description counts; the super call runs for every error.
                if (DISCONNECT_ERROR_MSG.equals(error.getDescription())) {
                    isError = true;
                }
            }
        });
    }


    private void initview() {
        // Assumes the host activity is MainActivity; any other host fails this cast.
        activity = (MainActivity) getActivity();
        wv_fragment_gouwuche = view.findViewById(R.id.wv_fragment_gouwuche);

        layout_gouwucheerror = view.findViewById(R.id.layout_gouwucheerror);
        bt_gouwucheerror_shuaxin = view.findViewById(R.id.bt_gouwucheerror_shuaxin);


        // The local holds raw pixels; only the converted value is kept in the field.
        int statusBarHeight = MyUtils.getStatusBarHeight(activity);
        this.statusBarHeight = (int) DensityTool.px2dp(getResources(), statusBarHeight);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is cleared and child views are removed before destroy() releases the WebView.
        wv_fragment_gouwuche.clearCache(true);
        wv_fragment_gouwuche.removeAllViews();
        wv_fragment_gouwuche.destroy();
    }


    /**
     * Inner class, so its methods can read the fragment's fields; the WebView calls them on a
     * background thread, which is why most of them post to the UI thread.
     */
    private class DeliveryInterface {


        /**
         * H5 请求 token，app 将 token 传回 H5
         */
        @JavascriptInterface
        public void getTokenFromApp() {
            // submitData posts to the UI thread once more, so the token is injected on a later
            // turn of the UI loop.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitData();
                }
            });

        }

        //向 H5 传递状态栏高度
        @JavascriptInterface
        public void getSafeDistance() {
            // The reply is made with loadUrl, which submitHight runs on the UI thread.
            submitHight();
        }

        private void submitHight() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The height is passed as a quoted string, so a value of 24 becomes
                    // sdk.setSafeDistance('24').
                    wv_fragment_gouwuche.loadUrl("javascript:sdk.setSafeDistance('" + statusBarHeight + "')");
                }
            });
        }

        private void submitData() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The token goes only to a page whose origin matches APIs.order, so a page
                    // that has navigated elsewhere gets nothing.
                    if (!isAppOrigin(wv_fragment_gouwuche.getUrl())) {
                        return;
                    }
                    // The stored token is put inside single quotes in a javascript: URL run in the
                    // current page.
                    wv_fragment_gouwuche.loadUrl("javascript:sdk.setAuthorization('" + SpUtil.getString(Constant.TOKEN) + "')");
                }
            });
        }

        /**
         * Compares scheme and host ignoring letter case, and port exactly; a port left out parses
         * as -1, so an explicit :443 does not match an omitted one.
         */
        private boolean isAppOrigin(String url) {
            if (url == null) {
                // Nothing loaded yet, so no token is sent.
                return false;
            }
            Uri page = Uri.parse(url);
            Uri base = Uri.parse(APIs.order);
            return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                    && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                    && base.getPort() == page.getPort();
        }

        /**
         * jumpLogin
         * 跳转登录页，页面重新显示前只跳转一次
         */
        @JavascriptInterface
        public void jumpLogin() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first call turns the flag off; later calls do nothing until the fragment
                    // is shown again.
                    if (isH5Login) {
                        isH5Login = false;

                        startActivity(new Intent(activity, PasswordLoginActivity.class));
                    }
                }
            });
        }

        /**
         * 用 HFiveActivity 打开订单页面
         *
         * @param url 页面地址
         */
        @JavascriptInterface
        public void submitOrder(String url) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Opens the given url, unchanged and unchecked, in HFiveActivity with type 1,
                    // the same intent appLoadPage builds.
                    Intent intent = new Intent(activity, HFiveActivity.class);

                    intent.putExtra("loadUrl", url);
                    intent.putExtra("type", 1);

                    startActivity(intent);
                }
            });
        }

        /**
         * nativeGoBack
         * 调用原生的返回事件，如果有上一页，返回上一页
         */
        @JavascriptInterface
        public void nativeGoBack() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no history this does nothing, so the page stays where it is.
                    if (wv_fragment_gouwuche.canGoBack()) {
                        wv_fragment_gouwuche.goBack();
                    }
                }
            });
        }


        /**
         * appLoadPage
         * H5 中需要打开新webview 用的方法 使用 HFiveActivity 打开新页面
         *
         * @param url 跳转地址
         */
        @JavascriptInterface
        public void appLoadPage(String url) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Same intent as submitOrder: the url in "loadUrl" and type 1.
                    Intent intent = new Intent(activity, HFiveActivity.class);

                    intent.putExtra("loadUrl", url);
                    intent.putExtra("type", 1);

                    startActivity(intent);

                }
            });

        }

        /**
         * appShareImage
         * 使用app 方式调用微信分享
         *
         * @param shareType   分享类型
         * @param imageBase64 图片base64 编码 url
         */
        @JavascriptInterface
        public void appShareImage(String shareType, String imageBase64) {
            // Runs on the bridge thread. It strips the prefix text and decodes the rest;
            // Base64.decode throws on invalid input, and decodeByteArray returns null if the bytes
            // are not an image. shareType is passed through to the share helper as received.
            String base64Url = imageBase64.replace("data:image/png;base64", "");

            byte[] bt = Base64.decode(base64Url, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);

            if (shareType.equals("1")) {
                WxShareUtils.shareImage(activity, bitmap, shareType);
            } else {
                WxShareUtils.shareImage(activity, bitmap, shareType);
            }


        }


        /**
         * appShareLink
         *
         * @param shareType 0 分享到微信好友 其他分享到朋友圈
         */
        @JavascriptInterface
        public void appShareLink(String shareType, String link, String title, String desc) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The app logo is used as the thumbnail; shareType "0" shares the link to a
                    // friend and any other value uses sharepyq, while a null shareType throws
                    // here.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo, null);
                    if (shareType.equals("0")) {
                        WxShareUtils.shareWeb(activity, link, title, desc, bitmap);
                    } else {
                        WxShareUtils.sharepyq(activity, link, title, desc, bitmap);
                    }
                }
            });
        }

        private void logOut() {

            // Posts an empty parameter map to APIs.logout through the activity's presenter;
            // chenggong receives the raw response body and shibai receives the error text.
            HashMap<String, Object> params = new HashMap<>();
            activity.myPresenter.postFlyRoutePreContent(APIs.logout, params, new MyInterfaces() {
                @Override
                public void chenggong(String s) {
                    LoginBean bean = new Gson().fromJson(s, LoginBean.class);
                    // errno 0 means success; anything else shows errmsg as a toast and keeps the
                    // session.
                    if (bean.getErrno() == 0) {


                        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, removing
                        // the current back stack; the extra "islogiut" marks this as a logout.
                        Intent it =
                                new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        it.putExtra("islogiut", true);
                        startActivity(it);

                        SpUtil.putBoolean(Constant.ISLOGIN, false);
                        SpUtil.putString(Constant.TOKEN, "");
                        // clear() removes every stored key, including the two just written, and
                        // commit writes the change at once.
                        SpUtil.getEdit().clear().commit();    // 清空SharedPreferences
                        // Removes the push alias using sequence 0, then finishes the old activity.
                        JPushInterface.deleteAlias(activity, 0);
                        activity.finish();
                    } else {
                        MyUtils.setToast("" + bean.getErrmsg());
                    }
                }

                @Override
                public void shibai(String e) {
                    MyUtils.setToast("" + e);
                }
            });

        }

    }

}
