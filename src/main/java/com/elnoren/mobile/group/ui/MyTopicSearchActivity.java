/*
 * Topic search screen. searchType is set to 3 before super.onCreate, and the optional userInfo
 * from the "args" bundle is forwarded into every TopicFragment created for a query. finish is
 * overridden so that every way of closing reports the changed and deleted topics of the current
 * fragment.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.history2.SearchActivity;
import com.elnoren.mobile.user.UserInfo;

/**
 * 功能：讨论搜索
 */

public class MyTopicSearchActivity extends SearchActivity {
    private static final int REQUEST_SEARCH_TOPIC = 0xff23;
    private TopicFragment topicFragment;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 3;
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("args");
        if(bundle!=null) {
            // Stays null when the intent has no "args" bundle; the null is then put into each
            // fragment's bundle.
            userInfo=(UserInfo) bundle.getSerializable("userInfo");
        }
    }

    @Override
    protected void onSearchSubmitted(String content) {
        Bundle bundle = new Bundle();
        bundle.putInt("from" , 1);
        bundle.putString("searchContent" , content);
        bundle.putSerializable("userInfo" , userInfo);
        // Each query adds a fragment on top of the back stack and replaces this reference, so
        // finish reports the lists of the most recently submitted search.
        topicFragment = TopicFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search,topicFragment)
                .addToBackStack(getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's data is forwarded with RESULT_OK whatever result code the child returned.
        if(requestCode == REQUEST_SEARCH_TOPIC){
            setResult(Activity.RESULT_OK , data);
            super.finish();
        }
    }

    /**
     * Every way of finishing reports the fragment's changes, except onActivityResult, which passes
     * on the child's result.
     */
    @Override
    public void finish(){
        // Before the first search no fragment exists, so finishing leaves the result unset.
        if(topicFragment!=null){
            Intent intent=new Intent();
            Bundle bundle=new Bundle();
            bundle.putSerializable("changedTopicList",topicFragment.getChangedTopicList());
            bundle.putSerializable("deletedTopicList",topicFragment.getDeletedTopicList());
            intent.putExtra("args" , bundle);
            setResult(RESULT_OK , intent);
        }
        super.finish();
    }
}
