package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.elnoren.mobile.chat.ConversationInfo;
import com.gartetor.util.DisplayUtils;

/**
 * Lets an unread-count bubble be dragged with the finger. Let go far enough from where it sat,
 * the bubble "explodes": it is hidden and onExploded is told, with the conversation held in the
 * bubble's tag (null when the bubble belongs to no single conversation). Let go nearby, it springs
 * back.
 */
public class BubbleTouchListener implements View.OnTouchListener {
    private final int explodeDistance;
    private float downX;
    private float downY;

    public BubbleTouchListener(Context context) {
        explodeDistance = DisplayUtils.dp2px(context, 60);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                ViewParent parent = view.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(event.getRawX() - downX);
                view.setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                view.setTranslationX(0);
                view.setTranslationY(0);
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(dx, dy) > explodeDistance) {
                    view.setVisibility(View.GONE);
                    Object tag = view.getTag();
                    onExploded(tag instanceof ConversationInfo ? (ConversationInfo) tag : null);
                }
                return true;
            default:
                return false;
        }
    }

    /** The bubble was dragged away and is gone. */
    public void onExploded(ConversationInfo conversation) {
    }
}
