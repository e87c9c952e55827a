/*
 * Hosts a TopicListFragment built from the launching intent's extras and lets that fragment decide
 * what Back does: ignore it, go back to the main tab screen after clearing GroupManager, or
 * finish.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicListFragment;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.main.ui.MainTabActivity;

public class TopicListActivity extends LegacyFragmentActivity {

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
            // When the fragment reports it cannot go back, returning here leaves the activity open
            // and the press has no effect.
            if (!fragment.canGoBack()) {
                return;
            }
            // Clears GroupManager first, then uses CLEAR_TOP with SINGLE_TOP so an existing
            // MainTabActivity in the task is brought forward with the activities above it removed,
            // rather than a new copy being started.
            if (fragment.shouldReturnToMain()) {
                GroupManager.getInstance(this).clear();
                Intent intent = new Intent(this, MainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return;
            }
        }
        finish();
    }
}
