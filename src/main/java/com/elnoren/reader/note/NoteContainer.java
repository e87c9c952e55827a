/*
 * Hosts the note layers drawn over a book page and keeps them lined up with the page as it pans,
 * zooms and changes. Pools of pen layers and point layers are built up front as 1x1 children.
 * Drawn layers move into the active lists and are saved through the XML parser, and
 * recycleAllLayers moves them back to the pools. updatePage and resetState drop the page state;
 * the first updateLayout after that records the base offset and page size, loads the page's notes
 * once, and applies the zoom ratio and offsets to each active layer. Swipe scrolling goes through
 * scrollByGesture and then snapToEdge, which schedules a return to zero scroll.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.notexml.NoteXmlParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * 笔记容器
 */
public class NoteContainer extends RelativeLayout {
	/** 是否输出日志 */
	private static boolean DEBUG = true;

	/** 画笔画布 */
	public Canvas drawCanvas;
	public View fillerView;

	/** 画笔 */
	private NoteView noteView;

	/** 笔记事件上下文 */
	private Context context;

	/** 默认尺寸 */
	public final int defaultSize = 1024;

	/** 笔记列表 */
	public List<NoteDrawListener> noteList;

	public boolean autoScroll;
	public boolean editMode;
	/** Cleared by NoteView when a touch arrives while the note tools are off. */
	public boolean pendingLoad;
	/** 滚动宽度 */
	public int scrollWidth;
	/** 滚动开始x点 */
	public int touchStartX;
	/** 滚动方向 */
	private int scrollDirection;

	/** 是否允许纵向滚动 */
	public boolean verticalScrollAllowed;

	/** 滚动方向常量（向左） */
	private final int directionLeft = 0;
	/** 滚动方向常量（向右） */
	private final int directionRight = 1;

	/** 是否页面加载完成 */
	public boolean ready;

	/** 是否笔记加载完成 */
	private boolean loaded = false;

	/** 书的初始宽高 */
	private int initialBookWidth, initialBookHeight;

	/** 页面宽高 */
	private int pageHeight, pageWidth;

	/** 屏幕对应书本页面的左上点 */
	private PointF pageLTPoint;

	/** 书本左边偏移量 */
	private float bookOffsetX;
	/** 图层偏移量 */
	private float layerOffsetX, layerOffsetY;

	/**
	 * Set by the first updateLayout after a reset, which then captures bookOffsetX and the initial
	 * book size; resetState clears it so the next layout captures them again.
	 */
	private boolean offsetInitialized = false;

	/** 书本当前宽度 */
	private float curBookWidth;
	/** 书本当前高度 */
	private float curBookHeight;

	/** 等比例 */
	private float zoomRatio;

	/** 可用的笔图层栈 */
	public Stack<NotePenView> noteLayerPool;
	/** 可用的点图层栈 */
	public Stack<NoteTag> highlightLayerPool;

	/** 正在使用的笔图层列表 */
	public LinkedList<NotePenView> activeNoteLayers;
	/** 正在使用的点图层列表 */
	public LinkedList<NoteTag> activeHighlightLayers;

	/** 笔记xml转换器 */
	public NoteXmlParser noteEventListener;

	/** 书本id */
	public int bookId;

	/** 页面索引号 */
	public int pageNumber;

	/** 章节索引号 */
	public int chapterIndex;

	public int zoomLevel;

	/** 笔记标题 */
	public String noteTitle;
	/** 笔记的文本 */
	public String noteText;
	/** 笔记的颜色 */
	public String noteColor;

	public LinearLayout container;

	/**
	 * Built in the constructor with the no-argument Handler, so its messages run on the looper of
	 * the thread that created this view.
	 */
	public NoteMessageHandler messageHandler;

	public NoteContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// ViewGroups skip onDraw by default; clearing this flag makes onDraw run.
		setWillNotDraw(false);
		scrollWidth = 0;
		scrollDirection = -1;
		verticalScrollAllowed = false;
		autoScroll = true;
		editMode = false;
		messageHandler = new NoteMessageHandler();
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the filler layout straight into this container as its first child.
		layoutInflater.inflate(R.layout.notecontainer_filler, this);
		noteLayerPool = new Stack<NotePenView>();
		highlightLayerPool = new Stack<NoteTag>();
		activeNoteLayers = new LinkedList<NotePenView>();
		activeHighlightLayers = new LinkedList<NoteTag>();

