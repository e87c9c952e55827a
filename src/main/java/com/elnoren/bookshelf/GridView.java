/*
 * Header grid that lets the user reorder cells by long-press dragging. ACTION_DOWN records the
 * pressed position, snapshots that cell and schedules longPressRunnable, which moving off the cell
 * or past the vertical touch slop cancels. When it fires, the cell is hidden and a translucent
 * copy floats in its own window; later moves reposition it, change the hover position, slide the
 * cells in between with animations and auto-scroll near the top and bottom quarters.
 * DragGridAdapter remaps positions while dragging so rebinds match the animated order. ACTION_UP
 * reports onDragDrop with header cells subtracted, while ACTION_CANCEL only removes the copy.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class GridView extends HeaderGridView {
	
	/**
	 * Posts the long-press and auto-scroll runnables on the looper of the thread that constructs
	 * the view.
	 */
	private Handler handler = new Handler();
	
	private int downX;
	private int downY;
	/**
	 * Adapter position where the press started, header cells included; hoverPosition starts equal
	 * and then tracks the current drop target.
	 */
	private int downPosition;
	private int hoverPosition;
	
	private View dragView;
	private Bitmap dragBitmap;
	/**
	 * Positions counted without header cells; isUndragable adds the header cell count before
	 * comparing.
	 */
	private int[] undragablePositions;

	private boolean dragging = false;
	private int touchSlop;
	private long dragResponseMs = 600;

	/**
	 * One entry per adapter position, filled during a drag to track which child view is showing
	 * that position's content.
	 */
	private ArrayList<DragItem> items = new ArrayList<DragItem>();

	private int statusBarHeight;
	/**
	 * offsetX/offsetY keep the grab point inside the cell; rawXOffset/rawYOffset convert view
	 * coordinates to screen coordinates for the floating window.
	 */
	private int offsetY;
	private int offsetX;
	private int rawYOffset;
	private int rawXOffset;

	private WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;
	private ImageView dragImage;
	private DragListener dragListener;
	
	private Vibrator vibrator;
	/**
	 * Set on each press to a quarter and three quarters of the view height; outside that band the
	 * drag auto-scrolls.
	 */
	private int autoScrollTop;
	private int autoScrollBottom;
	
	private int lastX;
	private int lastY;
	
	private Rect hitRect;
	
	private static final int AUTO_SCROLL_DELTA = 100;

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public GridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GridView(Context context) {
		this(context, null);
	}
	
	/**
	 * Starts at the bottom of the last header child in child order, or 0 if none is attached, and
	 * paints item-height white bands down to the view height before the children draw: with top
	 * 300, height 200 and a 900-pixel view, bands start at 300, 500 and 700.
	 */
	protected void dispatchDraw(Canvas canvas) {
		int count = getChildCount();
		int height = getContext().getResources().getDimensionPixelSize(R.dimen.grid_item_height);
		int visibleWidth = getWidth();
		int visibleHeight = getHeight();
		int top = 0;
		for (int i=0; i<count; i++) {
			View child = getChildAt(i);
			if (child instanceof HeaderGridView.FixedViewLayout) {
				top = child.getBottom();
			}
		}
		Rect rc = new Rect(0, top, visibleWidth, top + height);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		while (top < visibleHeight) {
			canvas.drawRect(rc, p); 
			rc.top += height;
			rc.bottom += height;
			top += height;
		}
		
		super.dispatchDraw(canvas);
	}

	public void setOnDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setDragResponseMS(long dragResponseMS) {
		this.dragResponseMs = dragResponseMS;
	}

	public boolean isDragging() {
		return dragging;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			hoverPosition = downPosition = pointToPosition(downX, downY);
			// Empty space, header cells and undraggable cells pass through without scheduling a
			// drag.
			if (downPosition == INVALID_POSITION || isHeaderPosition(downPosition) || isUndragable(downPosition)) {
				return super.dispatchTouchEvent(ev);
			}
			handler.postDelayed(longPressRunnable, dragResponseMs);
			dragView = getChildAt(downPosition - getFirstVisiblePosition());
			offsetY = downY - dragView.getTop();
			offsetX = downX - dragView.getLeft();
			rawYOffset = (int) (ev.getRawY() - downY);
			rawXOffset = (int) (ev.getRawX() - downX);
			autoScrollTop = getHeight() / 4;
			autoScrollBottom = getHeight() * 3 / 4;
			dragView.setDrawingCacheEnabled(true);
			// Snapshot the cell before its drawing cache is destroyed so the floating image can be
			// shown later.
			dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());
			dragView.destroyDrawingCache();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			// Leaving the pressed cell or moving vertically beyond the touch slop cancels the
			// pending long press; horizontal moves inside the cell do not.
			if (!isPointInView(dragView, moveX, moveY) || Math.abs(moveY - downY) > touchSlop) {
				handler.removeCallbacks(longPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(autoScrollRunnable);
			// A drop is reported only if the long press had fired and the floating image exists.
			if (dragging && dragImage != null) {
				finishDrag();
				dragging = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(autoScrollRunnable);
			if (dragging) {
				removeDragImage();
				dragging = false;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a drag every event is taken from the children so onTouchEvent receives the moves.
		if (dragging) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Scans children from last to first and returns the first hit; during a drag undraggable cells
	 * are skipped so they never become a drop target. The hit rectangle is reused across calls.
	 */
	@Override
	public int pointToPosition(int x, int y) {
		Rect frame = hitRect;
		if (frame == null) {
			hitRect = new Rect();
			frame = hitRect;
		}

		final int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			if (dragging && isUndragable(getFirstVisiblePosition() + i)) {
				continue;
			}
			final View child = getChildAt(i);
			child.getHitRect(frame);
			if (frame.contains(x, y)) {
				return getFirstVisiblePosition() + i;
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * With one header row and 3 columns the header takes 3 cells, so undraggable entry 0 matches
	 * position 3.
	 */
	private boolean isUndragable(int position) {
		if (undragablePositions != null) {
			int headerCount = getHeaderViewCount();
			int numColumns = getNumColumns();
			int realHeaderCount = headerCount * numColumns;
			for (int i : undragablePositions) {
				if (i + realHeaderCount == position) {
					return true;
				}
			}
		}
		return false;
	}

	public void setUndragablePositions(int[] undragablePositions) {
		this.undragablePositions = undragablePositions;
	}

	private boolean isPointInView(View view, int x, int y) {
		if (view == null) {
			return false;
		}
		int left = view.getLeft();
		int top = view.getTop();
		if (x >= left && x <= left + view.getWidth() && y >= top && y <= top + view.getHeight()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragging && dragImage != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				lastX = (int) ev.getX();
				lastY = (int) ev.getY();
				updateDrag(lastX, lastY);
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Reports the start with header cells removed (press at 5 with 3 header cells gives 2), hides
	 * the pressed cell, resets every DragItem and pads the list with vacant entries up to the
	 * adapter count, then shows the floating copy at the press point.
	 */
	private Runnable longPressRunnable = new Runnable() {

		public void run() {
			if (dragListener != null) {
				dragListener.onDragStart(downPosition - getHeaderViewCount() * getNumColumns());
			}
			dragging = true;
			vibrator.vibrate(50);
			dragView.setVisibility(View.INVISIBLE);
			int i = 0;
			for (i = 0; i < items.size(); i++) {
				items.get(i).reset();
			}
			if (items.size() <= getAdapter().getCount()) {
				for (i = i; i < getAdapter().getCount(); i++) {
					items.add(new DragItem(null, -1, -1));
				}
			}
			showDragImage(dragBitmap, downX, downY);
		}
	};

	/**
	 * Placed at the touch point minus the grab offset, shifted to screen coordinates and above the
	 * status bar: y 400, offsetY 50, rawYOffset 300 and a 60-pixel status bar give 590. The window
	 * is not focusable or touchable, so touches keep going to the grid.
	 */
	private void showDragImage(Bitmap bitmap, int x, int y) {
		dragParams = new WindowManager.LayoutParams();
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.gravity = Gravity.TOP | Gravity.LEFT;
		dragParams.x = x - offsetX + rawXOffset;
		dragParams.y = y - offsetY + rawYOffset - statusBarHeight;
		dragParams.alpha = 0.55f;
		dragParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		dragParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		dragImage = new ImageView(getContext());
		dragImage.setImageBitmap(bitmap);
		windowManager.addView(dragImage, dragParams);
	}

	private void removeDragImage() {
		if (dragImage != null) {
			windowManager.removeView(dragImage);
			dragImage = null;
		}
	}

	/**
	 * Removing before posting keeps at most one auto-scroll runnable queued per move.
	 */
	private void updateDrag(int x, int y) {
		dragParams.x = x - offsetX + rawXOffset;
		dragParams.y = y - offsetY + rawYOffset - statusBarHeight;
		windowManager.updateViewLayout(dragImage, dragParams);
		updateHoverPosition(x, y);
		if (dragListener != null) {
			dragListener.onDragMove(x, y);
		}
		handler.removeCallbacks(autoScrollRunnable);
		handler.post(autoScrollRunnable);
	}

	/**
	 * Invalid and header positions are ignored, so the hover stays on the last real cell.
	 */
	private void updateHoverPosition(int x, int y) {
		int pointPosition = pointToPosition(x, y);
		if (pointPosition != hoverPosition && pointPosition != INVALID_POSITION) {
			if (isHeaderPosition(pointPosition)) {
				return;
			}
			animateShift(hoverPosition, pointPosition);
			hoverPosition = pointPosition;
		}
	}

	/**
	 * Clears entries more than one row outside the visible range, binds vacant visible entries to
	 * their current child and rebases the rest to the current first visible position (index 7
	 * stored with slot 0 becomes index 4 with slot 3). Entries between the two positions then each
	 * move one step toward fromPosition, animating their views, and the dragged entry lands at
	 * toPosition.
	 */
	private void animateShift(int fromPosition, int toPosition) {
		boolean asc = fromPosition < toPosition;
		int headerCount = getHeaderViewCount();
		int numColumns = getNumColumns();
		int realHeaderCount = headerCount * numColumns;
		
		for (int i = 0; i < getFirstVisiblePosition() - getNumColumns(); i++) {
			items.get(i).reset();
		}
		for (int i = getLastVisiblePosition() + getNumColumns(); i < items.size(); i++) {
			items.get(i).reset();
		}
		for (int i = Math.max(getFirstVisiblePosition(), realHeaderCount); i <= getLastVisiblePosition(); i++) {
			DragItem mdi = items.get(i);
			if (items.get(i).isVacant()) {
				mdi.assign(getChildAt(i - getFirstVisiblePosition()), i - getFirstVisiblePosition(), getFirstVisiblePosition());
			} else if (items.get(i).slot != getFirstVisiblePosition()) {
				mdi.index += mdi.slot - getFirstVisiblePosition();
				mdi.slot = getFirstVisiblePosition();
			}
		}

		if (asc) {
			DragItem fromDrag = items.get(fromPosition);
			for (int i = fromPosition + 1; i <= toPosition; i++) {
				int index = i - getFirstVisiblePosition();
				DragItem mdi = items.get(i);
				if (mdi.isVacant()) {
					continue;
				}
				Animation animation = createShiftAnimation(index, mdi.index, asc);
				View view = mdi.view;
				view.clearAnimation();
				view.startAnimation(animation);
				items.set(i - 1, mdi);
			}
			items.set(toPosition, fromDrag);
		} else {
			DragItem fromItem = items.get(fromPosition);
			for (int i = fromPosition - 1; i >= toPosition; i--) {
				int index = i - getFirstVisiblePosition();
				DragItem mdi = items.get(i);
				if (mdi.isVacant()) {
					continue;
				}
				Animation animation = createShiftAnimation(index, mdi.index, asc);
				View view = mdi.view;
				view.clearAnimation();
				view.startAnimation(animation);
				items.set(i + 1, mdi);
			}
			items.set(toPosition, fromItem);
		}
	}

	/**
	 * Offsets are in multiples of the view's own size, from cell current to its neighbour (one
	 * back when downToUp, one forward otherwise), both measured from the view's real cell next.
	 * With 3 columns, current 3, next 3 and downToUp, the view slides from its place to cell 2:
	 * two columns right, one row up.
	 */
	private Animation createShiftAnimation(int current, int next, boolean downToUp) {
		int numColumns = getNumColumns();
		int lastColumn = downToUp ? current - 1 : current + 1;
		int c_column = current % numColumns;
		int n_column = next % numColumns;
		int c_row = current / numColumns;
		int n_row = next / numColumns;
		int l_column = lastColumn % numColumns;
		int l_row = lastColumn / numColumns;
		Animation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				c_column - n_column, Animation.RELATIVE_TO_SELF, l_column
						- n_column, Animation.RELATIVE_TO_SELF,
				c_row - n_row, Animation.RELATIVE_TO_SELF, l_row
						- n_row);
		an.setDuration(500);
		an.setFillAfter(true);
		an.setFillEnabled(true);
		return an;
	}

	private boolean isHeaderPosition(int position) {
		return position < getHeaderViewCount() * getNumColumns();
	}

	/**
	 * Positions are reported with header cells removed: 3 header cells, press at 5 and hover at 8
	 * give onDragDrop(2, 5).
	 */
	private void finishDrag() {
		if (dragListener != null) {
			int headerCount = getHeaderViewCount();
			int numColumns = getNumColumns();
			int realHeaderCount = headerCount * numColumns;
			dragListener.onDragDrop(downPosition - realHeaderCount, hoverPosition - realHeaderCount);
		}
		removeDragImage();
	}
	
	/**
	 * Below the bottom band it scrolls down by up to 100 pixels, limited to how far the last
	 * item's bottom extends past the view when that item is attached, e.g. bottom 1050 in a
	 * 1000-pixel view scrolls 50; above the top band it scrolls up, limited by the first item's
	 * top. It reposts every 50 ms while in a band and re-checks the hover because content moves
	 * under the finger.
	 */
	private Runnable autoScrollRunnable = new Runnable() {

		public void run() {
			int scrollBy = 0;
			if (lastY > autoScrollBottom) {
				int range = AUTO_SCROLL_DELTA;
				int lastChildPosition = getAdapter().getCount() - 1;
				int lastVisibilePosition = lastChildPosition - getFirstVisiblePosition();
				View lastChild = getChildAt(lastVisibilePosition); //滚动时 getChildAt可能会更新， 所以每次使用的时候都需要重新从getChildAt取值
				if (lastChild != null) {
					int lastChildBottom = lastChild.getBottom();
					int floor = lastChildBottom - getHeight();
					range = Math.min(range, floor);
				}
				scrollBy = range;
				handler.postDelayed(autoScrollRunnable, 50);
			} else if (lastY < autoScrollTop) {
				int range = -AUTO_SCROLL_DELTA;
				int firstChildPosition = 0;
				int firstVisiblePosition = firstChildPosition - getFirstVisiblePosition();
				View firstChild = getChildAt(firstVisiblePosition); //滚动时 getChildAt可能会更新， 所以每次使用的时候都需要重新从getChildAt取值
				if (firstChild != null) {
					int firstChildTop = firstChild.getTop();
					range = Math.max(range, firstChildTop);
				}
				scrollBy = range;
				handler.postDelayed(autoScrollRunnable, 50);
			} else {
				handler.removeCallbacks(autoScrollRunnable);
			}
			updateHoverPosition(lastX, lastY);
			smoothScrollBy(scrollBy, 200);
		}
		
	};

	/**
	 * Uses the top of the activity window's visible frame; when that is 0 it reads the platform's
	 * internal status_bar_height dimension by reflection, and on any failure prints the error and
	 * returns 0. The context must be an Activity.
	 */
	private static int getStatusBarHeight(Context context) {
		Rect frame = new Rect();
		((Activity)context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(o).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	@Override
	protected HeaderAdapter createAdapter(ListAdapter adapter) {
		return new DragGridAdapter(headerInfos, adapter);
	}

	public interface DragListener {
		void onDragStart(int position);

		void onDragMove(int x, int y);

		void onDragDrop(int from, int to);
	}

	/**
	 * Vacant when any field is unset; index is the child index when assigned and slot the first
	 * visible position at that time, which animateShift uses to rebase index.
	 */
	private class DragItem {
		View view;
		int index;
		int slot;

		public DragItem(View view, int index, int slot) {
			this.view = view;
			this.index = index;
			this.slot = slot;
		}

		public void reset() {
			view = null;
			index = -1;
			slot = -1;
		}

		public void assign(View view, int index, int slot) {
			this.view = view;
			this.index = index;
			this.slot = slot;
		}

		public boolean isVacant() {
			return view == null || index == -1 || slot == -1;
		}
	}
	
	public class DragGridAdapter extends HeaderAdapter {
		
		public DragGridAdapter(ArrayList<HeaderInfo> headers, ListAdapter delegate) {
			super(headers, delegate);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views may still carry a shift animation's end offset or the hidden state,
			// so both are cleared.
			if (convertView != null) {
				convertView.clearAnimation();
				convertView.setVisibility(View.VISIBLE);
			}
			// Entries for the rows just outside the visible range have their view hidden and its
			// animation cleared; every bound entry is reset so animateShift reassigns it to the
			// new child.
			if (dragging) {
				DragItem item = items.get(position);
				if (!item.isVacant()) {
					if (position == getFirstVisiblePosition() - 1 || position == getLastVisiblePosition() + 1) {
						item.view.setVisibility(View.INVISIBLE);
						item.view.clearAnimation();
					}
					item.reset();
				}
				// Positions between origin and hover are read from one slot further along so the
				// grid looks as if the item were already moved; the hover slot shows the dragged
				// item and stays invisible.
				if (hoverPosition > downPosition) {
					// With press at 2 and hover at 5, positions 2, 3 and 4 show 3, 4 and 5, and
					// position 5 shows 2.
					if (position >= downPosition && position < hoverPosition) {
						position += 1;
					} else if (position == hoverPosition) {
						position = downPosition;
					}
				} else if (hoverPosition < downPosition) {
					if (position <= downPosition && position > hoverPosition) {
						position -= 1;
					} else if (position == hoverPosition) {
						position = downPosition;
					}
				}
 			}
			View view = super.getView(position, convertView, parent);
			// Checked after remapping, so the cell now showing the dragged item stays hidden.
			if (dragging && position == downPosition) {
				view.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
	}
}
