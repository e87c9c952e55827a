/*
 * Turns URL-like text inside spannable text into clickable spans that report the URL to an
 * OnLinkClickListener and don't open it themselves. Linkify first marks matches with URLSpans,
 * using the given regex or URL_PATTERN when it is blank. Each URLSpan is then replaced over the
 * same range with a ClickableSpan that carries the URL. The builder version paints links in a
 * fixed color without underline. The SpannableString version keeps the default link look and skips
 * the click when the widget has been tagged as long-clicked.
 */
package com.gartetor.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;

import com.gartetor.core.R;

import java.util.regex.Pattern;

public class LinkifyUtils {

	public static final Pattern URL_PATTERN = Pattern.compile(
			"((https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))", Pattern.CASE_INSENSITIVE);

	public static SpannableStringBuilder addLinks(final SpannableStringBuilder ssb,
			final OnLinkClickListener listener) {
		return addLinks(ssb, listener, null);
	}

	public static SpannableStringBuilder addLinks(final SpannableStringBuilder ssb,
			final OnLinkClickListener listener, String patStr) {
		Pattern pat = null;
		if (StringUtils3.isBlank(patStr)) {
			pat = URL_PATTERN;
		} else {
			// A custom pattern is compiled on every call, and an invalid one throws
			// PatternSyntaxException.
			pat = Pattern.compile(patStr, Pattern.CASE_INSENSITIVE);
		}
		Linkify.addLinks(ssb, pat, "http");
		URLSpan[] urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
		for (final URLSpan span : urlSpans) {
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (listener != null) {
						listener.onLinkClick(span.getURL());
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(0xff0099ff);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Removing the URLSpan leaves the ClickableSpan as the only handler, so tapping does
			// not also start a browser intent.
			ssb.removeSpan(span);
		}
		return ssb;
	}

	public static SpannableString addLinks(final SpannableString ss, final OnLinkClickListener listener, String patStr) {
		Pattern pat = null;
		if (StringUtils3.isBlank(patStr)) {
			pat = URL_PATTERN;
		} else {
			pat = Pattern.compile(patStr, Pattern.CASE_INSENSITIVE);
		}
		Linkify.addLinks(ss, pat, "http");
		URLSpan[] urlSpans = ss.getSpans(0, ss.length(), URLSpan.class);
		for (final URLSpan span : urlSpans) {
			int start = ss.getSpanStart(span);
			int end = ss.getSpanEnd(span);
			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// A long click marks the widget with this tag. The click that follows it is
					// then swallowed instead of reporting the link.
					if (widget.getTag(R.id.tag_on_long_clicked) == null) {
						if (listener != null) {
							listener.onLinkClick(span.getURL());
						}
					}
					// The tag is cleared after the check and on every click, so only the one click
					// right after a long press is skipped.
					widget.setTag(R.id.tag_on_long_clicked, null);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.removeSpan(span);
		}
		return ss;
	}

	public interface OnLinkClickListener {
		public void onLinkClick(String link);
	}
}
