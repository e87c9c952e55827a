/*
 * Keeps a floating view above a ListView, aligned with a blank white header of the same height at
 * the top of the list. On every layout the floating view follows that header while it is on screen
 * and pins to the top once it scrolls away. Scroll events arrive over EventBus as ContextHolder
 * posts, and only those with this view's Context trigger a relayout. The ListView must be an
 * inflated child before setFloatHeight adds the header, and because updateFloatLayout reads the
 * header, setFloatHeight must run before a layout once a float view is set.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.note.holder.ContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatListRelativeLayout extends RelativeLayout {

    private View floatView;//浮动View。
    private ListView listView;//父容器里面的ListView。
    private View floatHeaderView;//ListView的HeaderView。
    private int floatHeight;//浮动View和HeaderView的高度。

    public FloatListRelativeLayout(Context context) {
        super(context);
    }

    public FloatListRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Repositions the floating view after the normal layout, so any requestLayout also moves
        // it.
        updateFloatLayout();
    }

    /**
     * 在所有的View 添加完毕以后, 获取listview 对象,方便其他的方法调用.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If there are several ListView children, the last one found is used.
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            if (view instanceof ListView) {
                listView = (ListView) view;
            }
        }
    }


    /**
     * 布局浮动View: 让floatView的TOP值跟随FloatHeaderView, 形成浮动的效果.
     */
    public void updateFloatLayout() {
        if (floatView == null || listView == null) {
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = 0;
        int floatHeaderViewTop = floatHeaderView.getTop();
        // Example: first visible position 0 and the header top at 120 while visible puts the
        // floating view at 120 to 120+floatHeight. Once the header top reaches 0 or below, it is
        // pinned at 0, and the method returns early if it is already there. Past position 1, top
        // stays 0 and the layout is reapplied each time.
        if (firstVisiblePosition <= 1) {
            int visibility = floatHeaderView.getVisibility();
            if (floatHeaderViewTop > 0 && visibility == View.VISIBLE) {
                top = floatHeaderViewTop;
            } else if (floatView.getTop() != 0) {
                top = 0;
            } else {
                return;
            }
        }
        floatView.layout(0, top, getWidth(), floatHeight + top);
    }

    /**
     * 设置浮动View
     */
    public void setFloatView(View floatView) {
        this.floatView = floatView;
        addView(this.floatView);
    }

    /**
     * 设置浮动View和浮动HeaderView的高度
     */
    public void setFloatHeight(int floatHeight) {
        this.floatHeight = floatHeight;
        // The header is created here with the same height and added only if the ListView was
        // found, so this must be called after inflation.
        this.floatHeaderView = new View(getContext());
        this.floatHeaderView.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams layoutParams1 = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                this.floatHeight);
        this.floatHeaderView.setLayoutParams(layoutParams1);
        if (listView != null) {
            listView.addHeaderView(floatHeaderView);
        }
    }

    @Subscribe
    public void onScrollListView(ContextHolder holder) {
        // Compared by identity, so only events posted with this screen's Context trigger a
        // relayout.
        if (holder.getContext() == getContext()) {
            requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment and undone on detach, so events are received
        // only while the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
