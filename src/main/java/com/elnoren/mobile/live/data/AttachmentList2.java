/*
 * Wraps an attachment list; the constructor keeps the given ArrayList itself, so later changes
 * show through getAttachments.
 */
package com.elnoren.mobile.live.data;

import com.elnoren.mobile.group.Attachment;

import java.util.ArrayList;

public class AttachmentList2 {

    private ArrayList<Attachment> attachments;

    public AttachmentList2(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

}
