/*
 * Drives the verification-code step after a phone number has been entered. It reads the phone and
 * a type flag from the launching Intent and runs a one-second countdown through a Handler. Once
 * the countdown ends, the same label lets the user resend the code. When the code view reports
 * that every digit is entered, type 2 first asks the server whether the number is already
 * registered before opening first-time password setup, while any other type goes straight to
 * password setup. The countdown counter is shared by the Handler ticks and the resend callback.
 */
package com.dorvanex.easternqianyuan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.base.BaseMVPActivity;
import com.dorvanex.easternqianyuan.bean.TongyongBean;
import com.dorvanex.easternqianyuan.bean.UserExistBean;
import com.dorvanex.easternqianyuan.presenter.MyPresenter;
import com.dorvanex.easternqianyuan.retrofit.MyInterfaces;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;
import com.dorvanex.easternqianyuan.view.myview.VerifyCodeView;

import java.util.HashMap;
import java.util.Map;

public class InputYznzhengmaActivity extends BaseMVPActivity<InputYznzhengmaActivity, MyPresenter<InputYznzhengmaActivity>> {
    private TextView tv_input_yanzhengma_phone;
    private VerifyCodeView et_input_yanzhengma;
    private TextView tv_input_yanzhengma_daojishi;
    private TextView tv_input_yanzhengma_yonghuxieyi;
    private TextView tv_input_yanzhengma_yinsizhengce;
    private TextView tv_input_yanzhengma_genghuanphone;
    private TextView tv_input_yanzhengma_zaici;
    /**
     * Seconds left in the countdown; each tick decrements before displaying, so the first value
     * shown is 119, and a successful resend puts it back to 120.
     */
    private int daojishi = 120;
    private String phone;
    /**
     * Flow selector from the Intent extra, 0 when absent; only the value 2 takes the registration
     * lookup in inputComplete.
     */
    private int type;
    private AlertDialog.Builder builder;

    @Override
    public MyPresenter<InputYznzhengmaActivity> initPresenter() {
        if (null == myPresenter) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_yznzhengma);
        initView();
        // The first tick is only queued here and runs after onCreate returns, by which time the
        // views are bound and phone has been read.
        handler.sendEmptyMessage(1);
        phone = getIntent().getStringExtra("phone");
        type = getIntent().getIntExtra("type", 0);
        tv_input_yanzhengma_phone.setText("验证码已发送至" + phone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tv_input_yanzhengma_daojishi.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // The countdown label doubles as the resend button: while it shows a number this
                // click does nothing, and only the text set when the counter goes negative enables
                // a resend.
                if (tv_input_yanzhengma_daojishi.getText().toString().trim().equals("再次发送验证码")) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("mobile", phone);
                    myPresenter.postFlyRoutePreContent(APIs.regCaptcha, map, new MyInterfaces() {
                        @Override
                        public void chenggong(String s) {
                            TongyongBean regBean = new Gson().fromJson(s, TongyongBean.class);
                            // Errno 0 marks success; only then is the countdown restarted from
                            // 120, so a failed resend leaves the resend text in place and the user
                            // can tap again.
                            if (regBean.getErrno() == 0) {
                                daojishi = 120;
                                handler.sendEmptyMessage(1);
                            } else {
                                MyUtils.setToast("" + regBean.getErrmsg());
                            }
                        }

                        @Override
                        public void shibai(String s) {
                            MyUtils.setToast("" + s);
                        }
                    });

                }
            }
        });
        et_input_yanzhengma.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                String s = et_input_yanzhengma.getEditContent();
                // Type 2 holds navigation until the server reports whether this number already has
                // an account.
                if (type == 2) {//用户注册验证码
                    userYanzhengma(s);
                } else {//手机验证码登录
                    Intent intent = new Intent(InputYznzhengmaActivity.this, SetingPasswordActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("yanzhengma", s);
                    // Phone and entered code travel as extras, and this screen is finished so it
                    // is not left behind the password screen.
                    finish();
                    startActivity(intent);
                }
            }

            @Override
            public void invalidContent() {
            }
        });
        tv_input_yanzhengma_genghuanphone.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                startActivity(new Intent(InputYznzhengmaActivity.this, YanzhengmaLoginActivity.class));
            }
        });
    }

    private void userYanzhengma(String editContent) {
        // Looks the phone up on the server; an existing account gets a dialog whose button opens
        // password login without finishing this screen, otherwise phone and entered code go to
        // first-time password setup and this screen closes; errno other than 0 shows errmsg and a
        // transport failure shows its message.
        myPresenter.getPreContent(APIs.getUserByMobile(phone), new MyInterfaces() {
            @Override
            public void chenggong(String s) {
                UserExistBean userExistBean = new Gson().fromJson(s, UserExistBean.class);
                if (userExistBean.getErrno() == 0) {
                    if (userExistBean.getData().isExist()) {
                        builder = new AlertDialog.Builder(InputYznzhengmaActivity.this).setMessage("该手机号已经存在，无需重复注册").setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(InputYznzhengmaActivity.this, PasswordLoginActivity.class));
                            }
                        });
                        builder.create().show();
                    } else {
                        Intent intent = new Intent(InputYznzhengmaActivity.this, FirstSetingPasswordActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("yanzhengma", editContent);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    MyUtils.setToast("" + userExistBean.getErrmsg());
                }
            }

            @Override
            public void shibai(String s) {
                MyUtils.setToast("" + s);
            }
        });
    }

    /**
     * 验证码倒计时
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Decrement comes before display, so from 120 the label reads 119, 118 and so on
                // down to 0; on the next tick the counter is -1 and the label switches to the
                // resend text instead of scheduling again.
                daojishi--;
                tv_input_yanzhengma_daojishi.setText("" + daojishi);
                tv_input_yanzhengma_zaici.setText("秒后重新发送验证码");
                if (daojishi < 0) {
                    tv_input_yanzhengma_daojishi.setText("再次发送验证码");
                    tv_input_yanzhengma_zaici.setText("");
                } else {
                    // Each tick posts the next one a second later, a chain that stops only when
                    // the counter goes negative or pending messages are removed.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the chain stops updating views once the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        myPresenter.setonDestroy();
    }

    private void initView() {
        tv_input_yanzhengma_phone = findViewById(R.id.tv_input_yanzhengma_phone);
        et_input_yanzhengma = findViewById(R.id.et_input_yanzhengma);
        tv_input_yanzhengma_daojishi = findViewById(R.id.tv_input_yanzhengma_daojishi);
        tv_input_yanzhengma_yonghuxieyi = findViewById(R.id.tv_input_yanzhengma_yonghuxieyi);
        tv_input_yanzhengma_yinsizhengce = findViewById(R.id.tv_input_yanzhengma_yinsizhengce);
        tv_input_yanzhengma_genghuanphone = findViewById(R.id.tv_input_yanzhengma_genghuanphone);
        tv_input_yanzhengma_zaici = findViewById(R.id.tv_input_yanzhengma_zaici);
    }
}
