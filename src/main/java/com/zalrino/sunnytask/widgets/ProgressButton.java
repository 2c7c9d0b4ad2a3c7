/*
 * View that draws a progress ring inside its padded content box, with a full grey track under a
 * green arc. The arc starts at 12 o'clock and sweeps clockwise through progress/max of the circle.
 * setMax and setProgress store their values and invalidate, and onDraw draws nothing while either
 * value is not positive or the box is too small for the stroke.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度按钮：按钮图案由背景给出，progress 大于 0 时在上面画一个圆环，
 * 弧长表示 progress / max（录音倒计时时从满到空）
 */
public class ProgressButton extends View {

    /**
     * With these defaults nothing is drawn until setProgress gives a positive value.
     */
    private int max = 100;
    private int progress = 0;

    private Paint trackPaint;
    private Paint progressPaint;
    private RectF oval = new RectF();

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(Color.parseColor("#dddddd"));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        // Round caps reach half a stroke past each end of the arc, so a short arc still shows as a
        // dot.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#4cc18b"));
    }

    public void setMax(int max) {
        this.max = max;
        // invalidate makes onDraw run again with the new value.
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = trackPaint.getStrokeWidth();
        // Side of the largest square that fits the content area, so the ring stays circular in a
        // non-square view.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (progress <= 0 || max <= 0 || size <= stroke) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is centred on the path, so half of it lies outside the radius. With density 2
        // (stroke 8) and a 100x80 content area, size is 80 and radius is 36, so the outer edge
        // sits at 40, exactly half the square.
        float radius = (size - stroke) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Progress above max is capped at a full circle. For example, 30 of 60 sweeps 180 degrees.
        float ratio = Math.min(1f, (float) progress / max);
        canvas.drawArc(oval, -90, 360 * ratio, false, progressPaint);
    }
}
