/*
 * Runs one projection session: attachActivity connects to the PC, ClientCallback walks the
 * handshake, width and height steps, then CaptureThread loops over frames, snapshotting the top
 * activity plus showing dialogs and popups, diff-compressing the pixels with ImageDifferent and
 * sending them. Two threads share state under lock: the capture thread posts MSG_CAPTURE and
 * waits, takeScreenshot draws on the handler's thread and notifies, then the capture thread
 * compresses and sends. stopService, reached from errors, from the capture thread's exit or from
 * the binding owner, sets stopped, frees the bitmap and the diff engine, wakes the waiter and
 * closes the socket.
 */
package com.elnoren.mobile.projector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.elnoren.core.CoreApplication;
import com.elnoren.core.util.DialogManager;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.ToastUtils;

import java.util.Iterator;
import java.util.List;

import live.chaoxing.launcher.ImageDifferent;

public class ProjectorService2 extends Binder {

    private static final int MAX_PENDING_FRAMES = 10;

    /**
     * Floor on the time between frames; a frame that starts 40 ms after the last one finished
     * waits another 60 ms first.
     */
    private static final long MIN_FRAME_INTERVAL_MS = 100;

    private Activity activity;

    private Device device;

    /**
     * Wall-clock time the last frame finished; it is 0 until then, which skips the throttle for
     * the first frame.
     */
    private long lastFrameTime;

    private long frameDuration;

    private long waitTime;

    /**
     * Reused frame buffer, sized from the first drawing cache and reallocated only after it has
     * been recycled; with RGB_565 it takes 2 bytes per pixel.
     */
    private Bitmap screenshot;

    private Canvas canvas;

    private ScreenSocketClient client;

    private ActivityManager activityManager;

    /**
     * Activity captured for the current frame; the capture thread sets it and clears it after each
     * frame, so every frame looks up the top activity again.
     */
    private Activity currentActivity;

    private CaptureHandler handler;

    /**
     * Set only by stopService; read by both threads and rechecked under lock before each snapshot
     * and each compression.
     */
    private boolean stopped;

    /**
     * Monitor shared by the capture thread and the handler thread: the capture thread waits on it,
     * and takeScreenshot notifies it when a snapshot attempt ends.
     */
    private Object lock = new Object();

    private Bundle arguments;

    /**
     * One-byte status passed to ImageDifferent with each frame and then written by sendScreenshot
     * as the frame's status byte.
     */
    private byte[] compressStatus;

    /**
     * ARGB pixel buffer reused across frames and grown only when a bitmap has more pixels; 1080 x
     * 1920 needs 2,073,600 ints.
     */
    private int[] pixels;

    private Bitmap.Config config = Bitmap.Config.RGB_565;

    public ProjectorService2(Bundle args) {
        this.arguments = args;
    }

    /**
     * Must run on a thread with a Looper, because CaptureHandler and the client's handler bind to
     * it and all callbacks and snapshots run there. Without arguments no device is read and
     * nothing connects.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        handler = new CaptureHandler();
        if (arguments != null) {
            this.device = arguments.getParcelable("device");
            connectClient();
        }
    }

    /**
     * The port comes from the PORT_PROPERTY system property when it holds an integer, otherwise
     * DEFAULT_PORT. connect returns at once, and its outcome arrives through ClientCallback.
     */
    public void connectClient() {
        this.client = new ScreenSocketClient(device.getIp(),
                Integer.getInteger(ProjectorManager.PORT_PROPERTY, ProjectorManager.DEFAULT_PORT));
        client.setListener(new ClientCallback());
        client.connect();
    }

    /**
     * Both stop requests go through CaptureHandler, so stopService runs on the handler's thread
     * instead of the thread that asked for it.
     */
    private void requestStop() {
        handler.sendEmptyMessage(CaptureHandler.MSG_STOP);
    }

    private void requestFinish() {
        handler.sendEmptyMessage(CaptureHandler.MSG_STOP_SESSION);
    }

