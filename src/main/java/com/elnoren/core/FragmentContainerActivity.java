/*
 * Activity that hosts one fragment, named by class in the intent's "fragment" extra, and places it
 * directly in the content view with all intent extras as its arguments.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 独立的单Fragment 容器类，用来容纳内部的一个Fragment，这个Fragment负责处理生命周期以及UI显示
 */
public class FragmentContainerActivity extends LegacyFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (findViewById(android.R.id.content) == null) {
            finish();
            return;
        }
        // A rebuilt screen keeps the fragment the FragmentManager restored.
        if (savedInstanceState != null) {
            return;
        }

        String fragmentName = getIntent().getStringExtra("fragment");
        try {
            // The fragment class needs a public no-argument constructor; a missing extra, an
            // unknown class or a non-Fragment class is only printed, which leaves the activity
            // empty.
            Fragment fragment = (Fragment) Class.forName(fragmentName).newInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
