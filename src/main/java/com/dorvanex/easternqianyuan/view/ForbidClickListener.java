/*
 * Abstract click listener: subclasses implement forbidClick, and onClick gates it on SystemClock
 * uptime, which wall-clock changes do not affect.
 */
package com.dorvanex.easternqianyuan.view;

import android.os.SystemClock;
import android.view.View;

//防止重复点击：距上次点击不到 500 毫秒的点击被忽略
public abstract class ForbidClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starting at -500 lets the first click pass. Rejected clicks leave the time unchanged, so
     * clicks at 1000, 1300 and 1600 run only at 1000 and 1600.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            forbidClick(v);
        }
    }

    public abstract void forbidClick(View v);
}
