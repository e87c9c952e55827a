/*
 * A swipe-back screen that hosts a TopicListFragment built from the intent extras and hands every
 * Back press to that fragment.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.group.TopicListFragment;

public class TopicListInFolderActivity extends SwipeBackActivity {

    private TopicListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        fragment = TopicListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // This activity does not call finish here, so whether the screen closes depends on
            // what the fragment's onBackPressed does.
            fragment.onBackPressed();
        } else {
            finish();
        }
    }
}
