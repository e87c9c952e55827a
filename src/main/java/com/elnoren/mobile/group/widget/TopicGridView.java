/*
 * Lays out child views as a grid of square cells, filled row by row from an Adapter. setAdpter
 * stores the adapter and calls refresh, which creates, reuses or trims children and binds click
 * and long-click handlers by position. onMeasure derives the row count and total height from the
 * child count. onLayout reuses the rowCount and childCount saved by that pass, so layout depends
 * on the preceding measure. Cell size, spacing and padding come from styled attributes when an
 * AttributeSet is given.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

public class TopicGridView extends ViewGroup {
    private int columnCount = 4;
    private Adapter adapter;
    private int itemSize = 30;
    private int horizontalSpacing = 12;
    private int verticalSpacing = 125;
    private OnItemClickListener itemClickListener;
    OnItemLongClickListener longClickListener;
    /**
     * childCount and rowCount are written by onMeasure and read by onLayout, so they describe the
     * children as of the last measure pass.
     */
    private int childCount = 0;
    private int rowCount;
    private int width;
    private int height;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    /**
     * Number of children the last refresh produced; the next refresh trims any children past its
     * new count.
     */
    private int itemCount;

    public TopicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without an AttributeSet the field defaults stay and the four padding fields remain 0;
        // layout uses these fields rather than the View's own padding.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AlbumGrid);
            // Attributes are read by positional index into the AlbumGrid styleable array, with the
            // second argument as the fallback when an attribute is absent.
            columnCount = typedArray.getInteger(1, 4);
            itemSize = typedArray.getDimensionPixelSize(0, 68);
            horizontalSpacing = typedArray.getDimensionPixelSize(2, 12);
            verticalSpacing = typedArray.getDimensionPixelSize(7, 12);

            paddingLeft = typedArray.getDimensionPixelSize(4, 24);
            paddingRight = typedArray.getDimensionPixelSize(5, 24);
            paddingTop = typedArray.getDimensionPixelSize(6, 12);
            paddingBottom = (int) typedArray.getDimension(3, 12);
            // Recycling returns the TypedArray to its pool, so it must not be read after this.
            typedArray.recycle();
        }
    }

    public TopicGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicGridView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        childCount = getChildCount();
        if (childCount == 0) {
            // With no children, the view takes a single item's size.
            super.onMeasure(itemSize | View.MeasureSpec.EXACTLY, itemSize | View.MeasureSpec.EXACTLY);
            return;
        }
        // Ceiling division: 10 children in 4 columns give 10 % 4 = 2, so 10 / 4 + 1 = 3 rows. GONE
        // children still count toward the rows.
        rowCount = childCount % columnCount == 0 ? childCount / columnCount : childCount / columnCount + 1;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // OR-ing itemSize with EXACTLY sets the mode bits over the pixel size, which matches
            // MeasureSpec.makeMeasureSpec for sizes within the size mask.
            child.measure(itemSize | View.MeasureSpec.EXACTLY, itemSize | View.MeasureSpec.EXACTLY);
        }
        // Padding plus the gaps between rows plus the rows themselves: with 3 rows, itemSize 68,
        // verticalSpacing 12 and padding 12 + 12, that is 24 + 2 * 12 + 3 * 68 = 252. Width is
        // taken as the parent offers it, whatever its mode.
        height = paddingTop + paddingBottom + (rowCount - 1) * verticalSpacing + rowCount * itemSize;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (childCount == 0) {
            return;
        }
        int top = paddingTop;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Cells are filled row-major, so with 4 columns, row 1 column 2 holds child 6.
                View child = getChildAt(i * columnCount + j);
                // The last row may be only partly filled, so running past the last child ends
                // layout.
                if (child == null) {
                    return;
                }
                // Each column advances by one cell plus one gap: column 2 with paddingLeft 24,
                // spacing 12 and itemSize 68 starts at 24 + 2 * 12 + 2 * 68 = 184.
                int left = paddingLeft + j * horizontalSpacing + j * itemSize;
                child.layout(left, top, left + itemSize, top + itemSize);
            }
            top += (verticalSpacing + itemSize);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        if (adapter == null) return;
        // A child is expected at every adapter position, which holds once refresh has run for the
        // current adapter.
        for (int i = 0; i < adapter.getCount(); i++) {
            bindClickListener(getChildAt(i), i);
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            bindLongClickListener(getChildAt(i), i);
        }
    }

    /**
     * The handler reads itemClickListener at click time, so a null listener makes a click do
     * nothing rather than fail.
     */
    private void bindClickListener(View child, final int position) {
        child.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * Returning false when no listener is set leaves the long press unconsumed, so normal click
     * handling can follow.
     */
    private void bindLongClickListener(final View child, final int position) {
        child.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    return longClickListener.onItemLongClick(child, position);
                } else {
                    return false;
                }
            }
        });
    }

    public void setAdpter(Adapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    /**
     * Requires a non-null adapter, since getCount is called unconditionally.
     */
    public void refresh() {
        int count = adapter.getCount();
        if (itemCount > count) {
            // Trims from the end: with 6 old items and 4 new ones, the children at indices 5 and 4
            // are removed.
            for (int i = itemCount; i > count; i--) {
                View child = getChildAt(i - 1);
                if (child != null) {
                    removeViewAt(i - 1);
                }
            }
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A missing position gets a fresh view from the adapter with a null convertView; an
            // existing child is handed back to the adapter for rebinding in place.
            if (child == null) {
                child = adapter.getView(null, i);
                addView(child);
            } else {
                child = adapter.getView(child, i);
            }
            // Rebinding on every refresh keeps each handler's captured position equal to the
            // child's current index.
            bindClickListener(child, i);
            bindLongClickListener(child, i);
        }
        this.itemCount = count;
        invalidate();
    }

    public interface OnItemClickListener {
        void onItemClick(View item, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, int position);
    }

    /**
     * getView receives null when a new view is needed, or the existing child at that position to
     * update.
     */
    public interface Adapter {
        int getCount();
        View getView(View convertView, int position);
    }

}
