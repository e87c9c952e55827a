/*
 * Full-screen camera screen that takes photos or a video through a JCameraView and hands them back
 * to the caller as a JCameraResult under the "data" extra. Callers launch it with startForResult,
 * start2 or startWithConfig, which store a JCameraConfig under "config". onCreate first has
 * initConfig fill in defaults and create the storage folders, then has initViews pass the config
 * to the view, and only then asks for permissions. The camera is resumed only once permissions are
 * granted, or on API levels below 23. Saved bitmaps become JPEGs named by timestamp under the
 * image home, and images sent to EditImageActivity first go through a temporary copy that is
 * deleted once the editor returns.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.common.utils.CommonUtils;
import com.elnoren.camera.JCameraView;
import com.elnoren.camera.listener.ErrorListener;
import com.elnoren.camera.listener.JCameraListener;
import com.elnoren.email.utils.FileUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.downloadcenter.util.ToastHelper;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.util.AppConstants;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.yjing.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class JCameraActivity extends BaseActivity2 {

    /**
     * Values written as the result's optMode: bitmap and list captures report MODE_IMAGE,
     * recordings report MODE_VIDEO.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_IMAGE = 1;
    public static final int MODE_VIDEO = 2;

    /**
     * Defaults that initConfig applies when the config holds 0; DEFAULT_DURATION is 30 * 1000 =
     * 30000 and is passed to setDuration.
     */
    private static final int DEFAULT_MAX_IMAGE = 9;
    private static final int DEFAULT_DURATION = 30 * 1000;
    /**
     * 255 << 8 = 65280; the request code for EditImageActivity, which onActivityResult matches.
     */
    private static final int REQUEST_EDIT_IMAGE = 255 << 8;

    private JCameraView cameraView;
    private JCameraConfig config;

    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own permission request.
     */
    private final int permissionRequestCode = 100;
    /**
     * True only once storage, audio and camera are all held or granted; onResume checks it so the
     * camera is not opened before that.
     */
    private boolean permissionGranted = false;

    /**
     * Set to false when the editor is launched and to true when any editor result arrives,
     * whatever its result code.
     */
    private boolean imageEdited;
    /**
     * Paths of the edit copies written by editImage; deleteTempFiles removes them after the editor
     * returns.
     */
    private List<String> tempFiles;

    public JCameraActivity() {
        imageEdited = false;
        tempFiles = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_jcamera);
        // initConfig must come before initViews, because initViews reads the save paths, features,
        // max image count and duration from config.
        initConfig();
        initViews();
        requestCameraPermissions();
    }

    private void initViews() {
        // Every setting applied below comes from the config that initConfig has already filled
        // with defaults.
        cameraView = (JCameraView) findViewById(R.id.jcameraview);
        // 设置视频保存路径
        cameraView.setSaveVideoPath(config.getVideoHome());
//设置只能录像或只能录制视频，或两者都可以
        cameraView.setFeatures(config.getStatus());
//设置视频质量
        cameraView.setMediaQuality(1600000);
//设置图片预览模式
        cameraView.setShowMode(255 << 8, config.getMaxImage());
//设置视频录制最大时间
        cameraView.setDuration(config.getDuration());

        // Each callback checks isFinishing so that no toast appears once the screen is closing;
        // onError posts its toast to the UI thread, while AudioPermissionError shows its toast
        // directly.
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                Log.i("CJT", "open camera error");
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(JCameraActivity.this, "open camera error");
                    }
                });
            }

            @Override
            public void AudioPermissionError(String message) {
                Log.i("CJT", "AudioPermissionError");
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(JCameraActivity.this, message);
            }

            @Override
            public void singerOptartionToast() {
                // The message is shown only when the config carries a non-empty singleOptMessage.
                if (!StringUtils3.isEmpty(config.getSingleOptMessage())) {
                    ToastHelper.showMessage(JCameraActivity.this, config.getSingleOptMessage());
                }
            }
        });
        //JCameraView监听
        cameraView.setJCameraLisenter(new JCameraListener() {
            // A bitmap is saved as a JPEG at quality 100 to imageHome plus a "yyyyMMddHHmmss.jpg"
            // name and returned as a one-item list. A null bitmap or a failed save ends the screen
            // with RESULT_CANCELED.
            @Override
            public void captureSuccess(final Bitmap bitmap) {
                //获取图片bitmap
                if (bitmap == null) {
                    finish();
                    cancelAndFinish();
                    return;
                }
                String file = config.getImageHome() + createImageFileName();
                Uri uri = Uri.fromFile(new File(file));
                boolean result = ActivityUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, 100);
                if (result) {
                    List<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    returnResult(MODE_IMAGE, uris, null);
                } else {
                    cancelAndFinish();
                }
            }

            // The first frame is saved under the image home as the cover, and the video url is
            // parsed into a Uri; both go back through returnSingleResult with MODE_VIDEO.
            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                //获取视频路径
                String file = config.getImageHome() + createImageFileName();
                Uri cover = Uri.fromFile(new File(file));
                ActivityUtils.saveBitmap(firstFrame, file, Bitmap.CompressFormat.JPEG, 100);
                Uri video = Uri.parse(url);
                returnSingleResult(MODE_VIDEO, cover, video);
            }

            @Override
            public void quit() {
                finish();
            }

            // A null or empty list finishes without calling setResult; otherwise the list is
            // returned as it is.
            @Override
            public void captureSuccess(List<Uri> uris) {
                if (uris == null || uris.isEmpty()) {
                    finish();
                } else {
                    returnResult(MODE_IMAGE, uris, null);
                }
            }

            // isFastClick drops repeated taps. The bitmap is written to
            // imageHome/edit/img_<timestamp>, a path for the edited output is built under
            // imageHome, and the editor starts with REQUEST_EDIT_IMAGE. The input path is kept in
            // tempFiles so it can be deleted when the editor returns.
            @Override
            public void editImage(Bitmap bitmap) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (bitmap != null) {
                    imageEdited = false;
                    String file = config.getImageHome() + "edit" + File.separator + createEditFileName();
                    ActivityUtils.saveBitmap(bitmap, file);
                    String output = config.getImageHome() + createImageFileName();
                    EditImageActivity.start(JCameraActivity.this, file, output, REQUEST_EDIT_IMAGE);
                    tempFiles.add(file);
                }
            }
        });
    }

    /**
     * Wraps the single image Uri in a list, since JCameraResult holds image Uris as a list; it
     * then sets RESULT_OK with the "data" extra and finishes.
     */
    private void returnSingleResult(int mode, Uri image, Uri video) {
        JCameraResult result = new JCameraResult();
        List<Uri> imageUris = new ArrayList<>();
        imageUris.add(image);
        result.setImageUris(imageUris);
        result.setOptMode(mode);
        result.setVideoUri(video);
        Intent data = new Intent();
        data.putExtra("data", result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Same as returnSingleResult, except the caller's list is stored directly.
     */
    private void returnResult(int mode, List<Uri> images, Uri video) {
        JCameraResult result = new JCameraResult();
        result.setImageUris(images);
        result.setOptMode(mode);
        result.setVideoUri(video);
        Intent data = new Intent();
        data.putExtra("data", result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Names have one-second resolution, for example the pattern yyyyMMddHHmmss followed by ".jpg".
     */
    private String createImageFileName() {
        final String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return name + ".jpg";
    }

    /**
     * Edit copies get the "img_" prefix and no extension.
     */
    private String createEditFileName() {
        return "img_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * Reads the "config" parcelable; a missing intent, extras or config gives a new default
     * JCameraConfig. Empty paths become ROOT_PATH/images/ and ROOT_PATH/video_cache/, and both
     * folders are created if absent.
     */
    private void initConfig() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                config = bundle.getParcelable("config");
            }
        }
        if (config == null) {
            config = new JCameraConfig();
        }
        // The default paths end in a separator because file names are appended by plain
        // concatenation; a path supplied by a caller is used as given, so it needs its own
        // trailing separator.
        if (StringUtils3.isEmpty(config.getImageHome())) {
            config.setImageHome(AppConstants.ROOT_PATH + File.separator + "images" + File.separator);
        }
        if (StringUtils3.isEmpty(config.getVideoHome())) {
            config.setVideoHome(AppConstants.ROOT_PATH + File.separator + "video_cache" + File.separator);
        }
        File image = new File(config.getImageHome());
        File video = new File(config.getVideoHome());
        if (!image.exists()) {
            image.mkdirs();
        }
        if (!video.exists()) {
            video.mkdirs();
        }
        // Zero means unset: the max image count becomes 9, the duration 30000 and the status 259.
        if (config.getMaxImage() == 0) {
            config.setMaxImage(DEFAULT_MAX_IMAGE);
        }
        if (config.getDuration() == 0) {
            config.setDuration(DEFAULT_DURATION);
        }
        if (config.getStatus() == 0) {
            config.setStatus(259);
        }
    }

    /**
     * System bars are hidden again on every start. API 19 and above get immersive sticky mode with
     * the navigation bar hidden; older versions only get the fullscreen flag.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 23 and above, while permission is still pending, the camera stays closed here and
        // onRequestPermissionsResult resumes it instead.
        if (permissionGranted || Build.VERSION.SDK_INT < 23) {
            cameraView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The camera is paused before super.onPause.
        cameraView.onPause();
        super.onPause();
    }

    /**
     * Only an OK result with image_is_edit set and an existing save_file_path is decoded and
     * pushed back into the view; cancelled or unedited results only clear the temporary copies.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT_IMAGE) {
            imageEdited = true;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = data.getStringExtra("save_file_path");
                boolean isEdit = data.getBooleanExtra("image_is_edit", false);
                if (isEdit) {
                    if (StringUtils3.isBlank(path) || !new File(path).exists()) {
                        return;
                    }
                    Bitmap image = decodeBitmap(path);
                    if (image != null && cameraView != null) {
                        cameraView.setBitmap(image, true);
                    }
                }
            }
            deleteTempFiles();
        }
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha, so a 1000x1000
     * image takes about 2 MB instead of 4 MB; the method returns null if the file cannot be
     * decoded.
     */
    private Bitmap decodeBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Below API 23 nothing happens, and onResume's SDK check opens the camera anyway. From API 23
     * on, all three permissions are requested together whenever any one of them is missing.
     */
    private void requestCameraPermissions() {

        //6.0及以上需要动态申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            //具有权限
            int storePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int recordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (storePermission == PackageManager.PERMISSION_GRANTED
                    && recordPermission == PackageManager.PERMISSION_GRANTED
                    && cameraPermission == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                //没有权限，申请权限。
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        permissionRequestCode);
                permissionGranted = false;
            }
        }
    }

    /**
     * The results follow the order of the request array: storage, audio, camera. If none was
     * denied, the camera is resumed here. If any was denied, a toast points the user to the
     * permission settings and the screen closes. An empty result array is ignored.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            //授权结果
            if (grantResults.length >= 1) {
                int writeFlag = grantResults[0];
                //读写存储权限
                boolean writeAccepted = writeFlag == PackageManager.PERMISSION_GRANTED;
                //录音权限
                int readFlag = grantResults[1];
                boolean recordAccepted = readFlag == PackageManager.PERMISSION_GRANTED;
                //相机权限
                int cameraFlag = grantResults[2];
                boolean cameraAccepted = cameraFlag == PackageManager.PERMISSION_GRANTED;
                int denied = 0;
                if (!writeAccepted) {
                    denied += 1;
                }
                if (!recordAccepted) {
                    denied += 1;
                }
                if (!cameraAccepted) {
                    denied += 1;
                }
                if (denied == 0) {
                    permissionGranted = true;
                    cameraView.onResume();
                } else {
                    Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Passes a duration of 0, which initConfig replaces with the 30000 default.
     */
    public static void start2(Activity context, String imageHome, String videoHome, int maxImage, int requestCode) {
        startForResult(context, imageHome, videoHome, maxImage, 0, requestCode);
    }

    /**
     * Builds the config from the given paths, limit and duration; zero or empty values are later
     * filled in by initConfig.
     */
    public static void startForResult(Activity context, String imageHome, String videoHome, int maxImage, int duration, int requestCode) {
        Bundle bundle = new Bundle();
        JCameraConfig cameraConfig = new JCameraConfig.Builder().withDuration(duration).withImageHome(imageHome).
                withMaxImage(maxImage).withVideoHome(videoHome).build();
        bundle.putParcelable("config", cameraConfig);
        Intent intent = new Intent(context, JCameraActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes the caller's config as it is; initConfig still fills in any zero or empty fields.
     */
    public static void startWithConfig(Activity context, JCameraConfig config, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("config", config);
        Intent intent = new Intent(context, JCameraActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs off the main thread. The list is emptied and its files are deleted.
     */
    private void deleteTempFiles() {
        // The copy lets the background thread work without touching tempFiles, so the UI thread
        // can clear the list and add to it while the deletions run.
        final List<String> files = new ArrayList<>(tempFiles);
        tempFiles.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> iterator = files.iterator();
                while(iterator.hasNext()){
                    FileUtils2.deleteFile(iterator.next());
                    iterator.remove();
                }
            }
        }).start();
    }
}
