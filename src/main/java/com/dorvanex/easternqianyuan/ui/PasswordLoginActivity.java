/*
 * Lets a user log in with phone and password or start a WeChat authorization request, and links
 * out to registration, password recovery and the agreement pages. Two text watchers keep the login
 * button enabled only while both fields are filled and the phone has exactly 11 characters. The
 * agreement checkbox, held in tongYi, must be ticked before either login path runs. A successful
 * password login goes through the presenter and saves login state and token data with SpUtil, then
 * opens MainActivity and closes this screen. The WeChat API object is created and registered in
 * onCreate, before the click listeners set in onResume can use it.
 */
package com.dorvanex.easternqianyuan.ui;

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
import com.dorvanex.easternqianyuan.MainActivity;
import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.App;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.base.BaseMVPActivity;
import com.dorvanex.easternqianyuan.bean.LoginBean;
import com.dorvanex.easternqianyuan.presenter.MyPresenter;
import com.dorvanex.easternqianyuan.retrofit.MyInterfaces;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.util.SpUtil;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class PasswordLoginActivity extends BaseMVPActivity<PasswordLoginActivity, MyPresenter<PasswordLoginActivity>> {
    private EditText et_password_login_phone;
    private EditText et_password_login_password;
    private Button bt_password_login_denglu;
    private ImageView iv_password_login_weixin;
    private TextView tv_password_login_zhuce;
    private TextView tv_password_login_wangjimima;
    private ImageView iv_password_login_tuichu;
    private ImageView iv_denglu_gouxuan;
    private TextView tv_password_login_yonghuxieyi;
    private TextView tv_password_login_yinsizhengce;
    /**
     * Agreement checkbox state; it starts unticked, so both login paths refuse with a toast until
     * the checkbox is tapped.
     */
    private boolean tongYi = false;
    /**
     * WeChat SDK handle, registered with the app id in onCreate and used only to send the
     * authorization request.
     */
    private IWXAPI api;

    @Override
    public MyPresenter<PasswordLoginActivity> initPresenter() {
        // Created lazily and then reused, so repeated calls return the same presenter.
        if (myPresenter == null) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        // Views must be bound here, because onResume attaches every listener to these fields.
        initView();
        // The third argument is the SDK's signature-check flag, passed as false; the same app id
        // is registered on the next line.
        api = WXAPIFactory.createWXAPI(PasswordLoginActivity.this, APIs.wxappid, false);
        api.registerApp(APIs.wxappid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        iv_password_login_tuichu.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                finish();
            }
        });
        et_password_login_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = et_password_login_password.getText().toString().trim();
                String phone = et_password_login_phone.getText().toString().trim();
                // The button is greyed and disabled if either trimmed field is empty or the phone
                // is not exactly 11 characters, e.g. a 10-digit phone keeps it off, while 11
                // digits plus any non-empty password turns it on.
                if ("".equals(password) || "".equals(phone) || phone.length() != 11) {
                    bt_password_login_denglu.setBackground(getResources().getDrawable(R.drawable.login_bt_bg_hui));
                    bt_password_login_denglu.setEnabled(false);
                } else {
                    bt_password_login_denglu.setBackground(getResources().getDrawable(R.drawable.login_bt_bg));
                    bt_password_login_denglu.setEnabled(true);
                }
            }
        });
        et_password_login_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = et_password_login_password.getText().toString().trim();
                String phone = et_password_login_phone.getText().toString().trim();
                // Repeats the password watcher's rule, so whichever field changes last sets the
                // button state from both current values.
                if ("".equals(password) || "".equals(phone) || phone.length() != 11) {
                    bt_password_login_denglu.setBackground(getResources().getDrawable(R.drawable.login_bt_bg_hui));
                    bt_password_login_denglu.setEnabled(false);
                } else {
                    bt_password_login_denglu.setBackground(getResources().getDrawable(R.drawable.login_bt_bg));
                    bt_password_login_denglu.setEnabled(true);
                }
            }
        });
        tv_password_login_zhuce.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // Registration is reached through the code-login screen.
                startActivity(new Intent(PasswordLoginActivity.this, YanzhengmaLoginActivity.class));
            }
        });
        tv_password_login_wangjimima.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                startActivity(new Intent(PasswordLoginActivity.this, UpdatePasswordActivity.class));
            }
        });
        bt_password_login_denglu.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                // The button can be enabled without the agreement ticked; in that case submit is
                // never called and only a toast appears.
                if (tongYi) {
                    submit();
                } else {
                    MyUtils.setToast("请同意《东方乾元服务协议》");
                }
            }
        });
        tv_password_login_yinsizhengce.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // Both agreement links open the same in-app web screen, differing only in the URL
                // passed as loadUrl.
                Intent intent = new Intent(PasswordLoginActivity.this, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.policy);
                startActivity(intent);
            }
        });
        tv_password_login_yonghuxieyi.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                Intent intent = new Intent(PasswordLoginActivity.this, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.agreement);
                startActivity(intent);
            }
        });
        iv_password_login_weixin.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (tongYi) {
                    // Builds an authorization request for the user-info scope with a fixed state
                    // string and hands it to the SDK; nothing in this method reads a reply.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "dongfangqianyuan";
                    api.sendReq(req);
                } else {
                    MyUtils.setToast("请同意《东方乾元服务协议》");
                }
            }
        });
        iv_denglu_gouxuan.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // Toggles the image and the flag together; App.initSdk runs on every
                // unticked-to-ticked change, so ticking again after unticking calls it again.
                if (tongYi) {
                    iv_denglu_gouxuan.setImageResource(R.mipmap.weixuanzhong);
                    tongYi = false;
                } else {
                    iv_denglu_gouxuan.setImageResource(R.mipmap.xuanzhong);
                    tongYi = true;
                    App.initSdk();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myPresenter.setonDestroy();
    }

    private void initView() {
        et_password_login_phone = findViewById(R.id.et_password_login_phone);
        et_password_login_password = findViewById(R.id.et_password_login_password);
        bt_password_login_denglu = findViewById(R.id.bt_password_login_denglu);
        iv_password_login_weixin = findViewById(R.id.iv_password_login_weixin);
        tv_password_login_zhuce = findViewById(R.id.tv_password_login_zhuce);
        tv_password_login_wangjimima = findViewById(R.id.tv_password_login_wangjimima);
        iv_password_login_tuichu = findViewById(R.id.iv_password_login_tuichu);
        iv_denglu_gouxuan = findViewById(R.id.iv_denglu_gouxuan);
        tv_password_login_yonghuxieyi = findViewById(R.id.tv_password_login_yonghuxieyi);
        tv_password_login_yinsizhengce = findViewById(R.id.tv_password_login_yinsizhengce);
    }

    /**
     * Repeats the emptiness checks locally, then posts mobile and password to the login endpoint.
     * On errno 0 it stores the login flag, the token, the current time in milliseconds and the
     * server's token time. It then opens MainActivity, passes the user name to setTagAndAlias and
     * finishes. Any other errno, or a transport failure, only shows a toast.
     */
    private void submit() {
        // validate
        final String phone = et_password_login_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        final String password = et_password_login_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("password", password);
        myPresenter.postFlyRoutePreContent(APIs.login, map, new MyInterfaces() {
            @Override
            public void chenggong(String s) {
                LoginBean loginBean = new Gson().fromJson(s, LoginBean.class);
                if (loginBean.getErrno() == 0) {
                    SpUtil.putBoolean(Constant.ISLOGIN, true);
                    SpUtil.putString(Constant.TOKEN, loginBean.getData().getToken());
                    //存储登录时间
                    long currentTimeMillis = System.currentTimeMillis();
                    SpUtil.putLong(Constant.LOGINTIME, currentTimeMillis);
                    // Kept next to LOGINTIME, so both the local login moment and the
                    // server-supplied token time are stored.
                    SpUtil.putLong(Constant.TOKENTIME, loginBean.getData().getTokentime());
                    startActivity(new Intent(PasswordLoginActivity.this, MainActivity.class));
                    // Concatenating with an empty string turns a null user name into the text
                    // "null" instead of throwing.
                    setTagAndAlias(loginBean.getData().getUserInfo().getUserName() + "");
                    finish();
                } else {
                    MyUtils.setToast("" + loginBean.getErrmsg());
                }
            }

            @Override
            public void shibai(String s) {
                MyUtils.setToast("" + s);
            }
        });
    }
}
