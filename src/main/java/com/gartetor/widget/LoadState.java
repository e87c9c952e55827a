/*
 * Makes list rows slide sideways: a horizontal drag on a row scrolls that row's child view left or
 * right, and on release it snaps fully open or back closed. How far a row may slide comes from the
 * margins of its itemContainer view. onTouchEvent records the touched row and its limits on down,
 * decides on move whether the drag is a swipe the mode allows, and calls settle on up. The open
 * and close helpers start the shared Scroller, and computeScroll moves contentView along it frame
 * by frame. Only one row, contentView, is tracked at a time, and opened says whether it is left
 * open.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.elnoren.core.ResourceUtil;

/**
 * 目标功能：
 * 能够向左或者向右滑动
 * 操作关联：
 * 1、拦截touch事件，
 */
public class LoadState extends BaseListView {
    /**
     * Mode values; modeBoth is the bitwise union (3), but the code compares modes by equality, so
     * only these four values are handled.
     */
    public static int modeNone = 0;
    public static int modeLeft = 1;
    public static int modeRight = 1 << 1;
    public static int modeBoth = modeLeft | modeRight;

    private int mode = modeNone;
    /**
     * Maximum slide in pixels, from the negated itemContainer margins; leftLimit bounds negative
     * scrollX and rightLimit bounds positive scrollX.
     */
    private int leftLimit = 0;
    private int rightLimit = 0;

    private boolean swiping = false;
    private boolean opened = false;
    /**
     * When set, a long press calls openMenu instead of leaving the long click to the list.
     */
    private boolean openLongClickMod = false;

    /**
     * Adapter position and coordinates of the last down event; INVALID_POSITION here keeps MOVE
     * from starting a swipe.
     */
    private int touchedPosition;
    private int downX;
    private int downY;

    private View contentView;

    private Scroller scroller;

    private int touchSlop;

    public LoadState(Context context) {
        this(context, null);
    }

