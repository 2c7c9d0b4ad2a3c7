/*
 * Creates one HttpUtils on first use and shares it with all callers; the Context argument is not
 * used.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/**
 * 全局共用的一个 HttpUtils
 */
public class MyHttpUtils {
    private static HttpUtils httpUtils;

    public static HttpUtils getInstence(Context context) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }
}
