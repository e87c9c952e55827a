/*
 * Turns @-mentions in chat text into colored, tappable spans. buildAtSpannable parses a JSON list
 * of AtToInfo, copies the text into a builder and passes both to addAtSpans. addAtSpans drops
 * entries with a repeated name, then finds each entry's display names in the builder, rewrites the
 * one at index 1 to "@name：" and spans it. Edits happen in place, so each search and offset sees
 * the earlier replacements.
 */
package com.elnoren.mobile.chat.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elnoren.mobile.chat.event.MarkerN;
import com.elnoren.mobile.group.AtToInfo;
import com.gartetor.common.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * at提过的人统一高亮
 */
public class AtMentionSpans {

    public static void addAtSpans(final SpannableStringBuilder builder, List<AtToInfo> atToInfos, final int color) {
        int startIndex;
        // Keeps the first AtToInfo for each name; later ones with an equal getName() are skipped,
        // so a person listed twice is processed once.
        List<AtToInfo> atToInfoList = new ArrayList<>();
        for (AtToInfo atToInfo : atToInfos) {
            boolean add = true;
            for (AtToInfo info : atToInfoList) {
                if (atToInfo.getName().equals(info.getName())) {
                    add = false;
                    break;
                }
            }
            if (add) {
                atToInfoList.add(atToInfo);
            }
        }
        for (AtToInfo atToInfo : atToInfoList) {
            String[] displayNames = atToInfo.getDisplayNames();
            // Index 0 of displayNames is never searched; index 1 is rewritten to the "@name："
            // label, while later indexes keep their text but still get a span.
            for (int i = 1, len = displayNames.length; i < len; i++) {
                String name = displayNames[i];
                int start = 0;
                // Only the first match from offset 0 is used: a hit breaks out of the loop, while
                // a miss retries from one position later until start reaches the builder's length.
                while (start < builder.length()) {
                    startIndex = builder.toString().indexOf(name, start);
                    if (startIndex < 0) {
                        start++;
                        continue;
                    } else {
                        int endIndex = startIndex + name.length();
                        final int tempStartIndex = startIndex;
                        String replaceStr = name;
                        if (i == 1) {
                            // Example: with displayNames[1] "ab" and name "Ann", text "xxab"
                            // becomes "xx@Ann：" and the span covers offsets 2 to 7.
                            replaceStr = "@" + atToInfo.getName() + "：";
                        }
                        builder.replace(startIndex, endIndex, replaceStr);
                        final String finalReplaceStr = replaceStr;
                        builder.setSpan(new ClickableSpan() {
                            public void onClick(View widget) {
                                EventBus.getDefault().post(new MarkerN());
                            }

                            public void updateDrawState(TextPaint ds) {
                                // A color of 0 falls back to the fixed blue 0xFF0066CC.
                                if (color == 0) {
                                    ds.setColor(0xFF0066CC);
                                } else {
                                    ds.setColor(color);
                                }
                            }
                        }, tempStartIndex, tempStartIndex + finalReplaceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start = tempStartIndex + finalReplaceStr.length();
                        break;
                    }
                }
            }
        }
    }

    public static Spannable buildAtSpannable(Spannable contentSpannable, String atInfoStr, int color) {
        Type type = new TypeToken<ArrayList<AtToInfo>>() {
        }.getType();
        ArrayList<AtToInfo> atToInfos = GsonHelper.getInstance().fromJson(atInfoStr, type);
        SpannableStringBuilder contentSb = new SpannableStringBuilder(contentSpannable);
        AtMentionSpans.addAtSpans(contentSb, atToInfos, color);
        return contentSb;
    }
}
