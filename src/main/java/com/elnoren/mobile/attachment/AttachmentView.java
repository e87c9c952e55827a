package com.elnoren.mobile.attachment;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.common.AttachmentOpener;

/**
 * Card for one attachment. Subclasses bind the attachment in bindData(); the list layout recycles
 * cards, so a card is given its mode and attachment and then asked to update. In edit mode
 * (status 1) a card shows a remove button that hands its attachment to the item callback; a tap
 * opens the attachment through AttachmentOpener.
 * It is also the content view that a ViewAttachment holds for one attachment.
 */
public class AttachmentView extends ViewAttachment {

    protected Attachment attachment;
    /** 1 = edit mode: the remove button is shown. */
    protected int editMode;
    protected OnAttachmentClickListener itemClickListener = new OnAttachmentClickListener() {
        @Override
        public void onAttachmentClick(Attachment attachment) {
            AttachmentOpener.getInstance().openAttachment(getContext(), attachment);
        }
    };
    private AttachmentItemCallback itemCallback;
    private int style;

    public AttachmentView(Context context) {
        this(context, null);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * ViewAttachment has no constructor taking a default style, so defStyleAttr is not applied.
     */
    public AttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        contentView = this;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /**
     * As the content view of a ViewAttachment: takes the attachment and binds it at once.
     */
    @Override
    public void setAttachment(Attachment attachment, boolean picIsClickable) {
        setAttachment(attachment);
        updateView();
    }

    public int getStatus() {
        return editMode;
    }

    public void setStatus(int status) {
        this.editMode = status;
    }

    /** 0 in attachment lists, 1 inside a chat bubble. */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setItemCallback(AttachmentItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    public void updateView() {
        bindData();
    }

    /**
     * Binds the current attachment to the card's views; a card that draws itself in updateView()
     * leaves it as it is.
     */
    public void bindData() {
    }

    /**
     * Resets the card so that a recycled one keeps no listener of the attachment it showed before.
     */
    public void clear() {
        setOnClickListener(null);
        setOnLongClickListener(null);
    }

    /**
     * Asks the owner to remove this card's attachment.
     */
    protected void removeAttachment() {
        if (itemCallback != null) {
            itemCallback.onRemove(attachment);
        }
    }

    /**
     * Called once the card is taken out of its list: it drops its callback and keeps its attachment,
     * whose type the list reads when it takes the card back.
     */
    public void release() {
        clear();
        itemCallback = null;
    }

    public interface AttachmentItemCallback {
        void onRemove(Attachment attachment);
    }

    public interface OnAttachmentClickListener {
        void onAttachmentClick(Attachment attachment);
    }
}
