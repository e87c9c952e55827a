package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class XToggleButton extends ToggleButton {

	public XToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XToggleButton(Context context) {
		super(context);
	}

	/**
	 * This holds at most one listener; setting a new one replaces it, and null removes it.
	 */
	OnBeforeCheckedChangeListener beforeCheckedChangeListener;

	/**
	 * <p>Changes the checked state of this button, unless a listener is set and
	 * its onBeforeCheckedChange returns false.</p>
	 *
	 * @param checked true to check the button, false to uncheck it
	 */
	@Override
	public void setChecked(boolean checked) {
		// The listener is asked only when the state would really change. If it returns false, the
		// change is dropped silently and no checked-change callback fires.
		if (isChecked() != checked) {
			if(this.beforeCheckedChangeListener != null) {
				boolean result = this.beforeCheckedChangeListener.onBeforeCheckedChange(this, checked);
				if(result) {
					super.setChecked(checked);
				}
			} else {
				super.setChecked(checked);
			}
		}
	}
	
	public void setBeforeCheckedChangeListener(OnBeforeCheckedChangeListener listener) {
		this.beforeCheckedChangeListener = listener;
	}
	
	public interface OnBeforeCheckedChangeListener {
		public boolean onBeforeCheckedChange(CompoundButton buttonView, boolean isChecked);
	}

}
