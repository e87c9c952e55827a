/*
 * A pull-to-refresh header view with a label, an arrow and a progress bar, which its owner drives
 * through three display states. showPullState shows the arrow and hides progress. showReleaseState
 * flips the arrow up by 180 degrees and resetToPullState flips it back. showRefreshingState hides
 * the arrow and shows progress. Both flips last 150 ms and keep their end angle, so the arrow
 * stays pointing up until it is rotated back. The height is measured once at construction and
 * returned by getHeadContentHeight.
 */
package com.gartetor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.core.R;

public class PullToRefreshHeaderOne extends FrameLayout {

	static final int ANIMATION_DURATION = 150;

	private final TextView textView;
	private final ImageView arrowImage;
	private final ProgressBar progressBar;

	private final Animation rotateUp;
	private final Animation rotateDown;

	private int headerHeight;
	private String releaseLabel;
	private String pullLabel;
	private String refreshingLabel;

	public PullToRefreshHeaderOne(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
		super(context);
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header1, this);

		textView = (TextView) header.findViewById(R.id.head_tipsTextView);
		arrowImage = (ImageView) header.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) header.findViewById(R.id.head_progressBar);

		final LinearInterpolator interpolator = new LinearInterpolator();
		// The pivot at half width and half height turns the arrow about its centre. setFillAfter
		// keeps the final -180 degree angle after the animation ends.
		rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(interpolator);
		rotateUp.setDuration(ANIMATION_DURATION);
		rotateUp.setFillAfter(true);

		rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f);
		rotateDown.setInterpolator(interpolator);
		rotateDown.setDuration(ANIMATION_DURATION);
		rotateDown.setFillAfter(true);

		// Measures before any layout pass, so headerHeight is known as soon as the view is built;
		// it is not updated later.
		measureView(this);
		headerHeight = getMeasuredHeight();
		
		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;

		if (mode != 2) {
			arrowImage.setImageResource(R.drawable.icon_refresh);
		} else {
			arrowImage.setImageResource(R.drawable.icon_refresh);
		}
	}

	public int getHeadContentHeight() {
		return headerHeight;
	}

	/**
	 * The width spec comes from getChildMeasureSpec with a zero parent size and no padding. The
	 * height uses the layout height exactly if it is positive; otherwise it is unspecified, so the
	 * content decides it. With no layout params yet, as before the view is attached, it assumes
	 * fill-parent width and wrap-content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		final int lpHeight = p.height;
		final int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	public void showPullState() {
		textView.setText(pullLabel);
		arrowImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	public void showReleaseState() {
		textView.setText(releaseLabel);
		// Clearing first makes the flip start from 0 even if the opposite flip is still running.
		arrowImage.clearAnimation();
		arrowImage.startAnimation(rotateUp);
	}

	public void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
	}

	public void showRefreshingState() {
		textView.setText(refreshingLabel);
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	public void resetToPullState() {
		textView.setText(pullLabel);
		// Starts from -180 and ends at 0, so this should follow showReleaseState; from the rest
		// position the arrow would jump up and then turn back.
		arrowImage.clearAnimation();
		arrowImage.startAnimation(rotateDown);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}
}
