/*
 * Hosts a bottom-bar fragment and one main fragment whose class is named in the Intent's
 * "fragment" extra. onCreate adds the bottom fragment first, then creates the main fragment by
 * reflection, gives both the same extras and hides the bottom container. Any failure is caught and
 * only printed. isBottomVisible and hideBottom read and change the container's visibility, and
 * onBottomStateChanged is an empty hook for subclasses.
 */
package com.elnoren.mobile.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainBottomFragment;

/**
 * 带有底部栏的单Fragment承载Activity
 */
public class FragmentWithHomeBottomActivity extends LegacyFragmentActivity {
    protected boolean bottomEnabled = false;
    private View bottomContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_with_home_bottom);
        bottomContainer = findViewById(R.id.fl_main_bottom);
        // This must be a fully qualified Fragment class name with a public no-argument
        // constructor; if it is missing or wrong, the exception is caught below.
        String fragmentName = getIntent().getStringExtra("fragment");
        try {
            MainBottomFragment bottomFragment = new MainBottomFragment();
            Bundle extras = getIntent().getExtras();
            bottomFragment.setArguments(extras);
            // The bottom fragment is committed before the reflective step, so it is already added
            // even if creating the main fragment fails.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_main_bottom, bottomFragment)
                    .commitAllowingStateLoss();

            Fragment fragment = (Fragment) Class.forName(fragmentName).newInstance();
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_main_fragment, fragment)
                    .commitAllowingStateLoss();
            // The container is hidden only once both fragments are added; any exception before
            // this skips the hide step.
            bottomContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBottomVisible() {
        return bottomContainer.getVisibility() == View.VISIBLE;
    }

    public void hideBottom() {
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void onBottomStateChanged() {

    }
}
