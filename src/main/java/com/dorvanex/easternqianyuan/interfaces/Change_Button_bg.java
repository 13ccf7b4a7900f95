/*
 * Callback contract whose single method takes any number of boolean flags.
 */
package com.dorvanex.easternqianyuan.interfaces;

//用于改变按钮背景或者图片背景，参数为布尔类型
public interface Change_Button_bg {
    void chuan(boolean...s);
}
