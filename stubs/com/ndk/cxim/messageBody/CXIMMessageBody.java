// Stand-in for the native chat-room IM library com.ndk.cxim (JNI): com.ndk.cxim.messageBody.CXIMMessageBody.
package com.ndk.cxim.messageBody;

public abstract class CXIMMessageBody {
    /** One of the CXIMDefines body types. */
    public abstract int GetMessageBodyType();
}
