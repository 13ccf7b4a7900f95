/*
 * First step of the password reset. The button is enabled only while the trimmed phone entry is
 * exactly 11 characters, and pressing it posts that number as JSON to APIs.regCaptcha. On errno 0
 * it opens InputYznzhengmaActivity with the phone and type 1, then closes itself; otherwise it
 * shows errmsg or the transport error and stays open.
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
 * describe:忘记密码：输入手机号获取验证码，再去设置新密码
 */
public class UpdatePasswordActivity extends BaseMVPActivity<UpdatePasswordActivity, MyPresenter<UpdatePasswordActivity>> {
    private EditText et_updatepassword_phone;
    private Button bt_updatepassword_huoquyanzhengma;

    @Override
    public MyPresenter<UpdatePasswordActivity> initPresenter() {
        if (myPresenter == null) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        et_updatepassword_phone = findViewById(R.id.et_updatepassword_phone);
        bt_updatepassword_huoquyanzhengma = findViewById(R.id.bt_updatepassword_huoquyanzhengma);
        findViewById(R.id.iv_updatepassword_fanhui).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                finish();
            }
        });
        et_updatepassword_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters, not digits. Ten digits plus a trailing space trims to 10 and
                // disables the button, while any 11 characters, letters included, enable it.
                boolean ok = s.toString().trim().length() == 11;
                // Before the first edit, the button keeps its state and background from the
                // layout.
                bt_updatepassword_huoquyanzhengma.setBackground(getResources().getDrawable(ok ? R.drawable.login_bt_bg : R.drawable.login_bt_bg_hui));
                bt_updatepassword_huoquyanzhengma.setEnabled(ok);
            }
        });
        bt_updatepassword_huoquyanzhengma.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                submit();
            }
        });
    }

    //获取验证码，成功后去输入验证码
    private void submit() {
        // Read again at submit time and trimmed the same way as in the check.
        final String phone = et_updatepassword_phone.getText().toString().trim();
        Map<String, Object> map = new HashMap<>();
        // Sent as JSON through postFlyRoutePreContent, not as form fields.
        map.put("mobile", phone);
        myPresenter.postFlyRoutePreContent(APIs.regCaptcha, map, new MyInterfaces() {
            @Override
            public void chenggong(String data) {
                TongyongBean tongyongBean = new Gson().fromJson(data, TongyongBean.class);
                // Only errno 0 moves on; the phone captured in this method, not a fresh read, goes
                // to the next screen.
                if (tongyongBean.getErrno() == 0) {
                    Intent intent = new Intent(UpdatePasswordActivity.this, InputYznzhengmaActivity.class);
                    intent.putExtra("phone", phone);
                    // The next screen receives type 1 along with the phone; what type does is
                    // decided there.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    // Because this screen finishes here, pressing back on the next screen skips
                    // this entry form.
                    finish();
                } else {
                    MyUtils.setToast("" + tongyongBean.getErrmsg());
                }
            }

            @Override
            public void shibai(String msg) {
                // Transport failures leave the button and field unchanged so the user can retry.
                MyUtils.setToast("" + msg);
            }
        });
    }
}
