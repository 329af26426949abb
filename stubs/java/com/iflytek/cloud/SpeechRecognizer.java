// Stand-in for the iFlytek speech recognizer (com.iflytek.cloud, a vendor speech SDK that Maven does not serve): there is no speech engine, so every listening request ends at once with ERROR_ENGINE_UNAVAILABLE and the caller falls back to typed text.
package com.iflytek.cloud;

import android.content.Context;

/**
 * Only what VoiceActivity calls: create, listen, cancel, destroy. Results would arrive through
 * Listener.onResult; here only Listener.onError is ever called.
 */
public class SpeechRecognizer {

    /** No speech engine is installed. */
    public static final int ERROR_ENGINE_UNAVAILABLE = 21001;

    public interface Listener {

        /** text is the recognised sentence; isLast marks the final part. */
        void onResult(String text, boolean isLast);

        void onError(int errorCode);
    }

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context) {
        return new SpeechRecognizer();
    }

    /**
     * Reports ERROR_ENGINE_UNAVAILABLE to the listener before returning, and returns the same code.
     */
    public int startListening(Listener listener) {
        if (listener != null) {
            listener.onError(ERROR_ENGINE_UNAVAILABLE);
        }
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public void cancel() {
    }

    public void destroy() {
    }
}
