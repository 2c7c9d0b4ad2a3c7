/*
 * Supplies the text for a numeric wheel. Index 0 is minValue and each later index adds one up to
 * maxValue; values are optionally formatted, and a unit label is kept for display.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;

/**
 * 时间滚轮的数字适配器：显示 minValue 到 maxValue 之间的整数
 */
public class Time_NumericWheelAdapter {

    private int minValue;
    private int maxValue;
    /** 数字格式，例如 "%02d"；为 null 时直接显示数字 */
    private String format;
    /** 显示在选中项旁的单位，例如 "年" */
    private String label;

    public Time_NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public Time_NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getItemsCount() {
        // Both ends count, so minValue 1 and maxValue 12 give 12 items.
        return maxValue - minValue + 1;
    }

    public String getItemText(int index) {
        int value = minValue + index;
        // With minValue 1 and format %02d, index 8 gives 09; without a format it gives 9.
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
