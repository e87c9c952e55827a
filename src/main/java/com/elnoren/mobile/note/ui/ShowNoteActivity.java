/*
 * Hosts a NoteDetailFragment built from the launching intent's extras and logs an "openNote"
 * analytics event when created. On back press it first calls the fragment's prepareExit. It then
 * returns either the fragment's own result intent or a bundle holding the note and its deleted,
 * updated and struck flags, and it finishes in every case.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

public class ShowNoteActivity extends SwipeBackActivity {

    private NoteDetailFragment noteFragment;//笔记详情fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        noteFragment = NoteDetailFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, noteFragment)
                .commit();

        MobclickAgent.onEvent(ShowNoteActivity.this, "openNote");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (noteFragment != null) {
            noteFragment.prepareExit();
            if (noteFragment.hasResultIntent()) {
                setResult(RESULT_OK, noteFragment.getResultIntent());
            } else {
                // The fallback result nests this bundle under the "args" extra, so receivers read
                // the fields from that bundle rather than from the intent directly.
                Bundle bundle = new Bundle();
                bundle.putParcelable("noteInfo", noteFragment.getNoteInfo());
                bundle.putBoolean("isDeleted", noteFragment.isDeleted());
                bundle.putBoolean("isUpdate", noteFragment.isUpdated());
                bundle.putBoolean("isStrik", noteFragment.isStriked());
                Intent data = new Intent();
                data.putExtra("args", bundle);
                setResult(RESULT_OK, data);
            }
        } else {
            // With no fragment, the default back handling runs, and finish is still called
            // afterwards.
            super.onBackPressed();
        }
        finish();
    }

}
