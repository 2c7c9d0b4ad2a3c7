/*
 * Runs one oral evaluation of a text through the OralEvalSDK and hands each engine event to the
 * caller's ICallback on the main thread. evaluate starts the engine with mainThreadCallback as its
 * listener, and each relay method posts a Runnable to mainHandler that calls the caller's
 * callback. setCallback therefore has to come before the first event runs, because each relay
 * reads the callback field when its Runnable runs. stopIOralEvalSDK ends the recording, after
 * which the engine reports through onStop. startRecord and closeFileOut share one open output file
 * across calls, and parseJsonResult maps the result JSON onto EvaluateResult.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;
import com.zalrino.sunnytask.info.EvaluateResult;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 口语评测：启动评测引擎评测一段文字，保存录音，解析评测结果。
 * 评测引擎在自己的线程回调，这里把回调都转到主线程再交给调用者。
 */
public class S_VoiceEvaluate {
    private static final String TAG = "S_VoiceEvaluate";
    /**
     * 录音保存的位置：录音目录/evaluate/evaluate.pcm，每次评测覆盖上一次
     */
    private static final String RECORD_FOLDER = "evaluate";
    private static final String RECORD_FILE = "evaluate.pcm";

    private Context context;
    private IOralEvalSDK.ICallback callback;
    /**
     * Handle of the running evaluation: evaluate sets it and stopIOralEvalSDK clears it. A second
     * evaluate without a stop replaces the handle.
     */
    private IOralEvalSDK oralEvalSDK;
    /**
     * Opened on the first startRecord and reused for every later chunk. closeFileOut sets it back
     * to null, so the next recording opens the file again.
     */
    private FileOutputStream fileOut;
    /**
     * Bound to the main looper whatever thread constructs this object, so relayed events always
     * run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public S_VoiceEvaluate(Context context) {
        this.context = context;
    }

    public void setCallback(IOralEvalSDK.ICallback callback) {
        this.callback = callback;
    }

    /**
     * 开始录音评测
     *
     * @param text   要读的文字
     * @param mp3Url 原音地址
     */
    public void evaluate(String text, String mp3Url) {
        Log.i(TAG, "evaluate: " + text + " (" + mp3Url + ")");
        // The config is built from the text alone. mp3Url only appears in the log line above.
        OralEvalSDKFactory.StartConfig config = new OralEvalSDKFactory.StartConfig(text);
        // The engine gets the relay, not the caller's callback, so its events arrive here on the
        // engine's thread before they are posted on.
        oralEvalSDK = OralEvalSDKFactory.start(context, config, mainThreadCallback);
    }

    /**
     * 停止录音，引擎随后给出评分
     */
    public void stopIOralEvalSDK() {
        if (oralEvalSDK != null) {
            oralEvalSDK.stop();
            // Clearing the handle makes a second stop call do nothing.
            oralEvalSDK = null;
        }
    }

    /**
     * 把一段录音数据写入录音文件
     */
    public void startRecord(IOralEvalSDK sdk, byte[] data, int offset, int len) {
        try {
            if (fileOut == null) {
                // FileOutputStream without append truncates, so the first chunk of each recording
                // starts the file afresh and later chunks go into the same stream.
                fileOut = new FileOutputStream(FileUtils.getRecordFilePathString(RECORD_FOLDER, RECORD_FILE));
            }
            fileOut.write(data, offset, len);
        } catch (IOException e) {
            // A failed write is only logged. The next chunk still tries the same stream.
            Log.e(TAG, "startRecord", e);
        }
    }

    /**
     * 关闭录音文件
     */
    public void closeFileOut() {
        if (fileOut != null) {
            try {
                fileOut.close();
            } catch (IOException e) {
                Log.e(TAG, "closeFileOut", e);
            }
            // Cleared even when close threw, so a later startRecord opens a new stream.
            fileOut = null;
        }
    }

    /**
     * 解析评测结果JSON
     */
    public EvaluateResult parseJsonResult(String json) {
        // Gson fills the EvaluateResult fields whose names match the JSON keys. Keys with no
        // matching field are ignored.
        return new Gson().fromJson(json, EvaluateResult.class);
    }

    /**
     * 引擎的回调转到主线程
     */
    private IOralEvalSDK.ICallback mainThreadCallback = new IOralEvalSDK.ICallback() {
        @Override
        public void onStart(final IOralEvalSDK sdk, final int audioDataOffset) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(sdk, audioDataOffset);
                }
            });
        }

        @Override
        public void onAudioData(final IOralEvalSDK sdk, byte[] data, int offset, final int len) {
            // The Runnable runs later, so the bytes are copied out now. The copy starts at index
            // 0, which is why the relay passes offset 0 with the same len.
            final byte[] copy = new byte[len];
            System.arraycopy(data, offset, copy, 0, len);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAudioData(sdk, copy, 0, len);
                }
            });
        }

        @Override
        public void onVolume(final IOralEvalSDK sdk, final int volume) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onVolume(sdk, volume);
                }
            });
        }

        @Override
        public void onError(final IOralEvalSDK sdk, final SDKError err, final IOralEvalSDK.OfflineSDKError ofe) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(sdk, err, ofe);
                }
            });
        }

        @Override
        public void onStop(final IOralEvalSDK sdk, final String json, final boolean isSendResOK,
                           final String saveFilePath, final IOralEvalSDK.EndReason endReason) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStop(sdk, json, isSendResOK, saveFilePath, endReason);
                }
            });
        }
    };
}
