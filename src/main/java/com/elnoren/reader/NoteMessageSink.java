/*
 * Declares the callbacks a reader component receives: touch and gesture handlers that return a
 * boolean; notifications about book, page, selection, note and bookmark changes; display-setting
 * changes such as font size, spacing, brightness and night mode; and two queries. No
 * implementation appears here, so the call order and the meaning of each boolean are set by
 * implementers and callers.
 */
package com.elnoren.reader;

import android.os.Message;
import android.view.MotionEvent;

import com.elnoren.reader.document.NoteInfo;

public interface NoteMessageSink {

    void onBookLoaded();

    boolean onSingleTap(MotionEvent e);

    boolean handleTouch(MotionEvent e);

    boolean onDoubleTap(MotionEvent e);

    void onPageTurned();

    void onSelectionChanged(int page, int index, int length);

    boolean onLongPress(MotionEvent e);

    boolean onFling(MotionEvent e, int type);

    /**
     * Takes a raw android.os.Message, so an implementation can be driven from a Handler as well as
     * through the typed callbacks.
     */
    void handleMessage(Message msg);

    /**
     * Together with getLineCount, these are the only methods that return data rather than a
     * boolean or nothing.
     */
    NoteInfo getNoteInfo(int page, int index);

    void onBookmarkAdded(int page, int index, String text);

    void onNoteAdded(int page, int index, String text);

    void onNoteUpdated(NoteInfo pageNote);

    void setLocked(boolean b);

    void onSearchQuery(String query);

    void onPageRangeChanged(int i, int j);

    void onTitleChanged(String title);

    void onHighlightChanged(int paragraph, int startOffset);

    void onPageSelected(int pos);

    void onRefresh();

    void setNightMode(boolean enabled);

    void onFontSizeChanged(int fontSize);

    void onScaleChanged(int sizeType, int fontSize, float percentX, float percentY, float scaleFactor);

    void onBrightnessChanged(int brightness);

    void onMarginChanged(int deltaH, int deltaV);

    void onColorChanged(int backgroundColor);

    void onSpacingChanged(int rowSpacing, int lineSpacing);

    void onIndentChanged(int indent);

    void onPageSizeChanged(int paragraphAlign, int screenOrientation);

    void onAnimationChanged(int animationMode, int duration);

    void onOrientationChanged(int orientation);

    void onScrollChanged(int scrollMode, int direction);

    void onBookClosed();

    void onChapterStart();

    void onTextHighlighted(int startPos, int endPos);

    void onPageSkipped(int targetPage);

    int getLineCount(int pageIndex);

    void onViewportChanged(int width, int height);

}
