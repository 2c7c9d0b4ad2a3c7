// Stand-in for the unisound oral-evaluation SDK's evaluation engine: one evaluation run. It takes
// the audio chunk by chunk (handing each chunk and its volume to the callback), keeps it as a WAV
// file, and when stopped scores it against the text: how much of the expected speaking time is
// voiced (integrity), how loud and clear the voiced part is (pronunciation), and whether the
// reading is not drawn out (fluency). Silence scores 0.
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class OralEvalSession implements IOralEvalSDK, Runnable {
    static final int SAMPLE_RATE = 16000;
    private static final int CHUNK_BYTES = SAMPLE_RATE * 2 / 10;   // 100 ms
    private static final int FRAME_SAMPLES = SAMPLE_RATE / 50;     // 20 ms
    private static final double FRAME_SECONDS = 0.02;
    /** A 20 ms frame whose RMS reaches this level (16-bit scale) counts as voiced. */
    private static final double VOICED_RMS = 500;
    /** RMS of clearly spoken voice; louder voiced frames get full pronunciation marks. */
    private static final double CLEAR_RMS = 3000;
    /** Speaking time expected per word (or per CJK character) of the text. */
    private static final double SECONDS_PER_UNIT = 0.4;

    private final Context context;
    private final OralEvalSDKFactory.StartConfig config;
    private final ICallback callback;
    private volatile boolean stopRequested;

    // frame analysis
    private final short[] frame = new short[FRAME_SAMPLES];
    private int frameFill;
    private int pendingByte = -1;
    private long voicedFrames;
    private double voicedRmsSum;

    OralEvalSession(Context context, OralEvalSDKFactory.StartConfig config, ICallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void stop() {
        stopRequested = true;
    }

    @Override
    public void run() {
        AudioRecord recorder = null;
        RandomAccessFile wav = null;
        File wavFile = null;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuffer, CHUNK_BYTES * 2));
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                recorder.release();
                callback.onError(this, new SDKError("microphone cannot be opened", null), null);
                return;
            }
            recorder.startRecording();
            File dir = new File(context.getCacheDir(), "oraleval");
            dir.mkdirs();
            wavFile = new File(dir, "eval_" + System.currentTimeMillis() + ".wav");
            wav = new RandomAccessFile(wavFile, "rw");
            wav.setLength(0);
            wav.write(new byte[44]);   // header, filled in at the end

            callback.onStart(this, 0);
            long startNanos = System.nanoTime();
            long bytesTotal = 0;
            while (!stopRequested) {
                byte[] chunk = new byte[CHUNK_BYTES];
                int n = recorder.read(chunk, 0, chunk.length);
                if (n < 0) {
                    throw new IOException("AudioRecord.read returned " + n);
                }
                // A microphone delivers audio in real time; keep that pace when the read did not block.
                long aheadMillis = (bytesTotal + n) * 1000L / (SAMPLE_RATE * 2)
                        - (System.nanoTime() - startNanos) / 1000000L;
                if (aheadMillis > 0) {
                    try {
                        Thread.sleep(aheadMillis);
                    } catch (InterruptedException e) {
                        stopRequested = true;
                    }
                }
                if (n == 0) {
                    continue;
                }
                bytesTotal += n;
                wav.write(chunk, 0, n);
                int volume = analyse(chunk, n);
                callback.onAudioData(this, chunk, 0, n);
                callback.onVolume(this, volume);
            }
            recorder.stop();
            recorder.release();
            recorder = null;
            writeWavHeader(wav, bytesTotal);
            wav.close();
            wav = null;
            callback.onStop(this, resultJson(), true, wavFile.getAbsolutePath(), EndReason.UserAction);
        } catch (IOException | RuntimeException | JSONException e) {
            if (recorder != null) {
                recorder.release();
            }
            if (wav != null) {
                try {
                    wav.close();
                } catch (IOException ignored) {
                }
            }
            callback.onError(this, new SDKError("evaluation failed", e), null);
        }
    }

    /** Feeds one chunk of PCM into the frame statistics; returns the chunk's volume, 0..100. */
    private int analyse(byte[] data, int len) {
        double chunkSquares = 0;
        int chunkSamples = 0;
        for (int i = 0; i < len; i++) {
            int b = data[i] & 0xff;
            if (pendingByte < 0) {
                pendingByte = b;
                continue;
            }
            short sample = (short) (pendingByte | (b << 8));
            pendingByte = -1;
            chunkSquares += (double) sample * sample;
            chunkSamples++;
            frame[frameFill++] = sample;
            if (frameFill == FRAME_SAMPLES) {
                double squares = 0;
                for (short s : frame) {
                    squares += (double) s * s;
                }
                double rms = Math.sqrt(squares / FRAME_SAMPLES);
                if (rms >= VOICED_RMS) {
                    voicedFrames++;
                    voicedRmsSum += rms;
                }
                frameFill = 0;
            }
        }
        if (chunkSamples == 0) {
            return 0;
        }
        double rms = Math.sqrt(chunkSquares / chunkSamples);
        double db = 20 * Math.log10(Math.max(rms, 1));   // 0 .. about 90
        return (int) Math.max(0, Math.min(100, Math.round(db * 100 / 90)));
    }

    private String resultJson() throws JSONException {
        String text = config.getOralText();
        double expectedSeconds = Math.max(0.6, countUnits(text) * SECONDS_PER_UNIT);
        double voicedSeconds = voicedFrames * FRAME_SECONDS;
        double integrity = 100 * Math.min(1, voicedSeconds / expectedSeconds);
        double pronunciation = voicedFrames == 0 ? 0
                : 100 * Math.min(1, voicedRmsSum / voicedFrames / CLEAR_RMS);
        double fluency = voicedFrames == 0 ? 0
                : 100 * Math.min(1, expectedSeconds * 1.5 / voicedSeconds);
        double score = 0.5 * integrity + 0.3 * pronunciation + 0.2 * fluency;

        JSONObject line = new JSONObject();
        line.put("score", round1(score));
        JSONArray lines = new JSONArray();
        lines.put(line);
        JSONObject result = new JSONObject();
        result.put("lines", lines);
        return result.toString();
    }

    /** Words of the text; each CJK character counts as one word. */
    private static int countUnits(String text) {
        int units = 0;
        boolean inWord = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                units++;
                inWord = false;
            } else if (Character.isLetterOrDigit(c) || c == '\'') {
                if (!inWord) {
                    units++;
                    inWord = true;
                }
            } else {
                inWord = false;
            }
        }
        return units;
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static void writeWavHeader(RandomAccessFile wav, long dataBytes) throws IOException {
        wav.seek(0);
        wav.writeBytes("RIFF");
        writeIntLE(wav, (int) (36 + dataBytes));
        wav.writeBytes("WAVEfmt ");
        writeIntLE(wav, 16);                 // fmt chunk size
        writeShortLE(wav, 1);                // PCM
        writeShortLE(wav, 1);                // mono
        writeIntLE(wav, SAMPLE_RATE);
        writeIntLE(wav, SAMPLE_RATE * 2);    // byte rate
        writeShortLE(wav, 2);                // block align
        writeShortLE(wav, 16);               // bits per sample
        wav.writeBytes("data");
        writeIntLE(wav, (int) dataBytes);
    }

    private static void writeIntLE(RandomAccessFile out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 24) & 0xff);
    }

    private static void writeShortLE(RandomAccessFile out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