    public LoadState(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scroller = new Scroller(context);
        // Distance a finger must travel before a move counts as a drag, used to tell a sideways
        // swipe from a tap or a vertical scroll.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning true consumes the long press, so no other long-click handling runs.
                if (openLongClickMod) {
                    openMenu();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                System.out.println("touch-->down");
                if (mode == modeNone) {
                    return super.onTouchEvent(event);
                }
                downX = (int) event.getX();
                downY = (int) event.getY();
                touchedPosition = pointToPosition(downX, downY);
                // A touch while a row is open only closes it; returning false declines the rest of
                // this gesture, so it neither scrolls nor clicks.
                if (opened) {
                    smoothClose();
                    return false;
                } else {
                    // Touches are ignored while an animation runs, so contentView is not replaced
                    // mid-scroll.
                    if (!scroller.isFinished()) {
                        return false;
                    }
                    if (touchedPosition == AdapterView.INVALID_POSITION) {
                        return super.onTouchEvent(event);
                    }
                    // Child indexes count only visible rows, e.g. position 12 with first visible
                    // position 10 is child 2.
                    contentView = getChildAt(touchedPosition - getFirstVisiblePosition());
                    View container = contentView.findViewById(ResourceUtil.getViewId(getContext(), "itemContainer"));
                    if (container == null) {
                        swiping = false;
                        touchedPosition = AdapterView.INVALID_POSITION;
                        return super.onTouchEvent(event);
                    }
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                    // Example: a leftMargin of -200 gives leftLimit 200. In a single-side mode the
                    // other limit keeps its earlier value.
                    if (mode == modeBoth) {
                        leftLimit = -params.leftMargin;
                        rightLimit = -params.rightMargin;
                    } else if (mode == modeLeft) {
                        leftLimit = -params.leftMargin;
                    } else if (mode == modeRight) {
                        rightLimit = -params.rightMargin;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    settle();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && touchedPosition != AdapterView.INVALID_POSITION) {
                    // A swipe starts only when horizontal travel passes the slop, vertical travel
                    // stays under it, and the direction is allowed; dx is positive when the finger
                    // moves left.
                    if (Math.abs(event.getX() - downX) > touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                        int dx = downX - x;
                        if (dx > 0 && (mode == modeBoth || mode == modeRight)) {
                            swiping = true;
                        } else if (dx < 0 && (mode == modeBoth || mode == modeLeft)) {
                            swiping = true;
                        } else {
                            swiping = false;
                        }
                    }
                }
                if (swiping) {
                    // The event is copied as ACTION_CANCEL and passed through this method, which
                    // has no cancel case and hands it to the list, so the list drops its pressed
                    // state and pending click; parents are then told not to intercept.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction((MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
                    onTouchEvent(cancelEvent);
                    requestDisallowInterceptTouchEvent(true);
                    int dx = downX - x;
                    if (dx < 0 && (mode == modeBoth || mode == modeLeft)) {
                        // With leftLimit 200 and a 300 px drag to the right, dx of -300 is clamped
                        // to -200.
                        if (Math.abs(dx) > Math.abs(leftLimit)) {
                            dx = -Math.abs(leftLimit);
                        }
                        contentView.scrollTo(dx, 0);
                    } else if (dx > 0 && (mode == modeBoth || mode == modeRight)) {
                        if (Math.abs(dx) > Math.abs(rightLimit)) {
                            dx = Math.abs(rightLimit);
                        }
                        contentView.scrollTo(dx, 0);
                    } else {
                        contentView.scrollTo(0, 0);
                    }
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    private void settle() {
        if (mode == modeNone) {
            return;
        }
        // Snaps at the halfway mark: with rightLimit 120, a scrollX of 80 is at least 60 and
        // opens, while 50 closes.
        if (contentView.getScrollX() > 0 && (mode == modeBoth || mode == modeRight)) {
            if (contentView.getScrollX() >= rightLimit / 2) {
                openRight();
            } else {
                smoothClose();
            }
        } else if (contentView.getScrollX() < 0 && (mode == modeBoth || mode == modeLeft)) {
            if (contentView.getScrollX() <= -leftLimit / 2) {
                openLeft();
            } else {
                smoothClose();
            }
        } else {
            smoothClose();
        }
    }

    private void openLeft() {
        opened = true;
        // Remaining distance to scrollX -leftLimit; with leftLimit 200 and scrollX -150, dx is 50,
        // a further 50 px left over 50 ms, since the duration equals the distance.
        int dx = leftLimit + contentView.getScrollX();
        scroller.startScroll(contentView.getScrollX(), 0, -dx, 0, Math.abs(dx));
        postInvalidate();
    }

    private void openRight() {
        opened = true;
        // Scrolls from the current scrollX up to rightLimit, e.g. from 80 to 120 over 40 ms.
        int dx = rightLimit - contentView.getScrollX();
        scroller.startScroll(contentView.getScrollX(), 0, dx, 0, Math.abs(dx));
        postInvalidate();
    }

    private void smoothClose() {
        opened = false;
        // The check matters because closeMenu can be called before any row was touched, while
        // contentView is still null.
        if (scroller != null && contentView != null) {
            scroller.startScroll(contentView.getScrollX(), 0, -contentView.getScrollX(), 0, Math.abs(contentView.getScrollX()));
        }
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; each pass moves contentView to the Scroller's current offset and
        // posts another frame until the scroll ends.
        if (scroller.computeScrollOffset()) {
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void closeMenu() {
        smoothClose();
    }

    public void openMenu() {
        // Acts on the last touched row; for modeBoth or modeNone neither branch runs.
        if (mode == modeRight) {
            openRight();
        } else if (mode == modeLeft) {
            openLeft();
        }
    }

    public void setOpenLongClickMod(boolean openLongClickMod) {
        this.openLongClickMod = openLongClickMod;
    }
}
