package com.elnoren.mobile.note.widget;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.FileAttachmentView;
import com.elnoren.mobile.note.bean.AttVideo;
import com.gartetor.util.StringUtils3;

/**
 * Card for a video kept with a note (types 28 and 29): the file card with the video icon and the
 * video's title.
 */
public class NoteResourceAttachmentView extends FileAttachmentView {

    public NoteResourceAttachmentView(Context context) {
        super(context, R.drawable.icon_att_video, "视频");
    }

    @Override
    public void bindData() {
        super.bindData();
        AttVideo video = attachment == null ? null : attachment.getAtt_video();
        if (video != null && !StringUtils3.isEmpty(video.getFileTitle())) {
            titleView.setText(video.getFileTitle());
        }
    }
}
