package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.elnoren.core.ResourceUtil;

/**
 * A sliding panel: a handle (child with id panelHandle) and a content (child with id
 * panelContent). Tapping the handle opens or closes the content, which slides in or out with the
 * panel's interpolator. The listener hears when the panel has opened or closed.
 */
public class Panel extends LinearLayout {
	private View handle;
	private View content;
	private boolean open = true;
	private boolean changeHandle = true;
	private Interpolator interpolator;
	private OnPanelListener panelListener;

	public interface OnPanelListener {
		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Panel(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(ResourceUtil.getResourceId(getContext(), "id", "panelHandle"));
		content = findViewById(ResourceUtil.getResourceId(getContext(), "id", "panelContent"));
		if (handle != null) {
			handle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setOpen(!open, true);
				}
			});
		}
	}

	public View getHandle() {
		return handle;
	}

	public View getContent() {
		return content;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/** Whether the handle shows the state (selected while open). */
	public void setChangeHandle(boolean changeHandle) {
		this.changeHandle = changeHandle;
	}

	public void setOnPanelListener(OnPanelListener panelListener) {
		this.panelListener = panelListener;
	}

	/**
	 * Opens or closes the content, sliding it when animate is true.
	 * @return whether the state changed
	 */
	public boolean setOpen(boolean open, boolean animate) {
		if (this.open == open && content.getVisibility() == (open ? VISIBLE : GONE)) {
			return false;
		}
		this.open = open;
		if (changeHandle && handle != null) {
			handle.setSelected(open);
		}
		if (animate) {
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, open ? 1 : 0,
					Animation.RELATIVE_TO_SELF, open ? 0 : 1);
			animation.setDuration(300);
			if (interpolator != null) {
				animation.setInterpolator(interpolator);
			}
			content.startAnimation(animation);
		}
		content.setVisibility(open ? VISIBLE : GONE);
		if (panelListener != null) {
			if (open) {
				panelListener.onPanelOpened(this);
			} else {
				panelListener.onPanelClosed(this);
			}
		}
		return true;
	}
}
