/*
 * Draws a bar chart in onDraw from two parallel arrays set through setProgress. Room for labels is
 * carved out of the view, a 0–100% scale with grid lines runs up the left, and each value becomes
 * one bar in an equal-width slot. The bar colour follows the value, and a non-empty label adds
 * both the percentage above the bar and the shortened name below the axis. Until setProgress is
 * called both arrays are empty, so only the axes and scale are drawn.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 柱状图：每个知识点一根柱子，高度为错误率（0-100），柱顶标百分比，柱下标知识点名称
 */
public class HistogramView extends View {

    /** 各知识点的错误率（百分数） */
    private int[] progress = new int[0];
    /** 各知识点名称 */
    private String[] xLabels = new String[0];

    private Paint axisPaint;
    private Paint gridPaint;
    private Paint barPaint;
    private TextPaint textPaint;
    private float density;

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(Color.parseColor("#999999"));
        axisPaint.setStrokeWidth(density);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#e5e5e5"));
        gridPaint.setStrokeWidth(density);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * 设置数据并重画
     *
     * @param progress 错误率（0-100）
     * @param xLabels  知识点名称，与 progress 一一对应
     */
    public void setProgress(int[] progress, String[] xLabels) {
        // Both arrays are stored as given. Drawing takes the bar count from progress and indexes
        // xLabels with it, so xLabels needs at least as many entries.
        this.progress = progress;
        this.xLabels = xLabels;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Default height is 220dp, for example 660px at density 3.0, unless the parent fixes or
        // caps it; width is the parent's exact size, otherwise at most the suggested minimum.
        int height = resolveSize((int) (220 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;

        // 图表区域：左边留出刻度文字，上面留出百分比，下面留出知识点名称
        float left = getPaddingLeft() + textPaint.measureText("100%") + 6 * density;
        float right = getWidth() - getPaddingRight() - 8 * density;
        float top = getPaddingTop() + textHeight + 6 * density;
        float bottom = getHeight() - getPaddingBottom() - textHeight - 8 * density;
        // Stops when padding and label space leave no plot area, as in a view shorter than two
        // text lines plus 14dp.
        if (right <= left || bottom <= top) {
            return;
        }

        // 纵坐标刻度 0%、20% ... 100%
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 5; i++) {
            // Tick i sits i fifths of the way up the area. With top 40 and bottom 440, tick 2
            // (40%) is at y=280; tick 0 has no grid line, because the x axis is drawn there.
            float y = bottom - (bottom - top) * i / 5f;
            if (i > 0) {
                canvas.drawLine(left, y, right, y, gridPaint);
            }
            canvas.drawText(i * 20 + "%", left - 4 * density, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);

        int count = progress.length;
        if (count == 0) {
            return;
        }
        float slot = (right - left) / count;
        // A bar is half a slot wide but no wider than 40dp. 600px over 4 bars gives 150px slots
        // and 75px bars, while 300px slots at density 3 stop at 120px.
        float barWidth = Math.min(slot * 0.5f, 40 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            int value = progress[i];
            float cx = left + slot * i + slot / 2;
            // The value scales to the area height, so 45 in a 400px area puts the bar top 180px
            // above the bottom; values outside 0–100 are not clamped.
            float barTop = bottom - (bottom - top) * value / 100f;
            // 错误率越高颜色越醒目：50%以上红色，20%以上橙色，其余绿色
            if (value >= 50) {
                // Value 50 is already red, while exactly 20 falls through to green, because the
                // orange test is strict.
                barPaint.setColor(Color.parseColor("#f25b4b"));
            } else if (value > 20) {
                barPaint.setColor(Color.parseColor("#f5a623"));
            } else {
                barPaint.setColor(Color.parseColor("#4cc18b"));
            }
            canvas.drawRect(cx - barWidth / 2, barTop, cx + barWidth / 2, bottom, barPaint);

            String label = xLabels[i];
            // An empty or null label skips both texts for this bar, though the bar is still drawn;
            // the percentage sits 3dp plus the descent above the bar top.
            if (!TextUtils.isEmpty(label)) {
                // 百分比写在柱顶
                canvas.drawText(progress[i] + "%", cx, barTop - 3 * density - fm.descent, textPaint);
                // 名称写在横轴下，过长时省略
                CharSequence name = TextUtils.ellipsize(label, textPaint, slot - 4 * density,
                        TextUtils.TruncateAt.END);
                // Subtracting the negative ascent puts the name's top 4dp under the axis; names
                // are shortened to the slot width minus 4dp so that neighbours don't touch.
                canvas.drawText(name.toString(), cx, bottom + 4 * density - fm.ascent, textPaint);
            }
        }
    }
}
