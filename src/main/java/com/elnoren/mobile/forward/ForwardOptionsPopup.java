/*
 * Shows a PopupWindow at the bottom of a given view, laying out the entries of a label-to-icon map
 * as swipeable pages of four-column grids with eight entries per page. show builds the panel,
 * pages and window on each call and stores the window in a field that dismiss, isShowing and the
 * click handlers share. Tapping an entry passes its label to the ItemPickListener, while tapping
 * the panel or the dismiss button closes the window, which then notifies the DismissListener. The
 * constructor flags decide whether the toolbar shows and whether the window fills the screen.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForwardOptionsPopup implements View.OnClickListener, PopupWindow.OnDismissListener {

    private PopupWindow popupWindow;
    /**
     * Defaults are a visible toolbar and a bottom-sized window, matching what the no-argument
     * constructor sets.
     */
    private boolean toolBarVisible = true;
    private boolean fullScreen = false;

    private ItemPickListener itemListener;
    private DismissListener dismissListener;

    public ForwardOptionsPopup() {
        this.toolBarVisible = true;
        this.fullScreen = false;
    }

    public ForwardOptionsPopup(boolean needToolBar, boolean fullscreen) {
        this.toolBarVisible = needToolBar;
        this.fullScreen = fullscreen;
    }

    public interface DismissListener {
        void onDismissed();
    }

    public interface ItemPickListener {
        void onItemPicked(String option);
    }

    public interface GridClickListener {
        void onGridItemClick(View view, int position);
    }

    public void show(final Context context, View parent, LinkedHashMap<String, Integer> src) {
        // A null or empty map shows nothing and leaves any earlier window as it was.
        if (src == null || src.isEmpty()) {
            return;
        }

        // A new LinkedHashMap keeps the caller's insertion order, and that order becomes the order
        // of options across the pages.
        final Map<String, Integer> iconMap = new LinkedHashMap<>();
        final List<String> options = new ArrayList<>();
        iconMap.putAll(src);

        Collections.addAll(options, iconMap.keySet()
                .toArray(new String[iconMap.keySet().size()]));

        View panel = LayoutInflater.from(context).inflate(R.layout.pw_options_panel, null);
        // A tap on the panel background closes the popup.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        View toolBar = panel.findViewById(R.id.toolBar);
        if (toolBarVisible) {
            ((ImageButton) panel.findViewById(R.id.btn_dismiss)).setOnClickListener(this);
            toolBar.setVisibility(View.VISIBLE);
        } else {
            toolBar.setVisibility(View.GONE);
        }

        ((ImageButton) panel.findViewById(R.id.btn_dismiss)).setOnClickListener(this);
        ViewPager vpOperations = (ViewPager) panel.findViewById(R.id.vp_operation);
        CirclePageIndicator indicator = (CirclePageIndicator) panel.findViewById(R.id.indicator);
        final List<GridView> pages = new ArrayList<>();
        // One grid page per group of up to 8 options
        int i = 1;
        // Trace for 10 options: with i=1 the loop takes subList(0, 8), then 10 > 8 holds and i
        // becomes 2, so it takes subList(8, 10); then 10 > 16 fails and the loop ends with two
        // pages. With exactly 8 options, 8 > 8 fails after one page, and the early return above
        // guarantees at least one page.
        do {
            List<String> subList;
            if (options.size() >= i * 8) {
                subList = options.subList((i - 1) * 8, i * 8);
            } else {
                subList = options.subList((i - 1) * 8, options.size());
            }
            GridView gridView = new GridView(context);
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gridView.setNumColumns(4);
            gridView.setAdapter(new ResourceOptionAdapter(context, subList, iconMap));
            // Picking an entry only reports its label; the popup stays open unless the listener
            // dismisses it.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String option = (String) parent.getItemAtPosition(position);
                    if (itemListener != null) {
                        itemListener.onItemPicked(option);
                    }
                }
            });
            pages.add(gridView);
        } while (options.size() > i++ * 8);
        vpOperations.setAdapter(new GridPagerAdapter(pages));
        indicator.setViewPager(vpOperations);
        // With one page there is nothing to swipe, so the indicator is hidden.
        if (pages.size() == 1) {
            indicator.setVisibility(View.GONE);
        }

        // Full screen covers the parent with a tinted backdrop; otherwise the window wraps its
        // content over a transparent background. Each mode uses its own animation style.
        if (fullScreen) {
            popupWindow = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
            popupWindow.setAnimationStyle(R.style.popup_window);
        } else {
            popupWindow = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setAnimationStyle(R.style.popupwindow_bottom_anmation);
        }
        // The window is focusable (last constructor argument) and has a background drawable, so
        // with outside touches allowed a touch outside it dismisses it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(popupWindow);
    }

    public void dismiss() {
        // Does nothing before the first show or when the window is already closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_dismiss) {
            // This handler is only attached inside show, so popupWindow exists whenever it runs.
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public void setItemListener(ItemPickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
