/*
 * Shows a list of cloud-disk files for multi-selection and keeps selectedItems in step with the
 * row checkboxes. Tapping a row flips its checkbox and adds or removes the matching file. The
 * select-all button either selects every item or clears the selection. After each change,
 * refreshSelectionViews restyles the select-all, delete and move controls. Both click handlers
 * drop taps that CommonUtils.isFastClick reports.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CloudFileBatchEditActivity extends Activity {

    /**
     * Position indexes items directly, so the rows shown must be in the same order as items.
     */
    private final SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            CheckBox cb = (CheckBox) itemView.findViewById(R.id.cb_select);
            if (cb != null) {
                // Flips the row's checkbox and keeps selectedItems in step with it.
                cb.setChecked(!cb.isChecked());
                CloudDiskFile1 file = items.get(position);
                if (cb.isChecked()) {
                    // The contains check keeps a file from being added twice. remove relies on
                    // CloudDiskFile1 equality to find it.
                    if (!selectedItems.contains(file)) {
                        selectedItems.add(file);
                    }
                } else {
                    selectedItems.remove(file);
                }
                refreshSelectionViews();
            }
        }
    };

    /**
     * items holds every row; selectedItems holds the checked subset and is read by isAllSelected
     * and refreshSelectionViews.
     */
    private List<CloudDiskFile1> items = new ArrayList<>();
    private List<CloudDiskFile1> selectedItems = new ArrayList<>();

    private Button leftButton;
    private Button selectAllButton;
    private TextView titleView;
    private Button rightButton;
    private SwipeMenuRecyclerView recyclerView;
    private TextView deleteView;
    private TextView moveView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_file_batch_edit);
        initViews();
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        selectAllButton = (Button) findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.bookCollections_longclick);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(clickListener);

        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.rv_cloud);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeItemClickListener(itemClickListener);

        deleteView = (TextView)findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(clickListener);

        moveView = (TextView)findViewById(R.id.tv_move);
        moveView.setOnClickListener(clickListener);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * An empty list never counts as all selected. For example, 3 items with 3 selected gives true,
     * while 0 items with 0 selected gives false.
     */
    private boolean isAllSelected() {
        //判断目前的选择list是否等于全部选择列表
        return !items.isEmpty() && selectedItems.size() == items.size();
    }

    private void refreshSelectionViews() {
        if (isAllSelected()) {
            selectAllButton.setText(R.string.public_cancel_select_all);
        } else {
            selectAllButton.setText(R.string.public_select_all);
        }

        //列表为空时全选按钮不可用
        if (items.isEmpty()) {
            // With no items, select-all is greyed and disabled.
            selectAllButton.setTextColor(0xFF999999);
            selectAllButton.setEnabled(false);
        } else {
            selectAllButton.setTextColor(0xFF0099FF);
            selectAllButton.setEnabled(true);
        }

        selectAllButton.setVisibility(View.VISIBLE);

        //根据是否有选中项设置删除和移动按钮的样式
        if (selectedItems.isEmpty()) {
            deleteView.setTextColor(0xFF999999);
            deleteView.setBackgroundColor(0xFFF5F6F8);

            moveView.setTextColor(0xFF999999);
            moveView.setBackgroundColor(0xFFF5F6F8);
        } else {
            deleteView.setTextColor(0xFFFFFFFF);
            deleteView.setBackgroundColor(getResources().getColor(R.color.common_delete));

            moveView.setTextColor(0xFFFFFFFF);
            moveView.setBackgroundColor(getResources().getColor(R.color.common_move));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (CommonUtils.isFastClick()) {
                return;
            }

            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnLeft2) {
                // When everything is selected this clears the selection; otherwise it replaces it
                // with all items. So 2 of 5 selected becomes all 5 rather than none.
                if (isAllSelected()) {
                    selectedItems.clear();
                } else {
                    selectedItems.clear();
                    selectedItems.addAll(items);
                }
                refreshSelectionViews();
            }
        }
    };
}
