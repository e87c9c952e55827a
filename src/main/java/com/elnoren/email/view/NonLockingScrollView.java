/*
 * Lets a scroll view hold WebViews without locking them out of touch input. It records once the
 * WebViews found in the inflated hierarchy. For touches that land on a visible one, the scroll
 * view keeps scrolling itself through onTouchEvent while the event still reaches the child. It
 * also ignores child requests to scroll a rectangle onto the screen.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

/**
 * Custom ScrollView implementation. Children {@link com.tencent.smtt.sdk.WebView WebViews} hit test are taken in
 * consideration to avoid scroll lock in the WebViews.
 */
public class NonLockingScrollView extends ScrollView {
    /**
     * Every hit test reuses this one shared scratch rectangle to avoid allocating a new one, which
     * only works while touch handling stays on a single thread.
     */
    private static final Rect TEMP_RECT = new Rect();

    private boolean isIntercepting = false;
    private final ArrayList<View> webViews = new ArrayList<View>();

    public NonLockingScrollView(Context context) {
        super(context);
    }

    public NonLockingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonLockingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On an up event after interception has started, the flag is cleared and the event goes to
        // this view's own onTouchEvent. Returning true then ends the gesture for the child.
        boolean isFirstEvent = ev.getActionMasked() == MotionEvent.ACTION_UP;
        if (isFirstEvent && isIntercepting) { // special case
            isIntercepting = false;
            onTouchEvent(ev);
            return true;
        } else if (isIntercepting || hitTestWebViews(ev, webViews)) { // normal case
            isIntercepting = super.onInterceptTouchEvent(ev);
            if (isIntercepting) {
                onTouchEvent(ev);
            }
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return super.computeHorizontalScrollExtent();
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 stops focus or rectangle requests from children from scrolling this view.
        return 0; // ignore rectangle on screen scroll requests (and in particular, requests from WebView instances)
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only WebViews present when inflation finishes are tracked; any added later are not
        // hit-tested.
        collectWebViews(this);
    }

    private void collectWebViews(View view) {
        if (view instanceof WebView) {
            webViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;
            for (int i = 0, size = vg.getChildCount(); i < size; ++i) {
                collectWebViews(vg.getChildAt(i));
            }
        }
    }

    private static boolean hitTestWebViews(MotionEvent ev, ArrayList<View> webViews) {
        // Uses the pointer that caused this action, so a second finger in a multi-touch gesture is
        // tested at its own position.
        int index = ev.getActionIndex();
        float x = ev.getX(index);
        float y = ev.getY(index);
        for (View webView : webViews) {
            if (!isViewVisible(webView)) {
                continue;
            }
            // getHitRect gives the child's bounds in its parent's coordinates, which are compared
            // with the event position truncated to whole pixels.
            webView.getHitRect(TEMP_RECT);
            if (TEMP_RECT.contains((int)x, (int)y)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isViewVisible(View view) {
        // A view counts as visible while it is animating, even if its visibility is not VISIBLE.
        return view.getVisibility() == View.VISIBLE || view.getAnimation() != null;
    }
}
