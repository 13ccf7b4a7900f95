package com.dorvanex.easternqianyuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvanex.easternqianyuan.api.APIs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/**
 * Starts the shop server stand-in, points APIs.debugApi at it, and waits for the app's answers.
 * A test class that extends it has the server for all its tests.
 */
public class ShopTestSupport {
    public static ShopServer server;

    @BeforeClass
    public static void serverUp() throws Exception {
        startServer();
    }

    @AfterClass
    public static void serverDown() {
        server.stop();
    }

    public static ShopServer startServer() throws Exception {
        server = new ShopServer().start();
        APIs.debugApi = server.base();
        return server;
    }

    /** Runs the main looper, its clock moving on, until the condition holds (network answers arrive on it). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntilToast() {
        idleUntil(() -> ShadowToast.getLatestToast() != null);
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Calls a method of the page's "android" JavaScript bridge, as the page's script does. */
    public static void js(android.webkit.WebView webView, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String lastUrl(android.webkit.WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
