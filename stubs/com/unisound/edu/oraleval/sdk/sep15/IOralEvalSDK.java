// Stand-in for the unisound oral-evaluation SDK's IOralEvalSDK: one running evaluation, started by
// OralEvalSDKFactory.start, and the callback interface through which it reports. All callbacks come
// on the evaluation's own worker thread, not on the main thread.
package com.unisound.edu.oraleval.sdk.sep15;

public interface IOralEvalSDK {

    /** Ends the recording; the evaluation then scores what it received and calls ICallback.onStop. */
    void stop();

    /** Why an evaluation ended. */
    enum EndReason {
        /** stop() was called. */
        UserAction
    }

    /** Errors of offline evaluation. This stand-in scores as a service only, so it never reports one. */
    enum OfflineSDKError {
    }

    interface ICallback {
        /** Recording has started; audioDataOffset is the byte offset of the first audio chunk (0). */
        void onStart(IOralEvalSDK sdk, int audioDataOffset);

        /** One chunk of the recorded audio: 16 kHz, mono, 16-bit little-endian PCM. */
        void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len);

        /** The loudness of the latest chunk, 0..100. */
        void onVolume(IOralEvalSDK sdk, int volume);

        /** The evaluation failed (ofe is null for errors that are not offline-evaluation errors). */
        void onError(IOralEvalSDK sdk, SDKError err, OfflineSDKError ofe);

        /**
         * The evaluation ended: json is the result ({"lines":[{"score":..}]}), isSendResOK tells
         * that a result was produced, saveFilePath is the WAV file of the audio evaluated.
         */
        void onStop(IOralEvalSDK sdk, String json, boolean isSendResOK, String saveFilePath,
                    EndReason endReason);
    }
}