		// The pools are filled only after all four collections exist, since both init methods
		// return early on a null pool.
		initNoteLayers();
		initHighlightLayers();
		pageLTPoint = new PointF(0, 0);
		noteList = new LinkedList<NoteDrawListener>();
		// loadNotes does nothing until this is true.
		ready = true;
	}

	/**
	 * 初始化笔图层
	 */
	public void initNoteLayers() {
		if (noteLayerPool == null)
			return;
		// Each call adds another twenty pen layers as children and pushes them onto the pool, so
		// repeated calls, including those from MSG_INIT_NOTES, grow both the child list and the
		// pool.
		for (int i = 0; i < 20; i++) {
			NotePenView noteView = new NotePenView(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
			noteView.setLayoutParams(params);
			// 实现view之间的事件隔离
			noteView.setClickable(true);
			noteView.setDrawingCacheEnabled(true);
			// 生成一张和noteView一一对应的图片
			noteView.buildDrawingCache(true);
			noteLayerPool.push(noteView);
			this.addView(noteView);
		}
	}

	/**
	 * 初始化点图层
	 */
	public void initHighlightLayers() {
		if (highlightLayerPool == null)
			return;
		// Works like initNoteLayers, but adds ten point layers per call.
		for (int i = 0; i < 10; i++) {
			NoteTag tagView = new NoteTag(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
			tagView.setLayoutParams(params);
			tagView.setClickable(true);
			tagView.setDrawingCacheEnabled(true);
			// 生成一张和tagView一一对应的图片
			tagView.buildDrawingCache(true);
			highlightLayerPool.push(tagView);
			addView(tagView);
		}
	}

	/***
	 * 回收图层
	 */
	public void recycleNoteLayer(NotePenView layer) {
		// With no page size, which holds after resetState until the next updateLayout, the layer
		// is cleared and put back in the pool. Otherwise it joins the active list and is saved
		// through the parser, with the book id, chapter index and page size passed as strings.
		if (layer == null)
			return;
		if (pageWidth == 0 || pageHeight == 0) {
			layer.recycle();
			noteLayerPool.push(layer);
			return;
		}
		activeNoteLayers.add(layer);
		noteEventListener.addNote(layer, null, String.valueOf(bookId),
				String.valueOf(chapterIndex), String.valueOf(pageWidth),
				String.valueOf(pageHeight));
	}

	/***
	 * 回收图层
	 */
	public void recycleHighlightLayer(NoteTag layer) {
		// Follows the same rule as recycleNoteLayer: the layer is reset and pooled while the page
		// size is zero, and otherwise made active and saved.
		if (layer == null)
			return;
		if (pageWidth == 0 || pageHeight == 0) {
			layer.reset();
			highlightLayerPool.push(layer);
			return;
		}
		activeHighlightLayers.add(layer);
		noteEventListener.addNote(null, layer, String.valueOf(bookId),
				String.valueOf(chapterIndex), String.valueOf(pageWidth),
				String.valueOf(pageHeight));
	}

	/**
	 * 回收
	 */
	public void notifyPageChanged() {
		// Asks the parser to remove the last note saved under the current book id and chapter
		// index.
		noteEventListener.removeLastNote(String.valueOf(bookId),
				String.valueOf(chapterIndex));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(drawCanvas);
	}

	@Override
	public void setChildrenDrawingCacheEnabled(boolean enabled) {
		// Turns on and rebuilds the drawing cache of each child, including the pooled layers.
		int childCount = getChildCount();
		View child = null;
		for (int i = 0; i < childCount; i++) {
			child = getChildAt(i);
			child.setDrawingCacheEnabled(true);
			child.buildDrawingCache(true);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * 滑动笔记容器
	 * 
	 * @param e1
	 *            起始事件
	 * @param e2
	 *            终点事件
	 * @param x
	 *            x偏移量
	 * @param y
	 *            y偏移量
	 */
	public void scrollByGesture(MotionEvent e1, MotionEvent e2, int x, int y) {
		// Vertical movement applies only once moveLayers has run over at least one active layer,
		// because that is the only place that sets verticalScrollAllowed to true.
		this.scrollBy(x, verticalScrollAllowed ? y : 0);
		int xPos = (int) e2.getX();
		// touchStartX becomes the finger x for a negative x, and otherwise scrollWidth minus the
		// finger x. For example, scrollWidth 800 with the finger at 300 and a positive x gives
		// 500, which snapToEdge then compares with 400.
		if (x < 0) {
			scrollDirection = directionLeft;
			touchStartX = xPos;
		} else {
			scrollDirection = directionRight;
			touchStartX = scrollWidth - xPos;
		}
	}

	/**
	 * 设置所有页面图层缩放移位
	 * 
	 * @param zoomRatio
	 *            缩放比例
	 * @param dx
	 *            x偏移量
	 * @param dy
	 *            y偏移量
	 */
	public void moveLayers(float zoomRatio, float dx, float dy) {
		// verticalScrollAllowed is set only while an active list has entries; after the
		// constructor, nothing in this class sets it back to false.
		for (NotePenView note : activeNoteLayers) {
			verticalScrollAllowed = true;
			note.applyZoomPan(zoomRatio, dx, dy);
		}
		for (NoteTag note : activeHighlightLayers) {
			verticalScrollAllowed = true;
			note.scaleTo(zoomRatio, dx, dy);
		}
	}

	/**
	 * 设置笔记图层的位置
	 */
	public void resetNoteLayers() {
		// Only pen layers record a base position here; point layers are left as they are.
		for (NotePenView note : activeNoteLayers) {
			note.saveBasePosition();
		}
	}

	/**
	 * 将书页动画边界回到精确位置
	 */
	public void snapToEdge() {
		// Past the halfway point the page is hidden and scrolled a full width in the swipe
		// direction, so 500 against 800 ends at 800 after a rightward swipe. If scrollDirection is
		// still -1, neither case matches and only the delayed reset runs.
		if (touchStartX < scrollWidth / 2) {
			scrollTo(0, 0);
		} else {
			switch (scrollDirection) {
			case directionLeft:
				setVisibility(View.GONE);
				scrollTo(-scrollWidth, 0);
				break;
			case directionRight:
				setVisibility(View.GONE);
				scrollTo(scrollWidth, 0);
				break;
			}
		}
		// 延迟重置
		new Handler().postDelayed(new ResetScrollTask(), 100L);

	}

	/**
	 * 延迟复位滚动任务
	 */
	private final class ResetScrollTask implements Runnable {
		@Override
		public void run() {
			// Runs 100 ms after snapToEdge and returns the scroll to zero; the visibility that
			// snapToEdge set is left unchanged.
			scrollTo(0, 0);
		}
	}

	/**
	 * 隐藏笔记层
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * 更新笔记分页
	 * 
	 * @param bookId
	 *            当前书籍id
	 * @param pageNum
	 *            当前页
	 * @param offset
	 *            偏移量
	 */
	public void updatePage(int bookId, int pageNum, int offset) {
		this.bookId = bookId;
		chapterIndex = pageNum;
		// Offsets 0 and 2 reset at once. Any other offset posts MSG_RESET_SCROLL, so resetState
		// runs later on messageHandler's thread. The page number is stored in chapterIndex, which
		// is the key used to load and save notes.
		if (offset == 0 || offset == 2) {
			resetState();
		} else {
			Message msg = messageHandler.obtainMessage();
			msg.what = messageHandler.MSG_RESET_SCROLL;
			msg.sendToTarget();
		}
	}

	/**
	 * 回收全部图层
	 */
	public void recycleAllLayers() {
		// Each pass takes the head of the active list, moves it back onto the pool and clears it,
		// until the list is empty.
		while (!activeNoteLayers.isEmpty()) {
			NotePenView view = activeNoteLayers.get(0);
			noteLayerPool.push(view);
			activeNoteLayers.remove(view);
			view.recycle();
		}
		while (!activeHighlightLayers.isEmpty()) {
			NoteTag view = activeHighlightLayers.get(0);
			activeHighlightLayers.remove(view);
			highlightLayerPool.push(view);
			view.reset();
		}
		activeNoteLayers.clear();
		activeHighlightLayers.clear();
	}

	/**
	 * 重置状态
	 */
	public void resetState() {
		loaded = false;
		offsetInitialized = false;
		// While the page size is zero, the two recycle methods pool layers instead of saving them,
		// until updateLayout sets a size again.
		pageWidth = pageHeight = 0;
		// Puts the page origin back at the base offset captured by the first layout.
		pageLTPoint.x = bookOffsetX;
		pageLTPoint.y = 0;
		setVisibility(View.GONE);
		// 本地图层回收
		recycleAllLayers();
	}

	/**
	 * 更新容器布局信息
	 * 
	 * @param x
	 *            x偏移量
	 * @param y
	 *            y偏移量
	 * @param width
	 *            书本宽度
	 * @param height
	 *            书本高度
	 * @param scale
	 *            缩放倍数
	 */
	public void updateLayout(int x, int y, float width, float height,
			float scale) {
		curBookWidth = width;
		curBookHeight = height;
		pageLTPoint.x = x;
		pageLTPoint.y = y;
		// Only the first call after a reset captures the base offset and the initial book size.
		// For example, a first x of 40 sets bookOffsetX to 40, and a later x of -60 then gives
		// layerOffsetX -100.
		if (!offsetInitialized) {
			bookOffsetX = pageLTPoint.x;
			offsetInitialized = true;
			initialBookWidth = (int) curBookWidth;
			initialBookHeight = (int) curBookHeight;
			// The page size is taken from the book only when a setter has not already given a
			// height.
			if (pageHeight == 0) {
				pageHeight = (int) curBookHeight;
				pageWidth = (int) curBookWidth;
			}
		}
		zoomRatio = scale;
		layerOffsetX = pageLTPoint.x - bookOffsetX;
		layerOffsetY = pageLTPoint.y;

		// 笔记未加载时先加载
		if (!loaded) {
			loadNotes();
			zoomRatio = curBookHeight / pageHeight;
			noteView.setmZoomCurValue(zoomRatio);
		}

		// The ratio is the current book height over the page height, replacing the scale argument
		// stored above; for example, page height 1000 and book height 1500 give 1.5.
		zoomRatio = curBookHeight / pageHeight;
		noteView.setmZoomCurValue(zoomRatio);
		// The y passed here is pageLTPoint.y, the same value as layerOffsetY.
		moveLayers(zoomRatio, layerOffsetX, pageLTPoint.y);
	}

	/**
	 * 加载笔记至图层
	 */
	public void loadNotes() {
		// Runs only when ready is true and loaded is false. The container is GONE while the layers
		// are recycled and VISIBLE again before the parser draws the page's notes from the book
		// id, the chapter and the initial book size.
		if (ready) {
			if (loaded)
				return;
			setVisibility(View.GONE);
			// 回收本地图层
			recycleAllLayers();
			setVisibility(View.VISIBLE);

			// 根据书籍id、章节索引和初始宽高绘制本页笔记
			noteEventListener.drawPageNotes(String.valueOf(bookId),
					String.valueOf(chapterIndex), initialBookWidth,
					initialBookHeight);
			loaded = true;
		}

	}

	/**
	 * 输出日志
	 * 
	 * @param flag
	 *            标志
	 * @param params
	 *            日志参数
	 */
	public static void logFormatted(String flag, Object... params) {
		// flag is the String.format pattern applied to params.
		if (DEBUG) {
			Log.i("NoteLog", String.format(flag, params));
		}
	}

	/**
	 * 打印笔记执行状态
	 * 
	 * @param flag
	 *            标志
	 */
	public static void logMessage(String flag) {
		if (DEBUG) {
			Log.i("NoteLog", flag);
		}
	}

	/**
	 * handler消息类
	 */
	public final class NoteMessageHandler extends Handler {
		/** 回收所有图层，重置容器 **/
		public final int MSG_RESET_SCROLL = 0;
		/**
		 * msg.obj must be an ArrayList that holds x and y as Integer, then scale, width and height
		 * as Float, in that order; handleMessage reorders them for updateLayout.
		 */
		public final int MSG_LAYOUT = 0x1;
		public final int MSG_RESERVED_2 = 0x2;
		public final int MSG_RESERVED_3 = 0x3;
		public final int MSG_RESERVED_4 = 0x4;
		/** 显示容器 **/
		public final int MSG_SHOW = 0x5;
		/** 初始化笔图层 **/
		public final int MSG_INIT_NOTES = 0x6;
		/** 初始化点图层 **/
		public final int MSG_INIT_HIGHLIGHTS = 0x7;

		@Override
		public void handleMessage(Message msg) {
			// The case labels use instance final fields, which count as constants because they are
			// initialised with literals.
			switch (msg.what) {
			// Messages 2 and 3 are accepted and ignored.
			case MSG_RESERVED_2:
				break;
			case MSG_RESERVED_3:
				break;
			// msg.obj must be a NoteDrawListener, and its startDraw runs on this handler's thread.
			case MSG_RESERVED_4:
				// 开始绘制笔记
				NoteDrawListener note = (NoteDrawListener) msg.obj;
				note.startDraw();
				break;
			case MSG_INIT_NOTES:
				initNoteLayers();
				break;
			case MSG_INIT_HIGHLIGHTS:
				initHighlightLayers();
				break;
			case MSG_SHOW:
				setVisibility(View.VISIBLE);
				break;
			case MSG_RESET_SCROLL:
				resetState();
				break;
			case MSG_LAYOUT:
				ArrayList<?> params = (ArrayList<?>) msg.obj;
				int x = (Integer) params.get(0);
				int y = (Integer) params.get(1);
				float scale = (Float) params.get(2);
				float w = (Float) params.get(3);
				float h = (Float) params.get(4);
				updateLayout(x, y, w, h, scale);
				break;

			}
		}
	}

	public NoteView getmNoteView() {
		return noteView;
	}

	public void setmNoteView(NoteView noteView) {
		this.noteView = noteView;
	}

	public int getmPageHeight() {
		return pageHeight;
	}

	/**
	 * A nonzero height set before the first updateLayout after a reset stops that layout from
	 * overwriting it, and it becomes the divisor of the zoom ratio.
	 */
	public void setmPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}

	public int getmPageWidth() {
		return pageWidth;
	}

	public void setmPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}

	/**
	 * Returns the live point that updateLayout and resetState change in place.
	 */
	public PointF getPageLTPoint() {
		return pageLTPoint;
	}

	/**
	 * Replaces the object that updateLayout and resetState write into.
	 */
	public void setPageLTPoint(PointF pageLTPoint) {
		this.pageLTPoint = pageLTPoint;
	}

	public float getBookOffsetX() {
		return bookOffsetX;
	}

	public void setBookOffsetX(float bookOffsetX) {
		this.bookOffsetX = bookOffsetX;
	}

	public float getLayerOffsetX() {
		return layerOffsetX;
	}

	public void setLayerOffsetX(float layerOffsetX) {
		this.layerOffsetX = layerOffsetX;
	}

	public float getLayerOffsetY() {
		return layerOffsetY;
	}

	public void setLayerOffsetY(float layerOffsetY) {
		this.layerOffsetY = layerOffsetY;
	}

	public float getCurBookWidth() {
		return curBookWidth;
	}

	public void setCurBookWidth(float curBookWidth) {
		this.curBookWidth = curBookWidth;
	}

	public float getCurBookHeight() {
		return curBookHeight;
	}

	public void setCurBookHeight(float curBookHeight) {
		this.curBookHeight = curBookHeight;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Setting false makes the next updateLayout load the page's notes again.
	 */
	public void setIsLoaded(boolean b) {
		this.loaded = b;
	}

}
