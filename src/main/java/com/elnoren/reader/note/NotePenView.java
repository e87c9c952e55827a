/*
 * Shows one note on a book page as its own View and lets the user drag it within the page.
 * bindNote sets the paint, bounds and layout rectangle from two corner points; onDraw lays the
 * view out and draws a line, rectangle, freehand stroke or link box according to toolType, inside
 * a padding margin and scaled by zoom. Touch moves update the current rectangle, commitMove
 * converts it back to unzoomed page coordinates and reports it to the container's listener, and
 * applyZoomPan recomputes the rectangle from the committed one. recycle clears the view so
 * cancelDraw can put it in the container's pool for a later bindNote.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.core.ResourceUtil;

import org.w3c.dom.Element;

public class NotePenView extends View implements NoteDrawListener {

	public boolean active;
	public boolean needsRelayout;

	public Paint paint;
	public Element xmlElement;
	public Element noteElement;

	// 最终显示得边界
	public float minX;
	public float minY;
	public float maxX;
	public float maxY;
	
	public float originX;
	// 填充像素，使笔记图层能完整显示 
	private int padding = 15;
	
	public boolean hidden;
	public boolean detached;
	public boolean recycled;
	
	// 布局界限
	public float layoutLeft;
	public float layoutTop;
	public float layoutRight;
	public float layoutBottom;

	/**
	 * Committed layout rectangle in unzoomed coordinates, including padding and the book offset;
	 * zoom and pan are applied to it.
	 */
	private float baseLeft;
	private float baseTop;
	private float baseRight;
	private float baseBottom;

	// 画笔的颜色和宽度
	private int color;
	private float strokeWidth;
	
	/**
	 * Rectangle passed to layout on each draw; touch moves and relayouts write it.
	 */
	private float curLeft;
	private float curTop;
	private float curRight;
	private float curBottom;

	private boolean initialized;

	/**
	 * Current zoom factor; commitMove also divides positions by it.
	 */
	private float zoom;
	private float panX;
	private float panY;	
	
	/**
	 * Distance from the touch to the view's left-top at ACTION_DOWN, so the note keeps its place
	 * under the finger while dragged.
	 */
	private int touchOffsetX;
	private int touchOffsetY;

	private Context context;
	private Canvas drawCanvas;

	// 笔记的位置，笔记的修改，移动向上传递
	public NoteContainer container;
	public NotePopViewContainer popContainer;

	public NoteView noteView;

	private LiberalLine liberalLine;

	// 图层内的局部坐标
	private float[] localBounds;

	private boolean selected = false;

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	/**
	 * Selects what onDraw paints: 1 and 3 a line, 4 a rectangle, 5 a freehand stroke, 6 a link; -1
	 * after construction or recycle paints nothing.
	 */
	public int toolType;

	private NoteLink noteLink;
	private int downRawX;
	private int downRawY;
	
	private boolean moved = false;

	public NoteLink getmNoteLink() {
		return noteLink;
	}

	public void setmNoteLink(NoteLink noteLink) {
		this.noteLink = noteLink;
	}

	public LiberalLine getmLiberalLine() {
		return liberalLine;
	}

	public void setmLiberalLine(LiberalLine liberalLine) {
		this.liberalLine = liberalLine;
	}

	public NoteView getmNoteView() {
		return noteView;
	}

	public void setmNoteView(NoteView noteView) {
		this.noteView = noteView;
	}

	public NotePenView(Context context) {
		super(context);
		this.context = context;
		// Nearly transparent black with alpha 1; recycle and endDraw set it again.
		setBackgroundColor(0x01000000);
		active = false;
		hidden = false;
		needsRelayout = false;
		detached = false;
		
		zoom = 1;
		
		initialized = false;

		toolType = -1;
		
		panX = 0;
		panY = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn before bindNote or after recycle.
		if (!initialized) {
			return;
		}		
		
		drawCanvas = canvas;
		
		// Layout happens from onDraw, so position changes appear on the next draw after
		// invalidate.
		updateLayout();
			
		switch (toolType) {
		// Draws from the local top-left to the bottom-right of the bounds, shifted by the padding.
		case 1:
		case 3:
			// 直线
			drawCanvas.drawLine(localBounds[0]*zoom + padding,
					localBounds[1]*zoom + padding,
					localBounds[2]*zoom + padding, localBounds[3]*zoom + padding,
					paint);
			break;
		case 4:
			// 矩形
			drawCanvas.drawRect(localBounds[0]*zoom + padding,
					localBounds[1]*zoom + padding,
					localBounds[2]*zoom + padding, localBounds[3]*zoom + padding,
					this.paint);
			break;
		case 5:
			// 线条				
			if (liberalLine == null) {
				return;
			}			
			//在画线的时候一起设置偏移量和缩放比
			liberalLine.drawRelative(drawCanvas, paint, null, padding, zoom);
			break;
		// The tag bitmap is decoded on every draw and placed at the top, its left edge 16 pixels
		// left of the bounds' right edge; an outline and a translucent fill follow over the
		// bounds.
		case 6:
			// 链接
			drawCanvas.drawBitmap(BitmapFactory
					.decodeResource(getResources(), ResourceUtil.getResourceId(context, "drawable", "note_link_tag") ),
					localBounds[2]*zoom + padding - 16, localBounds[1]*zoom + padding, 
					paint);
			
			// The outline needs STROKE style and width 2; the fill pass after it restores the
			// stroke width and the color but leaves the style as FILL.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			drawCanvas.drawRect(localBounds[0]*zoom + padding, localBounds[1]*zoom + padding,
					localBounds[2]*zoom + padding, localBounds[3]*zoom + padding,
					paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(0x20FFFF00);
			drawCanvas.drawRect(localBounds[0]*zoom + padding, localBounds[1]*zoom + padding,
					localBounds[2]*zoom + padding, localBounds[3]*zoom + padding,
					paint);
			paint.setColor(color);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns without change when mNoteView is null, leaving the view uninitialized. Builds a new
	 * Paint with color, style, cap and width copied from drawPaint, or from the note view's paint
	 * when drawPaint is null, so later edits to the source paint do not reach this note.
	 */
	public void bindNote(float startX, float startY, float endX, float endY, NoteView mNoteView, Paint drawPaint, NoteContainer mContainer, NotePopViewContainer mPopContainer) {
		if (mNoteView == null) {
			return;
		}
		noteView = mNoteView;

		container = mContainer;
		popContainer = mPopContainer;

		paint = new Paint();
		if (drawPaint != null) {
			color = drawPaint.getColor();
			paint.setColor(this.color);
			paint.setAntiAlias(true);
			paint.setDither(false);
			paint.setStyle(drawPaint.getStyle());
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(drawPaint.getStrokeCap());
			strokeWidth = drawPaint.getStrokeWidth();
			paint.setStrokeWidth(strokeWidth);
		} else {
			color = noteView.paintColor;
			paint.setColor(this.color);
			paint.setAntiAlias(true);
			paint.setDither(false);
			paint.setStyle(noteView.paint.getStyle());
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(noteView.paint.getStrokeCap());
			strokeWidth = noteView.paint.getStrokeWidth();
			paint.setStrokeWidth(strokeWidth);
		}		

		panX = 0;
		panY = 0;
		selected = false;
		
		// 根据起止点确定笔记的最小、最大坐标
		if (startX > endX && startY == endY) {
			minX = endX;
			maxX = startX;
			minY = startY;
			maxY = endY;
		} else if (startY > endY && startX == endX) {
			minX = startX;
			maxX = endX;
			minY = endY;
			maxY = startY;
		} else if (startX > endX && startY < endY) {
			minX = endX;
			maxX = startX;
			minY = startY;
			maxY = endY;
		} else if (startX < endX && startY > endY) {
			minX = startX;
			maxX = endX;
			minY = endY;
			maxY = startY;
		} else if (startX > endX && startY > endY) {
			minX = endX;
			maxX = startX;
			minY = endY;
			maxY = startY;
		} else {
			minX = startX;
			minY = startY;
			maxX = endX;
			maxY = endY;
		}
		
		// Only the horizontal edges get the book offset; minX 100, padding 15 and book offset 40
		// give layoutLeft 125.
		layoutLeft = minX - padding + container.getBookOffsetX();
		layoutTop = minY - padding;
		layoutRight = maxX + padding + container.getBookOffsetX();
		layoutBottom = maxY + padding;
		
		curLeft = layoutLeft;
		curTop = layoutTop;
		curRight = layoutRight;
		curBottom = layoutBottom;

		baseLeft = layoutLeft;
		baseTop = layoutTop;
		baseRight = layoutRight;
		baseBottom = layoutBottom;

		// Local bounds put the note's top-left at (0, 0) and its width and height at indexes 2 and
		// 3.
		localBounds = new float[4];
		localBounds[0] = 0;
		localBounds[1] = 0;
		
		localBounds[2] = maxX - minX;
		localBounds[3] = maxY - minY;
		
		active = true;
		initialized = true;
		recycled = false;
	}

	/**
	 * Resets positions to -1, shrinks the view to one pixel with layout(0, 0, 1, 1) and drops the
	 * container and paint references; a second call before a new bindNote does nothing.
	 */
	public void recycle() {
		if (!initialized) {
			return;
		}

		active = false;
		initialized = false;
		hidden = false;
		detached = false;
		recycled = true;
		
		selected = false;

		originX = -1;
		minX = -1;
		minY = -1;
		maxX = -1;
		maxY = -1;

		layoutLeft = -1;
		layoutTop = -1;
		layoutRight = -1;
		layoutBottom = -1;
		
		curLeft = -1;
		curTop = -1;
		curRight = -1;
		curBottom = -1;
		
		baseLeft = -1;
		baseTop = -1;
		baseRight = -1;
		baseBottom = -1;

		zoom = 1;
		
		layout(0, 0, 1, 1);
		setBackgroundColor(0x01000000);

		noteView = null;
		toolType = -1;
		container = null;
		paint = null;
		localBounds = null;
		xmlElement = null;
		noteElement = null;
	}
	
	/**
	 * Skipped after recycle. Recomputes the current rectangle once after applyZoomPan sets
	 * needsRelayout; otherwise it re-applies the last one.
	 */
	private void updateLayout() {
		if (recycled) {
			return;
		}
		
		// 另外，在布局时应该更新当前画笔的宽度
		
		if (needsRelayout) {
			// At zoom 1 the container is scrolled to its origin with vertical scrolling switched
			// off, and the rectangle is the base one shifted by the pan.
			if (zoom == 1) {
				container.scrollTo(0, 0);
				container.verticalScrollAllowed = false;
				
				curLeft = baseLeft + panX; 
				curTop = baseTop + panY;
				curRight = baseRight + panX;
				curBottom = baseBottom + panY;
				
				paint.setStrokeWidth(strokeWidth);
			} else {
				// Scales the content edge without padding and book offset, then adds the pan and
				// restores both, so the padding keeps its size at any zoom; baseLeft 125, padding
				// 15, book offset 40, zoom 2 and panX 0 give 100 * 2 - 15 + 40 = 225.
				curLeft = ((baseLeft + padding - container.getBookOffsetX())*zoom)
						+ panX - padding + container.getBookOffsetX();
				curTop = (baseTop + padding)*zoom + panY - padding;
				curRight = ((baseRight - padding - container.getBookOffsetX())*zoom)
						+ panX + padding + container.getBookOffsetX();
				curBottom = (baseBottom - padding)*zoom + panY + padding;
				
				// Stroke width grows with zoom so the drawing keeps its proportions.
				paint.setStrokeWidth(strokeWidth*zoom);
			}						
			needsRelayout = false;
		}
		layout((int) curLeft, (int) curTop, (int) curRight,
				(int) curBottom);
	}

	// 触笔笔记的事件，只响应移动
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a bound note view and container, or in note style 0 for anything but a link, the
		// event is not consumed.
		if (noteView == null || container == null) {
			return false;
		}
		
		if (noteView.noteStyle==0 && toolType!= 6) {
			return false;
		}

		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// handleNoteAction gets release false on press, and true with the raw coordinates on
			// release.
			popContainer.handleNoteAction(0, 0, false);
			
			downRawX = x;
			downRawY = y;
			moved = false;
			
			// In note style 0 a link only tracks whether the finger moved, so it is never dragged.
			if (noteView.noteStyle==0 && toolType == 6) {
				return true;
			}			
			
			if (toolType == 5) {
				if (liberalLine == null) {
					return false;
				}
			}

			// 设置这个值，在移动事件中使用，获得当前点击坐标距离布局坐标的距离
			touchOffsetX = x - getLeft();
			touchOffsetY = y - getTop();

			// 在Note容器中，记录当前操作的笔记
			popContainer.notes.add(this);
			// 按下后继续执行移动的处理
		case MotionEvent.ACTION_MOVE:
			// 计算实际的运动，以边框为准
			if (noteView.noteStyle==0 && toolType == 6) {
				int dx = Math.abs(x - downRawX);
				int dy = Math.abs(y - downRawY);					
				// More than 5 pixels on either axis counts as a drag, and ACTION_UP then does not
				// open the link.
				if (dx > 5 || dy > 5) {
					moved = true;
				}
				return true;
			}
			
			// Moves the view with the finger, then clamps it so the padded content stays on the
			// page.
			curLeft = x - touchOffsetX;
			curTop = y - touchOffsetY;

			// 左侧限定
			if (curLeft + padding < container.getPageLTPoint().x) {
				curLeft = container.getPageLTPoint().x - padding;
			}
			
			// 上
			if (curTop + padding < container.getPageLTPoint().y) {
				curTop = container.getPageLTPoint().y - padding;
			}
			
			// 右侧限定
			curRight = curLeft + getWidth();
			// The right and bottom checks run after the left and top ones, so they win for a note
			// larger than the page; page left 40, book width 600, view width 130 and curLeft 550
			// give curRight 680, and 665 exceeds 640, so curRight becomes 655 and curLeft 525.
			if (curRight - padding > container.getPageLTPoint().x
					+ container.getCurBookWidth()) {
				curRight = container.getPageLTPoint().x
						+ container.getCurBookWidth() + padding;
				curLeft = curRight - getWidth();
			}

			// 下侧限定
			curBottom = curTop + getHeight();
			if (curBottom - padding  > container.getPageLTPoint().y + container.getCurBookHeight()) {
				curBottom = container.getPageLTPoint().y
						+ container.getCurBookHeight() + padding;
				curTop = curBottom - getHeight();
			}

			// The new rectangle reaches the screen through onDraw, which calls layout.
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// In note style 0 nothing is committed; only an unmoved tap on a link opens it.
			if (noteView.noteStyle==0) {
				if (!moved && toolType == 6 && noteLink != null) {
					noteLink.open();
					return true;
				}
				break;
			}
			
			commitMove();
			
			// 松开时，通知container
			popContainer.handleNoteAction(x, y, true);
			break;
		default:
			break;
		}
		// Android delivers the rest of a gesture only when ACTION_DOWN returned true, so an
		// unselected note cannot be dragged.
		return this.selected;
	}

	/**
	 * Turns the current rectangle into the content's unzoomed position relative to the page's
	 * left-top and makes it the new base, keeping the size from bindNote; curLeft 225, padding 15,
	 * page left 40 and zoom 2 give pos.x 100, and with book offset 40 baseLeft returns to 125.
	 * Does nothing after recycle.
	 */
	public void commitMove() {
		if (recycled) {
			return;
		}
		
		PointF pos = new PointF((curLeft + padding	- container.getPageLTPoint().x)/zoom,
				(curTop + padding - container.getPageLTPoint().y)/zoom);

		float lastLeft = baseLeft;
		float lastTop = baseTop;
		baseLeft = pos.x - padding + container.getBookOffsetX();
		baseTop = pos.y - padding;
		baseRight = baseLeft + (layoutRight - layoutLeft);
		baseBottom = baseTop + (layoutBottom - layoutTop);
		
		// This is the shift since the last committed position; freehand points are translated by
		// the same amount so that hit tests follow the move.
		float offsetLeft = baseLeft - lastLeft;
		float offsetTop = baseTop - lastTop;
		
		if (toolType == 5) {
			liberalLine.translate(offsetLeft, offsetTop);
		}

		// 通知监听器笔记已移动
		container.noteEventListener.updateNote(this, null, pos);
	}
	
	/**
	 * The rectangle is derived from the base one, so a drag must go through commitMove first to
	 * survive a zoom or pan.
	 */
	public void applyZoomPan(float zoom, float panX, float panY) {
		this.zoom = zoom;		
		
		this.panX = panX;
		this.panY = panY;
		
		needsRelayout = true;
		updateLayout();
		invalidate();		
	}
	
	/**
	 * Makes the current, possibly zoomed, rectangle the base that the next applyZoomPan scales.
	 */
	public void saveBasePosition() {
		baseLeft = curLeft;
		baseTop = curTop;
		baseRight = curRight;
		baseBottom = curBottom;
	}

	@Override
	public void startDraw() {
		setVisibility(VISIBLE);
	}

	@Override
	public void clearDraw() {
		// Adds a shadow of radius 5 offset 3 pixels right and down; endDraw removes it.
		if (paint != null) {
			paint.setShadowLayer(5, 3, 3, 0xA01F1F1F);
		}
		invalidate();
	}

	@Override
	public void endDraw() {
		setBackgroundColor(0x01000000);
		if (paint != null) {
			paint.clearShadowLayer();
		}
		invalidate();
	}

	// 动态显示时，获得或设置相应参数
	public float getmZoomCurValue() {
		return zoom;
	}

	public void setmZoomCurValue(float mZoomCurValue) {
		this.zoom = mZoomCurValue;
	}

	public float getmPaintCurWidth() {
		return strokeWidth;
	}

	/**
	 * Changes the width without commitMove, so unlike setPenWidth the listener is not called.
	 */
	public void setmPaintCurWidth(float mPaintCurWidth) {
		this.strokeWidth = mPaintCurWidth;
		if (paint != null) {
			paint.setStrokeWidth(mPaintCurWidth);
		}		
	}

	@Override
	public void setColor(int color) {
		this.color = color;
		if (paint != null) {
			paint.setColor(color);
		}
		// commitMove sends the current position through updateNote again after the color change.
		commitMove();
		invalidate();
	}
	
	public int getColor() {
		return this.color;
	}

	@Override
	public void cancelDraw() {
		if (recycled) {
			return;
		}
		
		// The listener is called before recycle, which clears container; the view then moves from
		// the active list to the pool for reuse.
		container.noteEventListener.deleteNote(this, null);
				
		container.activeNoteLayers.remove(this);
		container.noteLayerPool.add(this);
		
		recycle();
	}

	@Override
	public void setPenWidth(int width) {
		strokeWidth = width;
		if (paint != null) {
			paint.setStrokeWidth(strokeWidth);
		}
				
		commitMove();
		invalidate();
	}
	
	/**
	 * Truncates a fractional width set through setmPaintCurWidth.
	 */
	public int getPenWidth() {
		return (int) strokeWidth;
	}
}
