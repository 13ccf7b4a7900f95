/*
 * The same success and failure split as MyInterfaces, but success hands over a Bitmap.
 */
package com.dorvanex.easternqianyuan.retrofit;

import android.graphics.Bitmap;

//图片请求结果回调
public interface MyJieKou {
    void chenggong(Bitmap bitmap);

    void shibai(String str);
}
