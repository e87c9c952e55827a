/*
 * Builds its whole layout in code: a title, two weighted containers, a button bar between them and
 * a hidden edit bar at the bottom. The container ids are generated once and kept in the saved
 * state, so fragments the FragmentManager restores find their containers again. The fragments are
 * added only on the first create. The two buttons swap the bottom fragment. A lifecycle callback
 * hands every PlayRecordFragment this activity as its listener, and the history's -1 report opens
 * the edit bar, which a tab switch or Back closes.
 */
package com.elnoren.mobile.opencourse.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.opencourse.ui.PlayRecordAdapter.OnSelectionChangedListener;

/**
 * 公开课: the open course screen of the home tile. It shows the recommended courses (tapping one
 * opens the player), with the play history and the downloaded courses (module 1) below, chosen
 * with two buttons. A long press on the history shows its delete buttons until Back.
 */
public class OpenCourseActivity extends LegacyFragmentActivity implements View.OnClickListener, OnSelectionChangedListener {

    /**
     * Tags used to find the fragments again with findFragmentByTag.
     */
    private static final String TAG_RECOMMEND = "recommend";
    private static final String TAG_RECORD = "record";
    private static final String TAG_DOWNLOAD = "download";
    /**
     * Saved-state keys under which the generated container ids survive re-creation.
     */
    private static final String KEY_RECOMMEND_ID = "recommendContainerId";
    private static final String KEY_BOTTOM_ID = "bottomContainerId";
    /** Module id of open courses in the play log and the downloads. */
    private static final int MODULE_ID = 1;

    /**
     * Generated on the first create and restored afterwards, because restored fragments go back
     * into the container id they were added to.
     */
    private int recommendContainerId;
    private int bottomContainerId;
    private Button recordButton;
    private Button downloadButton;
    /**
     * Hidden until the history reports -1 through onSelectionCountChanged.
     */
    private LinearLayout editBar;
    private Button deleteButton;
    private Button deleteAllButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("\u516c\u5f00\u8bfe");
        title.setPadding(20, 20, 20, 20);
        root.addView(title);

        FrameLayout recommend = new FrameLayout(this);
        // A fresh generated id on re-creation would leave the restored recommend fragment without
        // a matching view.
        recommendContainerId = savedInstanceState == null ? View.generateViewId() : savedInstanceState.getInt(KEY_RECOMMEND_ID);
        recommend.setId(recommendContainerId);
        // Height 0 with weight 1 gives the recommend and bottom containers equal shares of the
        // space left over.
        root.addView(recommend, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        recordButton = addButton(buttons, "\u64ad\u653e\u8bb0\u5f55");
        downloadButton = addButton(buttons, "\u4e0b\u8f7d");
        root.addView(buttons);

        FrameLayout bottom = new FrameLayout(this);
        bottomContainerId = savedInstanceState == null ? View.generateViewId() : savedInstanceState.getInt(KEY_BOTTOM_ID);
        bottom.setId(bottomContainerId);
        root.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        editBar = new LinearLayout(this);
        editBar.setVisibility(View.GONE);
        deleteButton = addButton(editBar, "\u5220\u9664");
        deleteAllButton = addButton(editBar, "\u5168\u90e8\u5220\u9664");
        root.addView(editBar);
        setContentView(root);

        FragmentManager fm = getSupportFragmentManager();
        // The history's list exists once its activity is created; it then reports its edit mode here.
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (f instanceof PlayRecordFragment) {
                    ((PlayRecordFragment) f).setOnSelectionChangedListener(OpenCourseActivity.this);
                }
            }
        }, false);
        // On re-creation the FragmentManager restores these fragments, so adding them again would
        // create duplicates.
        if (savedInstanceState == null) {
            fm.beginTransaction()
                    .add(recommendContainerId, RecommendListFragment.newInstance(), TAG_RECOMMEND)
                    .add(bottomContainerId, new PlayRecordFragment(), TAG_RECORD)
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_RECOMMEND_ID, recommendContainerId);
        outState.putInt(KEY_BOTTOM_ID, bottomContainerId);
    }

    /** A button of equal width in the bar, whose taps come to onClick. */
    private Button addButton(LinearLayout bar, String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(this);
        // Width 0 with weight 1 makes the buttons in a bar equally wide.
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    public void onClick(View v) {
        // The edit bar is only visible while the history is shown, because switching tabs hides
        // it, so the history is there to act on.
        if (v == deleteButton || v == deleteAllButton) {
            PlayRecordFragment record = (PlayRecordFragment) getSupportFragmentManager().findFragmentByTag(TAG_RECORD);
            if (v == deleteButton) {
                record.deleteSelected();
            } else {
                record.deleteAll();
            }
            return;
        }
        // Any other tap is one of the two tab buttons; each tap builds a new fragment, so tapping
        // the history button again also builds a fresh list.
        editBar.setVisibility(View.GONE);
        Fragment fragment;
        String tag;
        if (v == downloadButton) {
            fragment = DownloadTabFragment.newInstance(MODULE_ID);
            tag = TAG_DOWNLOAD;
        } else {
            fragment = new PlayRecordFragment();
            tag = TAG_RECORD;
        }
        // replace removes whichever fragment was in the bottom container, so only one of the two
        // tags exists at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(bottomContainerId, fragment, tag)
                .commit();
    }

    @Override
    public void onSelectionCountChanged(int currentCount) {
        // -1 marks the history entering edit mode; other counts leave the bar as it is.
        if (currentCount == -1) {
            editBar.setVisibility(View.VISIBLE);
        }
    }

    /** Back first leaves the history's edit mode. */
    @Override
    public void onBackPressed() {
        // While the download tab is shown the history fragment is null, and Back behaves normally.
        PlayRecordFragment record = (PlayRecordFragment) getSupportFragmentManager().findFragmentByTag(TAG_RECORD);
        if (record != null && record.isEditMode()) {
            record.setEditMode(false);
            editBar.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
