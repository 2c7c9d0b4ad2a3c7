/*
 * A static elapsed-minutes timer; its start time is shared across the process, set when the class
 * loads and reset by setStartTime.
 */
package com.zalrino.sunnytask.utils;

/**
 * 做题计时：从 setStartTime 起经过的分钟数
 */
public class DateDiff {
    private static long startTime = System.currentTimeMillis();

    public static void setStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * 经过的分钟数，不足一分钟按一分钟算
     */
    public static int getMinutes() {
        return getMinutes(startTime);
    }

    static int getMinutes(long start) {
        long millis = System.currentTimeMillis() - start;
        // Rounds up by adding 59,999 ms before dividing by 60,000: 61,000 ms gives 2 minutes and 0
        // ms gives 0.
        return (int) ((millis + 60 * 1000 - 1) / (60 * 1000));
    }
}
