/*
 * Holds no state; its constructor takes a Context and does nothing with it.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;

/**
 * 图片工具
 */
public class ImageUtil {

    public ImageUtil(Context context) {
    }
}
