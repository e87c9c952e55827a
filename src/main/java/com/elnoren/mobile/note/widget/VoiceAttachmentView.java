package com.elnoren.mobile.note.widget;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.FileAttachmentView;
import com.elnoren.mobile.note.bean.AttVoice;
import com.gartetor.util.StringUtils3;

/**
 * Card for a voice recording (type 26): the file card with the voice icon and the recording's
 * title.
 */
public class VoiceAttachmentView extends FileAttachmentView {

    public VoiceAttachmentView(Context context) {
        super(context, R.drawable.icon_voice_play_start, "语音");
    }

    @Override
    public void bindData() {
        super.bindData();
        AttVoice voice = attachment == null ? null : attachment.getAtt_voice();
        if (voice != null && !StringUtils3.isEmpty(voice.getFileTitle())) {
            titleView.setText(voice.getFileTitle());
        }
    }
}
