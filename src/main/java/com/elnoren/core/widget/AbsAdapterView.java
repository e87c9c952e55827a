/*
 * Provides a grid-style AdapterView base that works out column geometry from styled attributes and
 * the measured width, then leaves item measuring and placement to subclasses through the
 * measureItems and layoutChildren hooks. The flags bit set is shared state: onLayout skips layout
 * while removal animations run, and the adapter observer marks data as changed so the next layout
 * pass runs. Removal slides the neighbouring children into the freed slots with staggered
 * translate animations. A shared counter tracks those animations; the last one to end clears the
 * animating bit and requests a fresh layout.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.elnoren.core.ResourceUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AbsAdapterView<T extends Adapter> extends AdapterView<T> {
	
	public static final int DEFAULT_DURATION = 185;
	public static final int ANIMATION_DELAY_STEP = 45;
	public static final int DEFAULT_INDEX = 0;
	
	private static final int FLAG_AUTO_COLUMN_WIDTH = 1;
	private static final int FLAG_ANIMATING = 2;
	private static final int FLAG_PENDING_LAYOUT = 4;
	private static final int FLAG_DATA_CHANGED = 8;

	private enum Direct {
		UP, DOWN
	}

	/**
	 * Spacing, width and count of columns; after the first computeColumns call numColumns stays
	 * non-zero, so later passes recompute columnWidth from it.
	 */
	int horizontalSpacing;
	int columnWidth;
	int numColumns;
	int minHeight;
	int minWidth;
	/**
	 * Leftover pixels per column once the columns and gaps are placed, floored.
	 */
	int columnRemainder;
	int widthSize;
	int heightSize;
	/**
	 * Bit set made from the FLAG_ constants above.
	 */
	int flags;

	T adapter;
	DataSetObserver dataSetObserver;
	Interpolator translateInterpolator;
	
	/**
	 * This constructor reads the styled attributes and the two-argument constructor delegates to
	 * it; the one-argument constructor leaves every field at zero and the interpolator unset.
	 */
	public AbsAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray array = context.obtainStyledAttributes(attrs,
					ResourceUtil.getStyleableArray(context, "AbsAdapterView"),
					defStyle, 0);
		
		horizontalSpacing = array.getDimensionPixelSize(
					ResourceUtil.getStyleableId(context, "AbsAdapterView_horizontalSpacing"),
					0);
		
		columnWidth = array.getDimensionPixelSize(
				ResourceUtil.getStyleableId(context, "AbsAdapterView_columnWidth"),
				0);
		
		numColumns = array.getInteger(
				ResourceUtil.getStyleableId(context, "AbsAdapterView_numColumns"),
				0);
		
		// A zero width from attributes means the column width is taken from the available width
		// when measuring.
		if (columnWidth == 0) {
			flags |= FLAG_AUTO_COLUMN_WIDTH;
		}
		
		// Falls back to the platform linear interpolator when the attribute is absent.
		int id = array.getResourceId(
					ResourceUtil.getStyleableId(context, "AbsAdapterView_translateAnimationInterpolator"),
					android.R.anim.linear_interpolator);
		loadTranslateAnimationInterpolator(context, id);
		
		minWidth = array.getDimensionPixelSize(
				ResourceUtil.getStyleableId(context, "AbsAdapterView_android_minWidth"),
				0);
		
		minHeight = array.getDimensionPixelSize(
				ResourceUtil.getStyleableId(context, "AbsAdapterView_android_minHeight"),
				0);
		
		array.recycle();
	}
	
	public AbsAdapterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AbsAdapterView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs when bounds changed, adapter data changed, or a layout was requested.
		if (changed || (flags & FLAG_DATA_CHANGED) != 0 || isLayoutRequested()) {
			if ((flags & FLAG_ANIMATING) != 0) {
				// While removal animations run, children are already being placed by their
				// animation listeners, so layout is deferred.
				flags |= FLAG_PENDING_LAYOUT;
				return;
			}
			if (this.getVisibility() == View.VISIBLE) {
				layoutChildren();
			}
			// The data-changed bit is cleared even when the view is not visible, so a hidden view
			// drops that change.
			flags &= ~FLAG_DATA_CHANGED;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		this.widthSize = MeasureSpec.getSize(widthMeasureSpec);
		this.heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Column space excludes padding and the vertical scrollbar; when it is zero or less,
		// columns, item measuring and child trimming are all skipped.
		int width = widthSize - this.getVerticalScrollbarWidth() - this.getPaddingLeft() - this.getPaddingRight();
		if (width > 0) {
			computeColumns(width);
			if (this.getVisibility() == VISIBLE) {
				measureItems(widthMeasureSpec, heightMeasureSpec);
			}
			int childCount = this.getChildCount();
			int adapterCount = getItemCount();
			// Drops children past the adapter count from the tail; with no adapter the count is 0,
			// so every child is removed.
			if (adapterCount < childCount) {
				this.removeViewsInLayout(adapterCount, childCount - adapterCount);
			}
		}
		// The spec sizes are used whatever the spec mode, only raised to minWidth and minHeight.
		widthSize = Math.max(widthSize, this.getSuggestedMinimumWidth());
		heightSize = Math.max(heightSize, this.getSuggestedMinimumHeight());
		this.setMeasuredDimension(widthSize, heightSize);
	}
	
	/**
	 * Example with 1000 px, spacing 10 and width 240: numColumns = 1010 / 250 = 4, remainder =
	 * (1000 - 960 - 30) / 4 = 2. With 3 columns set: columnWidth = (1000 - 20) / 3 = 326,
	 * remainder = (1000 - 978 - 20) / 3 = 0.
	 */
	protected void computeColumns(int availableWidth) {
		if ((flags & FLAG_AUTO_COLUMN_WIDTH) != 0) {
			// With the auto flag the first pass gives one column, since (w + s) / (w + s) = 1.
			columnWidth = availableWidth;
		}
		if (numColumns == 0) {
			numColumns = (availableWidth + horizontalSpacing)
					/ (columnWidth + horizontalSpacing);
		} else {
			columnWidth = (availableWidth - (numColumns - 1) * horizontalSpacing) / numColumns;
		}
		// Only reachable when columnWidth plus spacing exceeds the available width plus spacing.
		if (numColumns < 1) {
			throw new IllegalArgumentException("ColumnWidth is too large.");
		}
		columnRemainder = (availableWidth
				- (numColumns * columnWidth) - ((numColumns - 1) * horizontalSpacing))
				/ numColumns;
	}
	
	/**
	 * Hook for subclasses, called from onMeasure after columns are computed and only while
	 * visible.
	 */
	protected void measureItems(int widthMeasureSpec, int heightMeasureSpec){
		
	};
	
	/**
	 * Hook for subclasses, called from onLayout while visible and not animating.
	 */
	protected void layoutChildren() {};
	
	@Override
	public T getAdapter() {
		return this.adapter;
	}
	
	@Override
	public void setAdapter(T adapter) {
        // Unregisters from the previous adapter so its changes stop triggering layout here; each
        // call registers a new observer.
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.dataSetObserver = new DataChangeObserver();
        adapter.registerDataSetObserver(dataSetObserver);
        this.adapter = adapter;
	}
	
	@Override
	protected int getSuggestedMinimumWidth() {
		return minWidth;
	}
	
	@Override
	protected int getSuggestedMinimumHeight() {
		return minHeight;
	}
	
	/**
	 * Expects the views in child order, since both walks advance through the array in step with
	 * the child index.
	 */
	public void removeViewsWithAnimation(View[] views) {
		int count = getChildCount();
		Direct direct = Direct.UP;
		View first = getChildAt(0);
		Rect windowRect = new Rect();
		// Slides DOWN only when the first child is clipped and the last is visible; otherwise UP.
		if (!first.getLocalVisibleRect(windowRect)
				&& getChildAt(count - 1).getLocalVisibleRect(windowRect)) {
			direct = Direct.DOWN;
		}

		long startTime = AnimationUtils.currentAnimationTimeMillis();
		// Sets the animating bit, which holds off onLayout until the last animation ends.
		flags |= 2;

		ArrayList<ChildAnimation> animations = new ArrayList<ChildAnimation>();
		final AtomicInteger remainingAnimationNumbers = new AtomicInteger();
		// Caps the number of animated children; any beyond the cap are placed by the layout pass
		// requested once animations finish.
		int animationQuota = getNumChildrenToAnim();

		if (direct == Direct.UP) {
			View selfView = views[0];
			int n = 0;
			Rect sectionRect = new Rect();
			Rect targetRect = new Rect();
			selfView.getHitRect(sectionRect);
			int pos = this.getPositionForView(selfView);
			if (pos != INVALID_POSITION) {
				for (int i = pos; i < count; ++i) {
					View currentView = getChildAt(i);
					// Children being removed get no animation; the walk moves on to the next view
					// in the array.
					if (selfView == currentView) {
						++n;
						if (n < views.length) {
							selfView = views[n];
						}
						continue;
					}
					currentView.getHitRect(targetRect);
					ChildAnimation childAnimation = new ChildAnimation();
					// Slides the child from its own slot into sectionRect, which starts as the
					// first removed view's slot.
					childAnimation.animation = createTranslateAnimation(
							remainingAnimationNumbers, animations.size(),
							startTime, currentView, sectionRect.left,
							sectionRect.top, sectionRect.right, sectionRect.bottom,
							sectionRect.left - targetRect.left, sectionRect.top
									- targetRect.top);
					childAnimation.view = currentView;
					animations.add(childAnimation);
					if (animations.size() >= animationQuota) {
						break;
					}
					// The next target slot is the child at pos plus the animations made so far.
					// Example: removing child 2 sends child 3 into slot 2, then child 4 into slot
					// 3.
					getChildAt(pos + animations.size()).getHitRect(sectionRect);
				}
			}
		} else if (direct == Direct.DOWN) {
			int j = views.length - 1;
			View selfView = views[j];
			Rect sectionRect = new Rect();
			Rect targetRect = new Rect();

			selfView.getHitRect(sectionRect);
			int pos = this.getPositionForView(selfView);
			if (pos != INVALID_POSITION) {
				// Mirror of the UP walk, from the last removed view back toward child 0, filling
				// slots pos - 1, pos - 2 and so on.
				for (int i = pos; i >= 0; --i) {
					View currentView = getChildAt(i);
					if (selfView == currentView) {
						--j;
						if (j >= 0) {
							selfView = views[j];
						}
						continue;
					}
					currentView.getHitRect(targetRect);
					ChildAnimation childAnimation = new ChildAnimation();
					childAnimation.animation = createTranslateAnimation(
							remainingAnimationNumbers, animations.size(),
							startTime, currentView, sectionRect.left,
							sectionRect.top, sectionRect.right, sectionRect.bottom,
							sectionRect.left - targetRect.left, sectionRect.top
									- targetRect.top);
					childAnimation.view = currentView;
					animations.add(childAnimation);
					if (animations.size() >= animationQuota) {
						break;
					}
					getChildAt(pos - animations.size()).getHitRect(sectionRect);
				}
			}
		}

		// The counter is set only after all animations are built, so listeners cannot reach zero
		// early.
		remainingAnimationNumbers.set(animations.size());
		// With no animations built, this clears the animating bit and requests layout at once.
		finishAnimationIfDone(remainingAnimationNumbers);

		for (View view : views) {
			view.invalidate();
			// Views leave the hierarchy before the animations start; the remaining children stay
			// where they are until moved.
			this.removeViewInLayout(view);
		}

		for (ChildAnimation childAnimation : animations) {
			childAnimation.start();
		}
	}
	
	@Override
	public void removeView(View view) {
		View[] views = { view };
		removeViewsWithAnimation(views);
	}
	
	private Animation createTranslateAnimation(
			final AtomicInteger remainingAnimationNumbers, int index,
			long startTimeStamp, final View child, final int left,
			final int top, final int right, final int bottom, int fromX,
			int fromY) {
		// Moves from the current position by the offset to the target slot. Example: index 2
		// starts 90 ms after startTime and ends at 275 ms.
		Animation animation = new TranslateAnimation(0, fromX, 0, fromY);
		animation.setStartTime(startTimeStamp);
		animation.setStartOffset(index * ANIMATION_DELAY_STEP);
		animation.setDuration(DEFAULT_DURATION);
		// Keeps the child drawn at the target until the listener lays it out there for real.
		animation.setFillAfter(true);
		animation.setInterpolator(this.translateInterpolator);
		animation.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				remainingAnimationNumbers.addAndGet(-1);
				child.clearAnimation();
				// Commits the target bounds captured at build time, after the animation is
				// cleared.
				child.layout(left, top, right, bottom);
				finishAnimationIfDone(remainingAnimationNumbers);
			}
		});
		return animation;
	}

	/**
	 * Also called from each animation's end listener.
	 */
	void finishAnimationIfDone(final AtomicInteger remainingAnimationNumbers) {
		if (remainingAnimationNumbers.get() == 0) {
			flags &= ~2;
			this.requestLayout();
			this.invalidate();
		}
	}
	
	/**
	 * All addView overloads end in addViewInLayout followed by a layout request and redraw.
	 */
	@Override
    public void addView(View child, int index) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
            if (params == null) {
                throw new IllegalArgumentException("generateDefaultLayoutParams() cannot return null");
            }
        }
        addView(child, index, params);
    }

    @Override
    public void addView(View child, LayoutParams params) {
        addView(child, -1, params);
    }

    @Override
    public void addView(View child) {
        addView(child, -1);
    }

    @Override
    public void addView(View child, int width, int height) {
        final LayoutParams params = generateDefaultLayoutParams();
        params.width = width;
        params.height = height;
        addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        addViewInLayout(child, index, params, false);
        requestLayout();
        invalidate();
    }
    
    @Override
    public void removeAllViews() {
        // Removes children without requesting a layout or redraw.
        removeAllViewsInLayout();
    }

    @Override
    public View getSelectedView() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSelection(int i) {
        throw new UnsupportedOperationException();
    }
	
	@Override
	protected boolean canAnimate() {
		// Layout animations run only when one is set and the adapter has items.
		return this.getLayoutAnimation() != null && getItemCount() > 0;
	}
	
	protected int getNumChildrenToAnim(){
		// Eight rows' worth of children; with 4 columns that is 32.
		return 8 * numColumns;
	}

    public void loadTranslateAnimationInterpolator(Context context, int id){
    	Interpolator interpolator =  AnimationUtils.loadInterpolator(context, id);
    	setTranslateAnimationInterpolator(interpolator);
    }
    
    public void setTranslateAnimationInterpolator(Interpolator interpolator){
    	this.translateInterpolator = interpolator;
    }
    
    /**
     * An invalidation only marks data as changed; onChanged marks data as changed and then
     * requests layout.
     */
    class DataChangeObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			flags |= FLAG_DATA_CHANGED;
			if ((flags & FLAG_DATA_CHANGED) != 0) {
				requestLayout();
				invalidate();
			}
		}

		@Override
		public void onInvalidated() {
			flags |= FLAG_DATA_CHANGED;
		}
	}
	
	int getItemCount(){
		// Zero when no adapter is set.
		return adapter != null ? adapter.getCount() : 0;
	}
	
	class ChildAnimation {
		Animation animation;
		View view;

		void start() {
			view.startAnimation(animation);
		}
	}

}
