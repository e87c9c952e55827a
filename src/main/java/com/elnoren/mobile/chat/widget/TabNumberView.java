/*
 * Tab layout holding a TabButton and an unread-count TextView, both looked up after inflation.
 * setNumText shows the count, or hides it for null, empty or "0". setOnDragViewListener makes the
 * count draggable through a BubbleTouchListener, whose onExploded notifies dragListener.
 * setOnDragListener instead attaches a platform drag listener to a given view, hiding it while a
 * plain-text drag runs and notifying dragListener when the drag ends.
 */
package com.elnoren.mobile.chat.widget;

import android.content.ClipDescription;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.core.widget.TabButton;

/**
 * Tab上的数字显示
 */
public class TabNumberView extends RelativeLayout {


    private TabButton tabButton;
    private TextView unreadCountView;
    /**
     * Field initializers run after the superclass constructor, so getContext() is available here.
     * dragListener is read at call time, so a listener set later is still seen.
     */
    private BubbleTouchListener conversationHandler = new BubbleTouchListener(getContext()) {
        /**
         *  会话拖离结束 或者 结束
         */
        @Override
        public void onExploded(ConversationInfo conversation) {
            super.onExploded(conversation);
            if (dragListener != null) {
                dragListener.onDragFinished();
            }
        }
    };

    public TabNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabNumberView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are found only here, so setNumText and setOnDragViewListener need an
        // instance that was inflated from XML.
        tabButton = (TabButton) ViewUtils.findView(this, R.id.tabButton);
        unreadCountView = (TextView) ViewUtils.findView(this, R.id.tv_unread_count);

    }

    public TabButton getTabButton() {
        return tabButton;
    }

    public void setNumText(String size) {
        if (!TextUtils.isEmpty(size) && !"0".equals(size)) {
            unreadCountView.setVisibility(View.VISIBLE);
            unreadCountView.setText(new SpannableStringBuilder(size));

        } else {
            unreadCountView.setVisibility(View.GONE);
        }
    }

    public void setOnDragViewListener(DragViewListener dragViewListener) {
        this.dragListener = dragViewListener;
        // The old touch listener is cleared first, so passing null detaches dragging.
        unreadCountView.setOnTouchListener(null);
        if (dragListener != null) {
            unreadCountView.setOnTouchListener(conversationHandler);
        }
    }

    public interface DragViewListener {
        void onDragFinished();
    }

    private void setOnDragListener(View view) {
        view.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View targetView, DragEvent event) {
                int action = event.getAction();
                // Logs every event except the frequent location updates.
                if (action != DragEvent.ACTION_DRAG_LOCATION) {
                    Log.d("ConversationAdapter", "action:" + action + "; x=" + event.getX() + ";y=" + event.getY());
                }
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // Only plain-text drags are accepted. Returning false means this view gets
                        // no further events for that drag.
                        if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                            targetView.setVisibility(View.GONE);
                            return true;
                        }
                        return false;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    case DragEvent.ACTION_DROP:
                        // Dropping restores the view and detaches the listener. DRAG_ENDED also
                        // detaches it, so each attached listener serves one drag.
                        targetView.setVisibility(View.VISIBLE);
                        targetView.setOnDragListener(null);
                        return true;
                    case DragEvent.ACTION_DRAG_ENDED:
                        if (dragListener != null) {
                            dragListener.onDragFinished();
                        }
                        targetView.setOnDragListener(null);
                        return true;
                    default:
                        return false;
                }
                // Reached for ENTERED, LOCATION and EXITED, which are accepted without any action.
                return true;
            }
        });
    }

    /**
     * Read by both the bubble touch handler and the platform drag listener when they finish. It
     * may be null.
     */
    private DragViewListener dragListener;
}
