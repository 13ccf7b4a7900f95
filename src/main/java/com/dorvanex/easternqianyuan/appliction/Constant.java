/*
 * Holds string key names for stored user and session values, plus one shared static Point. All
 * fields are mutable statics, so any code can reassign them at runtime.
 */
package com.dorvanex.easternqianyuan.appliction;

import android.graphics.Point;

public class Constant  {

    public static String TOKEN ="token";
    public static String TOKENTIME ="tokenTime";
    public static String ISBAOKU="isBaoku";      //是否含有保库实名
    public static String ISLOGIN="isLogin";      //是否登录
    public static String EMAIL="email";         //用户邮箱
    public static String ISBUSINESSPWD="isBusinessPwd";   //是否设置交易密码

    public static String BINDINGBKCODE="bindingBkCode";//   绑定号码
    public static String LASTLOGINDATE="lastLoginDate";   //  最后登录时间
    public static String REALNAMESTATE="realNameState";   //  实名认证状态

    public static String UNIONID="unionId";
    public static String ICONURL="iconUrl";
    public static String LOGINTIME="loginTime";
    public static String USERNAME="userName";    // 昵称
    public static String BACKURL="backUrl";
    public static String FRONTURL="frontUrl";
    public static String ZHUCETIME="zhuceTime";

    public static String USERCODE="userCode";    //   用户ID
    public static String USERPHONENUM="userPhoneNum";   //  用户手机号

    /**
     * Starts null; nothing in this class assigns it.
     */
    public static Point point;


}