    /**
     * Runs on the handler thread while the capture thread waits on lock. Every early return still
     * passes through finally, so a waiting capture thread is woken even when nothing was drawn.
     */
    private void takeScreenshot() {
        Log.d("HW", "takeScreenshot start");
        synchronized (lock) {
            try {
                if (stopped) {
                    return;
                }

                if (currentActivity == null) {
                    return;
                }

                Window window = currentActivity.getWindow();

                if (window == null) {
                    return;
                }

                View decorView = window.getDecorView();

                if (decorView == null) {
                    return;
                }

                // The decor view is rendered into its drawing cache, copied into screenshot, and
                // the cache is destroyed right away so it isn't kept between frames.
                decorView.setDrawingCacheEnabled(true);
                decorView.buildDrawingCache();
                Bitmap drawingCache = decorView.getDrawingCache();
                if (drawingCache == null || drawingCache.isRecycled()) {
                    decorView.destroyDrawingCache();
                    return;
                }

                // Sized from the first cache; later frames draw into the same bitmap through
                // canvas.
                if (screenshot == null || screenshot.isRecycled()) {
                    screenshot = Bitmap.createBitmap(drawingCache.getWidth(), drawingCache.getHeight(), config);
                }

                if (canvas == null) {
                    canvas = new Canvas(screenshot);
                }

                canvas.drawBitmap(drawingCache, new Matrix(), null);
                decorView.destroyDrawingCache();

                // Dialogs are drawn before popups, so popups land on top of dialogs and both land
                // over the activity.
                drawDialogs(canvas);
                drawPopupWindows(canvas);

            } catch (OutOfMemoryError e) {
                // Out of memory only skips this frame; any other exception in the block below
                // stops the session.
                e.printStackTrace();
                System.gc();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("HW", "takeScreenshot err");
                requestStop();
            } finally {
                // wakes the capture thread waiting on the lock
                lock.notify();
            }
        }
        Log.d("HW", "takeScreenshot end");
    }

    /**
     * Sizes the diff engine from the display size that DisplayUtils reports, not from the bitmap;
     * it runs each time startCapture is called.
     */
    private void initImageDiff() {
        Point point = getScreenSize();
        ImageDifferent.getInstance().init(point.x, point.y);
        Log.d("HW", "mInitResult");
    }

    /**
     * Copies the bitmap into pixels and hands them to ImageDifferent with compressStatus. It
     * returns null when stopped, when the bitmap is missing or recycled, or when the engine failed
     * to init. The caller treats element 0 as the compressed bytes, and sendScreenshot treats
     * element 1, if present, as an index.
     */
    private Object[] zipBitmap(Bitmap bmp, byte[] compressStatus) throws OutOfMemoryError, Exception {
        Log.d("HW", "zipBitmap start");
        if (bmp == null || bmp.isRecycled() || stopped) {
            return null;
        }
        Log.d("HWW", bmp.getWidth()+" x "+bmp.getHeight());
        Log.d("HW", "zipBitmap 1");

        // getPixels needs room for width x height ints, written from offset 0 with a stride of one
        // row width.
        if (pixels == null || bmp.getWidth() * bmp.getHeight() > pixels.length) {
            pixels = new int[bmp.getWidth() * bmp.getHeight()];
        }

        Log.d("HW", "zipBitmap 2");

        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        Log.d("HW", "zipBitmap 3");
        if (ImageDifferent.getInstance().isInitFailed()) {
            return null;
        }

        Object[] ret = ImageDifferent.getInstance().GetDifferentImageData(
                ImageDifferent.getInstance().getHandle(), pixels, compressStatus);
        Log.d("HW", "zipBitmap end");
        return ret;
    }

    private Point getScreenSize() {
        int width = DisplayUtils.getScreenWidth(activity);
        int height = DisplayUtils.getScreenHeight(activity);
        return new Point(width, height);
    }

    /**
     * Takes the top component of the top task from ActivityManager and resolves it to a live
     * Activity through CoreApplication.findActivity. A null at any step returns null, and the
     * capture thread tries again on its next pass.
     */
    private Activity findTopActivity() {
        if (activityManager == null) {
            activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        }
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (runningTasks != null && !runningTasks.isEmpty()) {
            ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(0);
            if (taskInfo == null) {
                return null;
            }

            ComponentName component = taskInfo.topActivity;
            if (component == null) {
                return null;
            }
            CoreApplication app = (CoreApplication) activity.getApplication();
            return app.findActivity(component);
        }
        return null;
    }

