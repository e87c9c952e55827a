/*
 * Runs a search screen over topic bodies. onCreate sets searchMode and takes the caller's "args"
 * bundle. createFragment and startSearch build a TopicBodyFragment from that bundle, and
 * updateSearch passes later queries to the current fragment. On back, the fragment's topic and
 * flags go back to the caller as the activity result.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;

public class TopicBodySearchActivity extends BaseSearchActivity {
    private Bundle bundle;
    private TopicBodyFragment topicBodyFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // searchMode and bundle are assigned before super.onCreate, so both already hold their
        // values while the base class's creation runs.
        searchMode = 19;
        bundle = getIntent().getBundleExtra("args");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        // Builds the fragment once and returns the same instance on later calls. The caller's
        // bundle gets "from" set to 14 first.
        if (topicBodyFragment == null){
            bundle.putInt("from", 14);
            topicBodyFragment = TopicBodyFragment.newInstance(bundle);
        }
        return topicBodyFragment;
    }

    @Override
    protected void updateSearch(String content) {
        if (topicBodyFragment != null&&!topicBodyFragment.isFinishing()) {
            topicBodyFragment.search(content);
        }
    }

    /**
     * Each call creates a fresh fragment carrying the query under "searchContent" and adds it on
     * the back stack. It replaces the field, so updateSearch and onBackPressed then act on the
     * newest fragment.
     */
    protected void startSearch(String content) {
        bundle.putInt("from", 14);
        bundle.putString("searchContent", content);
        topicBodyFragment =TopicBodyFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, topicBodyFragment).addToBackStack(getClass().getName()).commitAllowingStateLoss();
    }

    /**
     * If there is no fragment, default back handling runs and finish follows. If the fragment
     * exists and canGoBack is true, its topic, "isUpdate" and "isDeleteTopicOnSearch" go into an
     * "args" bundle as a RESULT_OK result before finishing. If canGoBack is false, the press is
     * consumed and nothing else happens.
     */
    @Override
    public void onBackPressed() {
        if(topicBodyFragment!=null){
            if(topicBodyFragment.canGoBack()){
                Bundle extra = new Bundle();
                extra.putParcelable("topic", topicBodyFragment.getTopic());
                extra.putBoolean("isUpdate", topicBodyFragment.isUpdate());
                extra.putBoolean("isDeleteTopicOnSearch", topicBodyFragment.isDeleteTopicOnSearch());
                Intent data = new Intent();
                data.putExtra("args", extra);
                setResult(RESULT_OK, data);
            }else {
                return;
            }
        }else {
            super.onBackPressed();
        }
        finish();
    }
}
