/*
 * Search screen for the user's replies. searchType is set to 18 before super.onCreate runs. Each
 * submitted query pushes a new MyReplyFragment onto the back stack, with "from" set to 1 and the
 * query text.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.MyReplyFragment;
import com.elnoren.mobile.search.history2.SearchActivity;

/**
 * 功能：回复搜索
 */

public class MyReplySearcherActivity extends SearchActivity {
    private static final int REQUEST_SEARCH_REPLY = 0xff25;
    private MyReplyFragment replyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 18;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSearchSubmitted(String content) {
        Bundle bundle = new Bundle();
        bundle.putInt("from" , 1);
        bundle.putString("searchContent" , content);
        replyFragment = MyReplyFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search,replyFragment)
                .addToBackStack(getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's data is passed back with RESULT_OK and this screen closes, whatever result
        // code the child returned.
        if (requestCode == REQUEST_SEARCH_REPLY) {
                setResult(Activity.RESULT_OK , data);
                finish();
        }
    }
}
