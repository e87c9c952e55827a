/*
 * Hosts a beauty panel and a filter panel, with two buttons that switch between them; the beauty
 * panel is shown first. The constructors set nothing up, so init must be called before use. In
 * portrait, init inflates view_live_makeup into this layout; in landscape it uses the children
 * already present. It then passes the orientation flag to each panel's own setup and registers
 * this view as the click listener for both buttons.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class LiveMakeupView extends RelativeLayout implements View.OnClickListener {

    private Button beautyButton;
    private Button filterButton;
    private LiveBeautyView beautyView;
    private LiveFilterView filterView;
    private View rootView;

    public LiveMakeupView(Context context) {
        super(context);
    }

    public LiveMakeupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMakeupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context, boolean isLand) {

        // In landscape nothing is inflated here, so the lookups below run on this view's own
        // children.
        if (!isLand) {
            // Inflating with this view as the root attaches the layout and returns that root, so
            // rootView is this view in both branches.
            rootView = LayoutInflater.from(context).inflate(R.layout.view_live_makeup, this);
        } else {
            rootView = this;
        }

        beautyButton = (Button) rootView.findViewById(R.id.beauty_btn);
        filterButton = (Button) rootView.findViewById(R.id.filter_btn);

        beautyView = (LiveBeautyView) rootView.findViewById(R.id.view_beauty);
        beautyView.inflateBeautyPanel(context, isLand);

        filterView = (LiveFilterView) rootView.findViewById(R.id.view_filter);
        filterView.initFilterList(context, isLand);

        beautyButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        // Exactly one panel is visible at any time, and init always starts on the beauty panel.
        beautyView.setVisibility(VISIBLE);
        filterView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the two button ids are handled; a click from any other view is ignored.
        switch (v.getId()) {
            case R.id.beauty_btn:
                showBeautyView();
                break;
            case R.id.filter_btn:
                showFilterView();
                break;
        }
    }

    private void showBeautyView() {
        beautyView.setVisibility(VISIBLE);
        filterView.setVisibility(GONE);
    }

    private void showFilterView() {
        beautyView.setVisibility(GONE);
        filterView.setVisibility(VISIBLE);
    }
}
