/*
 * Runs the back camera's preview on a SurfaceView and turns a capture into a rotated Bitmap shown
 * over it. While that picture is shown, edit and OK replace the shutter until the user goes back.
 * The surface callbacks and onResume/onPause both call openCamera and releaseCamera. The camera
 * opens only while a holder is stored and no camera is held, so both paths can run in any order
 * without opening it twice. The picture field sets the mode: non-null shows the picture, null
 * shows the live preview.
 */
package com.elnoren.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.camera.listener.ErrorListener;
import com.elnoren.camera.listener.JCameraListener;

import java.io.IOException;

/**
 * Camera screen content: the back camera's preview with a shutter and a back button. A picture
 * taken is shown with "edit" (JCameraListener.editImage; the edited picture comes back through
 * setBitmap) and "OK" (captureSuccess); back leaves (quit). A camera that cannot be opened is
 * reported to the ErrorListener. The settings for saving, features, quality, preview mode and
 * duration are kept for the caller as given.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * Added first, so the picture view and the button row, added after it, are drawn over the
     * preview.
     */
    private final SurfaceView surfaceView;
    private final ImageView pictureView;
    private final Button shutterButton;
    private final Button editButton;
    private final Button okButton;

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Non-null while a captured or edited picture is on screen; the back button reads it to choose
     * between returning to preview and quitting.
     */
    private Bitmap picture;

    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private String saveVideoPath;
    private int features;
    private int mediaQuality;
    private int showMode;
    private int maxImage;
    private int duration;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pictureView = new ImageView(context);
        pictureView.setVisibility(GONE);
        addView(pictureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout buttons = new LinearLayout(context);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        Button backButton = addButton(buttons, "返回");
        shutterButton = addButton(buttons, "拍照");
        editButton = addButton(buttons, "编辑");
        okButton = addButton(buttons, "确定");
        editButton.setVisibility(GONE);
        okButton.setVisibility(GONE);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a picture on screen, back discards it and restarts the preview instead of
                // leaving the screen.
                if (picture != null) {
                    showPreview();
                } else if (jCameraListener != null) {
                    jCameraListener.quit();
                }
            }
        });
        shutterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jCameraListener != null) {
                    jCameraListener.editImage(picture);
                }
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jCameraListener != null) {
                    jCameraListener.captureSuccess(picture);
                }
            }
        });
    }

    private Button addButton(LinearLayout parent, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        parent.addView(button);
        return button;
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    public void setShowMode(int showMode, int maxImage) {
        this.showMode = showMode;
        this.maxImage = maxImage;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    /**
     * Shows this picture in place of the one taken (the edited one).
     */
    public void setBitmap(Bitmap bitmap, boolean edited) {
        // Switches to picture mode whatever mode the screen was in, so edit and OK show again with
        // the new bitmap.
        picture = bitmap;
        showPicture();
    }

    /**
     * Opens the camera again, e.g. once the permissions have been granted.
     */
    public void onResume() {
        // Does nothing while no surface exists yet; surfaceCreated opens the camera once the
        // surface arrives.
        openCamera();
    }

    /**
     * Frees the camera while the screen is not shown.
     */
    public void onPause() {
        releaseCamera();
    }

    private void openCamera() {
        // Skips a second open while a camera is held, and waits for a surface because the preview
        // needs a holder to draw into.
        if (camera != null || holder == null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none; that case is turned into an exception so it takes the same error path as a
            // failed open.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            camera.setPreviewDisplay(holder);
            // Rotates the preview 90 degrees clockwise; takePicture rotates the captured bitmap by
            // the same angle so both look alike.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Frees a camera that opened but then failed during setup, so the non-null check does
            // not block the next openCamera.
            releaseCamera();
            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            // Resets the shutter that takePicture disabled, so a capture cut short by a release
            // does not leave it disabled after the next open.
            shutterButton.setEnabled(true);
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        // Stays disabled until the picture callback runs, so another tap cannot start a second
        // capture meanwhile.
        shutterButton.setEnabled(false);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                shutterButton.setEnabled(true);
                // data holds the encoded image; decodeByteArray returns null when it cannot be
                // decoded, and then the screen is left as it is.
                picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (picture != null) {
                    Matrix matrix = new Matrix();
                    // Same 90 degrees as the display orientation: a 640x480 capture becomes a
                    // 480x640 bitmap.
                    matrix.postRotate(90);
                    picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
                    showPicture();
                }
            }
        });
    }

    private void showPicture() {
        pictureView.setImageBitmap(picture);
        pictureView.setVisibility(VISIBLE);
        shutterButton.setVisibility(GONE);
        editButton.setVisibility(VISIBLE);
        okButton.setVisibility(VISIBLE);
    }

    private void showPreview() {
        // Clearing picture is what makes the back button quit again instead of returning here.
        picture = null;
        pictureView.setImageBitmap(null);
        pictureView.setVisibility(GONE);
        shutterButton.setVisibility(VISIBLE);
        editButton.setVisibility(GONE);
        okButton.setVisibility(GONE);
        // The camera stops its preview when it takes a picture, so it is started again here; with
        // no camera held there is nothing to restart.
        if (camera != null) {
            camera.startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored before openCamera, whose guard returns early while the holder is null.
        this.holder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onResume does not open the camera onto a surface that is gone.
        this.holder = null;
        releaseCamera();
    }
}
