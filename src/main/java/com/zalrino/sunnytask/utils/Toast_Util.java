/*
 * Static helpers that show a toast from a string or a resource id, short or long. One variant
 * centres the toast on the screen.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 吐司提示
 */
public class Toast_Util {

    public static void ToastString(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void ToastString(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void ToastStringLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 提示：显示在屏幕中间
     */
    public static void ToastTisString(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // CENTER with zero offsets puts the toast in the middle of the screen instead of its
        // default place.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
