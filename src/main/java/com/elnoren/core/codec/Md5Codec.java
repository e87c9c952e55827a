/*
 * Hashes bytes with MD5 and returns the 16-byte digest as hex text bytes; the hash is one-way, so
 * decode always throws UnsupportedOperationException.
 */
package com.elnoren.core.codec;

import com.elnoren.core.util.StringUtil;

import java.security.MessageDigest;

public class Md5Codec extends Codec {

    @Override
    public byte[] encode(byte[] bytes) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            return StringUtil.bytesToHex(md5.digest()).getBytes();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public byte[] decode(byte[] bytes) {
        throw new UnsupportedOperationException();
    }

}
