/*
 * Settings row built from an inflated layout: a title with an optional left icon, a right-side
 * title, an arrow, a switch, a hint, a separate icon and a divider line. Every constructor
 * inflates the layout into this view and looks up the children, and each public method then
 * forwards one value, mostly text or visibility, to one child.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.gartetor.widget.Switch;

public class SettingsItemView extends RelativeLayout {
	private TextView titleView;
	private TextView rightTitleView;
	private ImageView rightArrow;
	private Switch switcher;
	private TextView hintView;
	private int layoutId = R.layout.settings_item_view;
	private ImageView iconView;
	private View divideLine;
	
	public SettingsItemView(Context context) {
		super(context);
		initViews();
	}
	
	public SettingsItemView(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews();
	}
	
	public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
	
	private void initViews() {
	    // Inflating with this as the root attaches the layout's views directly under this
	    // RelativeLayout, so the findViewById calls below resolve among them.
	    inflate(getContext(), layoutId, this);
		this.titleView = (TextView) findViewById(R.id.tvTitle);
		this.rightTitleView = (TextView) findViewById(R.id.tvRightTitle);
		this.rightArrow = (ImageView) findViewById(R.id.ivRightArrow);
		this.switcher = (Switch) findViewById(R.id.switcher);
		this.hintView = (TextView) findViewById(R.id.tvHint);
		this.iconView = (ImageView) findViewById(R.id.siPic);
		this.divideLine = findViewById(R.id.divideLine);
	}
	
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}
	
    public void setTitle(int stringId) {
    	titleView.setText(stringId);
	}

    public void setTitleVisibility(int visibility) {
        this.titleView.setVisibility(visibility);
    }

    public void setRightTitle(CharSequence title) {
		rightTitleView.setText(title);
	}

	public void setRightTitlePadding(int left, int top, int right, int bottom) {
		rightTitleView.setPadding(left, top, right, bottom);
	}

    public void setRightTitle(int stringId) {
		rightTitleView.setText(stringId);
	}

    public void setRightTitleVisibility(int visibility) {
        this.rightTitleView.setVisibility(visibility);
    }
	
	public void setRightArrowVisibility(int visibility) {
		this.rightArrow.setVisibility(visibility);
	}

	public void setSwitchVisibility(int visibility) {
		this.switcher.setVisibility(visibility);
	}

	public void setSwitchCheckChangedListener(
			CompoundButton.OnCheckedChangeListener listener) {
		this.switcher.setOnCheckedChangeListener(listener);
	}

	public void setSwitchChecked(boolean checked) {
		this.switcher.setChecked(checked);
	}


	/**
	 * setCompoundDrawables uses the drawable's existing bounds, so the caller must set them first
	 * or the icon takes no space; a 10dp gap separates the icon from the title text.
	 */
	public void setIcon(Drawable drawable) {
		titleView.setCompoundDrawables(drawable, null, null, null);
		titleView.setCompoundDrawablePadding(DensityUtil.dpToPx(getContext(), 10.0f));
	}
	
	/**
	 * Separate from setIcon: this fills the standalone image view, rotates it by r degrees and
	 * makes it visible, and nothing in this class hides it again.
	 */
	public void setIconResource(int resId,float r){
		iconView.setImageResource(resId);
		iconView.setRotation(r);
		iconView.setVisibility(VISIBLE);
	}
	
	public void setHintText(String text) {
		hintView.setText(text);
	}
	
	public void setHintVisibility(int visibility){
		hintView.setVisibility(visibility);
	}
	
	public void setDivideLineVisibility(int visibility){
		divideLine.setVisibility(visibility);
	}
}
