/*
 * Hosts MyCourseSearchFragment in a plain container and hands it the intent's args bundle, or a
 * new bundle when there is none, with the intent's mode added.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.gartetor.util.StringUtils3;

public class MyCourseSearchActivity extends SwipeBackActivity {

    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getBundleExtra("args");
        // mode defaults to 0 when the extra is absent.
        int mode = getIntent().getIntExtra("mode", 0);
        if (bundle != null) {
            key = bundle.getString("key");
        } else {
            bundle = new Bundle();
        }
        bundle.putInt("mode", mode);
        // With no preset key the keyboard is shown for typing; with a key it stays hidden. This is
        // set before super.onCreate and setContentView, so the window starts in that state.
        if (StringUtils3.isEmpty(key)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, MyCourseSearchFragment.getInstance(bundle)).commit();
    }
}
