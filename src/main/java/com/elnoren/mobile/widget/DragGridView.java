/*
 * Lets the user long-press a grid item below the header rows and drag a translucent snapshot of it
 * to a new slot while the other items animate aside. A touch-down schedules longPressRunnable and
 * captures a bitmap of the item. If the finger stays put, that runnable enters the dragging state
 * and adds a floating ImageView through WindowManager. While dragging, touches are intercepted,
 * and each move repositions the snapshot, reorders items with swap animations and drives
 * scrollRunnable for auto-scroll near the edges. Release reports header-free indices to onDrop,
 * and DragGridAdapter remaps positions during the drag so the grid renders in the dragged order.
 */
package com.elnoren.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.elnoren.bookshelf.HeaderAdapter;
import com.elnoren.bookshelf.HeaderGridView;
import com.elnoren.bookshelf.HeaderInfo;

import java.util.ArrayList;

/**
 * 可拖动调整位置的GridView
 */

public class DragGridView extends HeaderGridView {

	private DragListener dragListener;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// getStatusBarHeight casts the context to Activity, so this view must be built with an
		// Activity context.
		statusBarHeight = getStatusBarHeight(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public void setOnDragListener(DragListener listener) {
		this.dragListener = listener;
	}

	/**
	 * <p>设置长按开始拖动的事件响应时间</p>
	 * @param millis
	 * @see #dragResponseMS
	 */
	public void setDragResponseMS(long millis) {
		this.dragResponseMS = millis;
	}
	
	/**
	 * <p>获取当前是否已经进入拖动状态</p>
	 * @return
	 */
	public boolean isDragging() {
		return isDragging;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// Both positions start at the touched cell. Positions include the header cells, which
			// number the header count times the column count.
			dragPosition = dropPosition = pointToPosition(downX, downY);

			if (dropPosition == DragGridView.INVALID_POSITION)
				return super.dispatchTouchEvent(ev);
			
			// 如果是一些特殊的位置，例如头部或者尾部，则屏蔽掉，不允许被拖动
			if (isHeaderPosition(dropPosition) || isUndragable(dropPosition))
				return super.dispatchTouchEvent(ev);
			
			if(!canLongPress){
				return super.dispatchTouchEvent(ev);
			}
			// The drag starts only if no UP, CANCEL or qualifying MOVE removes this callback
			// within dragResponseMS, which is 600ms by default.
			handler.postDelayed(longPressRunnable, dragResponseMS);
			// Converts the adapter position into a child index, because children exist only for
			// visible items.
			dragItemView = getChildAt(dropPosition - getFirstVisiblePosition());
			itemOffsetY = downY - dragItemView.getTop();
			itemOffsetX = downX - dragItemView.getLeft();
			// These offsets turn view-local touch coordinates into screen coordinates for the
			// floating snapshot window.
			windowOffsetY = (int) (ev.getRawY() - downY);
			windowOffsetX = (int) (ev.getRawX() - downX);
			// Auto-scroll triggers when the finger is in the top or bottom quarter of the view's
			// height.
			upScrollBound = getHeight() / 4;
			downScrollBound = getHeight() * 3 / 4;

			dragItemView.setDrawingCacheEnabled(true);
			// Copies the drawing cache so the snapshot survives destroyDrawingCache on the next
			// line.
			dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());
			dragItemView.destroyDrawingCache();
			
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Both runnables are cleared first, so no pending long press or scroll step fires
			// after release.
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(scrollRunnable);
			if (isDragging && dragImageView != null) {
				endDrag();
				isDragging = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			// Leaving the item, or moving vertically past the touch slop, cancels the pending long
			// press. Horizontal movement inside the item does not cancel it.
			if (!isPointInView(dragItemView, moveX, moveY) 
					|| Math.abs(moveY - downY) > touchSlop) {
				handler.removeCallbacks(longPressRunnable);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once dragging, every event goes to this view's onTouchEvent, so children do not receive
		// the gesture.
		if (isDragging) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public int pointToPosition(int x, int y) {
		// Scans children from last to first and reuses one Rect. During a drag, undragable cells
		// are skipped so they cannot become drop targets.
		Rect frame = mFrame;
		if (frame == null) {
			mFrame = new Rect();
			frame = mFrame;
		}
		final int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (isDragging && isUndragable(getFirstVisiblePosition() + i)) {
				// 禁止被拖动的位置不会被点选到
				continue;
			}
			child.getHitRect(frame);
			if (frame.contains(x, y)) {
				return getFirstVisiblePosition() + i;
			}
		}
		return INVALID_POSITION;
	}
	
	private boolean isUndragable(int position) {
		if (undragablePositions != null) {
			// Configured positions exclude headers, so the header cell count is added. Example:
			// with 1 header row and 3 columns, entry 2 matches position 5.
			int d = getHeaderViewCount() * getNumColumns();
			for (int i : undragablePositions) {
				if (i + d == position) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * <p>目前只能用数组做简单的配置</p>
	 * @param undragablePositions 被禁用拖动的位置（不含头部），从0开始
	 */
	public void setUndragablePositions(int[] undragablePositions) {
		this.undragablePositions = undragablePositions;
	}

	/**
	 * 判断点是否在view里面
	 */
	private boolean isPointInView(View view, int x, int y) {
		if (view == null)
			return false;

		int left = view.getLeft();
		int top = view.getTop();
		// Points on the edges count as inside.
		if (x < left || x > left + view.getWidth() || y < top
				|| y > top + view.getHeight()) {
			return false;
		}
		return true;

	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While the snapshot is shown, every event is consumed, and only moves act on it.
		if (isDragging && dragImageView != null) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				updateDragView(moveX, moveY);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 显示拖动的图像
	 */
	private void showDragView(Bitmap bm, int x, int y) {
		// 定义一个窗口，并设置其参数
		windowParams = new WindowManager.LayoutParams();
		windowParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他区域透明
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Keeps the touch point at the same offset within the snapshot as within the item, in
		// screen coordinates less the status bar height.
		windowParams.x = x - itemOffsetX + windowOffsetX;
		windowParams.y = y - itemOffsetY + windowOffsetY - statusBarHeight;
		windowParams.alpha = 0.55F;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The window is neither focusable nor touchable, so the snapshot does not take the touch
		// stream away from the grid.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		// 将快照作为背景渲染到屏幕
		dragImageView = new ImageView(getContext());
		dragImageView.setImageBitmap(bm);
		windowManager.addView(dragImageView, windowParams);
	}

	/**
	 * 从界面上面移动拖动图像
	 */
	private void removeDragView() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	/**
	 * 拖动图片时对图像的移动和停止的处理
	 */
	private void updateDragView(int x, int y) {
		windowParams.x = x - itemOffsetX + windowOffsetX;
		windowParams.y = y - itemOffsetY + windowOffsetY - statusBarHeight;
		windowManager.updateViewLayout(dragImageView, windowParams); 
		handleDragMove(x, y);
		if (dragListener != null) {
			dragListener.onDragging(x, y);
		}
		// Reposting restarts the scroll loop on each move. The runnable reschedules itself only
		// while the finger stays in an edge zone.
		handler.removeCallbacks(scrollRunnable);
		handler.post(scrollRunnable);
	}
	
	private void handleDragMove(int x, int y) {
		// 拖动图像位于屏幕之上或之下，自动滚动控制在scrollRunnable里面
		int tempPosition = pointToPosition(x, y);
		// Only a different, valid, non-header cell triggers a reorder. Undragable cells are
		// already excluded by pointToPosition during the drag.
		if (tempPosition != dropPosition) {
			if (tempPosition != INVALID_POSITION && !isHeaderPosition(tempPosition)) {
				reorderItems(dropPosition, tempPosition);
				dropPosition = tempPosition;
			}
		}
	}

	/**
	 * 重新排列GridItem，当拖动的GridItem与别的GrideItem位置交换时，更新各GridItem的动画及布局
	 * 
	 * @param oldPosition
	 *            ：原位置
	 * @param newPosition
	 *            ：新位置
	 */
	private void reorderItems(int oldPosition, int newPosition) {
		// dragItems is indexed by adapter position and records each visible view and the slot it
		// shows in. Entries more than a row outside the visible range are reset, and visible ones
		// are filled in or rebased. Then each item between the two positions slides one slot
		// toward oldPosition with an animation, and the dragged entry lands at newPosition.
		boolean isForward = oldPosition < newPosition ? true : false;
		int count = getHeaderViewCount() * getNumColumns();
		// 清除dx数组中界面不可见的GridItem的信息
		for (int i = 0; i < getFirstVisiblePosition() - getNumColumns(); i++) {
			dragItems.get(i).reset();
		}
		for (int i = getLastVisiblePosition() + getNumColumns(); i < dragItems.size(); i++) {
			dragItems.get(i).reset();
		}
		// 更新dx数组中界面可见的GridItem的信息
		for (int i = Math.max(getFirstVisiblePosition(), count); i <= getLastVisiblePosition(); i++) {
			DragItem item = dragItems.get(i);
			if (dragItems.get(i).isEmpty()) {
				item.set(getChildAt(i - getFirstVisiblePosition()), i - getFirstVisiblePosition(), getFirstVisiblePosition());
			} else {
				if (dragItems.get(i).originalPosition != getFirstVisiblePosition()) {
					// Rebases the slot when the grid has scrolled since the entry was recorded.
					// Example: recorded at first visible 6 with position 2, now first visible 3,
					// so position becomes 2+6-3=5.
					item.position += item.originalPosition - getFirstVisiblePosition();
					item.originalPosition = getFirstVisiblePosition();
				}
			}
		}
		if (isForward) {
			DragItem oldDragItem = dragItems.get(oldPosition);
			for (int i = oldPosition + 1; i <= newPosition; i++) {
				int dxPosition = i - getFirstVisiblePosition();
				DragItem dxItem = dragItems.get(i);
				if (!dxItem.isEmpty()) {
					Animation moveAnimation = createSwapAnimation(dxPosition,
							dxItem.position, isForward);
					View view = dxItem.itemView;
					view.clearAnimation();
					view.startAnimation(moveAnimation);
					// Moves the entry one slot back to match where its view now appears.
					dragItems.set(i - 1, dxItem);
				} 
			}
			dragItems.set(newPosition, oldDragItem);
		} else {
			DragItem oldDragItem = dragItems.get(oldPosition);
			for (int i = oldPosition - 1; i >= newPosition; i--) {
				int dxPosition = i - getFirstVisiblePosition();
				DragItem dxItem = dragItems.get(i);
				if (!dxItem.isEmpty()) {
					Animation moveAnimation = createSwapAnimation(dxPosition, dxItem.position, isForward);
					View view = dxItem.itemView;
					view.clearAnimation();
					view.startAnimation(moveAnimation);
					dragItems.set(i + 1, dxItem);
				} 
			}
			dragItems.set(newPosition, oldDragItem);
		}
	}

	/**
	 * 根据GridItem的旧位置与新位置创建动画
	 */
	private Animation createSwapAnimation(int oldPosition, int newPosition, boolean isForward) {
		int gridWidth = getNumColumns();
		// The animation runs, in multiples of the view's own size, from the cell's current child
		// slot to the neighbouring slot, measured against dxItem.position's cell. Example: 3
		// columns, both positions 4, forward: n is 3, so X goes from 0 to -1 and Y stays 0, which
		// is one cell left.
		int n = isForward ? oldPosition - 1 : oldPosition + 1;

		float fromX = oldPosition % gridWidth;
		float x = newPosition % gridWidth;
		float fromY = oldPosition / gridWidth;
		float y = newPosition / gridWidth;
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX - x,
				Animation.RELATIVE_TO_SELF, n % gridWidth - x,
				Animation.RELATIVE_TO_SELF, fromY - y,
				Animation.RELATIVE_TO_SELF, n / gridWidth - y);
		animation.setDuration(500L); 
		// FillAfter keeps the view at its end offset until getView clears the animation.
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		return animation;
	}

	/**
	 * 是否符合Header的位置要求
	 * 
	 * @param position
	 * @return
	 */
	private boolean isHeaderPosition(int position) {
		// Each header takes a full row of cells, so every position before the header rows end
		// counts as a header.
		int count = getHeaderViewCount() * getNumColumns();
		return position < count;
	}

	/**
	 * 结束拖动，通知监听器起止位置（不含头部）并移除拖动图像
	 */
	private void endDrag() {
		if (dragListener != null) {
			int count = getHeaderViewCount() * getNumColumns();
			// Example: with 2 columns, 1 header row and a drag from 3 to 6, the listener receives
			// 1 and 4.
			dragListener.onDrop(dragPosition - count, dropPosition - count);
		}
		removeDragView();
	}

	/**
	 * 获取状态栏的高度
	 */
	private static int getStatusBarHeight(Context context) {
		Rect localRect = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		int statusBarHeight = localRect.top;
		if (0 == statusBarHeight) {
			try {
				Class<?> localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int resId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	private int dragPosition; // 开始拖到的位置
	private int dropPosition; // 拖动到停止时的位置

	private int itemOffsetX; // 确定手指触摸到的GridItem与图片左侧的距离
	private int itemOffsetY; // 确定手指触摸到的GridItem与图片顶边的距离
	private int windowOffsetX;
	private int windowOffsetY;

	private int moveX;
	private int moveY;
	private int downX;
	private int downY;

	private Vibrator vibrator;
	private WindowManager windowManager;
	private android.view.WindowManager.LayoutParams windowParams;

	private Bitmap dragBitmap; // 被拖动item的截图
	private ImageView dragImageView; // 拖动的图像,此图像要跟随待拖动的Grid item

	/**
	 * Pixels moved per auto-scroll step.
	 */
	private static final int SCROLL_SPEED = 100;
	private int statusBarHeight;
	private int downScrollBound;
	private int upScrollBound;
	private int[] undragablePositions;

	private Rect mFrame;
	private long dragResponseMS = 600; // 可通过setDragResponseMS方法改变响应时间
	private boolean isDragging = false;
	private View dragItemView = null;
	private int touchSlop;
	private boolean canLongPress = true;

	/**
	 * 拖动时各位置GridItem的记录列表
	 */
	private ArrayList<DragItem> dragItems = new ArrayList<DragItem>();

	/**
	 * Created with the view, so both runnables run on the thread that built it.
	 */
	private Handler handler = new Handler();

	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			if(dragListener != null){
				dragListener.onStartDrag(dragPosition);
			}
			isDragging = true;
			vibrator.vibrate(50);
			// The floating snapshot stands in for the item while the real view is hidden.
			dragItemView.setVisibility(View.INVISIBLE);
			// Resets every existing entry, then pads the list with empty entries up to the adapter
			// count so getView and reorderItems can index any position.
			int i = 0;
			for (; i < dragItems.size(); i++) {
				dragItems.get(i).reset();
			}
			if (dragItems.size() <= getAdapter().getCount()) {
				for (; i < getAdapter().getCount(); i++) {
					dragItems.add(new DragItem(null, -1, -1));
				}
			}
			showDragView(dragBitmap, downX, downY);
		}
	};

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			int scrollRate = 0;
			// Below the bottom quarter, it scrolls down by at most SCROLL_SPEED, limited to how
			// far the last item extends past the bottom. If the last item is not a child, it uses
			// the full speed. It reposts itself every 50ms.
			if (moveY > downScrollBound) {
				View last = getChildAt(getAdapter().getCount() - 1 - getFirstVisiblePosition());
				if (last != null) {
					int distance = last.getBottom() - getHeight();
					scrollRate = SCROLL_SPEED <= distance ? SCROLL_SPEED : distance;
				} else {
					scrollRate = SCROLL_SPEED;
				}
				handler.postDelayed(scrollRunnable, 50);
			} else if (moveY < upScrollBound) {
				// Above the top quarter, it mirrors the downward case, limited by the first item's
				// top offset.
				View first = getChildAt(0 - getFirstVisiblePosition());
				if (first != null) {
					int distance = first.getTop();
					scrollRate = -SCROLL_SPEED >= distance ? -SCROLL_SPEED : distance;
				} else {
					scrollRate = -SCROLL_SPEED;
				}
				handler.postDelayed(scrollRunnable, 50);
			} else {
				handler.removeCallbacks(scrollRunnable);
			}
			// Rechecks the target cell, because content moves under a finger that may be standing
			// still.
			handleDragMove(moveX, moveY);
			smoothScrollBy(scrollRate, 200);
		}
	};

	/**
	 * 拖动时对应position的item的信息，主要用于记录一些动画执行的位置，position等，便于position在拖动过程中动态变化
	 */
	private class DragItem {

		View itemView; // GridItem的view
		int position; // 当前GridItem的显示的position
		int originalPosition; // 当前GridItem自身持有的的position（原始位置）

		public DragItem(View view, int position, int originalPosition) {
			super();
			this.itemView = view;
			this.position = position;
			this.originalPosition = originalPosition;
		}

		public void reset() {
			this.itemView = null;
			this.position = -1;
			this.originalPosition = -1;
		}

		public void set(View itemView, int position, int originalPosition) {
			this.itemView = itemView;
			this.position = position;
			this.originalPosition = originalPosition;
		}

		public boolean isEmpty() {
			// The entry counts as empty if any of the three fields is cleared.
			return itemView == null || position == -1 || originalPosition == -1;
		}

	}
	
	public interface DragListener {
		void onStartDrag(int index);// 返回当前拖拽的位置索引
		void onDrop(int fromIndex, int dropIndex);// 返回拖拽起始索引和最终放置的位置索引
		void onDragging(int x, int y);
	}
	
	@Override
	protected HeaderAdapter createAdapter(ListAdapter adapter) {
		return new DragGridAdapter(headerInfos, adapter);
	}
	
	public class DragGridAdapter extends HeaderAdapter {

		public DragGridAdapter(ArrayList<HeaderInfo> columnHeaders, ListAdapter adapter) {
			super(columnHeaders, adapter);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView != null) {// 在动画执行未结束时，convertView实际是之前正在执行动画的view
				convertView.clearAnimation();
				convertView.setVisibility(View.VISIBLE);
			}
			if (isDragging) {
				// Relies on longPressRunnable having padded dragItems to the adapter count.
				DragItem item = dragItems.get(position);
				// 在滑动时，由于整体布局一直在移动，导致整个移动动画执行不到开头或末尾，所以就会出一直残留在边界的view
				// 所以需要特殊处理，在移动范围上一位与下一位的view，则防止他们的视图继续残留在边缘
				if (!item.isEmpty()) {
					if (position == getFirstVisiblePosition() - 1
							|| position == getLastVisiblePosition() + 1) {
						item.itemView.setVisibility(View.INVISIBLE);
						item.itemView.clearAnimation();
					}
					item.reset();
				}
				// Maps a display slot to the data item shown there: the drop slot shows the
				// dragged item, and the slots between shift by one. Example: dragging 2 to 5, slot
				// 5 shows item 2, and slots 2 to 4 show items 3 to 5.
				if (position == dropPosition) {
					position = dragPosition;
				} else if (dropPosition > dragPosition && position < dropPosition
						&& position >= dragPosition) {
					position = position + 1;
				} else if (dropPosition < dragPosition
						&& position > dropPosition && position <= dragPosition) {
					position = position - 1;
				}
			}

			View v = super.getView(position, convertView, parent);
			// After remapping, this matches the drop slot, which stays hidden while the snapshot
			// floats above it.
			if (isDragging && position == dragPosition) {
				v.setVisibility(View.INVISIBLE);
			}
			return v;
		}
		
	}

	public boolean isCanLongPress() {
		return canLongPress;
	}

	/**
	 * Checked on touch-down. While false, no drag can start.
	 */
	public void setIsCanLongPress(boolean canLongPress) {
		this.canLongPress = canLongPress;
	}

}
