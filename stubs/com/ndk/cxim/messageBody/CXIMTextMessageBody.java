// Stand-in for the native chat-room IM library com.ndk.cxim (JNI): com.ndk.cxim.messageBody.CXIMTextMessageBody.
package com.ndk.cxim.messageBody;

import com.ndk.cxim.CXIMDefines;

public class CXIMTextMessageBody extends CXIMMessageBody {
    private final String textContent;

    public CXIMTextMessageBody(String textContent) {
        this.textContent = textContent;
    }

    public String getTextContent() {
        return textContent;
    }

    @Override
    public int GetMessageBodyType() {
        return CXIMDefines.BODY_TEXT;
    }
}
