/*
 * Shows one attachment as a row that can optionally offer deletion. The constructor inflates the
 * layout into this view with the delete button hidden, and setData binds an attachment and adjusts
 * the embedded view for two attachment types. setDeletable shows the button and makes this view
 * its click handler, and a tap hands the bound attachment to the listener given through
 * setOnOperationListener.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.ChatAttachmentView;
import com.elnoren.mobile.chat.widget.ChatCourseAttachmentView;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;

public class AttachmentItemView extends RelativeLayout implements View.OnClickListener {

    private View root;
    private ViewAttachment viewAttachment;
    private ImageButton deleteButton;

    private Attachment attachment;
    private OperationListener operationListener;

    public AttachmentItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the parent attaches the layout's children directly to this
        // RelativeLayout, so rowView is this view itself.
        View rowView = LayoutInflater.from(context).inflate(
                R.layout.item_operable_attachment, this);
        root = rowView.findViewById(R.id.vRoot);
        viewAttachment = (ViewAttachment) rowView.findViewById(R.id.view_attachment);
        deleteButton = (ImageButton) rowView.findViewById(R.id.btn_delete);

        // Deletion stays hidden and inert until setDeletable(true) is called.
        deleteButton.setVisibility(View.GONE);
    }

    public void setData(Attachment data) {
        this.attachment = data;
        viewAttachment.setAttachment(data, false);
        viewAttachment.setBackgroundEnabled(false);

        // For type 15 the cast depends on the course type: type 4 needs viewAttachment to have
        // built a ChatCourseAttachmentView, and any other type needs a ChatAttachmentView, or the
        // cast fails.
        if (data.getAttachmentType() == 15) {
            if (data.getAtt_chat_course().getType() == 4) {
                ChatCourseAttachmentView courseView = (ChatCourseAttachmentView) viewAttachment.getViewAttachment();
                courseView.extraView.setVisibility(View.GONE);
            } else {
                ChatAttachmentView chatAttachmentView = (ChatAttachmentView) viewAttachment.getViewAttachment();
                chatAttachmentView.hideExtraViews();
            }
        } else if (data.getAttachmentType() == 19) {
            root.setBackgroundResource(R.drawable.bg_red_packet_card);
            deleteButton.setImageResource(R.drawable.white_attachment_close);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                // operationListener is used without a null check, so a listener must be set before
                // setDeletable(true) makes this button clickable.
                operationListener.onDelete(attachment);
                break;
        }
    }

    public void setDeletable(boolean deletable) {
        deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
        // When deletion is turned off the click handler is removed as well as the button being
        // hidden.
        deleteButton.setOnClickListener(deletable ? this : null);
    }

    public void setOnOperationListener(OperationListener l) {
        this.operationListener = l;
    }

    public interface OperationListener {
        void onDelete(Attachment attachment);
    }
}
