// Stand-in for the native chat-room IM library com.ndk.cxim (JNI): com.ndk.cxim.CXIMDefines.
package com.ndk.cxim;

public class CXIMDefines {
    /** The kind of a chat-room message: here always a chat message. */
    public enum CXMessagetype { MT_Chat }

    /** Body types, as GetMessageBodyType() reports them. */
    public static final int BODY_TEXT = 0;
}
