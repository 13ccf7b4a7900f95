/*
 * Hosts a web page inside a fragment of MainActivity and links it to native code through a
 * JavaScript bridge. onCreateView inflates the layout, configures the WebView, registers
 * DeliveryInterface under the script name "android" and asks for camera and storage permissions.
 * onResume installs back-key handling and the retry button, then either loads a pending redirect
 * URL or installs a WebViewClient that switches between the web view and an error layout using the
 * isError flag. Page scripts call bridge methods to get the saved token and status-bar height,
 * open login or other pages, and share or save images. Replies reach the page as javascript: URLs
 * loaded on the UI thread.
 */
package com.dorvanex.easternqianyuan.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dorvanex.easternqianyuan.MainActivity;
import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.App;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.bean.LoginBean;
import com.dorvanex.easternqianyuan.retrofit.MyInterfaces;
import com.dorvanex.easternqianyuan.ui.HFiveActivity;
import com.dorvanex.easternqianyuan.ui.PasswordLoginActivity;
import com.dorvanex.easternqianyuan.ui.WxpayHiveActivity;
import com.dorvanex.easternqianyuan.util.DensityTool;
import com.dorvanex.easternqianyuan.util.ImageUtils;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.util.SpUtil;
import com.dorvanex.easternqianyuan.util.WxShareUtils;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class DailiFragment extends Fragment {

    private View view;

    private WebView wv_daili_fragment;

    private MainActivity activity;
    /**
     * Gates jumpLogin so that the login screen opens at most once per showing of the fragment;
     * onHiddenChanged sets it back to true each time the fragment becomes visible.
     */
    private boolean isH5Login=true;

    private RelativeLayout layout_dailierror;
    private Button bt_dailierror_shuaxin;

    /**
     * Status-bar height after conversion to dp, filled in by initview and sent to the page by
     * submitHight.
     */
    private int statusBarHeight;


    /**
     * Checked by checkPermission, which requests only the entries that are not yet granted.
     */
    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_daili, container, false);
        // Must run first: it assigns activity and the view fields that every following line uses.
        initview();
        wv_daili_fragment.setVisibility(View.VISIBLE);
        layout_dailierror.setVisibility(View.GONE);
        wv_daili_fragment.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = wv_daili_fragment.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存,没有缓存时从网络获取数据.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setNeedInitialFocus(true);//当WebView调用requestFocus时为webview设置节点
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //https页面不加载http内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } else {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Exposes DeliveryInterface's @JavascriptInterface methods to page scripts as the global
        // object android, so a page can call, for example, android.getTokenFromApp().
        wv_daili_fragment.addJavascriptInterface(new DeliveryInterface(), "android");

        wv_daili_fragment.requestFocus();

        // Relies on activity, which initview has already assigned.
        checkPermission();
        return view;

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            // On every showing, the agent page is loaded again and the page's sdk object is asked
            // to refresh. isH5Login is reset so the page can trigger login once more.
            wv_daili_fragment.loadUrl(APIs.agent);
            wv_daili_fragment.loadUrl("javascript:sdk.refreshPage()");
            isH5Login=true;
        }else {
            // Passing true also removes cached disk files, so LOAD_CACHE_ELSE_NETWORK cannot serve
            // a stored copy the next time the fragment is shown.
            wv_daili_fragment.clearCache(true);
        }
    }

    private void getFocus() {
        wv_daili_fragment.setFocusableInTouchMode(true);
        wv_daili_fragment.requestFocus();
        wv_daili_fragment.setOnKeyListener(new View.OnKeyListener() {
                                               @Override
                                               public boolean onKey(View v, int keyCode, KeyEvent event) {
                                                   if (event.getAction() == KeyEvent.ACTION_UP) { //表示按返回键 时的操作
                                                       if (keyCode == KeyEvent.KEYCODE_BACK) {   //后退
                                                           if (wv_daili_fragment.canGoBack()) {
                                                               wv_daili_fragment.goBack();
                                                               return true;
                                                           }
                                                       }
                                                   }
                                                   return false;
                                               }

                                           }

        );

    }
    /**
     * Set by shouldOverrideUrlLoading when a payment URL is intercepted. onResume loads it once
     * and then resets it to empty.
     */
    private String redirect_url="";
    /**
     * Set only by onReceivedError for a lost connection. It is cleared at each page start and on
     * retry, and read in onPageFinished to choose which layout to show.
     */
    private boolean isError=false;

    @SuppressLint({"JavascriptInterface"})
    @Override
    public void onResume() {
        super.onResume();
        wv_daili_fragment.loadUrl("javascript:sdk.refreshPage()");
        // The root view must be focusable and focused to receive key events. Back on ACTION_DOWN
        // steps back through the web history, and returning false lets the activity handle back
        // when there is no history.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && wv_daili_fragment.canGoBack()) {
                    wv_daili_fragment.goBack();
                    return true;

                }
                return false;
            }
        });

        bt_dailierror_shuaxin.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View view) {
                // Reloads the current page and clears the flag, so the next onPageFinished shows
                // the web view unless the error happens again.
                wv_daili_fragment.reload();
                isError = false;
            }
        });
        // A pending redirect is loaded and cleared, so it runs only once. On that resume no client
        // is installed, and the client from an earlier resume stays in effect; the first resume
        // always takes the else branch because the field starts empty.
        if (!redirect_url.equals("")){
            wv_daili_fragment.loadUrl(redirect_url);
            redirect_url = "";
        }else {

            wv_daili_fragment.setWebViewClient(new WebViewClient() {
                @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                    // Example: with no connection, onReceivedError sets isError to true, so after
                    // loading ends the web view is hidden and the retry layout appears.
                    if (!isError) {
                        wv_daili_fragment.setVisibility(View.VISIBLE);
                        layout_dailierror.setVisibility(View.GONE);
                    } else {
                        wv_daili_fragment.setVisibility(View.GONE);
                        layout_dailierror.setVisibility(View.VISIBLE);
                    }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset at each start so that a failure on an earlier page does not hide a later
                // load that succeeds.
                isError = false;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://")) {
                    //自定义Intent，type为ACTION_VIEW
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.contains("https://wx.tenpay.com")) {
                    //添加请求头
                    Map<String, String> extraHeaders = new HashMap<>();
                    // For the payment host, the request is reloaded with a Referer of debugApi. In
                    // the redirect_url query parameter, the encoded prefix http%3A%2F%2F plus
                    // yumingApi becomes debugApi. The original redirect target is kept for loading
                    // on the next onResume. Returning true stops the WebView loading the
                    // unmodified URL.
                    extraHeaders.put("Referer", APIs.debugApi);
                    // replace changes nothing when that exact encoded prefix is absent, so newUrl
                    // then equals url.
                    String newUrl = url.replace("redirect_url=http%3A%2F%2F" + APIs.yumingApi,
                            "redirect_url=" + APIs.debugApi);
                    redirect_url = WxpayHiveActivity.redirectUrlOf(url);
                    view.loadUrl(newUrl, extraHeaders);
                    return true;
                }
                // Any other URL is loaded normally by the WebView.
                return false;
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                    // Only this exact description marks the page as failed; other load errors
                    // leave the web view visible.
                    if (DISCONNECT_ERROR_MSG.equals(error.getDescription())) {
                        isError=true;
                    }
                }
            });
        }


    }
    private static final String DISCONNECT_ERROR_MSG = "net::ERR_INTERNET_DISCONNECTED";

    /**
     * Returns true only when the URL's host matches the host of APIs.agent or APIs.debugApi,
     * ignoring case. A null URL, or one with no host, gives false, so no token is sent.
     */
    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(APIs.agent).getHost())
                || host.equalsIgnoreCase(Uri.parse(APIs.debugApi).getHost()));
    }
    private void initview() {
        // The cast needs MainActivity as the host; any other activity throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        wv_daili_fragment = view.findViewById(R.id.wv_daili_fragment);
        layout_dailierror = view.findViewById(R.id.layout_dailierror);
        bt_dailierror_shuaxin = view.findViewById(R.id.bt_dailierror_shuaxin);
        int statusBarHeight1 = MyUtils.getStatusBarHeight(activity);
        // The pixel height from MyUtils is converted with DensityTool.px2dp, and the cast
        // truncates the result to an int.
        statusBarHeight = (int) DensityTool.px2dp(getResources(),statusBarHeight1);
    }
    /**
     * WebView calls these bridge methods on a thread other than the UI thread. Methods that touch
     * views or start activities therefore post their work through activity.runOnUiThread.
     */
    private class  DeliveryInterface{
        public DeliveryInterface() {
        }
        private int imgnum=0;

        /**
         *获取登录
         */

        @JavascriptInterface
        public void getTokenFromApp(){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // submitData posts to the UI thread again, so the token is sent one posted
                    // task later.
                    submitData();
                }
            });
        }

        @JavascriptInterface
        public void getSafeDistance(){
            submitHight();
        }

        private void submitHight() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The height is sent as a quoted string argument, for example 24 becomes
                    // sdk.setSafeDistance('24').
                    wv_daili_fragment.loadUrl("javascript:sdk.setSafeDistance('"+statusBarHeight+"')");
                }
            });
        }

        public void submitData() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The token is read from SpUtil at call time and sent only while an app host
                    // is showing. For example, a token abc becomes sdk.setAuthorization('abc').
                    if (isAppPage(wv_daili_fragment.getUrl())) {
                        wv_daili_fragment.loadUrl("javascript:sdk.setAuthorization('"+SpUtil.getString(Constant.TOKEN)+"')");
                    }
                }
            });
        }
        @JavascriptInterface
       public void  nativeGoBack(){

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Does nothing when the web view has no history to go back to.
                    if (wv_daili_fragment.canGoBack()) {
                        wv_daili_fragment.goBack();
                    }
                }
            });
       }
        @JavascriptInterface
       public void  jumpLogin(){

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first call opens the password login screen; later calls do nothing until
                    // onHiddenChanged resets the flag.
                    if (isH5Login){
                        isH5Login=false;
                        startActivity(new Intent(App.getAppContext(), PasswordLoginActivity.class));
                    }

                }
            });
       }
        @JavascriptInterface
        public void  appLoadPage(final String title){

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The title argument is passed to HFiveActivity as its "loadUrl" extra.
                    Intent intent = new Intent(activity, HFiveActivity.class);
                    intent.putExtra("loadUrl",title);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
       public void  appShareImage(final String imageUrl, final String image){
            // Removes the data-URI prefix and decodes the Base64 payload into a bitmap. This runs
            // on the bridge thread, not the UI thread, and BitmapFactory returns null when the
            // bytes are not a valid image.
            byte[] decode = Base64.decode(image.replace("data:image/png;base64", ""), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            if (imageUrl.equals("1")){
                WxShareUtils.shareImage(activity,bitmap,imageUrl);
            }else {
                WxShareUtils.shareImage(activity,bitmap,imageUrl);
            }

       }
        @JavascriptInterface
        public void appSaveImage(final String image){

            byte[] decode = Base64.decode(image.replace("data:image/png;base64", ""), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            imgnum++;
            // The decoded bitmap goes to ImageUtils.saveImage, and a toast confirms the save.
            ImageUtils.saveImage(bitmap);
            MyUtils.setToast("保存成功");
        }
        @JavascriptInterface
        public void appShareLink(final String imageurl, final String shareimage, final String title, final String describe){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The app logo bitmap is passed to both share calls. The value "0" shares a
                    // web link with title and description; any other value calls sharepyq with the
                    // description and an empty string instead.
                    Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.logo, null);
                    if (imageurl.equals("0")){
                        WxShareUtils.shareWeb(activity, shareimage, title, describe,bitmap1);
                    }else {
                        WxShareUtils.sharepyq(activity, shareimage, describe,"",bitmap1);
                    }
                }
            });
        }
        private void logOut() {
            HashMap<String, Object> params = new HashMap<>();
            activity.myPresenter.postFlyRoutePreContent(APIs.logout, params, new MyInterfaces() {
                @Override
                public void chenggong(String str) {
                    LoginBean jsondata = new Gson().fromJson(str, LoginBean.class);
                    if (jsondata.getErrno() == 0) {
                        Intent intent=new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("islogiut", true);
                        startActivity(intent);
                        SpUtil.putBoolean(Constant.ISLOGIN, false);
                        SpUtil.putString(Constant.TOKEN, "");
                        SpUtil.getEdit().clear().commit();
                        JPushInterface.deleteAlias(activity, 0);
                        activity.finish();
                    } else {
                        MyUtils.setToast(""+jsondata.getErrmsg());
                    }

                }

                @Override
                public void shibai(String e) {

                    MyUtils.setToast(""+e);

                }
            });
        }

    }


    /**
     * 销毁时
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy the WebView must not be used again; the cache is cleared first, including
        // disk files.
        wv_daili_fragment.clearCache(true);
        wv_daili_fragment.removeAllViews();
        wv_daili_fragment.destroy();
    }


    /**
     * The list is cleared first so that repeated calls do not add duplicates. Only permissions not
     * yet granted are collected, and nothing is requested when all are already granted.
     */
    private void checkPermission() {
        //检查相机 读写文件权限
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        //判断是否为空
        if (!mPermissionList.isEmpty()) {//不为空申请权限

            String[] tempstr = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(activity, tempstr, PERMISSION_REQUEST);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment's own request code needs no further action here.
        switch (requestCode) {
            case PERMISSION_REQUEST:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
