package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.FileAttachmentView;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;

/**
 * Card for a resource (type 22): the file card with the resource icon; a tap opens the resource's
 * folder, as the folder card does, when its content names one.
 */
public class ResourceAttachmentView extends FileAttachmentView {

    public ResourceAttachmentView(Context context) {
        super(context, R.drawable.item_att_reslib, "资源");
    }

    @Override
    public void bindData() {
        super.bindData();
        final AttResource resource = attachment == null ? null : attachment.getAtt_resource();
        if (resource == null) {
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAttachmentClick(attachment);
                    return;
                }
                // createOpenIntent may return null; then the tap does nothing.
                Intent intent = ResourceSelectorFragment.createOpenIntent(getContext(), resource);
                if (intent != null) {
                    getContext().startActivity(intent);
                }
            }
        });
    }
}
