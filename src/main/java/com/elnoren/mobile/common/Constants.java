package com.elnoren.mobile.common;

/**
 * Shared intent extra keys and numeric codes.
 */
public class Constants {
    public static String EXTRA_FROM = "extra_from";
    public static String EXTRA_FROM2 = "extra_from2";
    public static String EXTRA_FROM3 = "extra_from3";
    public static String EXTRA_FROM4 = "extra_from4";

    /** Intent extra that tells a web viewer what it was opened for, e.g. EXTRA_LIVE_REPLAY. */
    public static String EXTRA_KEY = "extra_key";
    public static String EXTRA_LIVE_REPLAY = "extra_live_replay";

    /**
     * "from" of an attachment view shown inside a chat message (the same code the red packet card
     * checks as CODE_15).
     */
    public static final int FROM_CHAT = 15;

    /** "UI_FLAG" value of the attach panel that offers only picking and taking a picture. */
    public static final int UI_FLAG_PICTURE_ONLY = 1;

    /**
     * The fields are public and not final, so any code can change them at run time; the codes only
     * carry meaning where they are used.
     */
    public static int CODE_1 = 1;
    public static int CODE_2 = 2;
    public static int CODE_3 = 3;
    public static int CODE_4 = 4;
    public static int CODE_5 = 5;
    public static int CODE_6 = 6;
    public static int CODE_7 = 7;
    public static int CODE_8 = 8;
    public static int CODE_9 = 9;
    public static int CODE_10 = 10;
    public static int CODE_11 = 11;
    public static int CODE_12 = 12;
    public static int CODE_13 = 13;
    public static int CODE_14 = 14;
    public static int CODE_15 = 15;
    public static int CODE_16 = 16;
    public static int CODE_17 = 17;
    public static int CODE_18 = 18;
    public static int CODE_19 = 19;
    public static int CODE_20 = 20;
    public static int CODE_21 = 21;
    public static int CODE_22 = 22;
    public static int CODE_23 = 23;
    public static int CODE_24 = 24;
    public static int CODE_25 = 25;
    public static int CODE_26 = 26;
    public static int CODE_27 = 27;
    public static int CODE_28 = 28;
    public static int CODE_29 = 29;
    public static int CODE_30 = 30;
    public static int CODE_31 = 31;
    public static int CODE_32 = 32;
    public static int CODE_33 = 33;
    public static int CODE_34 = 34;
    public static int CODE_35 = 35;
    public static int CODE_36 = 36;
    public static int CODE_37 = 37;
    public static int CODE_38 = 38;
    public static int CODE_39 = 39;
    public static int CODE_40 = 40;
    public static int CODE_41 = 41;
    public static int CODE_42 = 42;
    public static int CODE_43 = 43;
}
