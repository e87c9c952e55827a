/*
 * Contact-group row. It caches its children after inflation, holds a PersonGroup, and reveals
 * trailing buttons by giving the container a negative right margin. The container must be a
 * LinearLayout with margin layout params, or the casts fail. onFinishInflate must run before the
 * button methods, which read containerView and deleteView.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.PersonGroup;
import com.gartetor.util.DisplayUtils;

/**
 * 联系人分组ItemView
 */
public class PersonGroupItemNewView extends LinearLayout {

    public LinearLayout containerView;
    /**
     * Stored and returned only, and none of the row's views are filled from it here.
     */
    private PersonGroup personGroup;
    public CheckBox checkBox;
    public TextView nameView;
    public TextView deleteView;
    public TextView renameView;
    public TextView countView;
    public ImageView sortView;
    public ImageView arrowView;
    public TextView moreView;
    private Context context;

    public PersonGroupItemNewView(Context context) {
        this(context, null);
    }

    public PersonGroupItemNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast requires the itemContainer child to be a LinearLayout.
        containerView = (LinearLayout) this.findViewById(R.id.itemContainer);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        nameView = (TextView) findViewById(R.id.tv_name);
        countView = (TextView) findViewById(R.id.tvCount);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        renameView = (TextView) findViewById(R.id.tvRename);
        sortView = (ImageView) findViewById(R.id.iv_sort);
        arrowView = (ImageView) findViewById(R.id.ivRightArrow);
        // The only child cached here beyond name, count, delete, rename, sort and arrow.
        moreView = (TextView) findViewById(R.id.tv_more_editpx);
    }

    public PersonGroup getPersonInfo() {
        return personGroup;
    }

    public void setPersonInfo(PersonGroup group) {
        this.personGroup = group;
    }

    /**
     * With show=true the delete button is shown and the margin becomes minus 120dp, e.g. -360px at
     * density 3. With show=false it is hidden and the margin is 0. The rename view is left as it
     * was.
     */
    public void setShowDelButton(boolean show) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
        deleteView.setVisibility(show ? View.VISIBLE : View.GONE);
        int width = show ? 120 : 0;
        params.rightMargin = 0 - DisplayUtils.dp2px(getContext(), width);
        containerView.setLayoutParams(params);
    }

    /**
     * The delete button is always hidden. show=true only shifts the container by 80dp and makes no
     * button visible, while show=false restores a zero margin.
     */
    public void setShowAttentionDelButton(boolean show) {
        deleteView.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
        int width = DisplayUtils.dp2px(getContext(), 80);
        int marginRight = show ? width : 0;
        params.rightMargin = 0 - marginRight;
        containerView.setLayoutParams(params);
    }

}
