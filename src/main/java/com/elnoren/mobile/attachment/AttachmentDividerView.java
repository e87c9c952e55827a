package com.elnoren.mobile.attachment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Placeholder card for an attachment that has no card of its own: a thin divider line, or the
 * message given with setMessage (for example that this version does not support the type).
 * It takes no clicks in an attachment list.
 */
public class AttachmentDividerView extends AttachmentView {

    private final View lineView;
    private final TextView messageView;

    public AttachmentDividerView(Context context) {
        this(context, null);
    }

    public AttachmentDividerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        lineView = new View(context);
        lineView.setBackgroundColor(Color.parseColor("#E5E5E5"));
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density + 0.5f);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setVisibility(GONE);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the message in place of the divider line; null or empty brings the line back.
     */
    public void setMessage(String message) {
        boolean hasMessage = message != null && message.length() > 0;
        messageView.setText(message);
        messageView.setVisibility(hasMessage ? VISIBLE : GONE);
        lineView.setVisibility(hasMessage ? GONE : VISIBLE);
    }
}
