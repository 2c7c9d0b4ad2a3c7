/*
 * Renders a Drawable at its intrinsic size into a new Bitmap.
 */
package com.zalrino.sunnytask.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 图片格式转换
 */
public class FormatTools {

    /**
     * Drawable 画到一张新的 Bitmap 上
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable that is not reported opaque gets ARGB_8888 (4 bytes per pixel) to keep
        // transparency; an opaque one uses RGB_565 (2 bytes per pixel).
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set before drawing so the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
