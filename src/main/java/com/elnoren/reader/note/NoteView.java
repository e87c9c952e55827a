/*
 * Turns touch gestures on a reader page into note shapes (highlighter and pen lines, rectangles,
 * freehand lasso strokes, sticky tags and annotated rectangles), chosen by the integer noteStyle.
 * onTouchEvent tracks start, end and previous points: MOVE invalidates only the area a live
 * preview needs, onDraw paints that preview, and UP clamps the points to the page and hands them,
 * divided by the zoom, to pooled NotePenView or NoteTag layers from NoteContainer. A 500 ms
 * background timer started on DOWN posts to a Handler that screenshots the root view if the finger
 * is still held in place. onDraw then shows a rounded 100x45 magnifier crop through
 * NotePopViewContainer. setNoteContainer, setNotePopViewContainer and ensureBuffers must run
 * before touches arrive.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.reader.R;

import java.util.HashMap;
import java.util.LinkedList;

public class NoteView extends View {
	// 画笔类型
	public Paint paint;
	// 画笔颜色
	public int paintColor;
	// 笔记类型
	public int noteStyle; // 0:关闭笔记功能 1：荧光笔 2：便签 3：笔
	// ***** 4：矩形 5: 套索 6：注释
	private int previousStyle;

	// 画笔宽度
	private float penWidth;
	// 缩放比例
	private float zoomLevel = 1f;

	// 起始坐标
	private float startX, startY;
	// 结束坐标
	private float endX, endY;
	// 上次刷新位置
	private float prevX, prevY;

	/**
	 * Freehand path for style 5; it is recreated on each DOWN and each long-press release, and is
	 * handed to every NotePenView built by createPath.
	 */
	private LiberalLine liberalLine;
	/**
	 * moved becomes true once the finger strays more than 5 px from the DOWN point, and
	 * touchReleased is false only between DOWN and UP or CANCEL; DelayedTapThread reads both from
	 * its own thread.
	 */
	private volatile boolean moved = false;
	private volatile boolean touchReleased = true;
	/**
	 * selectionActive is set when a long press ends; while it is true DOWN is ignored and onDraw
	 * draws the anchor point. screenshotReady holds from the screenshot until the next UP.
	 */
	public boolean selectionActive = false;
	private boolean screenshotReady = false;
	/**
	 * Makes the next onDraw return before drawing the shape preview; it is set after a tap so the
	 * current tool leaves no dot behind.
	 */
	private boolean skipNextDraw = false;

	// 创建书签容器
	private NotePopViewContainer popViewContainer;
	// 笔记容器
	private NoteContainer noteContainer;

	private Handler noteHandler;
	// 上下文
	private Context context;
	private NoteLinkDialog noteDialog;
	/**
	 * Passed unchanged to NoteLinkDialog.setPageTypeCounts each time the annotation dialog opens.
	 */
	private HashMap<Integer, Integer> styleMap;
	private int styleIndex;
	private NoteLink noteLink;

	/**
	 * Size in px of the magnifier crop and of bufferBitmap; the MOVE and UP invalidation boxes pad
	 * by popupWidth / 2 = 50 px on every side.
	 */
	private final int popupWidth = 100;
	private final int popupHeight = 45;

	/**
	 * Constructed in the view's constructor, so it binds to that thread's Looper and handleMessage
	 * runs there even though the message is sent from DelayedTapThread.
	 */
	class ScreenshotHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Old bitmaps are recycled before the new capture so that only one screenshot is
				// held at a time.
				if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
					cachedBitmap.recycle();
					cachedBitmap = null;
				}
				if (screenshot != null && !screenshot.isRecycled()) {
					screenshot.recycle();
					screenshot = null;
				}
				cachedBitmap = null;
				screenshot = captureView(getRootView());

				// From here on, onDraw shows the magnifier and MOVE drags it instead of drawing a
				// shape.
				screenshotReady = true;
			}
		}
	}

	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paintColor = 0x80FF0000;
		noteStyle = 0;
		previousStyle = noteStyle;
		paint = new Paint();
		penWidth = 10;
		// Initial width 10 times zoomLevel 1 gives a 10 px stroke.
		setupPaint(Paint.Style.STROKE, Paint.Cap.ROUND, 10);

		pendingTimers = new LinkedList<DelayedTapThread>();
		screenshotHandler = new ScreenshotHandler();
	}

	private LinkedList<DelayedTapThread> pendingTimers;
	private ScreenshotHandler screenshotHandler;

	/**
	 * One thread per DOWN; after the delay it requests a screenshot only if nothing has cancelled
	 * it and no MOVE past 5 px or UP has happened.
	 */
	class DelayedTapThread extends Thread {
		private int delayMs;
		private volatile boolean cancelled = false;

		public DelayedTapThread(int delayMs) {
			this.delayMs = delayMs;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(delayMs);
				// These fields are read off the UI thread; they are volatile, so a later
				// change is seen here.
				if (!moved && !touchReleased && !cancelled) {
					screenshotHandler.sendEmptyMessage(0);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The thread removes itself whether it slept fully or was interrupted, so the list
			// holds only timers that are still sleeping.
			synchronized (pendingTimers) {
				pendingTimers.remove(this);
			}
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
	};

	private void startTapTimer(int delayMs) {
		DelayedTapThread timer = new DelayedTapThread(delayMs);
		// The add is inside the lock that run() and cancelTapTimers() take.
		synchronized (pendingTimers) {
			pendingTimers.add(timer);
		}
		timer.start();
	}

	/**
	 * Only flags the threads; each keeps sleeping, then skips its message and removes itself. The
	 * loop holds the same lock, so run() cannot remove an entry while it is being iterated.
	 */
	private void cancelTapTimers() {
		synchronized (pendingTimers) {
			for (DelayedTapThread item : pendingTimers) {
				item.setCancelled(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning false lets the touch fall through to views below while notes are off.
		if (noteStyle == 0 || noteStyle < 0) {
			noteContainer.pendingLoad = false;
			return false;
		}

		// Until the page has a size, touches are consumed but produce nothing.
		if (noteContainer.getmPageHeight() == 0
				|| noteContainer.getmPageWidth() == 0) {
			return true;
		}

		switch (e.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			touchReleased = true;
			cancelTapTimers();
			break;

		case MotionEvent.ACTION_DOWN:
			if (!selectionActive) {
				// Style 7 lasts for one gesture: the next DOWN restores the style that was saved
				// when it was entered.
				if (noteStyle == 7) {
					noteStyle = previousStyle;
				}
				if (noteStyle != 2)
					popViewContainer.setSelectedNote(null);
				// Coordinates are truncated to whole pixels, and start, end and previous all begin
				// at the touch point.
				startX = (int) e.getX();
				startY = (int) e.getY();
				endX = startX;
				endY = startY;
				prevX = startX;
				prevY = startY;
				if (noteStyle == 5) {
					liberalLine = new LiberalLine();
					liberalLine.startScaledLine(startX, startY, zoomLevel,
							noteContainer.getPageLTPoint().x,
							noteContainer.getPageLTPoint().y);
				}

				moved = false;
				touchReleased = false;
				// If the finger is still down and unmoved after 500 ms, the magnifier appears.
				startTapTimer(500);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (noteStyle == 2) {
				// 便签笔记不处理
				break;
			}

			// Magnifier drag: start and end follow the finger, and the union of the old and new
			// boxes is redrawn. Moving from (200,300) to (210,300) invalidates x 150..260 and y
			// 250..350.
			if (screenshotReady) {
				Rect rect = new Rect((int) (startX) - popupWidth / 2, (int) (startY)
						- popupWidth / 2, (int) (endX) + popupWidth / 2,
						(int) (endY) + popupWidth / 2);

				startX = (int) e.getX();
				startY = (int) e.getY();
				endX = startX;
				endY = startY;

				rect.union((int) (startX) - popupWidth / 2, (int) (startY)
						- popupWidth / 2, (int) (endX) + popupWidth / 2,
						(int) (endY) + popupWidth / 2);
				invalidate(rect);

				break;
			}
			endX = (int) e.getX();
			endY = (int) e.getY();

			// Movement beyond 5 px on either axis ends the chance of a long press; this is checked
			// once per gesture.
			if (!moved) {
				if (Math.abs((startX) - (endX)) > 5
						|| Math.abs((startY) - (endY)) > 5) {
					moved = true;
					cancelTapTimers();
				}
			}

			// Only pen, highlighter, lasso and the two rectangle styles redraw while moving; other
			// styles only track endX and endY.
			if (noteStyle == 3 || noteStyle == 1) {
				updateLine();
			} else if (noteStyle == 5) {
				updateLiberalLine();
			} else if (noteStyle == 4 || noteStyle == 6) {
				invalidateStrokeRegion();
			}
			break;

		case MotionEvent.ACTION_UP: {
			touchReleased = true;
			cancelTapTimers();

			// Releasing a long press only switches to the anchor state. No note is made, and the
			// lasso restarts at the anchor point.
			if (screenshotReady) {
				selectionActive = true;
				screenshotReady = false;
				invalidate(new Rect((int) (startX) - popupWidth / 2,
						(int) (startY) - popupWidth / 2, (int) (endX)
								+ popupWidth / 2, (int) (endY) + popupWidth
								/ 2));

				if (noteStyle == 5) {
					liberalLine = new LiberalLine();
					liberalLine.startScaledLine(startX, startY, zoomLevel,
							noteContainer.getPageLTPoint().x,
							noteContainer.getPageLTPoint().y);
				}

				break;
			}

			// A tap over existing notes selects the first one, asks it to act at the tap point,
			// and switches to style 7 until the next DOWN.
			if (!moved && popViewContainer.notes != null
					&& popViewContainer.notes.size() > 0) {
				popViewContainer.setSelectedNote(popViewContainer.notes.get(0));
				popViewContainer.handleNoteAction((int) (endX), (int) (endY),
						true);
				previousStyle = noteStyle;
				noteStyle = 7;

			}

			// 套索方式移动位置
			if (noteStyle == 5) {
				// The lasso's bounding box replaces start and end, so clamping and the layer size
				// use it.
				startX = liberalLine.getMinX();
				startY = liberalLine.getMinY();
				endX = liberalLine.getMaxX();
				endY = liberalLine.getMaxY();
				liberalLine.finishLine(zoomLevel, startX, startY);
			}

			if (selectionActive)
				selectionActive = false;

			// Gestures whose two x values both lie left of the page, or both lie right of it, are
			// dropped here.
			if (!(clampToBook())) {
				break;
			}

			// A sticky tag is created on release unless a popup is already open; in that case the
			// tap only clears the selection.
			if (noteStyle == 2) {
				// 便签笔记区域点击
				if (!popViewContainer.hasPopup()) {
					NoteTag note = createNote();
					popViewContainer.setSelectedNote(note);
					popViewContainer.handleNoteAction(0, 0, true);
				} else {
					popViewContainer.setSelectedNote(null);
				}
				break;
			}

			// Under 5 px in both directions counts as a tap, for example start (100,100) and end
			// (103,98); the area 40 px around it is redrawn without the preview.
			if ((Math.abs(startX - endX) < 5) && (Math.abs(startY - endY) < 5)) {
				invalidate((int) (startX) - 40, (int) (startY) - 40,
						(int) (endX) + 40, (int) (endY) + 40);
				startX = endX;
				startY = endY;
				skipNextDraw = true;
				break;
			}

			if (noteStyle == 5) {
				// Shifts the lasso's x offset by the gap between the clamped startX, with the page
				// left edge added back, and the lasso's minimum x.
				liberalLine.setOffsetX(liberalLine.getOffsetX()
						- (startX + noteContainer.getPageLTPoint().x - liberalLine
								.getMinX()));
			}

			// Annotations wait for the dialog; the path is built in its OK listener.
			if (noteStyle == 6) {
				showNoteDialog();
				break;
			}
			createPath();
			invalidate((int) (startX - penWidth), (int) (startY - penWidth),
					(int) (endX + penWidth), (int) (endY + penWidth));
			// Collapsing end onto start leaves the preview empty on the next redraw.
			endX = startX;
			endY = startY;
		}
			break;
		}

		// Every handled event, including those that break early, records the end point so the next
		// MOVE can also invalidate the area the previous preview covered.
		prevX = endX;
		prevY = endY;

		return true; // indicate event was handled
	}

	/**
	 * Takes a NoteTag from the highlight pool, refilling the pool when it is empty, and binds it
	 * to a 40 dp square whose corner is the release point in unzoomed units. At zoom 2, a release
	 * at (300,400) gives a corner at (150,200). The tag is then scaled to the current zoom and
	 * offsets before recycleHighlightLayer is called and drawing starts.
	 */
	public NoteTag createNote() {
		if (noteContainer.highlightLayerPool.isEmpty()) {
			noteContainer.initHighlightLayers();
		}

		NoteTag mNoteTag = noteContainer.highlightLayerPool.pop();
		mNoteTag.bind(
				endX / zoomLevel,
				endY / zoomLevel,
				endX / zoomLevel + DensityUtil.dpToPx(getContext(), 40),
				endY / zoomLevel + DensityUtil.dpToPx(getContext(), 40),
				zoomLevel, "", noteContainer, popViewContainer, this);
		mNoteTag.scaleTo(zoomLevel, noteContainer.getLayerOffsetX(),
				noteContainer.getLayerOffsetY());

		noteContainer.recycleHighlightLayer(mNoteTag);

		mNoteTag.startDraw();
		mNoteTag.invalidate();
		return mNoteTag;
	}

	/**
	 * Returns early if the dialog is already open, so repeated releases do not stack dialogs.
	 */
	private void showNoteDialog() {
		if (noteDialog != null && noteDialog.isShowing()) {
			return;
		}
		noteLink = new NoteLink(getContext());
		noteLink.setHandler(noteHandler);

		noteDialog = new NoteLinkDialog(context, ResourceUtil.getResourceId(
				context, "style", "MyDialog"));
		noteDialog.setPageTypeCounts(styleMap, styleIndex);
		noteLink.setLinkType(3);
		noteDialog.setNoteLink(noteLink);
		noteDialog.setOkListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When applyInput returns false, the dialog stays open and no path is made.
				if (noteDialog.applyInput()) {
					createPath();
					endX = startX;
					endY = startY;
					noteDialog.dismiss(); // refused input stays open beside its tip
				}
			}
		});
		noteDialog.setCancelListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both cancel paths collapse the rectangle preview; the dismiss listener then
				// redraws the whole view to clear it.
				endX = startX;
				endY = startY;
				noteDialog.dismiss();
			}
		});
		noteDialog.setCanceledOnTouchOutside(true);
		noteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				endX = startX;
				endY = startY;
			}
		});
		noteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				invalidate();
			}
		});
		noteDialog.show();
		DialogManager.getInstance().addDialog(noteDialog);
	}

	/**
	 * Turns view coordinates into page coordinates by subtracting the page's top-left point, then
	 * keeps each value within 0..width and 0..height. With a left edge at 50 and a width of 600, x
	 * values 30 and 300 become -20 and 250, then 0 and 250; x values 20 and 40 become -30 and -10,
	 * so false is returned. Vertical overflow never rejects a gesture, it is only clamped. The
	 * fields are changed in place, so callers hold page coordinates afterwards.
	 */
	private boolean clampToBook() {
		startX -= noteContainer.getPageLTPoint().x;
		startY -= noteContainer.getPageLTPoint().y;
		endX -= noteContainer.getPageLTPoint().x;
		endY -= noteContainer.getPageLTPoint().y;
		if (startX < 0 && endX < 0 || startX > noteContainer.getCurBookWidth()
				&& endX > noteContainer.getCurBookWidth()) {
			return false;
		}

		if (startX < 0) {
			startX = 0;
		}
		if (startX > noteContainer.getCurBookWidth()) {
			startX = noteContainer.getCurBookWidth();
		}
		if (startY < 0) {
			startY = 0;
		}
		if (startY > noteContainer.getCurBookHeight()) {
			startY = noteContainer.getCurBookHeight();
		}
		if (endX < 0) {
			endX = 0;
		}
		if (endY < 0) {
			endY = 0;
		}
		if (endX > noteContainer.getCurBookWidth()) {
			endX = noteContainer.getCurBookWidth();
		}
		if (endY > noteContainer.getCurBookHeight()) {
			endY = noteContainer.getCurBookHeight();
		}

		return true;
	}

	/**
	 * Redraws the box spanned by start and end, plus the box spanned by start and the previous
	 * end, each padded by the stroke width, so a shrinking rectangle erases its old outline.
	 */
	private void invalidateStrokeRegion() {
		Rect rect = new Rect();
		rect.set((int) (Math.min(startX, endX) - paint.getStrokeWidth()),
				(int) (Math.min(startY, endY) - paint.getStrokeWidth()),
				(int) (Math.max(startX, endX) + paint.getStrokeWidth()),
				(int) (Math.max(startY, endY) + paint.getStrokeWidth()));

		rect.union((int) (Math.min(startX, prevX) - paint.getStrokeWidth()),
				(int) (Math.min(startY, prevY) - paint.getStrokeWidth()),
				(int) (Math.max(startX, prevX) + paint.getStrokeWidth()),
				(int) (Math.max(startY, prevY) + paint.getStrokeWidth()));
		invalidate(rect);
	}

	/**
	 * Adds the end point to the lasso using the zoom and the page's top-left point; a null
	 * rectangle from addScaledPoint means nothing is redrawn.
	 */
	private void updateLiberalLine() {
		liberalLine.setRadius((int) penWidth);
		Rect rect = liberalLine.addScaledPoint(endX, endY, zoomLevel,
				noteContainer.getPageLTPoint().x,
				noteContainer.getPageLTPoint().y);
		if (rect != null)
			invalidate(rect);
	}

	/**
	 * Skips moves under 2 px on both axes; otherwise it snaps the line by getLineDirection and
	 * invalidates the new span and the previous span separately.
	 */
	private void updateLine() {
		if (Math.abs(startX - endX) < 2 && Math.abs(startY - endY) < 2) {
			return;
		}

		Rect rect = new Rect();
		int direction = getLineDirection(startX, startY, endX, endY);

		switch (direction) {
		case 0:
			endY = startY; // 1. Horizontal;
			break;
		case 1:
			endX = startX; // 2. Vertical;
			break;
		case 2:
			endX = startX; // 3. Slant; endX will be set to equal to startX;
		}

		rect.set((int) (Math.min(startX, endX) - paint.getStrokeWidth()),
				(int) (Math.min(startY, endY) - paint.getStrokeWidth()),
				(int) (Math.max(startX, endX) + paint.getStrokeWidth()),
				(int) (Math.max(startY, endY) + paint.getStrokeWidth()));
		invalidate(rect);

		rect.set((int) (Math.min(startX, prevX) - paint.getStrokeWidth()),
				(int) (Math.min(startY, prevY) - paint.getStrokeWidth()),
				(int) (Math.max(startX, prevX) + paint.getStrokeWidth()),
				(int) (Math.max(startY, prevY) + paint.getStrokeWidth()));
		invalidate(rect);
	}

	/**
	 * Pops a NotePenView from the pool, refilling the pool when it is empty. It gives the view the
	 * lasso, the link and the tool, binds start and end divided by zoomLevel, sets the width, and
	 * applies the current zoom and layer offsets before recycleNoteLayer is called. noteLink is
	 * only assigned in showNoteDialog, so other styles pass the last dialog's link or null.
	 */
	private void createPath() {
		if (noteContainer.noteLayerPool.isEmpty()) {
			noteContainer.initNoteLayers();
		}

		NotePenView notePenView = noteContainer.noteLayerPool.pop();
		notePenView.setmLiberalLine(liberalLine);
		notePenView.setmNoteLink(noteLink);
		notePenView.toolType = noteStyle;
		notePenView.setmZoomCurValue(zoomLevel);
		notePenView.bindNote(startX / zoomLevel, startY / zoomLevel, endX
				/ zoomLevel, endY / zoomLevel, this, null, noteContainer,
				popViewContainer);
		if (noteStyle == 1) {
			// 荧光笔，画笔宽度为20
			notePenView.setmPaintCurWidth(20);
		} else {
			notePenView.setmPaintCurWidth(penWidth);
		}
		notePenView.applyZoomPan(zoomLevel, noteContainer.getLayerOffsetX(),
				noteContainer.getLayerOffsetY());
		noteContainer.recycleNoteLayer(notePenView);
	}

	/**
	 * Compares dy/dx: above 1 gives vertical, exactly 1 gives slant, and below 1 or a dy of 0
	 * gives horizontal. dx 3 and dy 4 give 1.33, vertical; dx 4 and dy 4 give slant; dx 5 and dy 2
	 * give 0.4, horizontal. A dx of 0 with dy above 0 divides to infinity and ends as vertical.
	 */
	private int getLineDirection(float _srcX, float _srcY, float _destX,
			float _destY) {
		float diffX = Math.abs(_destX - _srcX);
		float diffY = Math.abs(_destY - _srcY);

		if (diffY != 0 && diffY / diffX >= 1) {
			if (diffX != 0 && diffY / diffX <= 1) {
				return 2; // slant
			}
			return 1; // vertical
		}
		return 0; // horizontal
	}

	/**
	 * bufferBitmap and bufferCanvas come from ensureBuffers and are reused for every magnifier
	 * frame; screenshot is the root-view capture made by ScreenshotHandler.
	 */
	private Bitmap bufferBitmap = null;
	private Canvas bufferCanvas = null;
	private Bitmap cachedBitmap = null;
	private Bitmap screenshot = null;
	private int screenshotOffset = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// While the magnifier is up, only the anchor point and the popup are drawn. A finger at
		// (200,300) crops x 150..250 and y 278..323 of the screenshot.
		if (screenshotReady) {
			canvas.drawPoint(startX, startY, paint);

			int y = (int) (startY) - popupHeight / 2;
			Bitmap bitmap = cropScreenshot((int) startX - popupWidth / 2, y,
					popupWidth, popupHeight);

			if (bitmap != null) {
				popViewContainer.showZone(bitmap, (int) (startX),
						(int) (startY));
			}

			return;
		} else if (selectionActive) {
			canvas.drawPoint(startX, startY, paint);
			popViewContainer.hideZone();
		}

		if (skipNextDraw) {
			skipNextDraw = false;
			return;
		}

		switch (noteStyle) {
		case 0:
			break;
		case 1:
			canvas.drawLine(startX, startY, endX, endY, paint);
			break;
		case 3:
			canvas.drawLine(startX, startY, endX, endY, paint);
			break;
		case 4: {
			// 处理矩形,用Canvas画矩形
			canvas.drawRect(startX, startY, endX, endY, paint);
		}
			break;
		case 5: {
			if (liberalLine != null) {
				liberalLine.draw(canvas, paint);
			}
		}
			break;
		// The outline is drawn at width 2 and the fill in faint yellow; afterwards the color
		// returns to paintColor and the width to penWidth, but the style stays FILL.
		case 6:
			// 处理注释;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(startX, startY, endX, endY, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x20ffff00);
			paint.setStrokeWidth(penWidth);
			canvas.drawRect(startX, startY, endX, endY, paint);
			paint.setColor(paintColor);
			break;
		}
	}

	// 重置画笔
	public void setupPaint(Paint.Style style, Paint.Cap cap, float width) {
		// 重置画笔
		paint.setColor(paintColor);
		paint.setAntiAlias(true);
		paint.setDither(false);
		paint.setStyle(style);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(cap);
		// Width is scaled by zoomLevel, so 10 at zoom 1.5 gives 15 px.
		paint.setStrokeWidth(width * zoomLevel);
	}

	// 根据笔记类型重绘画笔
	public void updatePaintForTool() {
		// Styles 0, 2 and 7 leave the paint unchanged; pen and lasso use penWidth with square
		// caps, and the highlighter uses a fixed 20.
		switch (noteStyle) {
		case 1:
			setupPaint(Paint.Style.FILL, Paint.Cap.ROUND, 20.0f);
			break;
		case 4:
			setupPaint(Paint.Style.FILL, Paint.Cap.ROUND, 10.0f);
			break;
		case 6:
			setupPaint(Paint.Style.STROKE, Paint.Cap.ROUND, 5.0f);
			break;
		case 3:
		case 5:
			setupPaint(Paint.Style.FILL, Paint.Cap.SQUARE, penWidth);
			break;
		case 0:// 0. close Note
			break;
		case 7:// 7. adjustable
			break;
		case 2:// 2. new Tag
		}
	}

	/**
	 * Returns the top of the root view's visible frame, never below 0.
	 */
	public static int getStatusBarHeight(View view) {
		Rect frame = new Rect();
		view.getRootView().getWindowVisibleDisplayFrame(frame);
		int r = frame.top;
		if (r < 0) {
			r = 0;
		}

		return r;
	}

	/**
	 * Returns null when there is no screenshot or when the box starts left of or above it.
	 * Overflow on the right or bottom shifts the box back inside instead: x 650 with width 100 on
	 * a 720 px capture becomes 620. Needs ensureBuffers, because the crop is painted into
	 * bufferCanvas with the anchor point at its centre before the corners are rounded by 12 px.
	 */
	private Bitmap cropScreenshot(int x, int y, int width, int height) {

		if (screenshot == null) {
			return null;
		}

		if (x < 0 || y - screenshotOffset < 0) {
			return null;
		}

		if (x + width > screenshot.getWidth()) {
			x = screenshot.getWidth() - width;
		}

		if (y - screenshotOffset + height > screenshot.getHeight()) {
			y = screenshot.getHeight() - height + screenshotOffset;
		}

		Bitmap cropped = Bitmap.createBitmap(screenshot, x, y - screenshotOffset, width, height);
		Bitmap bufferedBitmap = drawOnBuffer(null, cropped, width / 2, height / 2);

		return roundCorners(bufferedBitmap, 12);
	}

	/**
	 * Copies the drawing cache into a new bitmap before the cache is switched off, so the result
	 * stays valid afterwards.
	 */
	public static Bitmap captureView(View v)// 对指定的view进行截图
	{
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();

		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false); // 禁止 cache;
		return bitmap;
	}

	// 对图像进行叠加
	public static LayerDrawable layerBitmaps(Bitmap bitmap, Bitmap bitmap2) {
		// Stacks the two bitmaps with no inset, drawing the second over the first.
		Drawable[] array = new Drawable[2];
		array[0] = new BitmapDrawable(bitmap);
		array[1] = new BitmapDrawable(bitmap2);

		LayerDrawable la = new LayerDrawable(array);
		la.setLayerInset(0, 0, 0, 0, 0);
		la.setLayerInset(1, 0, 0, 0, 0);

		return la;
	}

	/**
	 * Overwrites the shared buffer on each call, so every call returns the same bitmap object; x
	 * and y mark the anchor point.
	 */
	private Bitmap drawOnBuffer(Bitmap previousBitmap, Bitmap currentBitmap,
			int x, int y) {

		if (currentBitmap == null) {
			return null;
		}

		bufferCanvas.drawBitmap(currentBitmap, 0f, 0f, null);

		bufferCanvas.drawPoint(x, y, paint);

		return bufferBitmap;
	}

	/**
	 * Paints an opaque rounded rectangle on a transparent ARGB_8888 bitmap, then draws the source
	 * with SRC_IN so its pixels survive only inside the rounded shape. The input bitmap is not
	 * drawn into.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float r) {
		if (bitmap == null) {
			return null;
		}

		Bitmap backgroundBmp = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(backgroundBmp);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, r, r, paint);// 圆角大小

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return backgroundBmp;
	}

	/**
	 * Clears the anchor state and redraws a 40 px square around the anchor point.
	 */
	public void hideDragPoint() {
		if (selectionActive) {
			selectionActive = false;
			invalidate((int) startX - 20, (int) startY - 20, (int) startX + 20,
					(int) startY + 20);
		}
	}

	public void refreshDragPoint() {
		if (selectionActive) {
			invalidate((int) startX - 20, (int) startY - 20, (int) startX + 20,
					(int) startY + 20);
		}
	}

	/**
	 * Also stores the style as previousStyle, so style 7 later returns to it.
	 */
	public void setNoteStyle(int noteStyle) {
		this.noteStyle = noteStyle;
		this.previousStyle = this.noteStyle;
	}

	public void setNoteContainer(NoteContainer noteContainer) {
		this.noteContainer = noteContainer;
	}

	public void setNotePopViewContainer(
			NotePopViewContainer popViewContainer) {
		this.popViewContainer = popViewContainer;
	}

	public float getmPenWidth() {
		return penWidth;
	}

	/**
	 * For the highlighter the stroke stays at 20 times zoom and pW is not stored, so the result is
	 * true only if penWidth already equals pW. Other styles store pW and return true.
	 */
	public boolean setPenWidth(float pW) {
		if (noteStyle == 1) {
			// 荧光笔，画笔宽度为20
			paint.setStrokeWidth(20.0f * zoomLevel);
		} else {
			penWidth = pW;
			paint.setStrokeWidth(penWidth * zoomLevel);
		}
		return (penWidth == pW);
	}

	public LiberalLine getmLiberalLine() {
		return liberalLine;
	}

	public void setmLiberalLine(LiberalLine mLiberalLine) {
		this.liberalLine = mLiberalLine;
	}

	public float getmZoomCurValue() {
		return zoomLevel;
	}

	public void setmZoomCurValue(float mZoomCurValue) {
		this.zoomLevel = mZoomCurValue;
	}

	public Handler getmNoteHandler() {
		return noteHandler;
	}

	public void setmNoteHandler(Handler mNoteHandler) {
		this.noteHandler = mNoteHandler;
	}

	/**
	 * Must run before the magnifier is shown; it creates the 100x45 buffer only once.
	 */
	public void ensureBuffers() {
		if (bufferBitmap == null) {
			bufferBitmap = Bitmap.createBitmap(popupWidth, popupHeight,
					Bitmap.Config.ARGB_8888);
		}

		if (bufferCanvas == null) {
			bufferCanvas = new Canvas(bufferBitmap);
		}
	}

	/**
	 * Frees all the bitmaps; ensureBuffers must run again before the magnifier is used.
	 */
	public void releaseBitmaps() {
		if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
			bufferBitmap.recycle();
			bufferBitmap = null;
		}

		if (bufferCanvas != null) {
			bufferCanvas = null;
		}

		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}

		if (screenshot != null && !screenshot.isRecycled()) {
			screenshot.recycle();
			screenshot = null;
		}
	}

	public void setStyleMap(HashMap<Integer, Integer> typeCounts, int styleIndex) {
		this.styleMap = typeCounts;
		this.styleIndex = styleIndex;
	}
}
