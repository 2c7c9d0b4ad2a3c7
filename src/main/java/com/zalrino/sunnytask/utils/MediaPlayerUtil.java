/*
 * Keeps one static MediaPlayer and one static MediaRecorder for the whole process. play resets the
 * shared player, sets its source and prepares it asynchronously, starting playback once it is
 * prepared; stop halts and resets the player. record replaces any previous recorder with a new
 * AMR-NB recorder, and stopRecord stops and releases it. MerRecord joins two AMR files by copying
 * the first one whole and the second one without its header.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 全局唯一的播放器（网络或本地音频）和录音器（.amr）
 */
public class MediaPlayerUtil {
    private static final String TAG = "MediaPlayerUtil";
    /**
     * AMR文件头 "#!AMR\n" 的长度，合并时第二个文件要去掉
     */
    private static final int AMR_HEADER_LENGTH = 6;
    /**
     * Created on first use by getInstance and reused for every play; nothing here releases it.
     */
    private static MediaPlayer mediaPlayer;
    private static MediaRecorder mediaRecorder;

    public static MediaPlayer getInstance() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    /**
     * 播放网络音频
     */
    public static void playFromIntenet(Context context, String url) {
        // The context is unused; both entry points pass the string straight to setDataSource,
        // which accepts a URL or a file path.
        play(url);
    }

    /**
     * 播放本地音频
     */
    public static void playFromSdCard(Context context, String path) {
        play(path);
    }

    /**
     * 异步准备，准备好后开始播放。每次播放都换回默认的监听，调用者可以在之后设置自己的监听
     */
    private static void play(String source) {
        MediaPlayer player = getInstance();
        // reset returns the player to the idle state from any state, so setDataSource is allowed
        // even if a previous source was playing or preparing.
        player.reset();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // Clears listeners a previous caller set, so they do not fire for this source; a caller
        // can set its own after play returns.
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(source);
            // Returns at once, and onPrepared starts playback later; a failure in the steps above
            // is only logged and leaves the player unprepared.
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "play: " + source, e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "play: " + source, e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "play: " + source, e);
        }
    }

    /**
     * 停止播放（也取消正在准备的音频）
     */
    public static void stop() {
        if (mediaPlayer != null) {
            try {
                // isPlaying is false while the player is still preparing; the reset below cancels
                // preparation as well. An IllegalStateException from the player is caught, so the
                // reset still runs.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop", e);
            }
            mediaPlayer.reset();
        }
    }

    /**
     * 开始录音，保存为AMR文件
     */
    public static void record(String path) {
        if (mediaRecorder != null) {
            // Releases the previous recorder before a new one is created. The setters below follow
            // MediaRecorder's required order: audio source, output format, encoder, output file,
            // then prepare.
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(path);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            Log.e(TAG, "record: " + path, e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "record: " + path, e);
        }
    }

    /**
     * 停止录音。录音时间太短时MediaRecorder.stop()会抛出异常，由调用者处理
     */
    public static void stopRecord() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * 合并两段AMR录音：第一段整个文件，加上第二段去掉文件头的部分
     */
    public static void MerRecord(String firstPath, String secondPath, String outPath) {
        OutputStream out = null;
        try {
            // Creates or truncates the output file. The first file is copied with its header and
            // the second file skips 6 header bytes, so the result has one header; two files of
            // 1006 bytes give 2006 bytes.
            out = new FileOutputStream(outPath);
            copy(firstPath, out, 0);
            copy(secondPath, out, AMR_HEADER_LENGTH);
        } catch (IOException e) {
            Log.e(TAG, "MerRecord: " + outPath, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "MerRecord", e);
                }
            }
        }
    }

    private static void copy(String path, OutputStream out, int skip) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            long skipped = 0;
            // skip may skip fewer bytes than asked, so it is repeated; the loop stops early if
            // nothing more can be skipped.
            while (skipped < skip) {
                long n = in.skip(skip - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            byte[] buffer = new byte[4096];
            int len;
            // Copies the rest of the file in 4 KB chunks until read returns −1.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
    }
}
