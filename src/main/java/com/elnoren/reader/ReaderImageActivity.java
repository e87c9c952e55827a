/*
 * Shows the bitmap left in ReaderTempConfig.tempImageFile in a zoomable TouchImageView, then fits
 * it to the screen's pixel size.
 */
package com.elnoren.reader;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.elnoren.core.LegacyActivity;
import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.view.TouchImageView;

import java.io.File;

/**
 * 打开图片的Activity
 */
public class ReaderImageActivity extends LegacyActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this, "layout", "activity_reader_image"));
        TouchImageView imageView = (TouchImageView) findViewById(ResourceUtil.getResourceId(this, "id", "iv_reader"));
        File file = ReaderTempConfig.tempImageFile;
        // The file is deleted right after decoding, so each written image is shown once. If the
        // file is absent, the view stays empty.
        if (file.isFile()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            file.delete();
        }
        //获取手机屏幕的宽，高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Decoding can yield null and leave no drawable, in which case fitting is skipped.
        if (imageView.getDrawable() != null) {
            imageView.fitImageToView(dm.widthPixels, dm.heightPixels);
        }
    }
}
