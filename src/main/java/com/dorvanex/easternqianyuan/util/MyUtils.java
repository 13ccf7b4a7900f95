/*
 * Static helpers for toasts, money formatting, status bar height and date strings; the toast
 * relies on the App class's handler and context.
 */
package com.dorvanex.easternqianyuan.util;

import android.content.Context;
import android.widget.Toast;

import com.dorvanex.easternqianyuan.appliction.App;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//常用工具
public class MyUtils {

    //吐司，可在任意线程调用，在主线程显示
    public static void setToast(final String str) {
        App.getAppHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getAppContext(), str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //价格：千位加逗号，保留两位小数，"1234.5" -> "1,234.50"
    public static String addCommatwo(String str) {
        // Parsing through BigDecimal avoids float error, and DecimalFormat then rounds half-even,
        // so "2.345" gives "2.34". Non-numeric input throws NumberFormatException.
        return new DecimalFormat("#,##0.00").format(new BigDecimal(str.trim()));
    }

    //状态栏高度（px）
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name; a missing resource yields id 0, and the method
        // then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    //当前时间 yyyy-MM-dd HH:mm:ss
    public static String getNewDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    //时间字符串转毫秒，解析失败返回 0
    public static long getStringToDate(String dateString, String pattern) {
        try {
            // Parsed in the default time zone; only ParseException is caught, so an unparsable
            // string returns 0.
            return new SimpleDateFormat(pattern).parse(dateString).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
