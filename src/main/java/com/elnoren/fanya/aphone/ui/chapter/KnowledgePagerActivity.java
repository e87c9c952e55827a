/*
 * Hosts a ChapterPagerFragment in a swipe-back activity. The launching intent's "from" extra
 * becomes the fragment's pending pager tag, and the intent's whole extras bundle becomes its
 * arguments. The fragment replaces whatever is in the content container.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

public class KnowledgePagerActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        String from = getIntent().getStringExtra("from");
        FragmentManager fm = getSupportFragmentManager();
        ChapterPagerFragment fragment = ChapterPagerFragment.newInstance();
        // The tag is set directly on the instance, separately from the arguments bundle set below.
        fragment.setPendingPagerTag(from);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            fragment.setArguments(bundle);
        }
        // commitAllowingStateLoss lets the replacement go through even after state has been saved,
        // accepting that it may be lost if the activity is later restored from that state.
        fm.beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
