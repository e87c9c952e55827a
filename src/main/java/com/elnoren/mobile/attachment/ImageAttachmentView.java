package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;
import com.elnoren.reminder.bean.AttTopic;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

import java.util.List;

/**
 * Card for an image attachment (type 1). The attachment's topic, when it carries one, gives the
 * title and, from its first image, the picture.
 */
public class ImageAttachmentView extends FileAttachmentView {

    public ImageAttachmentView(@NonNull Context context) {
        super(context, R.drawable.icon_att_default_pic, "图片");
    }

    @Override
    public void bindData() {
        super.bindData();
        AttTopic topic = attachment == null ? null : attachment.getAtt_topic();
        if (topic == null) {
            return;
        }
        if (!StringUtils3.isBlank(topic.getTitle())) {
            titleView.setText(topic.getTitle());
        }
        List<String> images = topic.getImages();
        if (images != null && !images.isEmpty()) {
            ActivityUtils.loadImage(getContext(), images.get(0), iconView, R.drawable.icon_att_default_pic);
        }
    }
}
