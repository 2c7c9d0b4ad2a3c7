/*
 * Runs once per process before any activity. It stores itself as the static instance, initializes
 * the preferences helper, and then configures the shared ImageLoader and display options. The
 * static fields stay null until onCreate has run, so getInstance, getContext, imageLoader and
 * options are usable only after Application.onCreate finishes.
 */
package com.zalrino.sunnytask.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.SystemUtils;

/**
 * 应用入口：初始化本地存储和图片加载
 */
public class S_MyApplication extends Application {
    private static S_MyApplication instance;
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferencesUtil.initPreferences(this);
        initImageLoader();
    }

    public static S_MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * 初始化图片加载（内存缓存取应用最大内存的1/8）
     */
    private void initImageLoader() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        // The cache size is one eighth of getOneAppMaxMemory(), cast to int; for example, 64 MB
        // gives 8 MB.
        builder.memoryCacheSize((int) (SystemUtils.getOneAppMaxMemory() / 8));
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(builder.build());
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap memory
        // but gives up transparency.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
