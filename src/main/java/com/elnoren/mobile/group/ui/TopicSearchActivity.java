/*
 * A search screen on BaseSearchActivity that lists topics in a TopicListFragment, marked with
 * "from" = 1. On finish it returns the current fragment's changed and deleted topic lists to the
 * caller under "args", while a result arriving for REQUEST_CODE is passed straight back instead.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.group.TopicListFragment;

public class TopicSearchActivity extends BaseSearchActivity {
    
    private TopicListFragment fragment;
    private static final int REQUEST_CODE = 65315;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class runs its
        // own onCreate.
        searchType = 3;
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected Fragment createFragment() {
        // Builds the fragment once and returns the same instance on later calls; the "args" extra
        // must exist, or putInt on the null bundle throws.
        if (fragment == null) {
            Bundle bundle = getIntent().getBundleExtra("args");
            bundle.putInt("from", 1);
            fragment = TopicListFragment.newInstance(bundle);
        }
        return fragment;
    }
    
    @Override
    protected void onSearch(String keyword) {
        if (fragment != null && !fragment.isFinishing()){
            fragment.search(keyword);
        }
    }
    
    /**
     * Replaces the field with a new fragment that carries searchContent and adds it on the back
     * stack. commitAllowingStateLoss lets the commit go through even after the activity's state
     * has been saved.
     */
    protected void startSearch(String keyword){
        Bundle bundle = getIntent().getBundleExtra("args");
        bundle.putInt("from", 1);
        bundle.putString("searchContent", keyword);
        fragment = TopicListFragment.newInstance(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_search, fragment)
                .addToBackStack(getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the returned data on with RESULT_OK and calls super.finish directly, which skips
        // this class's finish so the topic lists don't overwrite that result.
        if (requestCode == REQUEST_CODE) {
            setResult(Activity.RESULT_OK, data);
            super.finish();
        }
    }

    @Override
    public void finish() {
        // Uses whichever fragment the field holds last, which after startSearch is the newest
        // search fragment; without a fragment, no result is set.
        if (fragment != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("changedTopicList", fragment.getChangedTopicList());
            bundle.putSerializable("deletedTopicList", fragment.getDeletedTopicList());
            intent.putExtra("args", bundle);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }
}
