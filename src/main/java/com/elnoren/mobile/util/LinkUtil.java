package com.elnoren.mobile.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class LinkUtil {

    public static class LinkClickListener {
        /**
         * Set to true by a caller to make the next plain link tap skip LinkOpener; the tap handler
         * resets it to false, so it covers one tap, and onLinkClick is still called.
         */
        public boolean suppressNext = false;

        public void onLinkClick(String xlink) {
        }

        public boolean needsConfirmation() {
            return false;
        }

        public void onPhoneClick(String number) {

        }

        public void onEmailClick(String address) {

        }

    }

    public static void setLinkText(Context context, TextView textView, CharSequence sourceText) {
        setLinkText(context, textView, sourceText, null);
    }

    public static void setLinkText(
            final Context context,
            TextView textView, CharSequence sourceText, LinkClickListener listener
            ) {
        // The text is set before being read back so that the spans come from what the TextView
        // holds, including any it adds itself while setting text, such as through autoLink.
        textView.setText(sourceText);
        textView.setLinksClickable(true);
        LinkMovementHelper.applyMovementMethod(textView);

        SpannableStringBuilder sb = linkify(context, textView.getText(), listener);
        textView.setText(sb);
    }

    public static void setLinkTextAlt(
            final Context context,
            TextView textView, CharSequence sourceText, LinkClickListener listener
    ) {
        textView.setText(sourceText);
        textView.setLinksClickable(true);
        // Only the movement method differs from setLinkText.
        LinkMovementHelper.applyMovementMethodAlt(textView);

        SpannableStringBuilder sb = linkify(context, textView.getText(), listener);
        textView.setText(sb);
    }

    public static SpannableStringBuilder linkify(final Context context,
                                                 CharSequence source) {
        return linkify(context, source, null);
    }

    public static SpannableStringBuilder linkify(final Context context,
                                                 CharSequence source,
                                                 final LinkClickListener listener) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(source);
        int length = source.length();
        URLSpan[] urlSpans = ssb.getSpans(0, length, URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            int start = ssb.getSpanStart(urlSpan);
            int end = ssb.getSpanEnd(urlSpan);

            String xlink = urlSpan.getURL();
            if (xlink.startsWith("http://https://")) {
                xlink = xlink.substring("http://".length());
            }

            final String linkUrl = xlink;
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    widget.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    if (linkUrl.startsWith("phone://")) {
                        String number = linkUrl.substring("phone://".length());
                        if (listener != null) {
                            listener.onPhoneClick(number);
                            return;
                        }
                    }

                    if (linkUrl.startsWith("email://")) {
                        String address = linkUrl.substring("email://".length());
                        if (listener != null) {
                            listener.onEmailClick(address);
                            return;
                        }
                    }

                    if (listener != null) {
                        if (listener.suppressNext) {
                            listener.suppressNext = false;
                        } else {
                            LinkOpener.open(context, linkUrl, listener.needsConfirmation());
                        }
                        listener.onLinkClick(linkUrl);
                    } else {
                        LinkOpener.open(context, linkUrl);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xFF0000FF);
                    ds.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The original URLSpan is removed so only the ClickableSpan, which covers the same
            // start and end, reacts to the tap.
            ssb.removeSpan(urlSpan);
        }
        return ssb;
    }
}
