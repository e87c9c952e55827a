/*
 * Search screen that passes the launching intent's "args" bundle, possibly null, to a
 * SearchGroupFragment, and decides the keyboard state from whether a "key" keyword was supplied.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

public class MySubDataSearchActivity extends LegacyFragmentActivity {

    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("args");
        if(bundle != null){
            keyword = bundle.getString("key");
        }
        // With no keyword the keyboard opens at once so the user can type; with a keyword it stays
        // hidden. Set before super.onCreate and setContentView so the window starts in that state.
        if(StringUtils3.isEmpty(keyword)){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }else{
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);
        SearchGroupFragment searchGroupFragment = SearchGroupFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, searchGroupFragment).commit();
    }
}
