/*
 * Vertical scrolling menu of category labels with a filled indicator that slides behind the chosen
 * label. addCate appends one fixed-height label per RssCataInfo to a single vertical LinearLayout
 * and makes the first one selected. onClick records the tapped item's bounds in targetRect,
 * recolors the labels and reports the category id. onDraw then moves indicatorRect one item height
 * per frame toward targetRect, requesting another frame until they match. Items must be added and
 * drawn once before the first tap, because targetRect is only created by the first onDraw after an
 * item exists.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCataInfo;
import com.gartetor.util.DisplayUtils;

public class SelectCateMenu extends ScrollView implements View.OnClickListener {

    /**
     * -1 as an ARGB int is 0xFFFFFFFF, opaque white, used for the selected label's text.
     */
    private static final int WHITE = -1;

    private OnCateSelectedListener callback;
    /**
     * Read once in the constructor, before any content or scrolling exists; this class never
     * updates it afterward.
     */
    public int scrollOffset;
    private CateItemView clickedItem;
    private CateItemView selectedItem;
    private LinearLayout container;
    private final int itemHeight = 50;        // 50dp
    /**
     * Pixel height of every item, and also the distance the indicator moves per frame in onDraw.
     */
    public int itemHeightPx;
    private CateItemView firstItem;
    private int indicatorColor;
    /**
     * Where the indicator is drawn now, while targetRect is where it is heading; both are created
     * lazily in onDraw from the first item's bounds, so they start under the first item.
     */
    private Rect indicatorRect;
    private Rect targetRect;
    private Paint indicatorPaint;

    public void setmCallback(OnCateSelectedListener callback) {
        this.callback = callback;
    }

    class CateItemView extends TextView {
        private RssCataInfo cata;

        public CateItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CateItemView(Context context) {
            super(context, null);
        }

        public RssCataInfo getCata() {
            return cata;
        }

        public void setCata(RssCataInfo cata) {
            this.cata = cata;
        }
    }

    /**
     * Receives the cata id of a tapped item; with no listener registered, taps still move the
     * indicator but labels are not recolored and nothing is reported.
     */
    public interface OnCateSelectedListener {
        public void onCateSelected(String cateId);
    }

    public SelectCateMenu(Context context) {
        this(context,null);
    }
    public SelectCateMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // The container is the scroll view's single child and holds every item added by addCate.
        addView(container);


        indicatorColor = getContext().getResources().getColor(
                R.color.blue_0e6fe7);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);

        itemHeightPx = DisplayUtils.dpToPx(getContext(), 50.0f);

        scrollOffset = computeVerticalScrollOffset();

    }

    public LinearLayout getContainer() {
        return container;
    }

    // 添加分类
    public void addCate(RssCataInfo cate) {
        CateItemView cateItemView = new CateItemView(getContext());
        cateItemView.setCata(cate);
        // The height is fixed to itemHeightPx, the same value onDraw uses as its step, so each
        // step moves the indicator by exactly one item.
        cateItemView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, itemHeightPx));
        cateItemView.setTextColor(getContext().getResources().getColor(
                R.color.normal_black));
        cateItemView.setSingleLine(true);

        cateItemView.setText(cate.getCataName());
        cateItemView.setTextSize(16.0f);
        cateItemView.setGravity(Gravity.CENTER);
        cateItemView.setOnClickListener(this);
        container.addView(cateItemView);

        // Only the first added item starts selected: it gets white text, and the indicator will be
        // created under it.
        if (container.getChildCount() == 1) {
            firstItem = cateItemView;
            selectedItem = cateItemView;
            cateItemView.setTextColor(WHITE);
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A View's onDraw runs before its children are drawn, so the filled rectangle lands behind
        // the item labels, which is why the selected label uses white text.
        super.onDraw(canvas);

        if (firstItem == null) {
            return;
        }

        final int itemHeight = this.itemHeightPx;

        indicatorPaint.setColor(this.indicatorColor);
        indicatorPaint.setStyle(Paint.Style.FILL);

        // Created on the first draw rather than in addCate, because item bounds are only known
        // after layout.
        if (indicatorRect == null) {
            indicatorRect = new Rect(firstItem.getLeft(), firstItem.getTop(),
                    firstItem.getRight(), firstItem.getBottom());
        }
        if (targetRect == null) {
            targetRect = new Rect(firstItem.getLeft(), firstItem.getTop(),
                    firstItem.getRight(), firstItem.getBottom());
        }
        // 比较矩形上边的值
        if (Math.abs(this.indicatorRect.top - this.targetRect.top) < itemHeight) {
            this.indicatorRect.top = this.targetRect.top;
            this.indicatorRect.bottom = this.targetRect.bottom;
        }

        // Each branch moves one step and invalidates to schedule the next frame; once the tops are
        // equal neither runs and the animation stops.
        if (this.indicatorRect.top > this.targetRect.top) {
            this.indicatorRect.top -= itemHeight;
            this.indicatorRect.bottom -= itemHeight;
            invalidate();
        }

        if (this.indicatorRect.top < this.targetRect.top) {
            this.indicatorRect.top += itemHeight;
            this.indicatorRect.bottom += itemHeight;
            invalidate();
        }
        canvas.drawRect(this.indicatorRect, indicatorPaint);
    }

    @Override
    public void onClick(View view) {
        // The target follows the tapped view's bounds in container coordinates, the same space the
        // indicator rectangles use.
        targetRect.top = view.getTop();
        targetRect.bottom = view.getBottom();
        invalidate();

        if (callback != null && view instanceof CateItemView) {
            clickedItem = (CateItemView) view;

            // The previously selected label goes back to the normal color before the new one turns
            // white, so only one label is highlighted at a time.
            selectedItem.setTextColor(getContext().getResources().getColor(
                    R.color.normal_black));

            clickedItem.setTextColor(WHITE);

            callback.onCateSelected(clickedItem.getCata().getCataId());

            selectedItem = clickedItem;

        }
    }

    @Override
    public void setSmoothScrollingEnabled(boolean smoothScrollingEnabled) {
        // The argument is ignored, so smooth scrolling stays enabled.
        super.setSmoothScrollingEnabled(true);
    }
}
