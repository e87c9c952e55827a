/*
 * Turns the inherited notebook row into a create entry: after the base setup it sets the name
 * view's label and left-hand icon, hides the first divider line and shows the second.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;

public class CreateNoteBookItemView extends NoteBookItemView {


    public CreateNoteBookItemView(Context context) {
        super(context);
    }

    public CreateNoteBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        nameView.setText("新建笔记本");
        nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_create_folder,0,0,0);
        findViewById(R.id.line1).setVisibility(GONE);
        findViewById(R.id.line2).setVisibility(VISIBLE);
    }


}
