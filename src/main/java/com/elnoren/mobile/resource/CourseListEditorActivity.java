package com.elnoren.mobile.resource;

import android.os.Bundle;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.resource.ui.FolderSortFragment;

/**
 * "Sort resource" of ResCourseActivity: the user's top-level resources in FolderSortFragment,
 * which reads no "folderId" from this intent and so sorts the top level.
 */
public class CourseListEditorActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", FolderSortFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
