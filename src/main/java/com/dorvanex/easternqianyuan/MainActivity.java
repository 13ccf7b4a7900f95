/*
 * Hosts the main screen's four bottom tabs. Each tab is one fragment, added once into
 * main_framelayout and then switched with show/hide transactions, so a tab's fragment is kept
 * rather than rebuilt. onCreate binds the views, asks for storage permissions and picks the
 * starting tab from the "islogiut" intent extra. onResume installs the tab click handlers after
 * reading the login flag, so signed-out users who tap the second or third tab go to
 * PasswordLoginActivity instead. setBackground keeps the tab icons and label colours in step with
 * the shown fragment. The back key needs two presses within two seconds to finish.
 */
package com.dorvanex.easternqianyuan;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.base.BaseMVPActivity;
import com.dorvanex.easternqianyuan.fragment.DailiFragment;
import com.dorvanex.easternqianyuan.fragment.GouwucheFragment;
import com.dorvanex.easternqianyuan.fragment.MyFragment;
import com.dorvanex.easternqianyuan.fragment.ShouyeFragment;
import com.dorvanex.easternqianyuan.presenter.MyPresenter;
import com.dorvanex.easternqianyuan.ui.PasswordLoginActivity;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.util.SpUtil;

import java.util.ArrayList;

public class MainActivity extends BaseMVPActivity<MainActivity, MyPresenter<MainActivity>> {

    private FrameLayout main_framelayout;
    private ImageView iv_main_shouye;
    private TextView tv_main_shouye;
    private RelativeLayout layout1_main_souye;
    private ImageView iv_main_daili;
    private TextView tv_main_daili;
    private RelativeLayout layout3_main_daili;
    private ImageView iv_main_gouwuche;
    private TextView tv_main_gouwuche;
    private RelativeLayout layout4_main_gouwuche;
    private ImageView iv_main_my;
    private TextView tv_main_my;
    private RelativeLayout layout_main_my;
    private FragmentManager fragmentManager;
    /**
     * One instance of each tab fragment lives as long as the activity; every transaction in this
     * class shows exactly one of them and hides the other three.
     */
    ShouyeFragment shouyeFragment = new ShouyeFragment();
    DailiFragment dailiFragment = new DailiFragment();
    GouwucheFragment gouwucheFragment = new GouwucheFragment();
    MyFragment myFragment = new MyFragment();

    /**
     * True while this activity is in front: set in onResume, cleared in onPause.
     */
    public static boolean isForeground = false;
    /**
     * Saved in onSaveInstanceState under the key "variable" and read back in onCreate; no code in
     * this class changes it from 0.
     */
    public int mCustomVariable = 0;




