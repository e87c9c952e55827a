/*
 * A pull-to-refresh list whose scrolling can be switched off by a flag while taps still reach it.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gartetor.widget.PullToRefreshListView;

public class TopicListView extends PullToRefreshListView {
    /**
     * False by default, so the list scrolls until setForbiddenScroll(true) is called.
     */
    private boolean forbiddenScroll;

    public TopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopicListView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Consuming only move events blocks scrolling but still passes down and up events through,
        // so items stay clickable.
        if(event.getAction() == MotionEvent.ACTION_MOVE && forbiddenScroll){
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setForbiddenScroll(boolean forbiddenScroll){
        this.forbiddenScroll = forbiddenScroll;
    }

    public boolean getForbiddenScroll(){
        return this.forbiddenScroll;
    }

}
