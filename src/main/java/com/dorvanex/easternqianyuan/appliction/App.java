/*
 * Sets up process-wide state at startup: static context, instance, handler, price format, device
 * id, HTTP log level, lifecycle tracking, crash handler and the WeChat API registration. The
 * lifecycle callbacks count started activities. When the count drops to zero, message 1 is posted
 * with a one-second delay, and the handler then starts a 30-minute timer whose finish calls
 * exitAPP. Starting any activity before then removes the message and cancels the timer. The class
 * also keeps a list of registered activities and provides static BigDecimal helpers for price
 * arithmetic and formatting.
 */
package com.dorvanex.easternqianyuan.appliction;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.util.LogUtils;
import com.dorvanex.easternqianyuan.util.SpUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.logging.HttpLoggingInterceptor;

public class App extends Application {
    /**
     * Filled by addActivity_ and pruned in onActivityDestroyed, so it holds activities that were
     * registered and not yet destroyed.
     */
    private List<Activity> oList;
    private static App instance;
    private static Handler handler;
    private static Context context;
    private static final String TAG = "App";
    /**
     * Set in onCreate as "A" followed by the android_id setting; if that setting is null, string
     * concatenation yields "Anull".
     */
    public static String androidId;
    private static final String PUSH_CHANNEL_NAME = "PUSH_NOTIFY_NAME";
    private static final String PUSH_CHANNEL_ID = "PUSH_NOTIFY_ID";
    private static final int PUSH_NOTIFICATION_ID = 0x1;

