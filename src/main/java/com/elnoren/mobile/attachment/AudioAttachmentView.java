package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;

/**
 * Card for an audio attachment (type 7 here, 16 in ViewAttachment): the file card with its own
 * icon and title.
 */
public class AudioAttachmentView extends FileAttachmentView {

    public AudioAttachmentView(@NonNull Context context) {
        super(context, R.drawable.item_att_file, "音频");
    }
}
