/*
 * Topic search screen for replies to me: the base class supplies the search UI, and each new
 * keyword stacks a fresh TopicListFragment over the search area.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicListFragment;
import com.elnoren.mobile.group.TopicSearchBaseActivity;

public class ReplyMeSearcherActivity extends TopicSearchBaseActivity{
    private static final int REQUEST_SEARCH = 0xff25;

    private TopicListFragment topicListFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        searchType = 15;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onKeywordChanged(String keyword) {
        Bundle args = new Bundle();
        args.putInt("from", 1);
        args.putString("searchContent", keyword);
        topicListFragment = TopicListFragment.newInstance(args);
        // Each keyword adds another fragment on the back stack, so Back returns to the previous
        // result; commitAllowingStateLoss lets this commit after state is saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, topicListFragment).addToBackStack(getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this request code, whatever its resultCode, is passed up as RESULT_OK,
        // and the search closes.
        if (requestCode == REQUEST_SEARCH) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
