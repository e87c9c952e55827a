/*
 * A list row whose menu is revealed by a horizontal swipe. The row is a FrameLayout whose first
 * child is a menu placed just right of the second child, the content. ViewDragHelper drags either
 * child, and each move shifts the other by the same dx. On release the row settles fully open,
 * with content at -menuWidth, or closed, with content at 0. Every position change recomputes the
 * Close, Open or Swiping status, and a static list of open rows lets a row that starts swiping
 * close the others. Child roles come from onFinishInflate and sizes from onSizeChanged, so both
 * must run before layout or dragging.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class TopicFolderListItem extends FrameLayout {
    public enum Status {
        Close, Open, Swiping
    }

    private static final String TAG = "TopicFolderListItem";
    /**
     * Static list shared by all rows that are fully open; a row leaves it when detached from its
     * window.
     */
    private static ArrayList<TopicFolderListItem> openItems = new ArrayList<TopicFolderListItem>();
    /**
     * Set in onFinishInflate: child 0 is the menu and child 1 the content, so the layout must
     * declare them in that order.
     */
    private View menuView;
    private View contentView;
    private int downX;
    private int downY;
    /**
     * Cached in onSizeChanged from measured sizes. menuWidth is also the content's offset when the
     * row is open.
     */
    private int menuWidth;
    private int itemWidth;
    private int itemHeight;
    private float swipeProgress;
    private ViewDragHelper dragHelper;
    private Status status = Status.Close;
    private boolean canSlide = true;
    private SwipeListener listener;


    public TopicFolderListItem(Context context) {
        this(context, null);
    }

    public TopicFolderListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicFolderListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }


        @Override
        public boolean tryCaptureView(View view, int i) {
            return canSlide;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Content may move from -menuWidth (open) to 0 (closed), and the menu from itemWidth -
            // menuWidth to itemWidth. Example: with itemWidth 1080 and menuWidth 240, content left
            // stays in [-240, 0] and menu left in [840, 1080].
            if (child == contentView) {
                if (left < -menuWidth) {
                    return -menuWidth;
                } else if (left > 0) {
                    return 0;
                }
            } else if (child == menuView) {
                if (left < itemWidth - menuWidth) {
                    return itemWidth - menuWidth;
                } else if (left > itemWidth) {
                    return itemWidth;
                }
            }
            return left;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper capture horizontal drags even when they start on
            // clickable children.
            return menuWidth;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Shifts the other child by the same dx, so the menu stays against the content's right
            // edge whichever child is dragged.
            if (changedView == contentView) {
                menuView.layout(menuView.getLeft() + dx, menuView.getTop(),
                        menuView.getRight() + dx, menuView.getBottom());
            } else if (changedView == menuView) {
                contentView.offsetLeftAndRight(dx);
            }

            updateStatus();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // With no fling, the row opens if dragged past half the menu; with menuWidth 240, a
            // content left below -120 opens. Any leftward fling opens, and any rightward fling or
            // short drag closes.
            if (xvel == 0f && contentView.getLeft() < -menuWidth * 0.5f) {
                open();
            } else if (xvel < 0) {
                open();
            } else {
                close();
            }

        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Records the touch start. On a move, mostly horizontal motion stops the parent from
        // intercepting so the row can swipe; mostly vertical motion returns false so the parent
        // can scroll. Example: a move of 30 across and 5 down counts as horizontal.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = Math.abs((int) ev.getX());
            downY = Math.abs((int) ev.getY());
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float differX = Math.abs(Math.abs(ev.getX()) -downX );
            float differY = Math.abs(Math.abs(ev.getY()) - downY);
            Log.w(TAG, "onInterceptTouchEvent: " + differX + "dex" + differY + "dex");
            if(differX>differY){
                getParent().requestDisallowInterceptTouchEvent(true);
            }else{
                return false;
            }
        }

        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this row so the helper sees every
        // event.
        return true;
    }

    /**
     * Keeps openItems in step with status: reaching Open adds this row and reaching Close removes
     * it. Going from Close to Swiping starts a smooth close on every row in the list.
     */
    protected void updateStatus() {
        Status preStatus = status;
        status = computeStatus();
        if (preStatus != status) {
            if (status == Status.Open) {
                openItems.add(this);
            } else if (status == Status.Close) {
                openItems.remove(this);
            } else if (status == Status.Swiping) {
                // Starting a swipe from closed closes any other open items
                if (preStatus == Status.Close) {
                    if (openItems.size() > 0) {
                        for (TopicFolderListItem item : openItems) {
                            // closeItem(true) only starts an animated slide, so each row leaves
                            // openItems later through its own updateStatus, not during this loop.
                            item.closeItem(true);
                        }
                    }
                }
            }
        }
    }

    public interface SwipeListener {
        void onItemOpened(TopicFolderListItem childView);

        void onItemClosed(TopicFolderListItem childView);

        void onItemSwipeStart(TopicFolderListItem childView);

        void onItemSwipeEnd(TopicFolderListItem childView);
    }

    /**
     * Status depends only on the content's left edge: 0 is closed, -menuWidth is open, and any
     * other value is swiping.
     */
    private Status computeStatus() {
        int currentLeft = contentView.getLeft();
        if (currentLeft == 0) {
            return Status.Close;
        } else if (currentLeft == -menuWidth) {
            return Status.Open;
        } else {
            return Status.Swiping;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            postInvalidate();
        }
    }

    protected void close() {
        closeItem(true);
    }

    /**
     * A smooth close slides the content to 0 through the helper, whose position callbacks move the
     * menu and update the status.
     */
    public void closeItem(boolean smooth) {
        if (smooth) {
            if (dragHelper.smoothSlideViewTo(contentView, 0, 0))
                ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // A non-smooth close lays the row out closed, since layoutViews(false) puts the
            // content at 0.
            layoutViews(false);
            updateStatus();
        }
    }

    protected void open() {
        openItem(true);
    }

    /**
     * Opening targets content left at -menuWidth, the same value computeStatus treats as Open.
     */
    public void openItem(boolean smooth) {
        int left = -menuWidth;
        if (smooth) {
            if (dragHelper.smoothSlideViewTo(contentView, left, 0))
                ViewCompat.postInvalidateOnAnimation(this);
        } else {
            layoutViews(true);
            updateStatus();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // After FrameLayout's default layout, this row re-applies its own positions so an open row
        // stays open on relayout.
        super.onLayout(changed, l, t, r, b);
        layoutViews(status == Status.Open);
        updateStatus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An open row that is attached again rejoins openItems, which it left in
        // onDetachedFromWindow.
        if (status == Status.Open && !openItems.contains(this)) {
            openItems.add(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        openItems.remove(this);
        super.onDetachedFromWindow();
    }

    /**
     * Places the content at 0 or -menuWidth and the menu right after it, then brings the content
     * to the front so it draws above the menu.
     */
    private void layoutViews(boolean toRight) {
        Rect rect = getContentRect(toRight);
        contentView.layout(rect.left, rect.top, rect.right, rect.bottom);
        Rect menuRect = getMenuRect(rect);
        menuView.layout(menuRect.left, menuRect.top, menuRect.right, menuRect.bottom);
        bringChildToFront(contentView);
    }

    private Rect getMenuRect(Rect contentRect) {
        Rect menuRect = new Rect();
        int left = contentRect.right;
        // The menu starts at the content's right edge; with content [-240, 840] and menuWidth 240,
        // the menu spans [840, 1080].
        menuRect.set(left, 0 + 0, left + menuWidth, 0 + itemHeight);
        return menuRect;
    }

    private Rect getContentRect(boolean toRight) {
        int left = 0;
        if (toRight) {
            left = -menuWidth;
        }
        return new Rect(left, 0 + 0, left + itemWidth, 0 + itemHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        menuWidth = menuView.getMeasuredWidth();
        itemWidth = getMeasuredWidth();
        itemHeight = getMeasuredHeight();
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuView = getChildAt(0);
        contentView = getChildAt(1);
    }
}
