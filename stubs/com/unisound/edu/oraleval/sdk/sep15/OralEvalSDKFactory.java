// Stand-in for the unisound oral-evaluation SDK's OralEvalSDKFactory: start() begins scoring a
// spoken text. The audio comes from the microphone (android.media.AudioRecord, 16 kHz mono PCM).
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;

public class OralEvalSDKFactory {

    private OralEvalSDKFactory() {
    }

    /** What to evaluate: the text that is to be read aloud. */
    public static class StartConfig {
        private final String oralText;

        public StartConfig(String oralText) {
            this.oralText = oralText;
        }

        public String getOralText() {
            return oralText;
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
