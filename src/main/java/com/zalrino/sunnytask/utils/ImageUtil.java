package com.zalrino.sunnytask.utils;

import android.content.Context;

/**
 * 图片工具
 */
public class ImageUtil {
    private Context context;

    public ImageUtil(Context context) {
        this.context = context;
    }
}
