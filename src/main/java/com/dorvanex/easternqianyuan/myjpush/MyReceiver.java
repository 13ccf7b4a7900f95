/*
 * Receives JPush broadcasts and branches on the intent action, logging registration ids, custom
 * messages, notification ids, opened notifications, rich-push callbacks and connection changes.
 * printBundle flattens the extras into one log string. It reads the notification id as an int and
 * the connection change as a boolean, expands the EXTRA JSON into one line per key and reads every
 * other key as a string. Custom messages also go to processCustomMessage, which logs the message
 * and extras only while MainActivity.isForeground is true.
 */
package com.dorvanex.easternqianyuan.myjpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorvanex.easternqianyuan.MainActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    /**
     * Tag shared by every log line in this receiver.
     */
    private static final String TAG = "IGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is caught and dropped without logging. An intent with no extras bundle is
        // printed as no keys.
        try {
            Bundle bundle = intent.getExtras();
            // The extras are flattened and logged for every broadcast, before the action is
            // matched.
            Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // A missing extra reads as false, so an absent flag is logged as disconnected.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
        }
    }

    // 把Bundle中的内容拼成字符串，用于打印日志
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // A null bundle yields an empty string, so the log line shows no keys.
        if (bundle == null) {
            return sb.toString();
        }
        for (String key : bundle.keySet()) {
            // These two keys hold an int and a boolean, so they are read with the typed getters;
            // every other key is read as a string.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // A missing or empty EXTRA logs a note and adds nothing to the output.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                } else {
                    try {
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            String myKey = it.next();
                            // For an EXTRA of {"a":"1","b":"2"}, two lines are appended, both
                            // labelled with the key cn.jpush.android.EXTRA, showing [a - 1] and [b
                            // - 2].
                            sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                        }
                    } catch (JSONException e) {
                        // Malformed JSON adds nothing for this key, and the loop continues with
                        // the remaining keys.
                        Log.e(TAG, "Get message extra JSON error!");
                    }
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        // isForeground is read as a static field; while it is false, the custom message is only
        // logged by onReceive and otherwise ignored.
        if (MainActivity.isForeground) {
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            Log.d(TAG, "接到的参数：" + message + "======" + extras);
        }
    }
}
