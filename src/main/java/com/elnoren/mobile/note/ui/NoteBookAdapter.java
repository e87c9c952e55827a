/*
 * ListView adapter that draws notebooks with NoteBookItemView and marks the one whose cid matches
 * selectedCid. getView reuses a recycled row, fills it from the notebook, hides the count, shows a
 * selected mark on the match, and hides the icon for notebooks with no cid.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.NoteBookItemView;
import com.gartetor.ui.BaseListAdapter;

import java.util.List;

public class NoteBookAdapter extends BaseListAdapter<NoteBook> {

    private Context context;
    private String selectedCid;

    public NoteBookAdapter(Context context, List<NoteBook> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new NoteBookItemView(context);
        }
        NoteBookItemView itemView = (NoteBookItemView) convertView;
        NoteBook noteBook = (NoteBook) getItem(position);
        itemView.setNoteBook(noteBook);
        itemView.countView.setVisibility(View.GONE);
        // Both branches set visibility, so a recycled row never keeps the mark from its previous
        // notebook.
        if (isSameCid(selectedCid, noteBook.getCid())) {
            itemView.nextIcon.setVisibility(View.VISIBLE);
            itemView.nextIcon.setImageResource(R.drawable.iv_selected);
        } else {
            itemView.nextIcon.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(noteBook.getCid())) {
            itemView.iconView.setVisibility(View.GONE);
        } else {
            itemView.iconView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Null and empty count as the same cid. For example, with no selection (null), a notebook
     * whose cid is "" is marked as selected. Any other pair is compared with plain string
     * equality.
     */
    private boolean isSameCid(String cid1, String cid2) {
        if (TextUtils.isEmpty(cid1) && TextUtils.isEmpty(cid2)) {
            return true;
        }
        if (TextUtils.equals(cid1, cid2)) {
            return true;
        }
        return false;
    }

    public void setSelectedCid(String selectedCid) {
        // Does not redraw the list; the caller must notify the adapter.
        this.selectedCid = selectedCid;
    }
}
