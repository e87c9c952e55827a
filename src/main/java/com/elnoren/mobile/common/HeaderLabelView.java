/*
 * Header row that inflates its layout directly into itself. It offers setters for a round icon and
 * for the label text and color, a choice between two divider views, and a right arrow on the
 * label.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.CircleImageView;

public class HeaderLabelView extends RelativeLayout {
	private View rootView;
	private CircleImageView iconView;
	private TextView labelView;

	public HeaderLabelView(Context context) {
		this(context, null);
	}

	public HeaderLabelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeaderLabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		// With this view as the parent, inflate attaches the layout and returns this view, so
		// rootView is the HeaderLabelView itself and show and hide affect the whole row.
		rootView = inflate(getContext(), R.layout.header_label, this);
		new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		iconView = (CircleImageView) findViewById(R.id.iv_icon);
		labelView = (TextView) findViewById(R.id.tv_label);
	}

	public void setIcon(int id) {
		iconView.setImageResource(id);
	}

	/**
	 * Uses GONE, so the icon no longer takes up space.
	 */
	public void hideIcon() {
		iconView.setVisibility(View.GONE);
	}

	public void setLabel(String label) {
		labelView.setText(label);
	}

	public void setLabelTextColor(int color) {
		labelView.setTextColor(color);
	}

	public void show() {
		rootView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		rootView.setVisibility(View.GONE);
	}

	/**
	 * The two dividers are shown one at a time: view_d8 for top, view_d1 for bottom.
	 */
	public void showTopDivider() {
		rootView.findViewById(R.id.view_d8).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.view_d1).setVisibility(View.GONE);
	}

	public void showBottomDivider() {
		rootView.findViewById(R.id.view_d8).setVisibility(View.GONE);
		rootView.findViewById(R.id.view_d1).setVisibility(View.VISIBLE);
	}

	public void showRightArrow() {
		// Replaces every compound drawable of the label with just the right-hand arrow, clearing
		// any left, top or bottom drawable.
		labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_info_right_arrow, 0);
	}
}
