/*
 * Scrambles text reversibly. encode adds one random digit byte to every input byte, appends eight
 * random digit bytes and returns the whole as hex. decode reads the last 16 hex characters as that
 * suffix and subtracts its final byte again, which is the only suffix byte that affects the shift.
 */
package com.elnoren.core.codec;

import com.elnoren.core.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class CoverCodec extends Codec {

    @Override
    public String decode(String input) {
        int length = input.length();
        // The final 16 hex characters hold the 8-byte suffix; input shorter than 16 characters
        // makes substring throw.
        byte[] key = StringUtil.hexToBytes(input.substring(length - 16, length));
        byte[] bytes = StringUtil.hexToBytes(input.substring(0, length - 16));
        for (int i = 0, size = bytes.length; i < size; ++i) {
            bytes[i] -= key[key.length - 1];
        }
        try {
            return new String(bytes, "GBK");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    @Override
    public byte[] encode(byte[] bytes) {
        return StringUtil.bytesToHex(appendRandomSuffix(bytes)).getBytes();
    }

    private byte[] randomDigits() {
        byte[] array = new byte[8];
        Random random;
        int seed;
        byte[] bytes;
        random = new Random();
        do {
            seed = random.nextInt();
        } while (seed % 10 == 0);
        if (seed <= 0) {
            seed = -seed;
        }
        bytes = String.valueOf(seed).getBytes();

        // Right-aligns the digits: seed 123456789 fills the array with "23456789", and a seed with
        // fewer than 8 digits leaves leading zero bytes.
        for (int i = array.length - 1, j = bytes.length - 1; i >= 0 && j >= 0; --i, --j) {
            array[i] = bytes[j];
        }
        return array;
    }

    private byte[] appendRandomSuffix(byte[] bytes) {
        int index = 0;
        byte[] suffix = randomDigits();
        byte[] content = new byte[bytes.length + suffix.length];
        System.arraycopy(bytes, 0, content, 0, bytes.length);
        System.arraycopy(suffix, 0, content, bytes.length, suffix.length);
        while (index < bytes.length) {
            // Byte addition wraps: 'A' (65) plus '9' (57) stores 122.
            content[index] += suffix[suffix.length - 1];
            index++;
        }
        return content;
    }

    @Override
    public byte[] decode(byte[] bytes) {
        return decode(new String(bytes)).getBytes();
    }
}
