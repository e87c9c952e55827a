// Stand-in for the native chat-room IM library com.ndk.cxim (JNI): com.ndk.cxim.CXIMDefines.
package com.ndk.cxim;

public class CXIMDefines {
    /** The kind of a chat-room message: a chat message, or a notice from the room. */
    public enum CXMessagetype { MT_Chat, MT_Notify }

    /** Body types, as GetMessageBodyType() reports them. */
    public static final int BODY_TEXT = 0;
}
