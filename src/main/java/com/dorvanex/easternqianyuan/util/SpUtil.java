/*
 * Wraps one private SharedPreferences file, fetched afresh through the App context on every call.
 * Each put commits synchronously, so the value is on disk before the method returns.
 */
package com.dorvanex.easternqianyuan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanex.easternqianyuan.appliction.App;
import com.google.gson.Gson;

import java.util.List;

//本地存储：一个 SharedPreferences 文件
public class SpUtil {
    private static final String NAME = "easternqianyuan";

    private static SharedPreferences sp() {
        return App.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new editor; callers batching several writes must commit or apply it themselves.
     */
    public static SharedPreferences.Editor getEdit() {
        return sp().edit();
    }

    public static void putBoolean(String key, boolean value) {
        getEdit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        getEdit().putString(key, value).commit();
    }

    //没有时返回 ""
    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putLong(String key, long value) {
        getEdit().putLong(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    //集合存为json
    public static void putList(String key, List<?> list) {
        // Stored as a Gson JSON string under the key, so a list of "a" and "b" becomes ["a","b"].
        putString(key, new Gson().toJson(list));
    }

    /**
     * Removes every key in this preferences file in one commit.
     */
    public static void clearAll() {
        getEdit().clear().commit();
    }
}
