/*
 * Delegates to MyHttpUtils, so both classes return the same HttpUtils instance.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/**
 * 同 MyHttpUtils：返回同一个共用的 HttpUtils
 */
public class S_MyHttpUtils {

    public static HttpUtils getInstence(Context context) {
        return MyHttpUtils.getInstence(context);
    }
}
