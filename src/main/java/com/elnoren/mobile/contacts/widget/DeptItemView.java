package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;

/**
 * Row of the contacts directory for one department or one fixed entry: the name, the member count
 * (none when usercount is negative), a check box for picking and an arrow to open it.
 */
public class DeptItemView extends LinearLayout {

    public TextView nameView;
    public TextView countView;
    public CheckBox checkBox;
    public ImageView arrowView;
    private ContactsDepartmentInfo departmentInfo;
    private boolean showCount;

    public DeptItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.tv_name);
        countView = (TextView) findViewById(R.id.tvCount);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        arrowView = (ImageView) findViewById(R.id.ivRightArrow);
    }

    /**
     * @param selectable shows the check box
     * @param showCount  shows the member count
     * @param showArrow  shows the arrow that opens the department
     */
    public void setOptions(boolean selectable, boolean showCount, boolean showArrow) {
        this.showCount = showCount;
        checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        updateCount();
    }

    public void setDepartmentInfo(ContactsDepartmentInfo departmentInfo) {
        this.departmentInfo = departmentInfo;
        nameView.setText(departmentInfo.getName());
        updateCount();
    }

    private void updateCount() {
        if (showCount && departmentInfo != null && departmentInfo.getUsercount() >= 0) {
            countView.setText(String.valueOf(departmentInfo.getUsercount()));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }
}
