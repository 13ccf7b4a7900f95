/*
 * Final step of the password reset. It reads the phone number and verification code from the
 * launching intent, lets the user type a new password twice, and posts mobile, code and password
 * as JSON to APIs.reset through the presenter. On errno 0 it opens the password login screen and
 * closes itself. A server error shows errmsg and a transport failure shows the error text; both
 * leave the form in place.
 */
package com.dorvanex.easternqianyuan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.base.BaseMVPActivity;
import com.dorvanex.easternqianyuan.bean.TongyongBean;
import com.dorvanex.easternqianyuan.presenter.MyPresenter;
import com.dorvanex.easternqianyuan.retrofit.MyInterfaces;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * describe:忘记密码 - 设置新密码（extras：phone 手机号，yanzhengma 验证码），成功后回到密码登录
 */
public class SetingPasswordActivity extends BaseMVPActivity<SetingPasswordActivity, MyPresenter<SetingPasswordActivity>> {
    private EditText et_setingpassword_mima;
    private EditText et_setingpassword_querenmima;
    private Button bt_setingpassword_queding;
    /**
     * Taken once from the intent extras; null if the launcher did not supply them, and sent as is.
     */
    private String phone, yanzhengma;

    @Override
    public MyPresenter<SetingPasswordActivity> initPresenter() {
        if (myPresenter == null) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting_password);
        phone = getIntent().getStringExtra("phone");
        yanzhengma = getIntent().getStringExtra("yanzhengma");
        et_setingpassword_mima = findViewById(R.id.et_setingpassword_mima);
        et_setingpassword_querenmima = findViewById(R.id.et_setingpassword_querenmima);
        bt_setingpassword_queding = findViewById(R.id.bt_setingpassword_queding);
        findViewById(R.id.iv_setingpassword_fanhui).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                finish();
            }
        });
        //两个输入框都不为空且新密码 8-20 位时按钮可点
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed before checking, so leading and trailing spaces never count
                // toward the 8 to 20 characters.
                String pwd = et_setingpassword_mima.getText().toString().trim();
                String pwd2 = et_setingpassword_querenmima.getText().toString().trim();
                // Only the first field's length is checked, and the confirmation only needs to be
                // non-empty. An 8-character first entry with a confirmation of x enables the
                // button, and submit catches the mismatch later.
                boolean ok = !"".equals(pwd2) && pwd.length() >= 8 && pwd.length() <= 20;
                // Until the first text change, the button keeps the background and enabled state
                // set by the layout.
                bt_setingpassword_queding.setBackground(getResources().getDrawable(ok ? R.drawable.login_bt_bg : R.drawable.login_bt_bg_hui));
                bt_setingpassword_queding.setEnabled(ok);
            }
        };
        // The same watcher is on both fields, so editing either one re-checks the pair.
        et_setingpassword_mima.addTextChangedListener(watcher);
        et_setingpassword_querenmima.addTextChangedListener(watcher);
        bt_setingpassword_queding.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String pwd = et_setingpassword_mima.getText().toString().trim();
        // Both values are compared after trimming, so abc12345 and abc12345 with a trailing space
        // count as equal.
        if (!pwd.equals(et_setingpassword_querenmima.getText().toString().trim())) {
            MyUtils.setToast("两次密码输入不一致");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", yanzhengma);
        // The trimmed password is the one sent.
        map.put("password", pwd);
        myPresenter.postFlyRoutePreContent(APIs.reset, map, new MyInterfaces() {
            @Override
            public void chenggong(String result) {
                TongyongBean tongyongBean = new Gson().fromJson(result, TongyongBean.class);
                // Only errno 0 counts as success; any other value keeps this screen open.
                if (tongyongBean.getErrno() == 0) {
                    MyUtils.setToast("密码修改成功，请重新登录");
                    startActivity(new Intent(SetingPasswordActivity.this, PasswordLoginActivity.class));
                    finish();
                } else {
                    // Concatenating with an empty string shows the text null instead of failing
                    // when errmsg is absent.
                    MyUtils.setToast("" + tongyongBean.getErrmsg());
                }
            }

            @Override
            public void shibai(String error) {
                MyUtils.setToast("" + error);
            }
        });
    }
}
