/*
 * Robolectric tests of app-wide behaviour around MainActivity: clearing the session after long
 * background time, finishing every activity through App, double back press to exit, push broadcast
 * handling and the nickname page layout. Timing is driven by idling the paused main looper, except
 * where MainActivity reads the wall clock.
 */
package com.dorvanex.easternqianyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.dorvanex.easternqianyuan.appliction.App;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.ui.InputNameActivity;
import com.dorvanex.easternqianyuan.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    static void waitFor(Duration duration) {
        // Runs every main-looper task that falls due within the duration while advancing the
        // simulated clock.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void thirtyMinutesInTheBackgroundClearsTheApp() {
        // Robolectric's CountDownTimer never runs by itself: take the real one
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The login flag is set directly so the test can watch for it being cleared.
        SpUtil.putBoolean(Constant.ISLOGIN, true);
        controller.pause().stop();
        waitFor(Duration.ofMinutes(29));
        // After 29 minutes away the app comes back, and 40 further minutes in front must leave the
        // flag set.
        controller.restart().resume();
        waitFor(Duration.ofMinutes(40));
        assertTrue("coming back cancels the timer", SpUtil.getBoolean(Constant.ISLOGIN, false));

        controller.pause().stop();
        // A second background stay brackets the limit: the user is still logged in at 29 min 1 s
        // and cleared by 31 min 1 s.
        waitFor(Duration.ofSeconds(1).plusMinutes(29));
        assertTrue(SpUtil.getBoolean(Constant.ISLOGIN, false));
        waitFor(Duration.ofMinutes(2));
        assertFalse(SpUtil.getBoolean(Constant.ISLOGIN, false));
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    @Test
    public void theAppInstanceFinishesEveryOpenActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // App keeps track of open activities, so removeALLActivity_ must finish the main one.
        App.getInstance().removeALLActivity_();
        assertTrue(main.isFinishing());
    }

    /** MainActivity times back presses with System.currentTimeMillis, the real clock here. */
    static void realSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption becomes a test failure instead of a shortened wait that would skew
            // the timing.
            throw new AssertionError(e);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Idling runs the posted toast so that it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 2.1 s later the next press counts as a first press again, 0.1 s past the two-second
        // window. A press 0.5 s after that falls inside the window and finishes the activity.
        realSleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        realSleep(500);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    static boolean logged(String text) {
        // Matches any log line under the IGUANG-Example tag that contains the text.
        return ShadowLog.getLogsForTag("IGUANG-Example").stream().anyMatch(l -> l.msg.contains(text));
    }

    static void push(String action, Intent extras) {
        // The action is the push library's intent prefix plus the short name; idling delivers the
        // broadcast before the assertions read the log.
        RuntimeEnvironment.getApplication().sendBroadcast(extras.setAction("cn.jpush.android.intent." + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushBroadcastsReachTheReceiverAndCustomMessagesOnlyInFront() {
        push("REGISTRATION", new Intent().putExtra("cn.jpush.android.REGISTRATION_ID", "reg-7"));
        assertTrue(logged("接收Registration Id : reg-7"));
        push("NOTIFICATION_RECEIVED", new Intent().putExtra("cn.jpush.android.NOTIFICATION_ID", 5));
        assertTrue(logged("通知的ID: 5"));
        push("NOTIFICATION_OPENED", new Intent().putExtra("cn.jpush.android.EXTRA", "{\"page\":\"home\"}"));
        assertTrue(logged("打开了通知"));
        // Notification extras arrive as JSON and are logged as key - value pairs.
        assertTrue(logged("value: [page - home]"));
        push("ACTION_RICHPUSH_CALLBACK", new Intent().putExtra("cn.jpush.android.EXTRA", "rich"));
        assertTrue(logged("RICH PUSH CALLBACK: rich"));
        push("CONNECTION", new Intent().putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        assertTrue(logged("connected state change to true"));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With MainActivity resumed, a custom message is handed to it; after pause, the receiver
        // only logs it.
        push("MESSAGE_RECEIVED", new Intent().putExtra("cn.jpush.android.MESSAGE", "hello"));
        assertTrue(logged("接到的参数：hello"));
        main.pause();
        push("MESSAGE_RECEIVED", new Intent().putExtra("cn.jpush.android.MESSAGE", "later"));
        assertTrue(logged("自定义消息: later"));
        assertFalse(logged("接到的参数：later"));
    }

    @Test
    public void inputNameOpensWithItsLayout() {
        InputNameActivity page = Robolectric.buildActivity(InputNameActivity.class).setup().get();
        android.view.ViewGroup content = page.findViewById(android.R.id.content);
        android.view.ViewGroup root = (android.view.ViewGroup) content.getChildAt(0);
        // Reaching the layout's first child confirms that the activity inflated its own layout.
        assertEquals("请输入昵称", ((android.widget.TextView) root.getChildAt(0)).getText().toString());
    }
}