    public static  DecimalFormat decimalFormat;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        instance = this;
        oList = new ArrayList<Activity>();
        // The no-argument Handler binds to the looper of the thread running onCreate, so
        // handleMessage and the timer it creates run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 is only sent by onActivityStopped when no activity remains started.
                if (msg.what == 1) {
                    // 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes in the background before
                    // exitAPP runs.
                    time = 1000 * 60 * 30;
                    if (time > 0) {
                        // The timer is kept in countDownTimer so that onActivityStarted can cancel
                        // it; onTick does nothing, and only onFinish matters.
                        countDownTimer = new CountDownTimer(time, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                exitAPP();
                            }
                        }.start();
                    }else {
                        exitAPP();
                    }

                }
            }
        };
        decimalFormat = new DecimalFormat("0.00");
        androidId="A"+ Settings.System.getString(getContentResolver(), "android_id");
        LogUtils.i("jba", "MyModel==post===android==" + androidId);
        // loggingInterceptor is a static field, so it already exists here; BODY level passes full
        // request and response bodies to LogUtils under the RetrofitLog tag.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // activityLifecycleCallbacks is an instance field initialised at construction, so it is
        // ready before this call.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        Thread.setDefaultUncaughtExceptionHandler(KqwException.getInstance(this));
        // Relies on context having been set at the top of onCreate, because getAppContext returns
        // that static field.
        IWXAPI api = WXAPIFactory.createWXAPI(App.getAppContext(), APIs.wxappid, true);
        api.registerApp(APIs.wxappid);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // attachBaseContext runs before onCreate, so MultiDex is installed before any onCreate
        // code loads classes.
        MultiDex.install(this);//multidex分包方法

    }
    /**
     * Not called from onCreate, so push starts only when a caller invokes this; it needs the
     * static context, so it must run after onCreate.
     */
    public static void initSdk() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(App.getAppContext());

    }

    public static final int AITE_CODE = 0x30f;
    public static int CAMERA = 100;
    public static App getInstance()
    {
        if(instance==null){
            instance = new App();
        }
        return instance;
    }

    /**
     * Duplicates are ignored by the contains check; BaseMVPActivity calls this from its onCreate.
     */
    public void addActivity_(Activity activity)
    {
        if(!oList.contains(activity)){
            oList.add(activity);
        }
    }

    /**
     * Finishes each listed activity; an activity leaves the list when it is destroyed.
     */
    public void removeALLActivity_()
    {
        for(Activity activity : oList)
            activity.finish();
    }


    public static Context getAppContext() {return context;}

    public static Handler getAppHandler() { return handler; }

    public static int ERWIMA_SAOMIAO_req = 300;

    public static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            LogUtils.i("RetrofitLog", "retrofitBack = " + message);
        }
    });

    /**
     * activity的生命周期管理来判断退到后台
     */
    private int activityCount = 0;
    private int time = 0;
    /**
     * Uses started/stopped pairs instead of resumed/paused. When one activity opens another, the
     * new one starts before the old one stops, so the count stays above zero during the switch.
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // A zero count before the increment means the app is returning from the background, so
            // a pending exit is cancelled.
            if (activityCount == 0) {
                handler.removeMessages(1);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                LogUtils.i("jba", "onActivityStarted=====app回到前台");
            }
            activityCount++;
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            activityCount--;
            LogUtils.d("判断 = ", activityCount + "");
            if (activityCount == 0) {
                LogUtils.d("判断", "app回到后台");
                // If an activity starts within this second, removeMessages drops the message
                // before any timer exists.
                handler.sendEmptyMessageDelayed(1, 1000);
            }

        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // Removing on destroy keeps oList from holding activities that have already finished.
            oList.remove(activity);
        }
    };
    private CountDownTimer countDownTimer;


    /**
     * 格式化价格显示的格式（保留两位小数）
     */
    public static String getBigDecimal(String money) {
        // "" + money turns null into "null", and BigDecimal throws NumberFormatException on that
        // or any non-numeric text. Rounds half-up to 2 places once, e.g. "12.3456" -> "12.35",
        // "1.2345" -> "1.23", "3" -> "3.00".
        BigDecimal bd = new BigDecimal("" + money);
        BigDecimal setScale = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
        DecimalFormat df= new DecimalFormat("0.00");
        return df.format(setScale.doubleValue());

    }

    /**
     * 格式化价格显示的格式（保留两位小数）
     */
    public static String getdoubleBigDecimal(double money) {
        // "" + money uses Double.toString, so 2.005 becomes "2.005", rounds half-up to 2.01 and
        // formats as "2.01".
        BigDecimal bd = new BigDecimal("" + money);
        BigDecimal setScale = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
        DecimalFormat df= new DecimalFormat("0.00");
        return df.format(setScale.doubleValue());
    }

    /**
     * 加法运算
     * @param number1 The first number to add.
     * @param number2 The second number to add.
     * @return The sum of the two numbers.
     */
    public static double add(double number1, double number2) {
        // BigDecimal.valueOf takes each argument's shortest decimal text, so 0.1 + 0.2 gives 0.3;
        // doubleValue rounds the sum back to a double.
        BigDecimal bigDecimal1 = BigDecimal.valueOf(number1);
        // valueOf avoids binary artefacts; for example, sub(0.3, 0.1) returns 0.2 rather than
        // 0.19999999999999998.
        BigDecimal bigDecimal2 = BigDecimal.valueOf(number2);
        return bigDecimal1.add(bigDecimal2).doubleValue();
    }

    /**
     * 减法运算
     *@param number1 被减数
     *@param number2 减数
     *return 两个参数的差
     *
     */
    public static double sub(double number1, double number2) {
        BigDecimal b1 = BigDecimal.valueOf(number1);
        BigDecimal b2 = BigDecimal.valueOf(number2);
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 有小数运算，提供精确的乘法运算，必须用String来构造BigDecimal对象
     * @param number1 the multiplicand
     * @param number2 the multiplier
     * @return The product of the two numbers.
     */
    public static double mul(String number1, String number2) {
        // Non-numeric text makes the constructor throw NumberFormatException; for example, ("1.1",
        // "3") gives 3.3.
        BigDecimal bigDecimal1 = new BigDecimal(number1);
        BigDecimal bigDecimal2 = new BigDecimal(number2);

        return bigDecimal1.multiply(bigDecimal2).doubleValue();
    }


    /*
     * [提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指][定精度，以后的数字四舍五入。]
     * @param v1 [被除数]
     * @param v2 [除数]
     * @param scale [表示表示需要精确到小数点以后几位。]
     * @return [两个参数的商]
     */
    public static double div(double v1, double v2, int scale) throws IllegalAccessException {
        // A negative scale throws the checked IllegalAccessException; a zero divisor makes divide
        // throw ArithmeticException.
        if (scale < 0) {
            throw new IllegalAccessException("精确度不能小于0");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Rounds half-up to scale places; for example, div(10, 3, 2) gives 3.33 and div(2, 3, 2)
        // gives 0.67.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    /**
     * 清除本地数据并关闭应用的所有任务
     */
    public static void exitAPP() {
        // Stored data is cleared first; then each task of this app is finished and removed from
        // the recents list.
        SpUtil.clearAll();

        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask appTask : manager.getAppTasks()) {
            appTask.finishAndRemoveTask();
        }

    }
}
