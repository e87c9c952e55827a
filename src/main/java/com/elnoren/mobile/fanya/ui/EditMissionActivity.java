/*
 * Hosts an editing screen that shows either a single-edit fragment or a batch-edit fragment in one
 * container, chosen from the "editMode" and "position" intent extras, and drives a shared title
 * bar for it. A title drop-down switches between single and batch mode, which rebuilds the
 * fragment and relabels the title and buttons. One click listener routes the back, right, second
 * left and title buttons to the active fragment according to the current mode. Mode 0 is single
 * and 1 is batch. Any other value uses the single fragment, with a move-to-folder action on the
 * right button.
 */
package com.elnoren.mobile.fanya.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.course.TitleMenuPopup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.fanya.ObjectCache;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class EditMissionActivity extends SwipeBackActivity {
    public static final int MODE_SINGLE = 0;
    public static final int MODE_BATCH = 1;
    private static final String emptyTextA = "";
    private static final String emptyTextB = "";

    private TextView titleView;
    private Button leftButton;
    private Button leftButton2;
    private Button rightButton;
    /**
     * Current mode. It starts from the intent extra, and only the title menu changes it
     * afterwards, setting it to MODE_SINGLE or MODE_BATCH and never to 3.
     */
    private int editMode;
    /**
     * Position passed to the fragment through its arguments. It is reset to 0 whenever the user
     * switches mode from the menu.
     */
    private int position;
    private SingleEditFragment singleFragment;
    private BatchEditFragment batchFragment;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLeft:
                    onBackPressed();
                    break;
                case R.id.btnRight:
                    // Any mode other than single or batch falls through to the move-to-folder
                    // action. That action uses singleFragment, because showFragment builds the
                    // single fragment for mode 3.
                    if (editMode == MODE_SINGLE) {
                        singleFragment.saveEdit();
                    } else if (editMode == MODE_BATCH) {
                        batchFragment.confirmBatch();
                    } else {
                        singleFragment.moveToFolder();
                    }
                    break;
                case R.id.tvTitle:
                    // Turns the title arrow up while the menu is open. onMenuItemSelected sets it
                    // back down.
                    updateTitleIcon(true);
                    showMenu();
                    break;
                case R.id.btnLeft2:
                    // The second left button has no effect outside batch mode.
                    if (editMode == MODE_BATCH) {
                        exitBatchMode();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mission);

        Bundle bundle = getIntent().getExtras();
        editMode = bundle.getInt("editMode");
        position = bundle.getInt("position");
        // The fragment must be created before initViews. In single mode, updateButtons reads
        // singleFragment.selectable, and the field would still be null otherwise.
        showFragment(editMode);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setOnClickListener(clickListener);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);

        leftButton2 = (Button) findViewById(R.id.btnLeft2);
        leftButton2.setOnClickListener(clickListener);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(clickListener);

        // Mode 3 (move to folder) shows no drop-down arrow
        if (editMode != 3) {
            updateTitleIcon(false);
        }
        updateTitle();
        updateButtons();
    }

    private void updateTitle() {
        if (editMode == MODE_SINGLE) {
            titleView.setText(emptyTextA);
        } else if (editMode == MODE_BATCH) {
            titleView.setText(emptyTextB);
        } else {
            titleView.setText(getString(R.string.sub_moveToFolder));
        }
    }

    public void updateButtons() {
        if (editMode == MODE_SINGLE) {
            leftButton2.setVisibility(View.GONE);
            // The right button shows only while the single fragment's selectable flag is set.
            // Otherwise it is hidden.
            if (singleFragment.selectable) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(emptyTextA);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        } else if (editMode == MODE_BATCH) {
            // If no batch fragment exists yet, the buttons are left unchanged.
            if (batchFragment != null) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(emptyTextB);
                leftButton2.setTextColor(Color.parseColor(""));
                rightButton.setTextColor(Color.parseColor(""));
                // The second left button's label follows the fragment's isAllSelected result:
                // cancel-select-all when it is true, select-all otherwise.
                if (batchFragment.isAllSelected()) {
                    leftButton2.setVisibility(View.VISIBLE);
                    leftButton2.setText(getString(R.string.public_cancel_select_all));
                } else {
                    leftButton2.setVisibility(View.VISIBLE);
                    leftButton2.setText(getString(R.string.public_select_all));
                }

            }
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(emptyTextB);
            rightButton.setTextColor(Color.parseColor(""));
        }
    }

    private void updateTitleIcon(boolean isOpen) {
        if (isOpen) {
            titleView.setCompoundDrawablePadding(5);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
        } else {
            titleView.setCompoundDrawablePadding(5);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        }
    }

    @Override
    public void onBackPressed() {
        if (editMode == MODE_BATCH) {
            // While the fragment's batchMode is true, back only leaves that batch state. The
            // screen closes only when batchMode is false.
            if (batchFragment.batchMode) {
                batchFragment.exitBatch();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void exitBatchMode() {
        // Resets the fragment before refreshing, so the select-all label reads the cleared state.
        batchFragment.reset();
        updateButtons();
    }

    List<String> menuItems = new ArrayList<>();

    private void showMenu() {
        // The list is reused for every menu, so it is cleared on each show to keep items from
        // piling up.
        menuItems.clear();
        menuItems.add(emptyTextA);
        menuItems.add(emptyTextB);
        final TitleMenuPopup menu = new TitleMenuPopup(this);
        menu.setItems(this, menuItems);
        if (editMode == MODE_SINGLE) {
            menu.setSelectedItem(emptyTextA);
        } else {
            menu.setSelectedItem(emptyTextB);
        }
        menu.show(titleView, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        menu.setOnItemSelectedListener(new TitleMenuPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String item) {
                menu.dismiss();
                onMenuItemSelected(item);
            }
        });
    }

    private void onMenuItemSelected(String title) {
        // Only the first menu entry selects single mode. Any other item chooses batch.
        if (StringUtils3.isEqual(emptyTextA, title)) {
            editMode = MODE_SINGLE;
        } else {
            editMode = MODE_BATCH;
        }
        updateTitle();
        updateTitleIcon(false);
        position = 0;
        // Rebuilds the fragment before updateButtons, because updateButtons reads the new
        // fragment's state.
        showFragment(editMode);
        updateButtons();
    }

    public void showFragment(int editMode) {
        Bundle bundle = getIntent().getExtras();
        // The arguments carry the mode and the current position field, so position must be set
        // before this call.
        bundle.putInt("editMode", editMode);
        bundle.putInt("position", position);
        FragmentManager fm = getSupportFragmentManager();
        // Modes 0 and 3 use the single-edit fragment, all others the batch one
        if (this.editMode == MODE_SINGLE || this.editMode == 3) {
            singleFragment = new SingleEditFragment();
            singleFragment.setArguments(bundle);
            fm.beginTransaction().replace(R.id.fl_container, singleFragment)
                    .commitAllowingStateLoss();
        } else {
            batchFragment = new BatchEditFragment();
            batchFragment.setArguments(bundle);
            fm.beginTransaction().replace(R.id.fl_container, batchFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        // Empties the shared ObjectCache instance whenever this screen is destroyed, before the
        // superclass teardown.
        ObjectCache.getInstance().clear();
        super.onDestroy();
    }
}
