/*
 * Two threads pass one frame around in a loop. requestDecode asks the camera for a single preview
 * frame addressed to decodeHandler; the decode thread runs ZXing on it and posts the outcome back
 * to this handler, and a failure triggers requestDecode again. A success stops the loop until
 * RESTART_PREVIEW arrives. Construction starts both the decode thread and the first request, and
 * quit with the running flag ends the loop.
 */
package com.elnoren.mobile.sign;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elnoren.mobile.sign.ui.StartSignActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Drives the sign-in scanner on the main thread: asks the camera for a preview frame, has a decode
 * thread read it with ZXing, and hands a decoded code to StartSignActivity.handleDecode; a frame
 * without a code asks for the next one. Message 8 (StartSignActivity.restartPreviewAfterDelay)
 * starts scanning again after a code was refused.
 */
public class CaptureActivityHandler extends Handler {

    public static final int RESTART_PREVIEW = 8;
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final StartSignActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running;

    public CaptureActivityHandler(StartSignActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // When no formats are requested, only QR codes are looked for.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        // Started before requestDecode so that its looper exists when decodeHandler is created.
        decodeThread = new HandlerThread("sign-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        running = true;
        requestDecode();
    }

    private void requestDecode() {
        activity.getCameraManager().requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    /**
     * On the decode thread.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        // The whole frame is passed, with no crop to the framing rectangle and no rotation.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Clears the reader's state after every frame, whether a code was found or not.
            reader.reset();
        }
        if (result != null) {
            // Sent from the decode thread to this handler's looper, so handleDecode runs on the
            // thread that created the handler.
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that were already on their way when quit ran are dropped here.
        if (!running) {
            return;
        }
        switch (msg.what) {
            case DECODE_SUCCEEDED:
                // No new frame is requested here; scanning waits until RESTART_PREVIEW arrives.
                activity.handleDecode((Result) msg.obj, null);
                break;
            case DECODE_FAILED:
            case RESTART_PREVIEW:
                requestDecode();
                break;
            default:
                break;
        }
    }

    public void quit() {
        running = false;
        // Stops the decode looper, so frames still queued as DECODE are not decoded.
        decodeThread.quit();
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(RESTART_PREVIEW);
    }
}
