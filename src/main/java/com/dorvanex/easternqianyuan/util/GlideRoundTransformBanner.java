/*
 * Rounded-corner transformation whose radius is given in dp and rounded to whole pixels, for
 * example 10 dp at density 3 gives 30 px.
 */
package com.dorvanex.easternqianyuan.util;

import android.content.Context;

//首页轮播图、活动图的圆角，半径单位 dp
public class GlideRoundTransformBanner extends GlideRoundTransform {
    public GlideRoundTransformBanner(Context context, int dp) {
        super(context, (float) DensityTool.dp2px(context, dp));
    }
}
