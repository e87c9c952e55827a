package com.elnoren.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header rows above the items. Each header takes a whole row: its view is shown in
 * the row's first cell, stretched over the full width, and the other cells of the row stay empty.
 * Headers are added before setAdapter; the adapter is wrapped by createAdapter.
 */
public class HeaderGridView extends android.widget.GridView {

    protected ArrayList<HeaderInfo> headerInfos = new ArrayList<HeaderInfo>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view, Object data, boolean selectable) {
        FixedViewLayout layout = new FixedViewLayout(getContext());
        layout.addView(view);
        headerInfos.add(new HeaderInfo(layout, data, selectable));
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderAdapter) {
            ((HeaderAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void addHeaderView(View view) {
        addHeaderView(view, null, true);
    }

    public int getHeaderViewCount() {
        return headerInfos.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : createAdapter(adapter));
    }

    /**
     * The adapter that puts the header rows in front of the items.
     */
    protected HeaderAdapter createAdapter(ListAdapter adapter) {
        return new HeaderAdapter(headerInfos, adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderAdapter) {
            ((HeaderAdapter) adapter).setNumColumns(getNumColumns());
        }
    }

    /**
     * Holds a header view and measures it as wide as the whole grid.
     */
    class FixedViewLayout extends FrameLayout {

        FixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
