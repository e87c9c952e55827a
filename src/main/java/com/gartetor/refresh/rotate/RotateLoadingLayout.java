/*
 * Rotates the indicator image of a pull-to-refresh layout: onPull sets an absolute angle on a
 * shared Matrix as the user drags, and startLoading spins the whole view with a repeating
 * animation. The rotation pivot comes from onImageDrawableSet and stays at 0,0 until it receives a
 * non-null drawable. onReset clears the animation and restores the identity matrix, so the next
 * pull starts upright.
 */
package com.gartetor.refresh.rotate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.gartetor.core.R;
import com.gartetor.widget.PullToRefreshBase;

public class RotateLoadingLayout extends LoadingLayout {

	static final int ROTATE_DURATION = 1200;

	private final Animation rotateAnimation;
	private final Matrix matrix;

	private float pivotX;
	private float pivotY;
	private final boolean rotateWhilePulling;

	public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		// Defaults to true when the attribute is absent, which selects the
		// quarter-turn-per-full-pull mapping in onPull.
		rotateWhilePulling = attrs.getBoolean(
				R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);

		matrix = new Matrix();
		imageView.setImageMatrix(matrix);

		// Two full turns per 1200 ms cycle about the view's own centre; this turns the view
		// itself, separate from the drawable matrix used while pulling.
		rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(ROTATE_DURATION);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}

	@Override
	public void onImageDrawableSet(Drawable imageDrawable) {
		if (imageDrawable != null) {
			pivotX = imageDrawable.getIntrinsicWidth() / 2f;
			pivotY = imageDrawable.getIntrinsicHeight() / 2f;
		}
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_rotate;
	}

	@Override
	protected void onPull(float scaleOfLayout) {
		float angle;
		if (rotateWhilePulling) {
			// Unclamped: scaleOfLayout 0.5 gives 45 degrees, 1.0 gives 90, and pulling further
			// keeps turning.
			angle = scaleOfLayout * 90f;
		} else {
			// Holds at 0 until half a pull, then turns and clamps: 0.75 gives 270 - 180 = 90, and
			// 1.0 or more stays at 180.
			angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
		}

		// setRotate replaces the whole matrix, so each call sets an absolute angle rather than
		// adding to the previous one.
		matrix.setRotate(angle, pivotX, pivotY);
		imageView.setImageMatrix(matrix);
	}

	@Override
	protected void onReleased() {

	}

	@Override
	protected void startLoading() {
		imageView.startAnimation(rotateAnimation);
	}

	@Override
	protected void onReset() {
		imageView.clearAnimation();
		resetMatrix();
	}

	@Override
	protected void onRefreshing() {
	}

	private void resetMatrix() {
		if(matrix!=null){
			matrix.reset();
			imageView.setImageMatrix(matrix);
		}
	}
}
