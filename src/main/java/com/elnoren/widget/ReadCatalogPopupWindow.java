package com.elnoren.widget;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The catalog panel of PDG/PDF books: the same pages (catalog, notes, bookmarks) as the EPUB
 * panel, sliding in from the left edge and out again.
 */
public class ReadCatalogPopupWindow extends EpubReadCatalogPopupWindow {

	public ReadCatalogPopupWindow(Context context, int layoutId) {
		super(context, layoutId);
	}

	public void startInAnimation() {
		getContentView().startAnimation(slide(-1, 0));
	}

	/** Slides the panel out and closes it when the slide ends. */
	public void dismissInAnimation() {
		Animation animation = slide(0, -1);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
		getContentView().startAnimation(animation);
	}

	private static Animation slide(float fromX, float toX) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(250);
		return animation;
	}
}
