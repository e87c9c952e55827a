/*
 * Lays out a list of group labels as wrapped rows of tappable chips, optionally followed by a text
 * box for typing a new label. setLabels rebuilds the whole view on every call, measuring each chip
 * to decide when a row is full. It also carries the typed text and focus of the previous box
 * across rebuilds. Selection state, clicks, backspace on an empty box, submitted labels and text
 * edits all go through an ItemOperateListener. That listener must be set before setLabels for
 * chips to show as selected.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.PersonGroup;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class LabelView extends LinearLayout {
	
	private Context context;
	/**
	 * The current input box; a new one replaces it on every setLabels call that shows a box, and
	 * getEditTextVal reads from it.
	 */
	private android.widget.EditText input;
	
	/**
	 * Full display width in pixels, set only by the attribute constructor; rows wrap against this
	 * rather than against the view's own width.
	 */
	private int screenWidth;
	private int margin;
	
	private ItemOperateListener itemListener;
	
	public LabelView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Used when inflated from XML; only this constructor sets the vertical orientation, the screen
	 * width and the margin that setLabels relies on.
	 */
	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		setOrientation(VERTICAL);
		screenWidth = getScreenWidth();
		margin = DensityUtil.dpToPx(context, 5.0F);
	}

	/**
	 * Each chip's index in lables is the position later passed to the listener.
	 */
	public void setLabels(List<PersonGroup> lables, boolean showEditText) {
		String oldLabel = "";
		boolean focus = false;
		// Text and focus are saved before the old box is removed, then handed to the new box, so a
		// rebuild while typing loses nothing.
		if (getChildCount() > 0) {
			oldLabel = getEditTextVal();
			focus = input != null ? input.isFocused() : false;
			removeAllViews();
		}
		
		LinearLayout contain = null;
		int lineWidth = 0;
		boolean isNew = true;
		LinearLayout.LayoutParams lineLp = null;
		// i advances only after a chip is placed, so a chip that overflows the current row is
		// built again and retried on a fresh row.
		for (int i = 0; i < lables.size();) {
			if (isNew) {
				contain = new LinearLayout(context);
				contain.setOrientation(HORIZONTAL);
				lineLp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lineLp.topMargin = 10;
				isNew = false;
			}
			
			final int position = i;
			View labelItem = createItemView(position, lables.get(i).getName());
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			
			// With screenWidth 1080, margin 15 and 300-pixel chips, three chips give lineWidth
			// 945; the fourth brings it to 1260, so the row is closed, lineWidth restarts at 0 and
			// that chip is retried.
			lineWidth += (margin + measureWidth(labelItem));
			
			// wrap to a new line, unless the label alone is wider than the screen
			if ((lineWidth + margin) > screenWidth && contain.getChildCount() > 0) {
				lineWidth = 0;
				isNew = true;
				addView(contain, lineLp);
				continue;
			} else {
				contain.addView(labelItem, lp);
			}
			
			i++;
		}
		
		// Adds the last, still open row; contain stays null only when lables is empty.
		if (contain != null) {
			addView(contain, lineLp);
		}
		
		if (showEditText) {
			createInputView(oldLabel, focus);
			LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			// room the input box needs on the last line
			lineWidth += 305;
			if (contain != null && lineWidth <= screenWidth) {
				contain.addView(input, inputLp);
			} else {
				// With no chips at all, the box becomes the only child, with no extra top margin.
				if (contain != null) {
					inputLp.topMargin = 15;
				}
				addView(input, inputLp);
			}
		}
	}
	
	private View createItemView(final int position, String label) {
		View labelItem = LayoutInflater.from(context).inflate(R.layout.labelitemview, null);
		TextView tv = (TextView) labelItem;
		
		boolean selected = false;
		if (itemListener != null) {
			selected = itemListener.isItemSelected(position);
		}
		
		if (selected) {
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundResource(R.drawable.bg_rect_0099ff);
		} else {
			tv.setTextColor(Color.parseColor("#666666"));
			tv.setBackgroundResource(R.drawable.bg_rect_white);
		}
		
		tv.setText(label);
		// position is captured per chip, so a click reports the index the chip had when it was
		// built.
		labelItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onItemClick(position);
				}
			}
		});
		
		return labelItem;
	}
	
	private void createInputView(String oldLabel, boolean focus) {
		input = (EditText) LayoutInflater.from(context).inflate(R.layout.labelinputview, null);
		if (oldLabel != null) {
			input.setText(oldLabel);
			input.setSelection(oldLabel.length());
		}
		
		if (focus) {
			input.requestFocus();
		}
		
		input.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to the first ACTION_DOWN on delete with an empty box reports one backspace per
				// key press, letting the listener remove the last label.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					if (StringUtils3.isEmpty(input.getText().toString())) {
						if (itemListener != null) {
							itemListener.onBackspace();
						}
					}
				}
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action submits; blank text is not reported, but the box is cleared
				// either way, which also fires afterTextChanged with an empty string.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String label = v.getText().toString();
					if (itemListener != null && !StringUtils3.isEmpty(label)) {
						itemListener.onLabelAdded(label);
					}
					
					input.setText("");
				}
				
				return false;
			}
		});
		
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (itemListener != null) {
					itemListener.onTextChanged2(s.toString());
				}
			}
		});
		
	}
	
	/**
	 * Measures with no size limit to get the chip's natural width before it has any parent.
	 */
	private int measureWidth(View v) {
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredWidth();
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public String getEditTextVal() {
		if (input != null) {
			return input.getText().toString();
		}
		
		return "";
	}
	
	public void setItemOperateListener(ItemOperateListener listener) {
		itemListener = listener;
	}
	
	/**
	 * Callbacks through which the owner keeps the label list; the view holds no list of its own
	 * and redraws only when setLabels is called again.
	 */
	interface ItemOperateListener {
		public void onItemClick(int position);
		
		public boolean isItemSelected(int position);
		
		public void onBackspace();
		
		public void onLabelAdded(String label);
		
		public void onTextChanged2(String inputVal);
	}
	
}
