/*
 * Lets the user request a login verification code by phone number after ticking the agreement box.
 * The request button is enabled only while the input is exactly 11 characters long. A tap hides
 * the keyboard and refuses with a toast if the box is unticked; otherwise it calls App.initSdk and
 * posts the trimmed number to APIs.regCaptcha through the presenter. Errno 0 in the reply opens
 * InputYznzhengmaActivity with the phone and type 2, and other replies and failures are shown as
 * toasts. The remaining links switch to password login or open the agreement and policy pages in
 * HFiveActivity.
 */
package com.dorvanex.easternqianyuan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.App;
import com.dorvanex.easternqianyuan.base.BaseMVPActivity;
import com.dorvanex.easternqianyuan.bean.TongyongBean;
import com.dorvanex.easternqianyuan.presenter.MyPresenter;
import com.dorvanex.easternqianyuan.retrofit.MyInterfaces;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * describe:验证码登录
 */

public class YanzhengmaLoginActivity extends BaseMVPActivity<YanzhengmaLoginActivity, MyPresenter<YanzhengmaLoginActivity>> {
    private EditText et_yanzhengma_login_yanzhengma;
    private Button bt_yanzhengma_login_huoquyanzhengma;
    private TextView tv_yanzhengma_login_mimadenglu;
    private TextView tv_yanzhengma_login_yonghuxieyi;
    private TextView tv_yanzhengma_login_yinsizhengce;
    //是否同意
    private boolean tongYi = false;
    private ImageView iv_zhuce_gouxuan;
    private ImageView iv_yanzhengmalogin_fanhui;

    @Override
    public MyPresenter<YanzhengmaLoginActivity> initPresenter() {
        if (myPresenter == null) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yanzhengma_login);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached in onResume, so they are set again every time the screen returns;
        // setOnClickListener replaces the earlier listener.
        iv_yanzhengmalogin_fanhui.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                finish();
            }
        });
        iv_zhuce_gouxuan.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (tongYi) {
                    iv_zhuce_gouxuan.setImageResource(R.mipmap.weixuanzhong);
                    tongYi = false;
                } else {
                    iv_zhuce_gouxuan.setImageResource(R.mipmap.xuanzhong);
                    tongYi = true;
                }
            }
        });
        // addTextChangedListener adds rather than replaces, so each resume stacks another watcher.
        // Every watcher applies the same rule, so the button ends up in the same state.
        et_yanzhengma_login_yanzhengma.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                // Counts raw characters, spaces included: ten characters disable the button,
                // eleven enable it and twelve disable it again.
                if (phone.length() == 11) {
                    bt_yanzhengma_login_huoquyanzhengma.setBackground(getResources().getDrawable(R.drawable.login_bt_bg));
                    bt_yanzhengma_login_huoquyanzhengma.setEnabled(true);
                } else {
                    bt_yanzhengma_login_huoquyanzhengma.setEnabled(false);
                    bt_yanzhengma_login_huoquyanzhengma.setBackground(getResources().getDrawable(R.drawable.login_bt_bg_hui));
                }
            }
        });
        bt_yanzhengma_login_huoquyanzhengma.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the agreement check, so it closes whether or not
                // the request is sent.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘

                if (tongYi) {
                    // App.initSdk runs only once the agreement is ticked, on every such tap, and
                    // before submit.
                    App.initSdk();
                    submit();
                } else {
                    MyUtils.setToast("请同意《示例应用服务协议》");
                }
            }
        });
        tv_yanzhengma_login_mimadenglu.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                Intent intent = new Intent(YanzhengmaLoginActivity.this, PasswordLoginActivity.class);
                startActivity(intent);
                // Finishing here means pressing back from password login does not return to this
                // screen.
                finish();
            }
        });
        tv_yanzhengma_login_yonghuxieyi.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                Intent intent = new Intent(YanzhengmaLoginActivity.this, HFiveActivity.class);
                // Both legal links reuse HFiveActivity and differ only in the loadUrl extra.
                intent.putExtra("loadUrl", APIs.agreement);
                startActivity(intent);
            }
        });
        tv_yanzhengma_login_yinsizhengce.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                Intent intent = new Intent(YanzhengmaLoginActivity.this, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.policy);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myPresenter.setonDestroy();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        et_yanzhengma_login_yanzhengma = findViewById(R.id.et_yanzhengma_login_yanzhengma);
        bt_yanzhengma_login_huoquyanzhengma = findViewById(R.id.bt_yanzhengma_login_huoquyanzhengma);
        tv_yanzhengma_login_mimadenglu = findViewById(R.id.tv_yanzhengma_login_mimadenglu);
        tv_yanzhengma_login_yonghuxieyi = findViewById(R.id.tv_yanzhengma_login_yonghuxieyi);
        tv_yanzhengma_login_yinsizhengce = findViewById(R.id.tv_yanzhengma_login_yinsizhengce);
        iv_zhuce_gouxuan = findViewById(R.id.iv_zhuce_gouxuan);
        iv_yanzhengmalogin_fanhui = findViewById(R.id.iv_yanzhengmalogin_fanhui);

    }

    /**
     * 获取手机验证码
     */
    private void submit() {
        // Trimmed, so input made only of spaces counts as empty and stops here; the 11-character
        // check on the button saw the untrimmed text.
        final String userphone = et_yanzhengma_login_yanzhengma.getText().toString().trim();
        if (TextUtils.isEmpty(userphone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", userphone);
        myPresenter.postFlyRoutePreContent(APIs.regCaptcha, map, new MyInterfaces() {
            @Override
            public void chenggong(String data) {
                TongyongBean tongyongBean = new Gson().fromJson(data, TongyongBean.class);
                // Only errno 0 counts as success; the trimmed phone and type 2 are passed to the
                // next screen as they are.
                if (tongyongBean.getErrno() == 0) {
                    Intent intent = new Intent(YanzhengmaLoginActivity.this, InputYznzhengmaActivity.class);
                    intent.putExtra("phone", userphone);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else {
                    // Concatenating with "" gives the string "null" when errmsg is null, instead
                    // of passing null on.
                    MyUtils.setToast("" + tongyongBean.getErrmsg());
                }
            }

            @Override
            public void shibai(String msg) {
                // The failure message from shibai gets the same "" prefix.
                MyUtils.setToast("" + msg);
            }
        });
    }
}
