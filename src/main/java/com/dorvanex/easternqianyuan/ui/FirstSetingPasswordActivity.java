/*
 * Lets a user choose a password after phone verification, then registers the account and logs in.
 * onCreate binds the views and reads the phone number and "yanzhengma" code from the launching
 * intent. onResume attaches watchers that switch the submit button on or off, and a click handler
 * that hides the keyboard and calls submit. submit validates both fields, posts a form map through
 * the presenter and, on errno 0, saves the token, token time and login flag before opening
 * MainActivity in a fresh task. onDestroy passes the destroy event on to the presenter.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvanex.easternqianyuan.MainActivity;
import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.base.BaseMVPActivity;
import com.dorvanex.easternqianyuan.bean.ZhuceBean;
import com.dorvanex.easternqianyuan.presenter.MyPresenter;
import com.dorvanex.easternqianyuan.retrofit.MyInterfaces;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.util.SpUtil;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 *  第一次登录设置密码
 */
public class FirstSetingPasswordActivity extends BaseMVPActivity<FirstSetingPasswordActivity, MyPresenter<FirstSetingPasswordActivity>>{


    private EditText et_firstsettingpassword_mima;
    private EditText et_firstsettingpassword_querenmima;
    private Button bt_firstsettingpassword_zhuce;
    @Override
    public MyPresenter<FirstSetingPasswordActivity> initPresenter() {
        // Creates the presenter only when none exists yet, so repeated calls return the same
        // instance.
        if(myPresenter == null){
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_seting_password);
        initView();
        // The extras are kept in fields because they are only read later, when submit builds the
        // registration request.
        phone = getIntent().getStringExtra("phone");
        yanzhengma = getIntent().getStringExtra("yanzhengma");
    }
    private String phone,yanzhengma;

    @Override
    protected void onResume() {
        super.onResume();
        et_firstsettingpassword_mima.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String pwd = et_firstsettingpassword_mima.getText().toString().trim();
                String pwd2 = et_firstsettingpassword_querenmima.getText().toString().trim();
                // The button is enabled only when both trimmed fields are non-empty and the first
                // password is 8 to 20 characters long. For example, "abcd1234" (8 characters) with
                // any non-empty confirmation enables it, while "abc1234" (7) greys it out. The
                // confirmation's length is not checked here, and matching is left to submit.
                if(!"".equals(pwd)&&!"".equals(pwd2)&&pwd.length() >= 8&&pwd.length() <= 20){
                    bt_firstsettingpassword_zhuce.setBackground(getResources().getDrawable(R.drawable.login_bt_bg));
                    bt_firstsettingpassword_zhuce.setEnabled(true);
                }else{
                    bt_firstsettingpassword_zhuce.setBackground(getResources().getDrawable(R.drawable.login_bt_bg_hui));
                    bt_firstsettingpassword_zhuce.setEnabled(false);
                }
            }
        });
        // Repeats the same rule so that editing either field re-evaluates the button state.
        et_firstsettingpassword_querenmima.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String pwd = et_firstsettingpassword_mima.getText().toString().trim();
                String pwd2 = et_firstsettingpassword_querenmima.getText().toString().trim();
                if(!"".equals(pwd)&&!"".equals(pwd2)&&pwd.length() >= 8&&pwd.length() <= 20){
                    bt_firstsettingpassword_zhuce.setBackground(getResources().getDrawable(R.drawable.login_bt_bg));
                    bt_firstsettingpassword_zhuce.setEnabled(true);
                }else{
                    bt_firstsettingpassword_zhuce.setBackground(getResources().getDrawable(R.drawable.login_bt_bg_hui));
                    bt_firstsettingpassword_zhuce.setEnabled(false);
                }
            }
        });
        bt_firstsettingpassword_zhuce.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // Hides the soft keyboard through the decor view's window token before validating
                // and sending the request.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);// 隐藏软键盘
                submit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myPresenter.setonDestroy();
    }

    private void initView() {
        et_firstsettingpassword_mima = findViewById(R.id.et_firstsettingpassword_mima);
        et_firstsettingpassword_querenmima = findViewById(R.id.et_firstsettingpassword_querenmima);
        bt_firstsettingpassword_zhuce = findViewById(R.id.bt_firstsettingpassword_zhuce);
    }
    private void  submit(){
        // validate
        String pwd = et_firstsettingpassword_mima.getText().toString().trim();
        // The emptiness checks are repeated here, and the passwords are compared after trimming,
        // so "  pass1234 " is sent as "pass1234".
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd2 = et_firstsettingpassword_querenmima.getText().toString().trim();
        if (TextUtils.isEmpty(pwd2)) {
            Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // This is the only place that checks the two entries are equal; a mismatch stops the
        // request before anything is sent.
        if(!pwd.equals(pwd2)){
            MyUtils.setToast("两次密码输入不一致");
            return;
        }
        Map<String,String> map = new HashMap<>();
        // The username is "user" followed by the phone number, e.g. phone "123" gives "user123".
        // The unionId comes from shared preferences.
        map.put("username","user"+phone);
        map.put("password",pwd);
        map.put("mobile",phone);
        map.put("code",yanzhengma);
        map.put("unionId",SpUtil.getString(Constant.UNIONID));

        // The response arrives in one of two callbacks: chenggong receives the raw JSON body, and
        // shibai receives an error string.
        myPresenter.postFlyRoutePreContent(APIs.register, map, new MyInterfaces() {
            @Override
            public void chenggong(String result) {
                ZhuceBean zhuceBean = new Gson().fromJson(result, ZhuceBean.class);
                // An errno of 0 means the registration succeeded; any other value shows the
                // server's errmsg and leaves the user on this screen.
                if(zhuceBean.getErrno()==0){

                    // NEW_TASK together with CLEAR_TASK removes the existing back stack, so
                    // pressing back from MainActivity cannot return to the login screens.
                    startActivity(new Intent(FirstSetingPasswordActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    // Stores the session token, its time and the logged-in flag so that later
                    // requests and launches can treat the user as logged in.
                    SpUtil.putString(Constant.TOKEN,zhuceBean.getData().getToken());
                    SpUtil.putLong(Constant.TOKENTIME,zhuceBean.getData().getTokentime());
                    SpUtil.putBoolean(Constant.ISLOGIN,true);
                    // The empty-string prefix turns the user name into a string, so a null name is
                    // passed on as "null".
                    setTagAndAlias(""+zhuceBean.getData().getUserInfo().getUserName());
                    finish();
                }else{
                    MyUtils.setToast(""+zhuceBean.getErrmsg());
                }
            }

            @Override
            public void shibai(String error) {
                // Prefixing an empty string means a null error is shown as the text "null" rather
                // than failing.
                MyUtils.setToast(""+error);
            }
        });
    }

}
