// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMVoiceMessageBody.
package com.hyphenate.chat;

import java.io.File;

/** A voice message: the recording is the local file, its length in seconds. */
public class EMVoiceMessageBody extends EMMessageBody {
    private final String localUrl;
    private final int length;

    public EMVoiceMessageBody(File voiceFile, int length) {
        this.localUrl = voiceFile.getAbsolutePath();
        this.length = length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public int getLength() {
        return length;
    }
}