    /**
     * Draws each showing dialog registered with DialogManager at its on-screen position. Null or
     * hidden dialogs are removed from that collection through the iterator, which keeps the
     * iteration valid.
     */
    private void drawDialogs(Canvas canvas) {
        Iterator<Dialog> iterator = DialogManager.getInstance().getDialogs().iterator();
        while (iterator.hasNext()) {
            Dialog dialog = iterator.next();
            if (dialog != null && dialog.isShowing()) {
                View decorView = dialog.getWindow().getDecorView();
                if (decorView == null) {
                    continue;
                }
                int[] location = new int[2];
                decorView.setDrawingCacheEnabled(true);
                decorView.buildDrawingCache();
                decorView.getLocationOnScreen(location);
                Bitmap drawingCache = decorView.getDrawingCache();
                if (drawingCache != null && !drawingCache.isRecycled()) {
                    drawBitmapAt(canvas, drawingCache, location);
                    decorView.destroyDrawingCache();
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Same steps as drawDialogs, applied to DialogManager's popup windows through each popup's
     * content view.
     */
    private void drawPopupWindows(Canvas canvas) {
        Iterator<PopupWindow> iterator = DialogManager.getInstance().getPopupWindows().iterator();
        while (iterator.hasNext()) {
            PopupWindow window = iterator.next();
            if (window != null && window.isShowing()) {
                View contentView = window.getContentView();
                if (contentView == null) {
                    continue;
                }
                int[] location = new int[2];
                contentView.setDrawingCacheEnabled(true);
                contentView.buildDrawingCache();
                contentView.getLocationOnScreen(location);
                Bitmap drawingCache = contentView.getDrawingCache();
                if (drawingCache != null && !drawingCache.isRecycled()) {
                    drawBitmapAt(canvas, drawingCache, location);
                    contentView.destroyDrawingCache();
                }
            } else {
                iterator.remove();
            }
        }
    }

    private Bitmap mergeBitmaps(Bitmap bottom, Bitmap top, int[] topOffset) {
        Bitmap mergedBitmap = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), bottom.getConfig());
        Canvas canvas = new Canvas(mergedBitmap);
        canvas.drawBitmap(bottom, new Matrix(), null);
        canvas.drawBitmap(top, topOffset[0], topOffset[1], null);
        return mergedBitmap;
    }

    private void drawBitmapAt(Canvas canvas, Bitmap bitmap, int[] offset) {
        canvas.drawBitmap(bitmap, offset[0], offset[1], null);
    }

    /**
     * Runs on CaptureHandler's thread when posted, or directly from ProjectorConnection. Setting
     * stopped and recycling under lock means the capture thread can't be holding the frame
     * mid-compression. notifyAll wakes that thread; it then sees the recycled bitmap, leaves its
     * loop and posts MSG_STOP_SESSION, which calls this method again.
     */
    public void stopService() {
        Log.d("HW", "service destroy");
        synchronized (lock) {
            stopped = true;
            ImageDifferent.getInstance().destroy();
            if (screenshot != null && !screenshot.isRecycled()) {
                screenshot.recycle();
            }
            lock.notifyAll();
        }
        Log.d("HW", "Image Different Destroy");
        if (client != null) {
            client.close();
        }
        // The toast and the device reset happen only while a device is set, so a repeat call only
        // closes the client and broadcasts again.
        if (ProjectorManager.getInstance().getDevice() != null) {
            ToastUtils.showToast(activity, "已停止投影");
            ProjectorManager.getInstance().setDevice(null);
        }
        // This broadcast carries no args bundle.
        Intent intent = new Intent("com.elnoren.mobile.broadcast.screen_capture");
        activity.sendBroadcast(intent);
    }

    private final class CaptureHandler extends Handler {

        private static final int MSG_CAPTURE = 1;

        private static final int MSG_STOP = 2;

        private static final int MSG_STOP_SESSION = 3;

        @Override
        public void handleMessage(Message msg) {
            // MSG_STOP comes from error paths and MSG_STOP_SESSION from the capture thread's exit,
            // and both end in stopService.
            switch (msg.what) {
                case MSG_CAPTURE:
                    takeScreenshot();
                    break;

                case MSG_STOP:
                    stopService();
                    break;

                case MSG_STOP_SESSION:
                    stopService();
                    break;
            }
        }
    }

    /**
     * Runs on the client handler's thread, and each callback triggers the next step: connected
     * leads to the handshake, a good handshake to the width, the width to the height, and the
     * height to startCapture.
     */
    private final class ClientCallback implements ScreenSocketClient.ClientListener {

        @Override
        public void onConnected() {
            // The device is published only after the socket connects, which is what later tells
            // stopService to show its toast.
            ProjectorManager.getInstance().setDevice(device);
            client.sendCommand(ScreenSocketClient.CMD_HANDSHAKE, ScreenSocketClient.PROTOCOL_VERSION);
        }

        @Override
        public void onConnectFailed() {
            // Shows a toast, then stops the session through the handler.
            ToastUtils.showToast(activity, "连接失败");
            requestStop();
        }

        @Override
        public void sendScreenWidth() {
            // Width and height both come from the display size, the same size initImageDiff gives
            // the diff engine.
            Point point = getScreenSize();
            Log.d("HWSW", "screen width : "+point.x+" screen height : "+point.y);
            client.sendCommand(ScreenSocketClient.CMD_SEND_WIDTH, point.x);
        }

        @Override
        public void sendScreenHeight() {
            Point point = getScreenSize();
            client.sendCommand(ScreenSocketClient.CMD_SEND_HEIGHT, point.y);
        }

        @Override
        public void onClosed() {
            ToastUtils.showToast(activity, "未连接");
        }

        @Override
        public void startCapture() {
            // The diff engine is initialized before the capture thread starts, so zipBitmap can
            // use it from the first frame.
            initImageDiff();
            new CaptureThread().start();
        }

        @Override
        public void onProtocolError() {
            requestStop();
        }
    }

    /**
     * Frame loop that holds lock for each frame's steps; its waits release the lock so
     * takeScreenshot can take it on the handler thread.
     */
    private final class CaptureThread extends Thread {

        @Override
        public void run() {
            try {
                while (!stopped) {
                    synchronized (lock) {
                        if (stopped) {
                            return;
                        }
                        // Throttle example: 40 ms since the last frame gives waitTime 60, so a
                        // delayed MSG_CAPTURE is posted and the thread waits. That snapshot
                        // returns early because currentActivity is null, but its notify still
                        // wakes this thread about 60 ms later. At 150 ms, waitTime is -50 and
                        // nothing waits.
                        if (lastFrameTime > 0) {
                            frameDuration = System.currentTimeMillis() - lastFrameTime;
                            waitTime = MIN_FRAME_INTERVAL_MS - frameDuration;
                            if (waitTime > 0) {
                                handler.sendEmptyMessageDelayed(CaptureHandler.MSG_CAPTURE, waitTime);
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                }
                            }
                        }

                        // Each frame targets whichever activity is on top now; if none is found,
                        // the loop starts over without waiting.
                        if (currentActivity == null) {
                            Activity topActivity = findTopActivity();
                            if (topActivity == null) {
                                continue;
                            }
                            currentActivity = topActivity;
                            handler.sendEmptyMessage(CaptureHandler.MSG_CAPTURE);
                        }

                        // Woken by takeScreenshot's notify or by stopService's notifyAll.
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }

                        // The bitmap is missing when no snapshot has been taken yet, or recycled
                        // when stop has freed it; the frame is dropped and the loop rechecks
                        // stopped.
                        if (screenshot == null || screenshot.isRecycled()) {
                            currentActivity = null;
                            continue;
                        }

                        if (compressStatus == null) {
                            compressStatus = new byte[1];
                        }
                        // Reset before each frame so this frame's status byte doesn't carry the
                        // previous frame's value.
                        compressStatus[0] = 0;
                        try {
                            Object[] dataArray = zipBitmap(screenshot, compressStatus);
                            // Only a non-empty first array is sent.
                            if (dataArray != null && dataArray.length > 0) {
                                byte[] rst = (byte[]) dataArray[0];
                                if (rst.length > 0) {
                                    client.sendScreenshot(dataArray, compressStatus);
                                }
                            }
                        } catch (OutOfMemoryError e) {
                            // Out of memory skips this frame, and the loop goes on.
                            e.printStackTrace();
                            System.gc();
                            System.gc();
                        }

                        // Measures capture, compression and sending together; 125 ms logs 8.0 FPS.
                        // lastFrameTime then feeds the next frame's throttle.
                        frameDuration = System.currentTimeMillis() - lastFrameTime;
                        Log.d("HW", "FPS : "+1000.f / frameDuration + " Total Time : " + frameDuration);
                        lastFrameTime = System.currentTimeMillis();
                        // Cleared so the next frame looks up the top activity again.
                        currentActivity = null;
                    }
                }
            } catch (Throwable e) {
                // Any throwable ends the loop; finally posts MSG_STOP_SESSION on every exit path,
                // so the session is torn down however the thread ends.
                e.printStackTrace();
            } finally {
                requestFinish();
            }
        }
    }
}
