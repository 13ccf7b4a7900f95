/*
 * Converts between dp and pixels using the display density. dp2px adds 0.5 before truncating, so
 * 1.5 dp at density 2.75 gives 4.625, which becomes 4 px.
 */
package com.dorvanex.easternqianyuan.util;

import android.content.Context;
import android.content.res.Resources;

//dp、px 换算
public class DensityTool {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(Resources resources, float px) {
        return px / resources.getDisplayMetrics().density;
    }
}
