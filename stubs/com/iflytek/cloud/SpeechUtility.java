// Stand-in for the iFlytek speech SDK: com.iflytek.cloud.SpeechUtility (accepts the app id setting;
// nothing here uses it).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
