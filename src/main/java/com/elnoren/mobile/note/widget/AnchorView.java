package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view placed in a layout only to position popups (see
 * NoteAttachmentMenu.showPopupMenu): the menu is centred above it.
 */
public class AnchorView extends View {

    public AnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
