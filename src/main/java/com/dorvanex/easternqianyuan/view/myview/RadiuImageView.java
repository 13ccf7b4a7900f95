/*
 * Image view that clips its drawing to a rounded rectangle with an 8 dp radius, for example 24 px
 * at density 3.
 */
package com.dorvanex.easternqianyuan.view.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

//圆角图片
public class RadiuImageView extends AppCompatImageView {
    private final Path path = new Path();
    private final float radius;

    public RadiuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw from the current size, so resizing keeps the corners.
        // The clip is set before super.onDraw so that the image itself is clipped.
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
