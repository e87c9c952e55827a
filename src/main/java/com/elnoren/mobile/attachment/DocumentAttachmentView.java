package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;

/**
 * Card for a document attachment (types 3, 4, 5 and 6): the file card with its own icon and title.
 */
public class DocumentAttachmentView extends FileAttachmentView {

    public DocumentAttachmentView(@NonNull Context context) {
        super(context, R.drawable.item_att_file, "文档");
    }
}
