/*
 * Draws the normal image first and then a light grey 2dp rectangle outline on top of it.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带边框的ImageView
 */
public class BorderImageView extends ImageView {

    private Paint borderPaint;

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#dddddd"));
        // The width in pixels is 2dp times density, for example 3px at density 1.5.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the rectangle is inset by half the width. With a 3px
        // stroke it runs from 1.5 to width-1.5, and the whole border stays inside the view instead
        // of being half clipped.
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }
}
