/*
 * Row view that inflates a group label layout into itself. It offers setters for the avatar image,
 * the label text and size, and the note text, plus show and hide.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;

public class GroupLabelView extends RelativeLayout {
	private Context context;
	private View rootView;
	private GroupAvatar iconView;
	private TextView labelView;
	private TextView noteView;
	private View container;

	public GroupLabelView(Context context) {
		this(context, null);
	}

	public GroupLabelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupLabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflated without a parent, so the layout root's own params are dropped; they are
		// replaced by full width and content height when the view is added.
		rootView = LayoutInflater.from(context).inflate(R.layout.group_list_header_label, null);
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(rootView, rlp);
		iconView = (GroupAvatar) rootView.findViewById(R.id.iv_icon);
		labelView = (TextView) rootView.findViewById(R.id.tv_label);
		noteView = (TextView) rootView.findViewById(R.id.tv_right_arrow);
		container = rootView.findViewById(R.id.rlContainer);
	}

	public void setIcon(int id) {
		// Takes a drawable resource id.
		iconView.setImageResource(id);
	}

	public void setLabel(String label) {
		labelView.setText(label);
	}

	public void setNoteNumber(String note) {
		// Sets the text of the view with id tv_right_arrow.
		noteView.setText(note);
	}

	public void setTextSize(int size) {
		// Size in sp, the unit TextView.setTextSize(float) uses; only the label changes.
		labelView.setTextSize(size);
	}

	public void hide() {
		// Hides only the inflated content; this RelativeLayout keeps its own visibility.
		rootView.setVisibility(View.GONE);
	}

	public void show() {
		rootView.setVisibility(View.VISIBLE);
	}
}
