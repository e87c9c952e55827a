/*
 * Horizontal bar of TextView choices with a drawable highlight that slides under the selected one.
 * After inflation each TextView child gets a click listener and a tag equal to its position among
 * the TextViews. A click moves targetRect to that view and recolours the texts; onDraw then steps
 * currentRect toward targetRect a tenth of the bar width per frame and calls moveAnimationOver
 * once it arrives.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SelectBar extends LinearLayout {

	protected static final String TAG = SelectBar.class.getSimpleName();
	/**
	 * Must be set with setSelectedDrawable before the first draw, since onDraw draws it at
	 * currentRect unchecked.
	 */
	private Drawable selectedDrawable;
	private SelectedViewOnClickListener selectedViewOnClick;
	/**
	 * Set by changeSelectedView and cleared in onDraw on arrival, so moveAnimationOver fires once
	 * per click-driven move.
	 */
	private boolean moveOver = false;
	/**
	 * Both rects are created lazily in the first onDraw, once children have bounds; code writing
	 * into them needs that draw to have happened.
	 */
	private Rect targetRect;
	private Rect currentRect;
	/**
	 * Read only by initRect on the first draw, so it sets just the starting highlight.
	 */
	private int targetPosition = 0;
	private List<TextView> textViews;
	private Paint paint;
	public int offSetX;

	public SelectBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default; without this the highlight is never painted.
		setWillNotDraw(false);
		textViews = new ArrayList<TextView>();
		paint = new Paint();
		paint.setAntiAlias(true);

		offSetX = computeVerticalScrollOffset();
	}

	public SelectBar(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	private void initView() {

		int children = getChildCount();

		if (children == 0)
			throw new RuntimeException(
					"at least put one text view in the xml for SelectBar");

		// Non-TextView children are skipped; at least one child must be a TextView, as
		// getTextViewAt(0) below reads the first.
		for (int index = 0; index < children; index++) {

			if (getChildAt(index) instanceof TextView) {

				TextView textVIew = (TextView) getChildAt(index);
				OnClickListener click = new OnClickListener() {

					@Override
					public void onClick(View v) {
						changeSelectedView((Integer) v.getTag());
						if (selectedViewOnClick != null)
							selectedViewOnClick.onClick(v);
						else
							Log.e(TAG,
									"selectedViewOnClick is null, is it should be null?");
					}
				};


				// Tag is the index in textViews, not the child index: with children [ImageView,
				// TextView] the TextView gets tag 0, matching getTextViewAt.
				textVIew.setTag(textViews.size());
				textVIew.setOnClickListener(click);
				textViews.add(textVIew);
			}
		}
		setTextColor(getTextViewAt(0));
	}


	private void setRectLocation(View view, Rect rect) {
		rect.left = initLeft(view);
		rect.right = initRight(view);
		rect.top = initTop(view);
		rect.bottom = initBottom(view);
	}

	private void setTextColor(View currentView) {
		for (int index = 0; index < textViews.size(); index++) {
			View view = getTextViewAt(index);
			if (view instanceof TextView) {
				if (view.equals(currentView)) {
					((TextView) view).setTextColor(Color.WHITE);
				} else {
					((TextView) view).setTextColor(Color.rgb(14, 111, 231));
				}
			}
		}
	}

	public TextView getTextViewAt(int index) {
		return textViews.get(index);
	}

	/**
	 * Animated selection: only targetRect moves, and onDraw slides currentRect over to it.
	 */
	public void changeSelectedView(int index) {
		TextView curTextView = getTextViewAt(index);
		setRectLocation(curTextView, targetRect);
		setTextColor(curTextView);
		moveOver = true;
		invalidate();
	}

	/**
	 * Jumps without animation by setting both rects to the view's bounds; moveOver stays false, so
	 * no moveAnimationOver callback fires.
	 */
	public void setCurItem(final int position) {
		targetPosition = position;
		post(new Runnable() {

			@Override
			public void run() {
				setRectLocation(getTextViewAt(position), targetRect);
				setRectLocation(getTextViewAt(position), currentRect);
				setTextColor(getTextViewAt(position));
				invalidate();
				
			}
		});
	}

	public void setSelectedViewOnClickListener(
			SelectedViewOnClickListener selectedViewOnClick) {
		this.selectedViewOnClick = selectedViewOnClick;
	}

	public interface SelectedViewOnClickListener {
		public void onClick(View curView);
		public void moveAnimationOver();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Step per frame: width 500 gives 50, so from left 0 toward target 120 the frames go 50,
		// 100, then snap to 120 since 20 < 50.
		int curXOffset = getWidth() / 10;
		paint.setColor(Color.rgb(14, 111, 231));
		paint.setStyle(Paint.Style.FILL);

		initRect(getTextViewAt(targetPosition));


		// Snapping first means a step is taken only when at least one step away, so the highlight
		// never overshoots; copying right also adopts the target's width.
		if (Math.abs(currentRect.left - targetRect.left) < curXOffset) {
			currentRect.left = targetRect.left;
			currentRect.right = targetRect.right;
		}
		if (currentRect.left > targetRect.left) {
			currentRect.left -= curXOffset;
			currentRect.right -= curXOffset;
			// Each invalidate schedules the next frame until left equals the target.
			invalidate();
		}
		if (currentRect.left < targetRect.left) {
			currentRect.left += curXOffset;
			currentRect.right += curXOffset;
			invalidate();
		}
		
		if (currentRect.left == targetRect.left && moveOver) {
			if (selectedViewOnClick != null)
				selectedViewOnClick.moveAnimationOver();
			else
				Log.e(TAG, "selectedViewOnClick is null, is it should be null?");
			moveOver = false;
		}

		selectedDrawable.setBounds(currentRect.left, currentRect.top,
				currentRect.right, currentRect.bottom);
		selectedDrawable.draw(canvas);
	}

	private void initRect(View view) {
		if (currentRect == null)
			currentRect = new Rect(initLeft(view), initTop(view),
					initRight(view), initBottom(view));
		if (targetRect == null)
			targetRect = new Rect(initLeft(view), initTop(view),
					initRight(view), initBottom(view));
	}

	private int initBottom(View view) {
		return view.getBottom();
	}

	private int initTop(View view) {
		return view.getTop();
	}

	private int initRight(View view) {
		return view.getRight();
	}

	private int initLeft(View view) {
		return view.getLeft();
	}

	public Drawable getSelectedDrawable() {
		return selectedDrawable;
	}

	public void setSelectedDrawable(Drawable selectedDrawable) {
		this.selectedDrawable = selectedDrawable;
	}
}
