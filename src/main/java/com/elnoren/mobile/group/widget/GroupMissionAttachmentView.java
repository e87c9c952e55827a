package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.attachment.MissionAttachmentView;
import com.elnoren.mobile.group.common.AttachmentOpener;

/**
 * The mission card (type 30) as a topic or note shows it: with no list listener to hand the
 * click to, a tap opens the mission through AttachmentOpener.
 */
public class GroupMissionAttachmentView extends MissionAttachmentView {

    public GroupMissionAttachmentView(Context context) {
        super(context);
    }

    @Override
    public void bindData() {
        super.bindData();
        if (attachment == null || attachment.getAtt_mission() == null || attachment.getAttachmentType() != 30) {
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAttachmentClick(attachment);
                } else {
                    AttachmentOpener.getInstance().openAttachment(getContext(), attachment);
                }
            }
        });
    }
}
