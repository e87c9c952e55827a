package com.elnoren.mobile.live;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the live chat pane (chat, course ware, introduction), declared in fragment_live_chat.
 */
public class LiveChatViewPager extends ViewPager {

    public LiveChatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
