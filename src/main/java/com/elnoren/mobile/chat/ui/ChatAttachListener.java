package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * Callbacks of the input panels (footer, smile and expression pages, attachment/operation grids)
 * to the screen hosting them. Each host handles the events of the panels it shows, so every
 * callback does nothing (or reports "not handled") unless overridden.
 */
public interface ChatAttachListener {

    /**
     * An operation grid item was chosen; the value is the item's label string id, or -1 when the
     * footer's attach button toggled the panel.
     */
    default void onAttachTypeSelected(int type) {
    }

    default void onAttachSelected(int type) {
    }

    default void onAttachClick(int nameResId) {
    }

    default void onAttachItemClick(int nameResId) {
    }

    default void onMoreClick() {
    }

    default void onVoiceRecordStart() {
    }

    /**
     * @return true when the text was accepted for sending (the footer then clears it)
     */
    default boolean onSendClick(CharSequence text) {
        return false;
    }

    default boolean onSendText(CharSequence text) {
        return false;
    }

    default boolean onTextInput(CharSequence text) {
        return false;
    }

    default void onSmileSelected(SmileUtils.SmileEntry smile) {
    }

    default void onSmileClick(SmileUtils.SmileEntry smile) {
    }

    default void onExpressionClick(ExpressionInfo expression) {
    }

    default void onExpressionSelected(ExpressionInfo expression) {
    }

    default void onDeleteClick() {
    }
}
