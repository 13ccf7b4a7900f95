package com.dorvanex.easternqianyuan.api;

public class APIs {


    public static String yumingApi = "shop.example";//域名
    /**
     * Built from yumingApi during class initialisation, so assigning yumingApi later does not
     * change debugApi, h5Api or any page address already built from them.
     */
    public static String debugApi = "https://" + yumingApi + "/";

    public static String h5Api = debugApi;
    /**
     * Appends both values as given; for example, (1, 10) yields
     * commodity/queryHotCommodity?pageNum=1&pageSize=10.
     */
    public static String queryHotCommodity(int pageNum,int pageSize){
        return    "commodity/queryHotCommodity?pageNum="+pageNum+"&pageSize="+pageSize;
    }

    public static String login_by_wei_xin = "wx/auth/login_by_wei_xin";
    public static String login = "wx/auth/login";
    public static String logout = "wx/auth/logout";
    public static String register = "wx/auth/register";
    public static String regCaptcha = "wx/auth/regCaptcha";
    public static String reset = "wx/auth/reset";
    public static String captcha = "wx/auth/captcha?userId=2";
    public static String verifySms = "wx/auth/verifySms";
    public static String bindWeChat = "wx/auth/bindWeChat";
    public static String info = "wx/auth/info";
    public static String newIndex = "wx/home/newIndex";
    public static String index = "wx/user/index";

    public static String search = h5Api + "#/items/search";
    public static String detail(int id) {
        return h5Api + "#/items/detail/"+id;
    }

    public static String collect = h5Api + "#/user/collect";
    public static String footprint = h5Api + "#/user/footprint";
    public static String order(int orderStatus) {
        return h5Api + "#/user/order/list/"+orderStatus;
    }

    public static String coupon = h5Api + "#/user/coupon/list/0";
    public static String afterSale = h5Api + "#/user/afterSale/list/1";
    public static String server = h5Api + "#/user/server";
    public static String address = h5Api + "#/user/address";
    public static String information = h5Api + "#/user/information";
    public static String agent = h5Api + "#/agent";
    public static String order = h5Api + "#/order";
    /**
     * Ends with traceCode= so the caller appends the code itself.
     */
    public static String traceabilityResults = h5Api + "#/items/traceabilityResults?traceCode=";

    public static String agreement = h5Api + "#/login/agreement";
    public static String policy = h5Api + "#/login/policy";
    public static String wxappid = "YOUR_WECHAT_APP_ID";

    public static String extension = debugApi + "#/items/extension";

    public static String version(String versionNum){
        return "wx/home/version?publishPlatform=1&versionNum="+versionNum;
    }
    public static  String updateToken = "wx/auth/updateToken";

    public static String getUserByMobile(String phoneNum){
        return "/wx/user/getUserByMobile?mobile="+phoneNum;
    }
}
