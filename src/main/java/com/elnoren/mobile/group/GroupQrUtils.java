/*
 * Turns a text into a square black-on-white QR bitmap. ZXing first encodes the content into a bit
 * matrix using UTF-8 and a one-module margin. Each set cell then becomes a black pixel and each
 * clear cell a white one, in a row-major array that is copied into a new ARGB bitmap. An encoding
 * failure is printed and returned as null, so callers must check the result.
 */
package com.elnoren.mobile.group;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes for group, user and invite links.
 */
public class GroupQrUtils {

    /**
     * A square black-on-white QR code of the given side in pixels, or null when the content
     * cannot be encoded.
     */
    public static Bitmap createQrCode(String content, int size) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 is named explicitly so that non-ASCII text in a link is encoded byte for byte.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // The matrix's own size is used, not the requested size, because ZXing can return a
            // larger matrix when the requested side is too small for the code.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: with width 200, the cell at x 3, y 2 lands at 2 * 200 + 3 =
                    // 403, matching the stride passed to setPixels.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
