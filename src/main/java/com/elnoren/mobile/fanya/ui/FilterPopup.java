/*
 * Shows a drop-down panel of labelled filter groups with reset and confirm buttons. show either
 * copies the caller's labels or, given an empty list, starts loading resources and later fills the
 * labels with status, course and type groups. Confirm hands the shared labels list to the listener
 * and closes the panel, so setOnFilterConfirmListener has to be called before confirm is tapped.
 * Reset unchecks every item and unfolds every group. Each call to show inflates a fresh popup and
 * adapter over the same labels list.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterItemBean;
import com.elnoren.mobile.fanya.FilterLabelBean;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceLoader;

import java.util.ArrayList;
import java.util.List;

public class FilterPopup {

    private Context context;
    /**
     * The same list object is given to the adapter and passed to onConfirm, so checks made in the
     * list are what the listener receives.
     */
    private List<FilterLabelBean> labels = new ArrayList<>();

    private LabelFilterAdapter adapter;

    private View contentView;
    private PopupWindow popupWindow;

    private ListView listView;
    private Button resetButton;
    private Button confirmButton;

    private OnFilterConfirmListener listener;

    private FilterLabelProvider resourceFilter;
    private FilterLabelBean statusLabel;
    /**
     * Built only on the first successful load and kept afterwards, so later loads do not rebuild
     * the course items.
     */
    private FilterLabelBean courseLabel;
    private FilterLabelBean typeLabel;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_reset) {
                resetFilters();
            } else if (id == R.id.btn_positive) {
                listener.onConfirm(labels);
                popupWindow.dismiss();
            }
        }
    };

    public FilterPopup(Context context) {
        this.context = context;
    }

    public void show(List<FilterLabelBean> list, View view) {
        // An empty list means no saved selection, so the groups are built from freshly loaded
        // resources instead of copied.
        if (list.isEmpty()) {
            resourceFilter = new FilterLabelProvider();
            loadResources();
        } else {
            if (!labels.isEmpty()) {
                labels.clear();
            }
            labels.addAll(list);
        }

        contentView = LayoutInflater.from(context).inflate(R.layout.filter_popwindow_view, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        listView = (ListView) contentView.findViewById(R.id.list_view);
        adapter = new LabelFilterAdapter(context, labels);
        listView.setAdapter(adapter);
        resetButton = (Button) contentView.findViewById(R.id.btn_reset);
        confirmButton = (Button) contentView.findViewById(R.id.btn_positive);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the loader's listener on close stops a load that finishes later from
                // updating this popup.
                ResourceLoader.getInstance().setOnResourcesLoadedListener(null);
            }
        });
        // Same placement as the class picker: a drop-down below API 24, an absolute y under the
        // anchor from 24, with the height filling the rest of the display on API 25.
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(view, 0, 0);
        } else {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int y = location[1] + view.getHeight();
            if (Build.VERSION.SDK_INT == 25) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getHeight();
                popupWindow.setHeight(height - y);
            }
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, y);
        }
        DialogManager.getInstance().register(popupWindow);

        confirmButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void loadResources() {
        ResourceLoader.getInstance().load(context);
        // The loader's listener is cleared on both failure and success, so each load reports at
        // most once.
        ResourceLoader.getInstance().setOnResourcesLoadedListener(new ResourceLoader.OnResourcesLoadedListener() {
            @Override
            public void onFailed() {
                ResourceLoader.getInstance().setOnResourcesLoadedListener(null);
            }

            @Override
            public void onLoaded(List<Resource> data) {
                ResourceLoader.getInstance().setOnResourcesLoadedListener(null);
                onResourcesLoaded(data);
            }
        });
    }

    /**
     * Only resources whose contents are a Course become filter items, each unchecked with filter
     * type 1; for example three resources of which two are courses give two course items.
     */
    private void onResourcesLoaded(List<Resource> data) {
        List<FilterItemBean> filterItemBeanList = new ArrayList<>();
        for (Resource resource : data) {
            FilterItemBean item = new FilterItemBean();
            Object contents = resource.getContents();
            if (contents instanceof Course) {
                Course course = (Course) contents;
                item.setFilterType(1);
                item.setCourseId(course.id);
                item.setChecked(false);
                item.setName(course.name);
                filterItemBeanList.add(item);
            }
        }

        if (courseLabel == null) {
            courseLabel = new FilterLabelBean();
            courseLabel.setName(context.getResources().getString(R.string.mission_course_label));
            courseLabel.setFold(false);
            courseLabel.setType(1);
            courseLabel.setFilterList(filterItemBeanList);
        }

        // The status and type groups are fetched afresh on every load, unlike the course group.
        statusLabel = resourceFilter.getStatusLabel(context.getApplicationContext());
        typeLabel = resourceFilter.getTypeLabel(context.getApplicationContext());

        if (!labels.isEmpty()) {
            labels.clear();
        }

        // Groups are always listed in the order status, course, type, replacing anything already
        // there.
        labels.add(statusLabel);
        labels.add(courseLabel);
        labels.add(typeLabel);
        adapter.notifyDataSetChanged();

    }

    /**
     * Keeps the groups and their items and only clears checks and fold state; with no groups it
     * does nothing.
     */
    private void resetFilters() {
        if (labels.isEmpty()) return;
        for (int i = 0; i < labels.size(); i++) {
            labels.get(i).setFold(false);
            for (int j = 0; j < labels.get(i).getFilterList().size(); j++) {
                labels.get(i).getFilterList().get(j).setChecked(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnFilterConfirmListener(OnFilterConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnFilterConfirmListener {
        void onConfirm(List<FilterLabelBean> labels);
    }
}
