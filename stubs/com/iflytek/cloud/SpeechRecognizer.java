// Stand-in for the iFlytek speech SDK: com.iflytek.cloud.SpeechRecognizer. The recognition engine is iFlytek's
// cloud, which is not available here: the recognizer accepts its parameters, and a listening session ends with
// an error that says so.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {
    /** iFlytek's error code for "no network / service unreachable". */
    private static final int ERROR_NO_NETWORK = 20001;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return recognizer;
    }

    /** Accepts a parameter: without the cloud engine, no parameter changes what a session does. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        listener.onError(new SpeechError(ERROR_NO_NETWORK, "speech recognition service is not reachable"));
        return 0;
    }

    /** Ends the running session: without the cloud engine a session has already ended, so nothing is left to stop. */
    public void cancel() {
    }

    /** Frees the recognizer: the stand-in holds no engine resources. */
    public boolean destroy() {
        return true;
    }
}
