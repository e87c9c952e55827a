/*
 * Shows shared note books and note entries in one list, using a NoteBookItemView for ShareNoteBook
 * items and a NoteInfoItemView for everything else. getItemViewType and getViewTypeCount tell the
 * ListView there are two kinds of row, so any recycled row passed to getView already matches the
 * item's kind and only needs new data. setChoiceMode and setContentItemListener affect only rows
 * bound after the call.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.widget.NoteBookItemView;
import com.elnoren.mobile.note.widget.NoteInfoItemView;

import java.util.List;

public class ShareNoteListAdapter extends BaseAdapter {
    private boolean choiceMode = false;
    private List<Parcelable> items;
    private String userId;
    private NoteActionListener contentItemListener;

    public ShareNoteListAdapter(Context context) {
        userId = ApiUrls.getUserId(context);
    }

    /**
     * 设置数据
     */
    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list, as before setItems is called, counts as empty.
        return items == null ? 0 : items.size();
    }

    public Parcelable getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because the view types are declared, a non-null convertView here is a row of the
        // matching class, and the cast holds.
        if (getItemViewType(position) == ViewType.NOTE_BOOK.ordinal()) {
            if (convertView == null) {
                convertView = new NoteBookItemView(parent.getContext());
            }

            NoteBookItemView view = (NoteBookItemView) convertView;
            // Book rows in this list hide the divider and the count.
            view.divider.setVisibility(View.GONE);
            view.setNoteBook((ShareNoteBook) getItemAt(position));
            view.setCountVisible(false);
        } else {
            if (convertView == null) {
                convertView = new NoteInfoItemView(parent.getContext());
            }
            NoteInfoItemView view = (NoteInfoItemView) convertView;
            // Choice mode is passed to the info row as its fromNoteBook flag.
            view.setFromNoteBook(choiceMode);
            // Any item that is not a ShareNoteBook is cast to NoteInfo, so any other item type
            // fails here.
            view.setNoteInfo((NoteInfo) getItemAt(position));
            view.setContentItemListener(contentItemListener);
        }
        return convertView;
    }

    public void setContentItemListener(NoteActionListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setChoiceMode(boolean mode) {
        choiceMode = mode;
    }

    private enum ViewType {NOTE_BOOK, NOTE_INFO}

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is the enum ordinal: 0 for books and 1 for anything else, within the count of 2
        // returned above.
        return getItemAt(position) instanceof ShareNoteBook ? ViewType.NOTE_BOOK.ordinal() : ViewType.NOTE_INFO.ordinal();
    }
}
