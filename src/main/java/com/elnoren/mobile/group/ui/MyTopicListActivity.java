/*
 * Hosts a TopicFragment built from the intent's "args" bundle. On leaving, it returns RESULT_OK
 * with the fragment's changed and deleted topic lists in an "args" bundle.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;

public class MyTopicListActivity extends SwipeBackBaseActivity {

    private TopicFragment topicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle bundle = getIntent().getBundleExtra("args");
        topicFragment = TopicFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer , topicFragment).commit();
    }

    @Override
    protected void beforeFinish() {
        // Routed through onBackPressed so this way out also reports the lists.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When the fragment is null, the screen finishes without setting a result.
        if(topicFragment!=null){
            Intent intent=new Intent();
            Bundle bundle=new Bundle();
            bundle.putSerializable("changedTopicList",topicFragment.getChangedTopicList());
            bundle.putSerializable("deletedTopicList" , topicFragment.getDeletedTopicList());
            intent.putExtra("args" , bundle);
            setResult(RESULT_OK , intent);
        }
        finish();
    }
}
