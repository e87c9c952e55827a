/*
 * Declares native methods whose code lives in the library that the static block loads; that load
 * must succeed before any of them can be called.
 */
package com.elnoren.util;

public class Security {

    public Security() {
    }

    public native String Encode(String value, String param, int mode);

    public native String Decode(String value, String param, int mode);

    public native String DecodeString(String value, String param, int mode);

    public native byte[] DecodeData(byte data[], int mode);

    public native String MakeAuthCodeV1(String value);

    public native String MakeAuthCodeV2(String value);

    public native String EncodeSSId(String ssid);

    public native String UlibInfo(String value, String param, String extra);

    public native String BindingInfo(String value, int mode);

    static {
        // Runs once at class initialization; if the library cannot be found, UnsatisfiedLinkError
        // is thrown.
        System.loadLibrary("security8");
    }
}
