/*
 * Colors each occurrence of a keyword in text meant for TextViews, where the keyword is the label
 * of a Labeled context. The TextView and context methods look for that context directly or one
 * ContextWrapper level down, pass its label and the text to highlightKeyword, and fall back to the
 * plain text when none is found. Null or empty input gives an empty result or a cleared view
 * rather than an exception.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Pattern;

import com.elnoren.mobile.common.Labeled;
import com.gartetor.util.StringUtils3;

/**
 * 文本高亮工具类
 * 
 *
 */
public class TextHighlighter {

    /**
     * 高亮关键词（通用方法）
     * @param text 需要高亮的文本
     * @param keyword 要高亮的关键词
     * @return 高亮后的文本
     */
    public static SpannableStringBuilder highlightKeyword(CharSequence text, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        if (StringUtils3.isEmpty(keyword)) {
            return builder;
        }

        // Quoting makes the keyword match literally and case-sensitively: keyword a.b matches only
        // a.b, not axb.
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        java.util.regex.Matcher matcher = pattern.matcher(text);

        // Matches do not overlap: in abcabc, keyword bc colors 1 to 3 and 4 to 6; in aaa, keyword
        // aa colors only 0 to 2.
        while (matcher.find()) {
            // The color is opaque in ARGB form; the exclusive flags keep text inserted at either
            // edge of a match uncolored.
            builder.setSpan(new ForegroundColorSpan(0xFF0099FF),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 为TextView设置高亮文本（根据Context自动获取keyword）
     * @param textView 目标TextView
     * @param text 要设置的文本
     */
    public static void setHighlightedText(TextView textView, CharSequence text) {
        // Whitespace-only text is not empty here, so it is still set; setTrimmedText is the
        // variant that clears it.
        if (textView == null || text == null || StringUtils3.isEmpty(text.toString())) {
            if (textView != null) {
                textView.setText("");
            }
            return;
        }

        Context context = textView.getContext();
        Labeled labeledContext = null;

        // 处理普通Context情况
        if (context instanceof Labeled) {
            labeledContext = (Labeled) context;
        }
        // 处理ContextWrapper情况（如ContextThemeWrapper）
        else if (context instanceof android.content.ContextWrapper) {
            android.content.ContextWrapper wrapper = (android.content.ContextWrapper) context;
            Context baseContext = wrapper.getBaseContext();
            if (baseContext instanceof Labeled) {
                labeledContext = (Labeled) baseContext;
            }
        }

        if (labeledContext != null) {
            SpannableStringBuilder highlighted = highlightKeyword(text, labeledContext.getLabel());
            textView.setText(highlighted);
        } else {
            textView.setText(text);
        }
    }

    /**
     * 文本trim后为空时清空TextView，否则设置高亮文本
     * @param textView 目标TextView
     * @param text 要设置的文本
     */
    public static void setTrimmedText(TextView textView, CharSequence text) {
        // The trimmed copy only decides whether to clear; the text passed on keeps its surrounding
        // whitespace.
        if (textView == null || text == null || StringUtils3.isEmpty(text.toString().trim())) {
            if (textView != null) {
                textView.setText("");
            }
            return;
        }

        setHighlightedText(textView, text);
    }

    /**
     * 获取高亮后的文本（不直接设置到TextView）
     * @param textView 目标TextView
     * @param text 要高亮的文本
     * @return 高亮后的文本
     */
    public static CharSequence getHighlightedText(TextView textView, CharSequence text) {
        if (textView == null) {
            // A null view gives an empty string rather than null.
            return "";
        }

        Context context = textView.getContext();
        return highlightForContext(context, text);
    }

    /**
     * 根据Context获取高亮后的文本
     * @param context 上下文
     * @param text 要高亮的文本
     * @return 高亮后的CharSequence
     */
    public static CharSequence highlightForContext(Context context, CharSequence text) {
        // Like setHighlightedText, this unwraps one ContextWrapper level to find a Labeled
        // context.
        if (context == null || text == null || StringUtils3.isEmpty(text.toString())) {
            return "";
        }

        if (context instanceof Labeled) {
            Labeled labeledContext = (Labeled) context;
            return highlightKeyword(text, labeledContext.getLabel());
        }
        else if (context instanceof android.content.ContextWrapper) {
            Context baseContext = ((android.content.ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Labeled) {
                return highlightKeyword(text, ((Labeled) baseContext).getLabel());
            }
        }

        // When no Labeled context is found, the text comes back unchanged, keeping any spans it
        // already carries.
        return text;
    }
}
