// Stand-in for the unisound oral-evaluation SDK's OralEvalSDKFactory: start() begins scoring a
// spoken text. The audio comes from the microphone (android.media.AudioRecord, 16 kHz mono PCM)
// or, when the StartConfig has one, from an audio stream of the same format.
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;

import java.io.InputStream;

public class OralEvalSDKFactory {

    private OralEvalSDKFactory() {
    }

    /** What to evaluate: the text that is to be read aloud, and optionally where the audio comes from. */
    public static class StartConfig {
        private final String oralText;
        private InputStream audioStream;

        public StartConfig(String oralText) {
            this.oralText = oralText;
        }

        public String getOralText() {
            return oralText;
        }

        /** Reads the audio (16 kHz, mono, 16-bit little-endian PCM) from this stream instead of the microphone. */
        public void setAudioStream(InputStream audioStream) {
            this.audioStream = audioStream;
        }

        public InputStream getAudioStream() {
            return audioStream;
        }
    }

    /** Starts an evaluation on its own worker thread and returns it; the callback reports on that thread. */
    public static IOralEvalSDK start(Context context, StartConfig config, IOralEvalSDK.ICallback callback) {
        OralEvalSession session = new OralEvalSession(context, config, callback);
        Thread thread = new Thread(session, "OralEval");
        thread.setDaemon(true);
        thread.start();
        return session;
    }
}
