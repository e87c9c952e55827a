/*
 * Wraps DES encryption as a codec. encode encrypts the bytes and returns the ciphertext as hex
 * text bytes, and decode reads that hex text back and decrypts it. Both build a fresh Cipher on
 * each call and share one SecretKey, derived from the key text on first use and then cached.
 */
package com.elnoren.core.codec;

import com.elnoren.core.util.StringUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCodec extends Codec {

    /**
     * Cached key; null until getKey first runs.
     */
    protected SecretKey secretKey;
    private String keyText;

    public DesCodec(String key) {
        keyText = key;
    }

    @Override
    public byte[] encode(byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            return StringUtil.bytesToHex(cipher.doFinal(bytes)).getBytes();
        } catch (Exception e) {
            // Any provider, key or padding failure surfaces as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public byte[] decode(byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, getKey());
            // Input must be the hex text produced by encode, not raw ciphertext.
            return cipher.doFinal(StringUtil.hexToBytes(new String(bytes)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected SecretKey getKey() {
        if (secretKey == null) {
            SecretKeyFactory keyFactory = null;
            DESKeySpec keySpec = null;
            try {
                keyFactory = SecretKeyFactory.getInstance("DES");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            try {
                // DESKeySpec uses the first 8 bytes of the key text in the platform charset; fewer
                // than 8 bytes throws here, and that error is rethrown as
                // IllegalArgumentException.
                keySpec = new DESKeySpec(keyText.getBytes());
            } catch (InvalidKeyException e) {
                throw new IllegalArgumentException(e);
            }
            try {
                secretKey = keyFactory.generateSecret(keySpec);
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            }
        }
        return secretKey;
    }

}
