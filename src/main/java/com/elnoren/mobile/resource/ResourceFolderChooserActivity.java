/*
 * Shows FolderChooserFragment in the activity's container and lets it decide on swipe-back and
 * back presses, reusing the restored fragment after the activity is recreated.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

/**
 * 选择资源文件夹
 */
public class ResourceFolderChooserActivity extends SwipeBackActivity {

    private FolderChooserFragment folderFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_folder_chooser);

        // After recreation the fragment manager restores the fragment, so it is looked up here
        // rather than added a second time.
        if (savedInstanceState != null) {
            folderFragment = (FolderChooserFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        if (folderFragment == null) {
            // A new fragment is built from the intent's extras.
            folderFragment = FolderChooserFragment.newInstance(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, folderFragment).commit();
        }
    }

    @Override
    public boolean canSwipeBack() {
        // Swipe-back is allowed only when the fragment says it can go back.
        return folderFragment.canGoBack();
    }

    @Override
    public void onBackPressed() {

        // A true result means the fragment handled the press, so the activity is not closed.
        if (folderFragment.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }
}
