/*
 * Runs a camera preview that scans QR codes for sign-in and hands any code holding "time" and
 * "signId" to SignInfoActivity together with the caller's user id. Surface callbacks and the
 * lifecycle methods share hasSurface, cameraManager and captureHandler: the camera opens as soon
 * as a surface exists after onResume and closes in onPause. A successful decode arrives through
 * handleDecode, which plays a beep and vibrates before validating the text. Invalid codes show a
 * toast and restart the preview instead of leaving the screen.
 */
package com.elnoren.mobile.sign.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.sign.CaptureActivityHandler;
import com.elnoren.mobile.sign.CameraManager;
import com.elnoren.mobile.sign.InactivityTimer;
import com.elnoren.mobile.sign.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

public class StartSignActivity extends LegacyActivity implements SurfaceHolder.Callback {

    /**
     * Intent extra keys that SignInfoActivity reads back, so both screens must use these same
     * constants.
     */
    public static final String EXTRA_USER_ID = "User_Id";
    public static final String EXTRA_RESULT = "RESULT";
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists; it lets onResume open the camera at once instead of
     * waiting for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Reset to null on every resume and passed unchanged to CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private String userId;
    private static final long VIBRATE_DURATION_MS = 200L;
    private TextView contentText;
    CameraManager cameraManager;
    private SurfaceView surfaceView;

    /**
     * Rewinds the beep after it plays, so the next start() begins from the start of the clip.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_startsign);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);
        userId = getIntent().getStringExtra(EXTRA_USER_ID);

        contentText = ((TextView) findViewById(R.id.tv_content));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Puts the hint text about a third of the way between the screen's middle and bottom, e.g.
        // 1080x1920 gives marginBottom 960-360=600, allMargin 200, and a bottom margin of 400.
        int marginBottom = screenHeight / 2 - screenWidth / 3;
        int allMargin = marginBottom / 3;
        layoutParams.setMargins(0, 0, 0, marginBottom - allMargin);
        contentText.setLayoutParams(layoutParams);

        // Keeps the display awake while the user aims the camera.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.hasSurface = false;
        this.inactivityTimer = new InactivityTimer(this);
    }

    protected void onResume() {
        super.onResume();

        //强制竖屏显示
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A new CameraManager is made on each resume because onPause closes the previous camera.
        this.cameraManager = new CameraManager(getApplication());
        this.viewfinderView.setCameraManager(this.cameraManager);
        SurfaceHolder surfaceHolder = this.surfaceView.getHolder();
        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it after the callback is registered.
        if (this.hasSurface) {
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(3);
        }
        this.decodeFormats = null;
        this.characterSet = null;
        this.playBeep = true;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep stays enabled only when the ringer mode equals 2; initBeepSound then builds the
        // player only if it is enabled.
        if (audioManager.getRingerMode() != 2) {
            this.playBeep = false;
        }

        initBeepSound();
        this.vibrate = true;
    }

    protected void onPause() {
        super.onPause();
        // The handler is nulled so that the next openCamera builds a fresh one.
        if (this.captureHandler != null) {
            this.captureHandler.quit();
            captureHandler = null;
        }
        this.cameraManager.closeCamera();
    }

    protected void onDestroy() {
        this.inactivityTimer.shutdown();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * If opening the camera throws, it returns without creating captureHandler, so no decoding
     * starts and restartPreviewAfterDelay does nothing.
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        try {
            this.cameraManager.openCamera(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (this.captureHandler == null) {
            this.captureHandler = new CaptureActivityHandler(this, this.decodeFormats, this.characterSet);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated callback from opening the camera twice.
        if (!this.hasSurface) {
            this.hasSurface = true;
            openCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        this.hasSurface = false;
    }

    public CameraManager getCameraManager() {
        return this.cameraManager;
    }

    public ViewfinderView getViewfinderView() {
        return this.viewfinderView;
    }

    /**
     * Returns null while paused or when the camera failed to open.
     */
    public Handler getCaptureHandler() {
        return this.captureHandler;
    }

    public void drawViewfinder() {
        this.viewfinderView.drawViewfinder();
    }

    /**
     * Marks activity on the inactivity timer and gives beep and vibration feedback before the text
     * is checked, so even a rejected code triggers them.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        this.inactivityTimer.onActivity();
        playBeepAndVibrate();
        handleSignResult(result, barcode);
    }

    /**
     * Only checks that the text parses as JSON with both fields and then forwards the raw string;
     * finishing here means back from the result screen does not return to this scanner.
     */
    private void handleSignResult(Result result, Bitmap barcode) {
        try {
            String strResult = result.getText();
            JSONObject json = new JSONObject(strResult);
            // throws if the scanned code lacks the sign fields
            String time = json.getString("time");
            String signId = json.getString("signId");
            Intent intentInfo = new Intent(this, SignInfoActivity.class);
            intentInfo.putExtra(EXTRA_RESULT, strResult);
            intentInfo.putExtra(EXTRA_USER_ID, userId);
            startActivity(intentInfo);
            finish();
        } catch (Exception e) {
            Toast.makeText(this, "请扫描正确的二维码", Toast.LENGTH_SHORT).show();
            restartPreviewAfterDelay(0L);
            e.printStackTrace();
        }
    }

    public void restartPreviewAfterDelay(long delayMS) {
        if (this.captureHandler != null) {
            this.captureHandler.sendEmptyMessageDelayed(CaptureActivityHandler.RESTART_PREVIEW, delayMS);
        }
    }

    private void initBeepSound() {
        // Builds the player only once and only while beeping is enabled; an IOException leaves
        // mediaPlayer null, so playBeepAndVibrate stays silent.
        if ((this.playBeep) && (this.mediaPlayer == null)) {
            // Makes the hardware volume keys control the music stream the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this.beepListener);
            try {
                AssetFileDescriptor file = getAssets().openFd("qrbeep.ogg");
                try {
                    mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                } finally {
                    file.close();
                }
                // Plays the beep at one tenth of full volume on both channels.
                mediaPlayer.setVolume(0.1F, 0.1F);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if ((this.playBeep) && (this.mediaPlayer != null)) {
            mediaPlayer.start();
        }
        if (this.vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 ms on each decode.
            vibrator.vibrate(200L);
        }
    }

    //处理按键事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends the scan with RESULT_CANCELED instead of the default back handling.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        // Focus and camera keys are consumed so they do nothing here.
        if ((keyCode == KeyEvent.KEYCODE_FOCUS) || (keyCode == KeyEvent.KEYCODE_CAMERA)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
