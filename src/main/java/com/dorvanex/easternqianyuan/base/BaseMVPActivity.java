/*
 * Serves as an abstract base for presenter-driven activities. onCreate applies the theme, base
 * layout, portrait lock and status bar styling. It then obtains the presenter from the subclass
 * through initPresenter and registers the activity in App's list. The presenter is attached on
 * every resume and told to clean up on destroy. Other members are shared helpers: version lookup,
 * keyboard focus, a back click, the button enabled look, a finish animation and setting a push
 * alias through JPushInterface.
 */
package com.dorvanex.easternqianyuan.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.appliction.App;
import com.dorvanex.easternqianyuan.presenter.MyPresenter;
import com.dorvanex.easternqianyuan.util.LogUtils;
import com.dorvanex.easternqianyuan.util.StatusBarUtil;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;

import java.util.HashSet;
import java.util.Set;

/**
 * V is the view type the presenter works with; T is the presenter type that initPresenter must
 * return.
 */
public abstract class BaseMVPActivity<V,T extends  MyPresenter<V>> extends AppCompatActivity {
    //    公共部分
    public T myPresenter;
    App application;
    BaseMVPActivity oContext;

    public boolean timeOut=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place when the window is
        // created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_mvp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        // onResume and onDestroy call methods on the result, so initPresenter must not return
        // null; subclass fields set only after super.onCreate are not yet ready when it runs.
        myPresenter =this.initPresenter();
        // getApplication
        if (application == null) {
            // The cast needs the manifest application class to be App; otherwise it throws
            // ClassCastException.
            application = (App) getApplication();
        }
        oContext=this;
        // Must come after application and oContext are assigned, because addActivity uses both.
        addActivity();
    }
    public abstract T initPresenter();


    public  void addActivity()
    {
        application.addActivity_(oContext);
    }

    public  void removeALLActivity()
    {
        application.removeALLActivity_();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so attach must tolerate repeated calls for the same activity.
        myPresenter.attach(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its resources after the activity's own teardown.
        myPresenter.setonDestroy();
    }



    /**
     * 接口实例
     */
    public static  BaseMVP_JieKou baseMVP_JieKou;

    /**
     * Replaces the single static instance shared by every activity; nothing in this class calls
     * chuan.
     */
    public static void setBaseMVP_JieKou(BaseMVP_JieKou baseMVP_JieKou) {
        BaseMVPActivity.baseMVP_JieKou = baseMVP_JieKou;
    }

    public interface BaseMVP_JieKou{
        void chuan();
    }


    /**
     * 获取本地软件版本号
     */
    public static String getLocalVersion() {
        // Returns the empty string if the package lookup throws NameNotFoundException.
        String versionName = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = App.getAppContext().getPackageManager();
            // getPackageName()是当前应用的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(App.getAppContext().getPackageName(), 0);
            versionName = packInfo.versionName;
            LogUtils.i("jba","本软件的版本号。。"+ versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }



    /**
     * 获取本地软件版本号
     */
    public static int getLocalVersionCode() {
        // Returns 0 if the package lookup fails.
        int versionCode = 0;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = App.getAppContext().getPackageManager();
            // getPackageName()是当前应用的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(App.getAppContext().getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void setEditTexttHuo(EditText editText) {
        //前面的当不可编辑或已经存在焦点的时候，可使用，避免出现触摸后无法弹出键盘。
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.findFocus();
        //设置强制显示键盘
        //InputMethodManager.SHOW_FORCED：设置强制显示键盘
        //InputMethodManager.SHOW_IMPLICIT：设置非强制显示键盘
        InputMethodManager mInputMan = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMan.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }


    /**
     * 防止重复点击的返回按钮，点击后finish（）
     */
    public void setBlac_Fan(RelativeLayout mrelativelayout) {
        mrelativelayout.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                finish();
            }

        });
    }

    /**
     *
     * @param b button可不可点，颜色的变化
     */
    public void setBTN_View(View button, boolean b) {
        // A disabled button is also drawn at half opacity, 0.5, so its state shows visually.
        if (b) {
            button.setEnabled(true);
            button.setAlpha(1f);
        } else {
            button.setEnabled(false);
            button.setAlpha(0.5f);
        }
    }

    @Override
    public void finish() {
        super.finish();
        //动画要放在finish（）后边才会执行
        overridePendingTransition(R.anim.xiao_in_kuai,R.anim.xiao_out_kuai);
    }


    /**
     * Logs the outcome of setAlias: code 0 is success, 6002 is a timeout, and any other code is
     * logged with its value.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    LogUtils.e("jiguang","Set tag and alias success\u6781\u5149\u63a8\u9001\u522b\u540d\u8bbe\u7f6e\u6210\u529f");
                    break;
                case 6002:
                    LogUtils.e("jiguang","Failed to set alias and tags due to timeout. Try again after 60s.\u6781\u5149\u63a8\u9001\u522b\u540d\u8bbe\u7f6e\u5931\u8d25\uff0c60\u79d2\u540e\u91cd\u8bd5");
                    break;
                default:
                    LogUtils.e("jiguang","\u6781\u5149\u63a8\u9001\u8bbe\u7f6e\u5931\u8d25\uff0cFailed with errorCode = " + code);
            }

        }

    };

    /**
     * 登录设备的别名
     */
    public void setTagAndAlias(String  address) {
        // Only a non-empty address is added to the tag set; setAlias receives the address as the
        // alias whether it is empty or not.
        Set<String> tags = new HashSet<>();
        if (!TextUtils.isEmpty(address)) {
            tags.add(address);
        }
        JPushInterface.setAlias(this, address, mAliasCallback);
    }

}
