/*
 * List row that carries a contact and a checkbox the user cannot tap directly. setSelect turns
 * selection mode on or off and shows or hides the box. In selection mode toggleSelection flips the
 * box and reports the new state to the listener, while setChecked sets it without notice.
 * setPersonInfo must be called before toggleSelection runs outside selection mode, because that
 * path reads personInfo.getType().
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;

public class ViewGropChatSwipeListItem extends LinearLayout {
	private ContactPersonInfo personInfo;
	public CheckBox selectBox;
	private boolean selected = false;
	private OnItemSelectListener listener;

	public static interface OnItemSelectListener {
		void onSelectChanged(ContactPersonInfo person, boolean isSel);
	}

	public ViewGropChatSwipeListItem(Context context) {
		super(context);
	}

	public ViewGropChatSwipeListItem(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ViewGropChatSwipeListItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPersonInfo(ContactPersonInfo personInfo) {
		this.personInfo = personInfo;
	}
	/**
	 * Returns the same object stored by setPersonInfo.
	 */
	public ContactPersonInfo getDepartmentInfo() {
		return personInfo;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		selectBox = (CheckBox) findViewById(R.id.cb_selected);
		// Not clickable, so row taps go through toggleSelection rather than the box itself.
		selectBox.setClickable(false);
	}

	public void setSelect(boolean selected) {
		this.selected = selected;
		if (selected) {
			selectBox.setVisibility(View.VISIBLE);
		} else {
			selectBox.setVisibility(View.GONE);
		}
	}
	/**
	 * Outside selection mode nothing changes; in selection mode the box flips and the listener, if
	 * set, gets the new state.
	 */
	public void toggleSelection() {
		if (!selected) {
			if (personInfo.getType() == 4) {
				return;
			}
		} else {
			if (selectBox.isChecked()) {
				selectBox.setChecked(false);
			} else {
				selectBox.setChecked(true);
			}

			// Notify listener
			if (listener != null) {
				listener.onSelectChanged(personInfo, selectBox.isChecked());
			}
		}
	}

	public boolean isChecked() {
		return selectBox.isChecked();
	}
/**
 * Changes the box without calling the listener.
 */
public void setChecked(boolean checked) {
	selectBox.setChecked(checked);
}
public void setPersonItemListener(OnItemSelectListener listener) {
	this.listener = listener;
}
}
