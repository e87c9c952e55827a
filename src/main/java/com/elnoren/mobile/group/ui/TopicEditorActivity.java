/*
 * Hosts TopicEditorFragment, choosing the keyboard's starting state from the "inputType" extra and
 * passing back presses to the fragment.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;

public class TopicEditorActivity extends LegacyFragmentActivity {
    private TopicEditorFragment editorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getBundleExtra("args");
        // inputType 1 opens with the keyboard hidden and any other value shows it. Both modes
        // resize the window to fit the keyboard. The mode is set before super.onCreate and the
        // content view.
        if (extras.getInt("inputType") == 1) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_editor);
        // On re-creation the fragment manager restores the fragment, so the existing one is looked
        // up instead of adding a second copy.
        if (savedInstanceState != null) {
            editorFragment = (TopicEditorFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
            return;
        }
        editorFragment = TopicEditorFragment.newInstance(extras);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flContainer, editorFragment).commit();

    }

    /**
     * While a fragment is held, back calls finishEditing(0, null) and skips default handling, so
     * closing is left to that call.
     */
    @Override
    public void onBackPressed() {
        if (editorFragment != null) {
            editorFragment.finishEditing(0, null);
            return;
        }
        super.onBackPressed();
    }

}
