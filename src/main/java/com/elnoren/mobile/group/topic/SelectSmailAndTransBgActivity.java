package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The image editor's background picker (BackgroundPickerLauncher opens it for a result): the user
 * chooses a picture with the system picker, and its address comes back as the result's data.
 * Backing out returns RESULT_CANCELED.
 */
public class SelectSmailAndTransBgActivity extends Activity {

    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                setResult(RESULT_OK, new Intent().setData(data.getData()));
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
