/*
 * Same dp-based rounding as the banner variant; its own class name gives it a separate Glide cache
 * key.
 */
package com.dorvanex.easternqianyuan.util;

import android.content.Context;

//广告图的圆角，半径单位 dp
public class GlideRoundTransformGuanggao extends GlideRoundTransform {
    public GlideRoundTransformGuanggao(Context context, int dp) {
        super(context, (float) DensityTool.dp2px(context, dp));
    }
}