    @Override
    public MyPresenter<MainActivity> initPresenter() {
        // The presenter is created on the first call only; later calls return the same instance
        // held in the inherited myPresenter field.
        if (myPresenter == null) {
            myPresenter = new MyPresenter<MainActivity>();
        }
        return myPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run before setBackground below, because setBackground writes to the views
        // it looks up.
        initView();
        initPermission();
        fragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();
        // Defaults to false when the extra is absent, so a plain launch opens the home tab.
        boolean islogiut = intent.getBooleanExtra("islogiut",false);


        if (islogiut == true) {
            // With the flag set, the fragment for the fourth (my) tab is the visible one at start.
            fragmentManager.beginTransaction()
                    .add(R.id.main_framelayout, shouyeFragment)
                    .add(R.id.main_framelayout, dailiFragment)
                    .add(R.id.main_framelayout, gouwucheFragment)
                    .add(R.id.main_framelayout, myFragment)
                    .hide(shouyeFragment)
                    .hide(dailiFragment)
                    .hide(gouwucheFragment)
                    .show(myFragment)
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .add(R.id.main_framelayout, shouyeFragment)
                    .add(R.id.main_framelayout, dailiFragment)
                    .add(R.id.main_framelayout, gouwucheFragment)
                    .add(R.id.main_framelayout, myFragment)
                    .show(shouyeFragment)
                    .hide(dailiFragment)
                    .hide(gouwucheFragment)
                    .hide(myFragment)
                    .commit();
        }
        // Highlights the tab that matches the shown fragment: islogiut true gives (false, false,
        // false, true), and false gives (true, false, false, false).
        setBackground(!islogiut, false, false, islogiut);
        // 避免在 Activity 被强制销毁并重建实例，而致使数据丢失
        if (savedInstanceState != null) {
            mCustomVariable = savedInstanceState.getInt("variable", 0);
        }
        // Set true on every create; onDestroy and the first back press set it false again.
        SpUtil.putBoolean("firstRun", true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Read once per resume and captured by the listeners below, so a login made on another
        // screen takes effect only when this activity resumes again.
        final boolean isLoggedIn = SpUtil.getBoolean(Constant.ISLOGIN, false);
        isForeground = true;
        // The listeners are replaced on every resume, so each one sees the latest isLoggedIn
        // value.
        layout1_main_souye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackground(true, false, false, false);
                fragmentManager.beginTransaction()
                        .show(shouyeFragment)
                        .hide(dailiFragment)
                        .hide(gouwucheFragment)
                        .hide(myFragment)
                        .commit();
            }
        });
        layout3_main_daili.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users are sent to the login screen and the current tab stays as it
                // is.
                if (isLoggedIn == false) {
                    startActivity(new Intent(MainActivity.this, PasswordLoginActivity.class));
                } else {
                    setBackground(false, true, false, false);
                    fragmentManager.beginTransaction()
                            .show(dailiFragment)
                            .hide(shouyeFragment)
                            .hide(gouwucheFragment)
                            .hide(myFragment)
                            .commit();
                }
            }
        });

        layout4_main_gouwuche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn == false) {
                    startActivity(new Intent(MainActivity.this, PasswordLoginActivity.class));
                } else {
                    setBackground(false, false, true, false);
                    fragmentManager.beginTransaction()
                            .show(gouwucheFragment)
                            .hide(dailiFragment)
                            .hide(shouyeFragment)
                            .hide(myFragment)
                            .commit();
                }
            }
        });
        layout_main_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fourth tab, like the first, opens without a login check.
                setBackground(false, false, false, true);
                fragmentManager.beginTransaction()
                        .show(myFragment)
                        .hide(dailiFragment)
                        .hide(gouwucheFragment)
                        .hide(shouyeFragment)
                        .commit();
            }
        });

    }


    /**
     * Each flag picks that tab's look on its own: true sets the _hei icon and #2F2F2F text, and
     * false sets the _hui icon and #8E8E93 text. Callers pass exactly one true so that a single
     * tab is highlighted.
     */
    public void setBackground(boolean isShouye, boolean isDaili, boolean isGouwuche, boolean isMy) {
        if (isShouye == true) {
            iv_main_shouye.setImageResource(R.mipmap.shouye_hei);
            tv_main_shouye.setTextColor(Color.parseColor("#2F2F2F"));
        } else {
            iv_main_shouye.setImageResource(R.mipmap.shouye_hui);
            tv_main_shouye.setTextColor(Color.parseColor("#8E8E93"));
        }

        if (isDaili == true) {
            iv_main_daili.setImageResource(R.mipmap.daili_hei);
            tv_main_daili.setTextColor(Color.parseColor("#2F2F2F"));
        } else {
            iv_main_daili.setImageResource(R.mipmap.daili_hui);
            tv_main_daili.setTextColor(Color.parseColor("#8E8E93"));
        }

        if (isGouwuche == true) {
            iv_main_gouwuche.setImageResource(R.mipmap.gouwuche_hei);
            tv_main_gouwuche.setTextColor(Color.parseColor("#2F2F2F"));
        } else {
            iv_main_gouwuche.setImageResource(R.mipmap.gouwuche_hui);
            tv_main_gouwuche.setTextColor(Color.parseColor("#8E8E93"));
        }


        if (isMy == true) {
            iv_main_my.setImageResource(R.mipmap.gerenzhongxin_hei);
            tv_main_my.setTextColor(Color.parseColor("#2F2F2F"));
        } else {
            iv_main_my.setImageResource(R.mipmap.gerenzhongxin_hui);
            tv_main_my.setTextColor(Color.parseColor("#8E8E93"));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the static flag in step with the lifecycle; because it is static, it belongs to
        // the class and not to one instance.
        isForeground = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the counter that onCreate restores when the activity is rebuilt.
        savedInstanceState.putInt("variable", mCustomVariable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter know the activity is going away; it is the same instance that
        // initPresenter created.
        myPresenter.setonDestroy();
        SpUtil.putBoolean("firstRun", false);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means no hint has
     * been shown yet.
     */
    long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action is handled, so one physical press counts once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, with exitTime 0, a press at 10000 gives 10000 > 2000, so the hint is
            // shown and exitTime becomes 10000. A press at 11500 gives 1500, which is not above
            // 2000, so the activity finishes. A gap of exactly 2000 also finishes.
            if (System.currentTimeMillis() - exitTime > 2000) {//2秒内再按一次退出
                MyUtils.setToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
                SpUtil.putBoolean("firstRun", false);
            } else {
                finish();
            }
            // Returning true consumes the key, so the default back handling never runs for this
            // key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        main_framelayout = findViewById(R.id.main_framelayout);
        iv_main_shouye = findViewById(R.id.iv_main_shouye);
        tv_main_shouye = findViewById(R.id.tv_main_shouye);
        layout1_main_souye = findViewById(R.id.layout1_main_souye);
        iv_main_daili = findViewById(R.id.iv_main_daili);
        tv_main_daili = findViewById(R.id.tv_main_daili);
        layout3_main_daili = findViewById(R.id.layout3_main_daili);
        iv_main_gouwuche = findViewById(R.id.iv_main_gouwuche);
        tv_main_gouwuche = findViewById(R.id.tv_main_gouwuche);
        layout4_main_gouwuche = findViewById(R.id.layout4_main_gouwuche);
        iv_main_my = findViewById(R.id.iv_main_my);
        tv_main_my = findViewById(R.id.tv_main_my);
        layout_main_my = findViewById(R.id.layout_main_my);
    }


    //申请存储读写权限
    private void initPermission() {
        // Only permissions that are not yet granted are collected, so a second launch asks again
        // only for what was refused.
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        ArrayList<String> toApplyList = new ArrayList<String>();
        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
            }
        }
        String[] tmpList = new String[toApplyList.size()];
        // The request is skipped when both permissions are already granted. Request code 1
        // identifies this request to the result callback.
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 1);
        }
    }

}
