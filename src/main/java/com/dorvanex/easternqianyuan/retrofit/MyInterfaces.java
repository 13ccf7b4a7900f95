/*
 * Screens here parse the chenggong string with Gson and toast the shibai text.
 */
package com.dorvanex.easternqianyuan.retrofit;

//请求结果回调：成功返回json字符串，失败返回错误信息
public interface MyInterfaces {
    void chenggong(String str);

    void shibai(String str);
}
