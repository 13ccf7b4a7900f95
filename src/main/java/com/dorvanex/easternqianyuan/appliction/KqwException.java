/*
 * Logs each uncaught exception with the thread name and full stack trace, then passes it on to the
 * default handler captured when the single instance was built. The first getInstance call must
 * therefore come before this object becomes the default handler, or the earlier handler is lost.
 */
package com.dorvanex.easternqianyuan.appliction;

import android.content.Context;

import com.dorvanex.easternqianyuan.util.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

//全局未捕获异常：记录日志，再交给原来的处理器
public class KqwException implements Thread.UncaughtExceptionHandler {
    private static KqwException instance;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private KqwException(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized KqwException getInstance(Context context) {
        if (instance == null) {
            instance = new KqwException(context);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        LogUtils.e("KqwException", "thread " + t.getName() + ": " + sw);
        // With no earlier handler, the log line is the only effect.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
