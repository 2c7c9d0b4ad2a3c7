/*
 * Writes info-level log lines under one fixed tag.
 */
package com.zalrino.sunnytask.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class S_MyLog {
    private static final String TAG = "S_MyLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
