// Stand-in for ImageSelector (yancy): com.yancy.imageselector.ImageSelector. Opens the picker screen for a
// result under request code 1002; the chosen file paths come back as the string list extra "select_result".
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {
    public static final int IMAGE_REQUEST_CODE = 1002;
    public static final String EXTRA_RESULT = "select_result";

    public static void open(Activity activity, ImageConfig config) {
        // The screen takes the settings from here.
        ImageSelectorActivity.pendingConfig = config;
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), IMAGE_REQUEST_CODE);
    }
}
