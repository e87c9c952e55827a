/*
 * Byte-level codecs with a shared registry: subclasses implement encode and decode on byte arrays,
 * and the String helpers here turn text into GBK bytes, call those, and turn the result back into
 * a String. A static table, filled with the MD5 and COVER codecs when the class loads, maps
 * upper-cased names to shared instances, so lookups ignore case.
 */
package com.elnoren.core.codec;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class Codec {


    /* codecs register begin */
    private static Map<String, Codec> codecs = new HashMap<String, Codec>();

    static {
        register("MD5", new Md5Codec());
        register("COVER", new CoverCodec());
    }

    public static void register(String names, Codec codec) {
        // Keys are stored upper-cased, and registering a name again replaces the earlier codec.
        codecs.put(names.toUpperCase(), codec);
    }

    public static Codec getCodec(String names) {
        // Returns null for a name that was never registered.
        return codecs.get(names.toUpperCase());
    }

    /* codecs register end */


    public abstract byte[] encode(byte[] bytes);

    public abstract byte[] decode(byte[] bytes);

    /**
     * Joins the parts with no separator, so ("ab","c") and ("a","bc") encode alike; a null part is
     * appended as "null".
     */
    public String encode(String... contents) {
        StringBuilder sb = new StringBuilder();
        for (String str : contents) {
            sb.append(str);
        }
        return encode(sb.toString());
    }

    public String encode(String content) {
        String output = null;
        if (content != null) {
            byte[] bytes = null;
            try {
                bytes = encode(content.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (bytes != null) {
                // The encoded bytes become a String in the platform charset, while decode below
                // reads its result as GBK.
                output = new String(bytes);
            }
        }
        return output;
    }

    public String decode(String content) {
        String output = null;
        if (content != null) {
            byte[] bytes = null;
            try {
                bytes = decode(content.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (bytes != null) {
                try {
                    output = new String(bytes, "GBK");
                } catch (UnsupportedEncodingException e) {
                    output = new String(bytes);
                }
            }
        }
        return output;
    }

}
