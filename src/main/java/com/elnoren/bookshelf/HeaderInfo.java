package com.elnoren.bookshelf;

import android.view.View;

/**
 * A header row of a HeaderGridView: the view shown across the full width, the item data returned
 * for its position and whether it can be selected.
 */
public class HeaderInfo {

    View view;
    Object data;
    boolean selectable;

    HeaderInfo(View view, Object data, boolean selectable) {
        this.view = view;
        this.data = data;
        this.selectable = selectable;
    }
}
