/*
 * Wraps an attachment preview with delete buttons and restyles it per attachment kind.
 * bindAttachment resets the root background, delete icon and red-packet flag, then picks a styling
 * branch from the attachment type and the editable flag. Some branches return early and skip the
 * shared padding step. Both delete buttons route clicks to the OptionListener, going through a
 * confirmation dialog first when red-packet styling is active.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.widget.ChatAttachmentView;
import com.elnoren.mobile.chat.widget.ChatCourseAttachmentView;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.gartetor.AppConfig;
import com.gartetor.util.DisplayUtils;

public class DeletableAttachmentView extends RelativeLayout {

    /**
     * Set only after initViews returns; the click handlers read it later, at click time.
     */
    protected Context context;
    public View root;
    public ImageView deleteButton;
    public ImageView deleteOtherButton;
    public ViewAttachment attachmentView;
    public View topLine;
    public OptionListener optionListener;

    /**
     * True only while the last bound attachment took the red-packet branch; it decides whether
     * delete clicks open the confirmation dialog.
     */
    private boolean redPacketMode;
    /**
     * Captured from the inflated layout so each bind can undo styling left by an earlier bind of
     * this same view.
     */
    private Drawable defaultRootBackground;
    private Drawable defaultDeleteIcon;

    public interface OptionListener {
        void onOption();
    }

    public DeletableAttachmentView(Context context) {
        super(context);
        initViews();
        this.context = context;
    }

    public DeletableAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        this.context = context;
    }

    private void initViews() {
        // Inflates with this view as parent, so the layout's children are attached directly here.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_attachment, this);
        root = view.findViewById(R.id.vRoot);
        deleteButton = (ImageView) view.findViewById(R.id.ivDel);
        deleteOtherButton = (ImageView) view.findViewById(R.id.ivDel_other);
        attachmentView = (ViewAttachment) view.findViewById(R.id.viewAttachment);
        topLine = ViewUtils.findView(this, R.id.vLineTop);
        defaultRootBackground = root.getBackground();
        defaultDeleteIcon = deleteButton.getDrawable();
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Red-packet items confirm first, and every other item calls the listener at once;
                // nothing happens if no listener is set.
                if(redPacketMode) {
                    showDeleteDialog();
                } else {
                    if (optionListener != null) {
                        optionListener.onOption();
                    }
                }
            }
        });
        deleteOtherButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(redPacketMode) {
                    showDeleteDialog();
                } else {
                    if (optionListener != null) {
                        optionListener.onOption();
                    }
                }
            }
        });
    }

    /**
     * The listener runs only on the OK button, before the dialog closes; cancel only dismisses.
     */
    protected void showDeleteDialog() {
        new CustomerDialog(context)
                .setMessage("真的要删除红包吗？删除后金额仍然会扣除，24小时后返回到钱包。")
                .setOkButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (optionListener != null) {
                            optionListener.onOption();
                        }
                        dialog.dismiss();
                    }
                })
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void setAttachment(Attachment attachment, boolean isMySelf) {
        // Read-only binding: with editable false, neither delete button is shown.
        bindAttachment(attachment, isMySelf, false);
    }

    public void bindAttachment(Attachment attachment, boolean isMySelf, boolean editable) {
        // A null attachment leaves the view exactly as the previous bind left it.
        if (attachment == null) return;
        attachmentView.setAttachment(attachment, isMySelf);
        deleteButton.setVisibility(GONE);
        deleteOtherButton.setVisibility(GONE);

        // Defaults are restored first because the same view may be rebound with a different
        // attachment type.
        redPacketMode = false;
        root.setBackgroundDrawable(defaultRootBackground);
        deleteButton.setImageDrawable(defaultDeleteIcon);
        // Red-packet styling applies only when the type is 19 and the AppConfig flag is on; with
        // the flag off, a type-19 attachment falls through to the general path.
        if (attachment.getAttachmentType() == 19
                && AppConfig.redPacketEnabled) {
            root.setBackgroundResource(R.drawable.bg_red_packet_card);
            deleteButton.setImageResource(R.drawable.white_attachment_close);
            redPacketMode = true;
        } else if (attachment.getAttachmentType() == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            if(course != null) {
                // Course type 4 makes the root transparent and enables the preview background. It
                // shows the other delete button only when editable and returns before the padding
                // step below.
                if(course.getType() == 4) {
                    root.setBackgroundColor(Color.TRANSPARENT);
                    if(editable) {
                        deleteOtherButton.setVisibility(VISIBLE);
                    }
                    attachmentView.setBackgroundEnabled(true);
                    return;
                } else {
                    // Assumes the preview's data view is a ChatAttachmentView for this attachment
                    // type; any other view type makes this cast throw.
                    ChatAttachmentView chatAttachmentView = (ChatAttachmentView) attachmentView.dataView;
                    chatAttachmentView.extraView.setVisibility(GONE);
                }
            }
        } else if(attachment.getAttachmentType() == 30) {
            AttMission attMission = attachment.getAtt_mission();
            // Mission type 17 also returns early. When read-only, the root is transparent and the
            // preview background is enabled. When editable, the root keeps the bordered
            // background, the other delete button shows and the preview background stays disabled.
            if (attMission != null && attMission.getAtype() == 17) {
                ChatCourseAttachmentView chatCourseAttachmentView = (ChatCourseAttachmentView) attachmentView.dataView;
                root.setBackgroundResource(R.drawable.bg_circle_border_ff0099ff);
                boolean enable = false;
                if(!editable) {
                    root.setBackgroundColor(Color.TRANSPARENT);
                    enable = true;
                } else {
                    deleteOtherButton.setVisibility(VISIBLE);
                }
                attachmentView.setBackgroundEnabled(enable);
                return;
            }
        }

        // Shared tail for every case without an early return, including type 15 with no course or
        // a course type other than 4.
        attachmentView.setBackgroundEnabled(false);
        if (editable) {
            // Editable red-packet cards use the white close button. All others use the other
            // button and give the preview container, if there is one, 12 padding on every side.
            if (redPacketMode) {
                deleteButton.setVisibility(VISIBLE);
            } else {
                deleteOtherButton.setVisibility(VISIBLE);
                int padding = DisplayUtils.dpToPx(getContext(), 12);
                View ContainerView = attachmentView.getContainer();
                if(ContainerView != null) {
                    ContainerView.setPadding(padding, padding, padding, padding);
                }
            }
        }
    }

    public void setOnOptionListener(OptionListener listener) {
        optionListener = listener;
    }
}
