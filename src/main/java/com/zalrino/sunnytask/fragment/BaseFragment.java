/*
 * Shared parent for the main screens' fragments that adds static logging shortcuts and a test for
 * null or empty strings.
 */
package com.zalrino.sunnytask.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * 主界面各页Fragment的基类
 */
public abstract class BaseFragment extends Fragment {

    public static void ELog(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void ILog(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * 字符串为null或空串时返回true
     */
    public static boolean isNull(String s) {
        // No trimming is done, so a single space returns false.
        return s == null || s.length() == 0;
    }
}
