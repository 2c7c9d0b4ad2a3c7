/*
 * Keeps its own start time, separate from DateDiff, and reuses DateDiff's rounded-up minute
 * calculation.
 */
package com.zalrino.sunnytask.utils;

/**
 * M2 跟读计时：与 DateDiff 相同，但单独计时
 */
public class S_M2DateDiff {
    private static long startTime = System.currentTimeMillis();

    public static void setStartTime() {
        startTime = System.currentTimeMillis();
    }

    public static int getMinutes() {
        return DateDiff.getMinutes(startTime);
    }
}
