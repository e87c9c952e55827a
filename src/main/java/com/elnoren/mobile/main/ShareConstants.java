/*
 * Holds the constants for sharing: two URL patterns formatted with an id, integer media-type codes
 * with two extra keys, the custom share schemes with a switchable current one, and the keys
 * grouped in ShowMsgKeys.
 */
package com.elnoren.mobile.main;

public class ShareConstants {

    public static final String URL_HANDLE_PREFIX = "http://mc.m.portal.example/apis/other/getUrlHandle.jspx?";

    /**
     * Both formats take the id as their single %s argument.
     */
    public static final String URL_HANDLE_FORMAT = URL_HANDLE_PREFIX + "id=%s";
    public static final String SHARE_URL_FORMAT = "http://mc.m.portal.example/url.ht?id=%s";

    public static class ShareType {
        public static final int MEDIA_TYPE_0 = 0;
        public static final int MEDIA_TYPE_1 = 1;
        public static final int MEDIA_TYPE_2 = 2;
        public static final int MEDIA_TYPE_3 = 3;
        public static final int MEDIA_TYPE_4 = 4;
        public static final int MEDIA_TYPE_5 = 5;
        public static final int MEDIA_TYPE_6 = 6;
        public static final int MEDIA_TYPE_7 = 7;
        public static final int MEDIA_TYPE_91 = 91;
        public static final String MEDIA_TYPE_KEY = "shareMediaType";
        public static final String ID_KEY = "id";
    }

    /** 自定义分享协议*/
    public static final String ELNOREN_SHARE_SCHEME = "chaoxingshare://info?";
    /**
     * Like the scheme above, each scheme ends in info? so query parameters can be appended
     * directly.
     */
    public static final String ZJCULTURE_SHARE_SCHEME = "zjcultureshare://info?";
    public static final String JLCULTURE_SHARE_SCHEME = "jlcultureshare://info?";
    /**
     * Mutable so the app can switch to one of the other schemes at run time; it defaults to the
     * elnoren scheme.
     */
    public static String shareScheme = ELNOREN_SHARE_SCHEME;

    public static class ShowMsgKeys {
        public static final String TITLE_KEY="showmsg_title";
        public static final String MESSAGE_KEY="showmsg_message";
        public static final String MSG_TYPE_KEY="wx_msg_type";
        public static final String THUMB_DATA_KEY="showmsg_thumb_data";
        public static final String EXT_INFO_KEY = "extInfo";
    }
}
