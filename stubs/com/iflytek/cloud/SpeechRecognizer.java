// Stand-in for the iFlytek speech SDK: com.iflytek.cloud.SpeechRecognizer. The recognition engine is iFlytek's
// cloud, which is not available here: the recognizer takes its parameters, and a listening session ends with
// an error that says so.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** iFlytek's error code for "no network / service unreachable". */
    private static final int ERROR_NO_NETWORK = 20001;

    private final Map<String, String> parameters = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return recognizer;
    }

    /** Sets a parameter; key "params" with a null value clears all of them. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        listener.onError(new SpeechError(ERROR_NO_NETWORK, "speech recognition service is not reachable"));
        return 0;
    }
}
