/*
 * Group search screen built on SearchActivity. searchType is set to 2 before super.onCreate, and
 * the "isPublic" extra is kept (0 when absent). Each submitted keyword pushes a new
 * SearchGroupFragment carrying "kw" and that flag onto the back stack, so Back removes the results
 * first.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.history2.SearchActivity;

public class SearchGroupActivity extends SearchActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	private int publicFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 2;
        super.onCreate(savedInstanceState);
		Intent intent = getIntent();
        publicFlag = intent.getIntExtra("isPublic", 0);
    }

    @Override
    protected void onSearchSubmitted(String keyword) {
        SearchGroupFragment fragment = new SearchGroupFragment();
        Bundle args = new Bundle();
        args.putString("kw", keyword);
		args.putInt("isPublic", publicFlag);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, fragment)
                .addToBackStack(this.getClass().getName())
                .commit();
    }
}
