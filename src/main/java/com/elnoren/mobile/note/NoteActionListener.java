/*
 * Serves as a callback base for note screens. Every method is a no-op, and each boolean one
 * returns false, so a caller can subclass it and override only the events it handles. The events
 * cover loading and results, clicks on images, text and notes, paging, dismissal, note deletion,
 * and actions on dynamic entries.
 */
package com.elnoren.mobile.note;

import android.view.View;

import com.elnoren.mobile.group.DynamicDataInfo;

public class NoteActionListener {
    /**
     * Returns false unless overridden, so code that checks it treats the listener as off by
     * default.
     */
    public boolean isEnabled() {
        return false;
    }

    public void onLoadStart() {
    }

    public void onResult(String title, String message) {
    }

    public void onImageClick(NoteImage image, int position) {

    }

    /**
     * Returns false unless a subclass overrides it; the same holds for onImageAction and
     * onTextLongClick.
     */
    public boolean onImageSelect(NoteImage image, int position) {
        return false;
    }

    public void onImageLongClick(NoteImage image, int position) {

    }

    public boolean onImageAction(NoteImage image, int position) {
        return false;
    }

    /**
     * Asks the editor to move the input focus to the content item at position; does nothing by
     * default.
     */
    public void requestFocusAt(int position) {
    }

    public void onTextClick(NoteText text, int position) {
    }

    public boolean onTextLongClick(NoteText text, int position) {
        return false;
    }

    public void onNoteClick(NoteInfo noteInfo) {
    }

    public void onDismiss() {
    }

    public void onPageChanged(int index) {
    }

    public void onNoteDelete(NoteInfo note) {
    }

    public void onDynamicClick(DynamicDataInfo info) {
    }

    public void onDynamicReply(DynamicDataInfo info) {
    }

    public void onDynamicFavorite(DynamicDataInfo info) {
    }

    public void onDynamicPraise(DynamicDataInfo info) {
    }

    public void onDynamicShare(DynamicDataInfo info) {
    }

    public void onDynamicRemind(DynamicDataInfo info) {
    }

    public void onDynamicDelete(DynamicDataInfo info) {
    }

    public void onDynamicReport(DynamicDataInfo info) {
    }

    public void onDynamicHide(DynamicDataInfo info) {
    }

    public void onDynamicPin(DynamicDataInfo info) {
    }

    public void onDynamicUnpin(DynamicDataInfo info) {
    }

    public void onDynamicViewClick(DynamicDataInfo info, View v) {
    }
}
