/*
 * Department row holding a ContactsDepartmentInfo, a name text and a checkbox for multi-select.
 * The checkbox is non-clickable, so toggling happens only through onClick, when the view passed in
 * is the name view and select mode is on, or through handleClick. Both paths flip the box and
 * report the new state to the ItemClickListener.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;

public class LieaveItemView extends LinearLayout implements View.OnClickListener {

	public TextView nameView;
	public CheckBox checkBox;
	private ContactsDepartmentInfo departmentInfo;
	private boolean selectMode = false;
	private ItemClickListener itemListener;
	/**
	 * Static, so every instance reads and writes the same value.
	 */
	public static boolean selectable = true;
	private Context context;

	public LieaveItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setPersonInfo(ContactsDepartmentInfo p) {
		this.departmentInfo = p;
	}

	public LieaveItemView(Context context) {
		this(context,null);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nameView = (TextView) findViewById(R.id.tv_name);
		checkBox = (CheckBox) findViewById(R.id.cb_selected);
		// Keeps the checkbox from toggling itself, so the listener sees every change made through
		// onClick or handleClick.
		checkBox.setClickable(false);
	}
	
	/**
	 * Changes only the checkbox's visibility and keeps its checked state.
	 */
	public void setSelect(boolean select)
	{
		this.selectMode = select;
		if(selectMode)
		{
			this.checkBox.setVisibility(View.VISIBLE);
		}
		else
		{
			this.checkBox.setVisibility(View.GONE);
		}
	}
	
	public ContactsDepartmentInfo getDepartmentInfo()
	{
		return departmentInfo;
	}

	@Override
	public void onClick(View v)
	{
		// Reacts only when the clicked view is the name view itself, and only in select mode.
		// Clicks passed in for other views are ignored.
		if(v==nameView)
		{
			if(selectMode)
			{
				if(checkBox.isChecked())
				{
					checkBox.setChecked(false);
				}
				else
				{
					checkBox.setChecked(true);
				}
				if(itemListener!=null)
				{
					itemListener.onItemClick(this.departmentInfo, checkBox.isChecked());
				}
			}
		}
	}
	
	/**
	 * Outside select mode departmentInfo must be non-null, because its type is read before the
	 * method returns. In select mode the box flips and the listener gets the new state, e.g.
	 * checked gives false.
	 */
	public void handleClick()
	{
		if(!selectMode)
		{
			if(departmentInfo.getType() == 4)
			{
				return;
			}
		}
		else
		{
			if(checkBox.isChecked())
			{
				checkBox.setChecked(false);
			}
			else
			{
				checkBox.setChecked(true);
			}
			if(itemListener!=null)
			{
				itemListener.onItemClick(this.departmentInfo, checkBox.isChecked());
			}
		}
	}
	
	public boolean isChecked()
	{
		return checkBox.isChecked();
	}
	
	public void setChecked(boolean checked)
	{
		checkBox.setChecked(checked);
	}

	public void setPersonItemListener(ItemClickListener listener)
	{
		this.itemListener = listener;
	}
	
	public interface ItemClickListener
	{
		public void onItemClick(ContactsDepartmentInfo department, boolean selected);
	}

	
}
