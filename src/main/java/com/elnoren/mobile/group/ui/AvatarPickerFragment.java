/*
 * Lets the user set an avatar by taking a photo, picking one from the album, or previewing the
 * current image, all offered from a full-screen popup built by showOptionsDialog. A camera shot is
 * written to a timestamped JPEG in the app cache "images" folder, then handed to ImageCropper,
 * which returns the file it will write. The album screen returns an already cut path. Both routes
 * end in onImagePicked, which turns the result into a plain file path and passes it to
 * onAvatarChosen for subclasses. The camera and crop files are saved with instance state so they
 * survive the fragment being rebuilt while another screen is open.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.io.File;

public class AvatarPickerFragment extends BaseFragment {
    private static final int REQUEST_CAPTURE = 61412;//拍照获取
    private static final int REQUEST_ALBUM = 61413;//从相册获取头像
    private static final int REQUEST_CROP = 61414;//裁减头像

    /**
     * Used as both output width and height, and only when the crop aspect is square.
     */
    private static final int MAX_OUTPUT_SIZE = 1024;
    private static final int AVATAR_SIZE = 180;
    /**
     * Set when the cropper is started and read when its result comes back, so it must outlive
     * recreation; see onSaveInstanceState.
     */
    private File croppedFile;
    /**
     * Set just before the camera starts; the capture result only checks that this file exists.
     */
    private File cameraFile;
    private ImageLoader2 imageLoader;
    /**
     * Captured in onAttach and used for inflating, toasts, intents and content queries, so those
     * calls need the fragment to be attached.
     */
    protected Activity attachedActivity;

    /**
     * Subclasses may change the ratio; equal values pick the fixed-size crop in onActivityResult,
     * and both values are also sent to the album screen.
     */
    protected int aspectX = 1;
    protected int aspectY = 1;
    protected boolean setOutputSize = true;

    public AvatarPickerFragment() {
        imageLoader = ImageLoader2.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // rebuilt while the camera or the cropper was open: their files
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
            croppedFile = (File) savedInstanceState.getSerializable("croppedFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read back in onCreate.
        outState.putSerializable("cameraFile", cameraFile);
        outState.putSerializable("croppedFile", croppedFile);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
    }

    /**
     * A blank imageUrl hides the preview row. The popup is anchored to R.id.parentView in this
     * fragment's view, so this must be called after the view exists.
     */
    protected void showOptionsDialog(final String imageUrl) {
        View view = LayoutInflater.from(attachedActivity).inflate(R.layout.pw_group_avatar_options, null);
        final PopupWindow pw = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        // The popup fills the screen, so the only ways to close it are the listeners below,
        // including a tap on the dimmed container.
        pw.setOutsideTouchable(false);
        pw.setAnimationStyle(R.style.popup_window);
        view.findViewById(R.id.viewContainer).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pw.dismiss();
                    }
                });
        pw.showAtLocation((View) getView().findViewById(R.id.parentView), Gravity.CENTER, 0, 0);
        DialogManager.getInstance().register(pw);

        TextView btnTakePhoto = (TextView) view.findViewById(R.id.btnTakePhoto);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                openCamera();
            }
        });

        TextView btnSelectImage = (TextView) view.findViewById(R.id.btnSelectImage);
        // The label is set in code and overrides any text in the layout.
        btnSelectImage.setText("从相册选择");
        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                openAlbum();
            }
        });

        LinearLayout layoutPreview = (LinearLayout) view.findViewById(R.id.llPreview);
        if (StringUtils3.isBlank(imageUrl)) {
            layoutPreview.setVisibility(View.GONE);
        } else {
            layoutPreview.setVisibility(View.VISIBLE);
            TextView btnPreview = (TextView) layoutPreview.findViewById(R.id.btnPreview);
            btnPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    previewAvatar(imageUrl);
                }
            });
        }

        TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
    }

    /**
     * With no mounted external storage it shows a toast and starts nothing.
     */
    private void openCamera() {
        String filePath = getImageDir();
        if (filePath == null) {
            ToastUtils.showToast(attachedActivity, R.string.msg_no_sdcard);
            return;
        }

        // A millisecond timestamp gives each capture a new name, so an older photo is not
        // overwritten.
        cameraFile = new File(filePath, System.currentTimeMillis() + ".jpg");
        if (cameraFile == null) {
            ToastUtils.showToast(attachedActivity, R.string.msg_no_sdcard);
            return;
        }

        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        // Started through the host activity with REQUEST_CAPTURE; onActivityResult below matches
        // that code.
        getActivity().startActivityForResult(openCameraIntent, REQUEST_CAPTURE);
    }

    /**
     * Returns null when external storage is not mounted; otherwise it creates the cache "images"
     * folder if needed and returns its path.
     */
    private String getImageDir() {
        // 没有SDCard时返回null
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = AppCacheDir.getInstance().getFile("images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.toString();
    }

    //从相册获取头像
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(attachedActivity, AlbumActivity.class);
        // One image at most, with cropping on and the current aspect ratio; the result comes back
        // as the "cutImagePath" extra.
        int imgMaxSize = 1;
        int albumChooseModle = 0;
        intent.putExtra("imgMaxSize", imgMaxSize);
        intent.putExtra("albumChooseModle", albumChooseModle);
        intent.putExtra("crop", true);
        intent.putExtra("setOutputSixe", setOutputSize);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        getActivity().startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void previewAvatar(String imageUrl) {
        if (imageUrl == null) return;

        // The URL is wrapped in a Bundle under "args" rather than put on the intent directly.
        Intent intent = new Intent(attachedActivity, UserAvatarViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", imageUrl);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CAPTURE) {//拍照获取
            // The result code is not checked; the flow goes on only if the capture file is on
            // disk.
            if (cameraFile == null || !cameraFile.exists()) {
                return;
            }
            // A square ratio also fixes the output to 1024 x 1024; any other ratio crops by ratio
            // only.
            if (aspectX == aspectY) {
                croppedFile = ImageCropper.startCrop(attachedActivity,
                        Uri.fromFile(cameraFile).toString(),
                        aspectX, aspectY, MAX_OUTPUT_SIZE, MAX_OUTPUT_SIZE, REQUEST_CROP);
            } else {
                croppedFile = ImageCropper.startCrop(attachedActivity,
                        Uri.fromFile(cameraFile).toString(), aspectX, aspectY, REQUEST_CROP);
            }
        } else if (requestCode == REQUEST_ALBUM) {//相册获取
            // Needs RESULT_OK and a non-empty "cutImagePath"; otherwise nothing happens.
            if (resultCode != Activity.RESULT_OK || data == null) return;
            String cutImagePath = data.getStringExtra("cutImagePath");
            if (StringUtils3.isEmpty(cutImagePath)) return;
            onImagePicked(cutImagePath);
        } else if (requestCode == REQUEST_CROP) {
            if (data == null || croppedFile == null) {
                return;
            }
            Uri tempUri = Uri.fromFile(croppedFile);
            if (tempUri == null) return;
            onImagePicked(tempUri.toString());
        }
    }

    private void onImagePicked(String imagePath) {
        // Content URIs are turned into a file path through the DATA column. The cursor is closed
        // once the path is read.
        if (imagePath.startsWith("content://")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = attachedActivity.getContentResolver().
                    query(Uri.parse(imagePath), proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                cursor.moveToFirst();
                imagePath = cursor.getString(columnIndex);
            } else {
                imagePath = null;
            }
            if (cursor != null) cursor.close();
        } else if (imagePath.startsWith("file://")) {
            imagePath = imagePath.substring("file://".length());
        }

        // Also catches a content query that returned no row, which set the path to null.
        if (imagePath == null || imagePath.trim().equals("")) {
            ToastUtils.showToast(attachedActivity,
                    attachedActivity.getString(R.string.message_upload_group_photo_error));
            return;
        }

        onAvatarChosen(imagePath);
    }

    /**
     * Hook for subclasses; it receives a plain file path, and the default does nothing.
     */
    protected void onAvatarChosen(String path) {}
}
