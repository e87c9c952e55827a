/*
 * Hosts ShareNoteFragment in fra_main, handing it the launching intent's extras as its arguments.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class ShareNoteListActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_note_list);
        initViews();
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        ShareNoteFragment shareFragment = new ShareNoteFragment();
        shareFragment.setArguments(extras);
        // Allowing state loss avoids a crash if the commit happens after state is saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fra_main, shareFragment)
                .commitAllowingStateLoss();
    }

    private void initViews() {
    }

    @Override
    public void onClick(View v) {
    }
}
