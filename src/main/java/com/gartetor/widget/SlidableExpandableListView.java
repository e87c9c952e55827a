/*
 * An ExpandableListView in which a touched row can be dragged sideways to reveal hidden content,
 * then animated fully open or shut. On ACTION_DOWN, onTouchEvent finds the row and turns its
 * item_view child's margins into slide limits. ACTION_MOVE scrolls the row within those limits
 * once the finger passes the touch slop horizontally. ACTION_UP calls settleSlide, which chooses
 * openLeft, openRight or closeSlide. These start the shared Scroller, and computeScroll applies
 * each frame to slideView; a long press can also open the row.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Scroller;

import com.gartetor.core.R;

public class SlidableExpandableListView extends ExpandableListView{
	
	/**
	 * Modes are compared with equality in this class, so only these four values select behaviour;
	 * MODE_BOTH is 3.
	 */
	public static int MODE_NONE = 0;
	
	public static int MODE_LEFT = 1;
	
	public static int MODE_RIGHT = 2;
	
	public static int MODE_BOTH = MODE_LEFT | MODE_RIGHT;
	
	private int slideMode = MODE_NONE;
	
	private View slideView;
	
	private int slidePosition;
	
	private int downY;
	
	private int downX;
	
	/**
	 * Positive distance the row may scroll to the left, taken from the negated left margin; for
	 * example, a margin of -200 gives 200.
	 */
	private int leftLimit = 0;
	
	private int rightLimit = 0;
	
	private Scroller scroller;
	
	private int touchSlop;
	
	private boolean isSliding = false;
	
	private boolean canSlide = false;
	
	/**
	 * True once a row has started opening, until closeSlide; the next ACTION_DOWN then only closes
	 * the row.
	 */
	private boolean scrolling = false;
	
	private boolean openLongClickMode = false;

	public SlidableExpandableListView(Context context) {
		super(context);
		init();
	}


	public SlidableExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlidableExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		// Opens the row only when long-click mode is on and the last ACTION_DOWN found an
		// item_view; clearing canSlide stops the following moves from starting a drag.
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(slideView != null && SlideView.class.isInstance(slideView)){
					if(!((SlideView)slideView).isSlideEnabled()){
						return false;
					}
				}
				if(openLongClickMode && canSlide){
					openSlide();
					canSlide = false;
					return true;
				}
				return false;
			}
		});

	}
	
	public void setSlideMode(int mode) {
		this.slideMode = mode;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		final int x = (int) event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if(slideMode == MODE_NONE) {
				return super.onTouchEvent(event);
			}
			downX = (int) event.getX();
			downY= (int) event.getY();
			
			this.slidePosition = pointToPosition(downX, downY);
			//如果已经滑开，触摸时先收回
			if(scrolling){
				closeSlide();
				return false;
			}
			// Touches that land while an open or close animation is still running are ignored.
			if(!scroller.isFinished()){
				return false;
			}
			if(slidePosition == AdapterView.INVALID_POSITION){
				return super.onTouchEvent(event);
			}
			// Child indexes count from the first visible row, so the adapter position is shifted
			// by getFirstVisiblePosition.
			slideView = getChildAt(slidePosition - getFirstVisiblePosition());
			if(slideView != null && SlideView.class.isInstance(slideView)){
				if(!((SlideView)slideView).isSlideEnabled()){
					return super.onTouchEvent(event);
				}
			}
			View viewItem = slideView.findViewById(R.id.item_view);
			if(viewItem == null){
				canSlide = false;
				return super.onTouchEvent(event);
			}
			canSlide = true;
			MarginLayoutParams params = (MarginLayoutParams) viewItem.getLayoutParams();
			if(slideMode == MODE_BOTH){
				leftLimit = -params.leftMargin;
				rightLimit = -params.rightMargin;
			}else if(slideMode == MODE_LEFT){
				leftLimit = -params.leftMargin;
			}else if(slideMode == MODE_RIGHT){
				rightLimit = -params.rightMargin;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(slideView != null && SlideView.class.isInstance(slideView)){
				if(!((SlideView)slideView).isSlideEnabled()){
					return super.onTouchEvent(event);
				}
			}
			// A drag starts only when horizontal travel exceeds the slop while vertical travel
			// stays under it, which leaves vertical list scrolling alone.
			if(canSlide && slidePosition != AdapterView.INVALID_POSITION &&
					Math.abs(event.getX() - downX) > touchSlop &&
					Math.abs(event.getY() - downY) < touchSlop) {
				// A positive diff means the finger moved left; for example, downX 300 and x 220
				// give 80, which reveals the right side.
				int diff = downX - x;
				if(diff > 0 && (slideMode == MODE_BOTH || slideMode == MODE_RIGHT)){
					isSliding = true;
				}else if(diff < 0 && (slideMode == MODE_BOTH || slideMode == MODE_LEFT)){
					isSliding = true;
				}else{
					isSliding = false;
				}
			}
			//如果是滑动
			if(isSliding){
				// A copied ACTION_CANCEL goes through this method to the default branch, which
				// cancels the list's own press and scroll handling for this gesture.
				MotionEvent endSliding = MotionEvent.obtain(event);
				endSliding.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << 8));
				onTouchEvent(endSliding);
				requestDisallowInterceptTouchEvent(true);
				int diff = downX - x;
				if(diff < 0 && (slideMode == MODE_BOTH || slideMode == MODE_LEFT)){
					// Clamps to the limit; with leftLimit 200 and diff -260, the row stops at
					// scrollX -200.
					if(Math.abs(diff) > Math.abs(leftLimit)){
						diff = -Math.abs(leftLimit);
					}
					slideView.scrollTo(diff, 0);
				}else if(diff > 0 && (slideMode == MODE_BOTH || slideMode == MODE_RIGHT)){
					if(Math.abs(diff) > Math.abs(rightLimit)){
						diff = Math.abs(rightLimit);
					}
					slideView.scrollTo(diff, 0);
				}else{
					slideView.scrollTo(0, 0);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if(slideView != null && SlideView.class.isInstance(slideView)){
				if(!((SlideView)slideView).isSlideEnabled()){
					return super.onTouchEvent(event);
				}
			}
			if(isSliding){
				canSlide = false;
				isSliding = false;
				settleSlide();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public void setSlidePosition(int position) {
		this.slidePosition = position;
		this.slideView = getChildAt(slidePosition - getFirstVisiblePosition());
	}
	
	private void settleSlide() {
		if(slideMode == MODE_NONE) {
			return ;
		}
		if(slideView.getScrollX() > 0 
				&& (slideMode == MODE_BOTH || slideMode == MODE_RIGHT)) {
			// Opens if dragged at least half way; with rightLimit 200, scrollX 120 reaches 100 and
			// opens.
			if(slideView.getScrollX() >= rightLimit / 2){
				openRight();
			} else {
				closeSlide();
			}
		}else if(slideView.getScrollX() < 0 
				&& (slideMode == MODE_BOTH || slideMode == MODE_LEFT)){
			// With leftLimit 200 the threshold is -100, so scrollX -80 closes the row.
			if(slideView.getScrollX() <= - leftLimit / 2){
				openLeft();
			}else {
				closeSlide();
			}
		}else {
			closeSlide();
		}
	}
	
	private void openLeft() {
		scrolling = true;
		// The target is scrollX -leftLimit; from -120 with leftLimit 200, diff is 80, so it
		// scrolls -80 over 80 ms.
		int diff = leftLimit + slideView.getScrollX();
		scroller.startScroll(slideView.getScrollX(), 0, -diff, 0, Math.abs(diff));
		postInvalidate();
	}
	
	private void openRight() {
		scrolling = true;
		// The target is scrollX rightLimit; the duration in ms equals the remaining distance in
		// pixels.
		int diff = rightLimit - slideView.getScrollX();
		scroller.startScroll(slideView.getScrollX(), 0, diff, 0, Math.abs(diff));
		postInvalidate();
	}
	
	private void closeSlide() {
		scrolling = false;
		if(scroller != null && slideView != null){
			// Returns the row to scrollX 0, taking one ms per pixel.
			scroller.startScroll(slideView.getScrollX(), 0, -slideView.getScrollX(), 0, Math.abs(slideView.getScrollX()));
		}
		postInvalidate();
	}
	
	@Override
	public void computeScroll() {
		// Called while drawing; each frame moves slideView to the scroller's current x and redraws
		// until the animation ends.
		if(scroller.computeScrollOffset()) {
			slideView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public void close() {
		closeSlide();
	}

	/**
	 * Only single-side modes open a side; MODE_BOTH opens neither.
	 */
	public void openSlide() {
		if(slideView != null && SlideView.class.isInstance(slideView)){
			if(!((SlideView)slideView).isSlideEnabled()){
				return ;
			}
		}
		if(slideMode == MODE_RIGHT){
			openRight();
		}else if(slideMode == MODE_LEFT){
			openLeft();
		}
	}

	public void setOpenLongClickMod(boolean openLongClickMode) {
		this.openLongClickMode = openLongClickMode;
	}
	
	public boolean isScrolling(){
		return scrolling;
	}
}
