package com.elnoren.mobile.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the links (ClickableSpans) of a TextView take taps.
 */
public class LinkMovementHelper {

    /** The platform's link movement: the TextView handles every touch on it. */
    public static void applyMovementMethod(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only a tap on a link is taken; any other touch is left to the view and its parents, so a
     * TextView inside a clickable row does not swallow the row's clicks.
     */
    public static void applyMovementMethodAlt(TextView textView) {
        textView.setMovementMethod(null);
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView widget = (TextView) v;
                if (!(widget.getText() instanceof Spannable)) {
                    return false;
                }
                int action = event.getAction();
                if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                ClickableSpan link = findLink(widget, (Spannable) widget.getText(), event);
                if (link == null) {
                    return false;
                }
                if (action == MotionEvent.ACTION_UP) {
                    link.onClick(widget);
                }
                return true;
            }
        });
    }

    private static ClickableSpan findLink(TextView widget, Spannable text, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = text.getSpans(offset, offset, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}
