/*
 * Lays the pages out in a vertical strip: the current page sits at pageRect, with the previous
 * page drawn above it and the next page below, each a margin apart. Scrolling, flinging and
 * scroller updates all go through finishPageTurn. When the current page has moved past the middle
 * of the view, it turns the page, reloads, and shifts pageRect by one page height plus margin so
 * the visible content does not jump. Taps in the top or bottom zone scroll by about one screen,
 * and side zones scroll sideways when the page is wider than the view. At the first or last page a
 * hint is shown instead.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.gartetor.util.DisplayUtils;

public class VerticalPageView extends BasePageView {
	@Override
	public void onScrollUpdate() {
		super.onScrollUpdate();
		finishPageTurn();
	}

	public void updateSnapDirection() {
		// switch to the previous page
		if (pageRect.top - margin / 2f > viewHeight / 2) {
			// A direction is chosen only while none is pending.
			if (!atFirstPage && direction == 0) {
				direction = -1;
			}
		}
		// switch to the next page
		else if (pageRect.bottom < (viewHeight / 2 - margin / 2f)
				&& (!atLastPage && direction == 0)) {
			direction = 1;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		super.onScroll(e1, e2, distanceX, distanceY);
		finishPageTurn();
		return true;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent e) {
		if (super.handleTouchEvent(e)) {
			return true;
		}
		if (e.getAction() == MotionEvent.ACTION_UP) {
			finishPageTurn();
		}
		// Events are consumed even when nothing handled them.
		return true;
	}

	@Override
	protected void drawPages(Canvas canvas) {
		try {
			// The current page is highlighted only for this frame; finally clears the flag even if
			// drawing fails.
			if (curPage != null)
				curPage.setHighlighted(true);
			super.drawPages(canvas);

			// make sure that neither right nor left edge is shown unless the
			// page fits the screen
			if (pageRect.left > 0) {
				pageRect.offsetTo(0, pageRect.top);
			} else if (pageRect.right < viewWidth) {
				pageRect.offsetTo(viewWidth - pageRect.width(), pageRect.top);
			}

			// At the first page the top is pinned to 0, and hintState makes the hint appear once
			// per arrival rather than every frame; the last page works the same way at the bottom.
			if (atFirstPage && pageRect.top > 0) {
				pageRect.offsetTo(pageRect.left, 0);
				if (hintState != -1) {
					showFirstPageHint();
					hintState = -1;
				}
			}

			if (atLastPage && pageRect.bottom < viewHeight) {
				pageRect.offsetTo(pageRect.left, viewHeight - pageRect.height());
				if (hintState != 1) {
					showLastPageHint();
					hintState = 1;
				}
			}

			drawPage(canvas, curPage, pageRect.left, pageRect.top, true);

			// The previous page is drawn only when the gap above the current page is larger than
			// the margin, and it is placed by its own height from pageBounds.
			if (pageRect.top > margin) {
				drawPage(canvas, prevPage, pageRect.left, pageRect.top - margin
						- pageBounds.height(), false);
			}

			if (pageRect.bottom + margin < viewHeight)
				drawPage(canvas, nextPage, pageRect.left, pageRect.bottom
						+ margin, false);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (curPage != null)
				curPage.setHighlighted(false);
		}

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Vertical travel is limited to one view height either way from the current top.
		scroller.fling((int) pageRect.left, (int) pageRect.top,
				(int) velocityX, (int) velocityY, (int) (viewWidth - pageRect
						.width()), 0, (int) (pageRect.top - viewHeight),
				(int) (pageRect.top + viewHeight));
		view.postInvalidate();
		return true;
	}

	@Override
	protected void finishPageTurn() {
		updateSnapDirection();
		if (direction == 0) {
			return;
		} else {
			// The direction is copied before super.finishPageTurn and reloadPages run, and the
			// copy decides which way to shift.
			int dir = direction;
			super.finishPageTurn();
			reloadPages();
			if (dir == 1) {
				// Example with page height 2000, margin 20 and top -1100: the bottom is 900 < 950,
				// so the new current page's top becomes 920, exactly where the next page was
				// drawn.
				pageRect.offset(0, pageRect.height() + margin);
				if (scrolling)
					scrollOffset.set(0, (pageRect.height() + margin));
			} else {
				pageRect.offset(0, -pageRect.height() - margin);
				if (scrolling)
					scrollOffset.set(0, -pageRect.height() - margin);
			}
			view.postInvalidate();
		}
	}

	protected boolean scrollToEdge(float targetY) {
		// Float.MAX_VALUE means no target, and scrollTo then does nothing and returns false.
		float targetX = Float.MAX_VALUE;
		if (targetY != Float.MAX_VALUE) {
			targetX = (direction == 1 ? 0 : pageRect.left);
		}
		return scrollTo(targetX, targetY);
	}

	protected boolean scrollTo(float x, float y) {
		if (x == Float.MAX_VALUE || y == Float.MAX_VALUE)
			return false;
		int dx = (int) (x - pageRect.left);
		int dy = (int) (y - pageRect.top);

		// Animates over 1000 ms; each scroller update then moves pageRect through onScrollUpdate.
		scroller.startScroll((int) (pageRect.left), (int) (pageRect.top), dx, dy,
				1000);
		view.postInvalidate();
		return true;
	}

	@Override
	public void loadPages(boolean update) {
		super.loadPages(update);
		prepareCache(curPage, update);
		prepareCache(prevPage, update);
		prepareCache(nextPage, update);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (super.onSingleTapUp(e)) {
			return true;
		} else {
			float newX = Float.MAX_VALUE;
			float newY = Float.MAX_VALUE;
			int region = getTapRegion(e);
			// keep a small overlap with the previously visible area
			int overlap = DisplayUtils.dipToPx(context, 10.0F);
			if (region == 2) {
				if (!atLastPage)
					newY = pageRect.top - viewHeight
							+ overlap;
				else {
					// On the last page the bottom edge is the target, and the hint is shown only
					// when the page is already there, to within the pixel a scroll can leave.
					newY = viewHeight - pageRect.height();
					// The hint is shown only when the page is already at its bottom edge, to
					// within one pixel of rounding.
					if (pageRect.top < newY + 1) {
						showLastPageHint();
						return true;
					}
				}
			} else if (region == -2) {
				if (!atFirstPage)
					newY = pageRect.top + viewHeight
							- overlap;
				else {
					if (pageRect.top > 0) {
						newY = 0;
					} else {
						showFirstPageHint();
						return true;
					}
				}

			} else if (region == 1) {

				// A right tap moves the content left by one view width, but not past the page's
				// right edge; a left tap mirrors this and stops at 0.
				newX = Math.max(viewWidth - pageRect.width(), pageRect.left
						- viewWidth);
			} else if (region == -1) {
				newX = Math.min(0, pageRect.left + viewWidth);
			}
			// An axis without a target keeps its position, so a centre tap starts a scroll of zero
			// distance.
			newX = newX == Float.MAX_VALUE ? pageRect.left : newX;
			newY = newY == Float.MAX_VALUE ? pageRect.top : newY;
			scrollTo(newX, newY);
			return true;
		}
	}

	protected int getTapRegion(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		// Top and bottom thirds: outer quarters are side zones and the middle is top or bottom;
		// the middle band is split into thirds, with the centre third as DIR_CENTER.
		if (y < viewHeight / 3) {
			if (x < viewWidth / 4) {
				return DIR_LEFT;
			} else if (x > viewWidth * 3 / 4) {
				return DIR_RIGHT;
			} else {
				return DIR_TOP;
			}
		} else if (y > viewHeight * 2 / 3) {
			if (x < viewWidth / 4) {
				return DIR_LEFT;
			} else if (x > viewWidth * 3 / 4) {
				return DIR_RIGHT;
			} else {
				return DIR_BOTTOM;
			}
		} else {
			if (x < viewWidth / 3) {
				return DIR_LEFT;
			} else if (x > viewWidth * 2 / 3) {
				return DIR_RIGHT;
			} else {
				return DIR_CENTER;
			}
		}
	}

	@Override
	protected void relayout() {
		super.relayout();

		// Clamps horizontally only once after each releaseAnimation, which sets needsLayout again.
		if (needsLayout) {
			if (pageRect.left > 0) {
				pageRect.offsetTo(0, pageRect.top);
			} else if (pageRect.right < viewWidth) {
				pageRect.offsetTo(viewWidth - pageRect.width(), pageRect.top);
			}
			needsLayout = false;
		}
	}

	@Override
	public void abortScroll() {
		// A tap that stops a running scroll applies the final position, checks for a page turn,
		// and records in tapAfterFling that an animation was interrupted.
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
			onScrollUpdate();
			releaseAnimation();
			finishPageTurn();
			tapAfterFling = true;
		} else {
			tapAfterFling = false;
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	protected void drawContent() {
	}
	
	
}
