/*
 * Hosts NoteSearchFragment for picking a note, passing the launching intent's extras straight to
 * NoteSearchFragment.newInstance.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

/**
 * 选择笔记
 */
public class SelectNoteActivity extends SwipeBackActivity {

    private NoteSearchFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);

        Bundle bundle = getIntent().getExtras();
        fragment = NoteSearchFragment.newInstance(bundle);
        // There is no savedInstanceState check, so on recreation any restored fragment is replaced
        // by a fresh one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContainer, fragment)
                .commit();
    }
}
