/*
 * Reads two device facts: the per-app heap limit from ActivityManager, and a shortened Android
 * release string.
 */
package com.zalrino.sunnytask.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.zalrino.sunnytask.base.S_MyApplication;

public class SystemUtils {

    /**
     * 获取 虚拟机 最大分配内存
     */
    public static long getOneAppMaxMemory() {
        Context context = S_MyApplication.getContext();
        if (context == null) {
            // -1 means no application context is available yet.
            return -1;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes, so 256 becomes 268435456 bytes.
        return activityManager.getMemoryClass() * 1024 * 1024;
    }
    
    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        String release = Build.VERSION.RELEASE;
        // Keeps at most three characters: "8.1.0" gives "8.1", and "9" stays "9".
        String version = release.substring(0, Math.min(3, release.length()));
        return version;
    }
}
