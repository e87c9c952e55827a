package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.gartetor.cache.AppCacheDir;

import java.io.File;

/**
 * Starts the system crop screen on an image. The cropped image is written to a new file in the
 * app's image cache; the caller gets that file back and reads it when the crop screen reports to
 * onActivityResult with the request code.
 */
public class ImageCropper {

    /**
     * Crops to the aspect ratio aspectX:aspectY at most outputX by outputY pixels.
     */
    public static File startCrop(Activity activity, String imageUri, int aspectX, int aspectY,
                                 int outputX, int outputY, int requestCode) {
        Intent intent = buildCropIntent(imageUri, aspectX, aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        return start(activity, intent, requestCode);
    }

    /**
     * Crops to the aspect ratio aspectX:aspectY at the size the user selects.
     */
    public static File startCrop(Activity activity, String imageUri, int aspectX, int aspectY, int requestCode) {
        return start(activity, buildCropIntent(imageUri, aspectX, aspectY), requestCode);
    }

    private static Intent buildCropIntent(String imageUri, int aspectX, int aspectY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.parse(imageUri), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static File start(Activity activity, Intent intent, int requestCode) {
        File dir = AppCacheDir.getInstance().getFile("images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File output = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        intent.putExtra("output", Uri.fromFile(output));
        activity.startActivityForResult(intent, requestCode);
        return output;
    }
}
