package com.gartetor.refresh.rotate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gartetor.widget.PullToRefreshBase;

/**
 * The indicator shown while a view is pulled to refresh: an image whose drawable the subclass
 * names, with the hooks (onPull, onReleased, onRefreshing, startLoading, onReset) that the subclass
 * implements to animate it.
 */
public abstract class LoadingLayout extends FrameLayout {

	protected final ImageView imageView;
	protected final Interpolator interpolator = new LinearInterpolator();

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
			TypedArray attrs) {
		super(context);
		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		Drawable drawable = context.getResources().getDrawable(getDefaultDrawableResId());
		imageView.setImageDrawable(drawable);
		onImageDrawableSet(drawable);
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onImageDrawableSet(Drawable imageDrawable);

	protected abstract void onPull(float scaleOfLayout);

	protected abstract void onReleased();

	protected abstract void startLoading();

	protected abstract void onRefreshing();

	protected abstract void onReset();
}
