/*
 * Builds paths under the app folder on external storage and creates the folders as it goes; mkdirs
 * does nothing when a folder already exists.
 */
package com.zalrino.sunnytask.utils;

import android.os.Environment;

import com.zalrino.sunnytask.config.Config;

import java.io.File;

/**
 * 应用在外部存储上的文件夹
 */
public class FileUtils {
    private static final String IMAGE_FOLDER = "Image/";
    private static final String RECORD_FOLDER = "Record/";

    /**
     * 应用根目录，如 /sdcard/zalriNo_sunnytask/
     */
    private static String getAppDir() {
        // Plain string concatenation, so Config.APP_FOLDER has to carry its own leading and
        // trailing separators.
        return Environment.getExternalStorageDirectory() + Config.APP_FOLDER;
    }

    /**
     * 作业照片目录（以/结尾，不存在则创建）
     */
    public static String getImageDir() {
        String dir = getAppDir() + IMAGE_FOLDER;
        new File(dir).mkdirs();
        return dir;
    }

    /**
     * 某道题的录音文件路径：Record/题目ID/文件名（题目目录不存在则创建）
     */
    public static String getRecordFilePathString(String questionID, String fileName) {
        // The question ID becomes a folder name under Record/, so each question's recordings are
        // kept apart.
        File dir = new File(getAppDir() + RECORD_FOLDER + questionID);
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }
}
