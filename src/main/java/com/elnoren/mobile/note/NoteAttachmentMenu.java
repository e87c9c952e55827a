/*
 * Adds a long-press popup with a single forward button to several kinds of attachment views. Each
 * bindLongClick installs a listener that skips attachments of type 19 and otherwise calls the
 * showPopupMenu overload for that view type, which inflates the toolbar layout, measures it and
 * shows it centred above the pressed view. Pressing the button dismisses the popup and passes the
 * attachment to forwardAttachment, which hands it to ForwardLauncher. Every popup is also
 * registered with DialogManager.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentDividerView;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.forward.ForwardLauncher;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.ListAttachmentView;
import com.elnoren.mobile.note.widget.AnchorView;
import com.gartetor.util.DisplayUtils;

public class NoteAttachmentMenu {

    /**
     * A null view or attachment leaves the view without a listener. The attachment bound here is
     * the one forwarded, because this callback receives none of its own.
     */
    public static void bindLongClick(ViewAttachment viewAttachment, final Attachment attachment) {
        if (viewAttachment == null || attachment == null) {
            return;
        }
        viewAttachment.setOnContentLongClickListener(new ViewAttachment.OnContentLongClickListener() {
            @Override
            public void onContentLongClick() {
                // Type 19 attachments get no menu, and the long press does nothing further.
                if (attachment.getAttachmentType() != 19) {
                    showPopupMenu(viewAttachment, attachment);
                }
            }
        });
    }

    private static void showPopupMenu(final ViewAttachment v, final Attachment attachment) {
        Context context = v.getContext();
        // Inflated without a parent, so its size stays unknown until it is measured below.
        View popView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = (LinearLayout) popView.findViewById(R.id.llItems);
        //生成PopupWindow
        final PopupWindow popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it, and the transparent colour keeps that background invisible. The true passed
        // to the constructor makes the popup focusable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        Button button1 = (Button) popView.findViewById(R.id.btn);
        button1.setText("转发");
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the popup first means it no longer shows once ForwardLauncher is
                // started.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                forwardAttachment(context, attachment);
            }
        });

        int xOffset, yOffset;
        int width, height;
        final int offset = DisplayUtils.dp2px(context, 6);
        // The popup view has not been laid out yet, so measuring with unspecified specs gives its
        // natural size; without this, getMeasuredWidth and getMeasuredHeight would return 0.
        popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        width = popView.getMeasuredWidth();
        height = popView.getMeasuredHeight();
        // showAsDropDown places the popup below the anchor's bottom-left corner, so xOffset
        // centres it and yOffset lifts it by its own height plus the anchor height plus a 6dp gap.
        // Example: an anchor of 200x80, a popup of 120x50 and an 18px gap give xOffset 100-60=40
        // and yOffset -50-80-18=-148.
        xOffset = v.getWidth() / 2 - width / 2;
        yOffset = -height - v.getHeight() - offset;
        popupWindow.showAsDropDown(v, xOffset, yOffset);
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * Works like the ViewAttachment binding, except that the view reports which attachment was
     * pressed, and that one, not the bound attachment, is checked and forwarded. The bound
     * attachment only decides, by being null or not, whether the listener is installed.
     */
    public static void bindLongClick(ListAttachmentView viewAttachment, final Attachment attachment) {
        if (viewAttachment == null || attachment == null) {
            return;
        }
        viewAttachment.setOnAttachmentLongClickListener(new ListAttachmentView.OnAttachmentLongClickListener() {
            @Override
            public void onAttachmentLongClick(Attachment attachment) {
                if (attachment.getAttachmentType() != 19) {
                    showPopupMenu(viewAttachment, attachment);
                }
            }
        });
    }

    /**
     * Binds the whole layout once; the attachment comes from whichever child view was pressed.
     */
    public static void bindLongClick(AttachmentViewLayout viewAttachment) {
        if (viewAttachment == null) {
            return;
        }
        viewAttachment.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean isPic, AttachmentView attachmentView) {
                // Divider views and type 19 attachments return false so the long press is not
                // consumed; true marks it as handled once the menu shows.
                if (attachmentView.getAttachment().getAttachmentType() != 19 && !(attachmentView instanceof AttachmentDividerView)) {
                    showPopupMenu(attachmentView, attachmentView.getAttachment());//显示对话框
                    return true;
                } else {
                    return false;
                }

            }
        });
    }

    /**
     * Same popup as the ViewAttachment overload, anchored to the list view with the same 6dp gap.
     */
    private static void showPopupMenu(final ListAttachmentView v, final Attachment attachment) {
        Context context = v.getContext();
        View popView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = (LinearLayout) popView.findViewById(R.id.llItems);
        //生成PopupWindow
        final PopupWindow popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        Button button1 = (Button) popView.findViewById(R.id.btn);
        button1.setText("转发");
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                forwardAttachment(context, attachment);
            }
        });

        int xOffset, yOffset;
        int width, height;
        final int offset = DisplayUtils.dp2px(context, 6);
        popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        width = popView.getMeasuredWidth();
        height = popView.getMeasuredHeight();
        xOffset = v.getWidth() / 2 - width / 2;
        yOffset = -height - v.getHeight() - offset;
        popupWindow.showAsDropDown(v, xOffset, yOffset);
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * Unlike the two overloads above, this one adds no gap, so the popup's bottom edge meets the
     * anchor's top edge: with a 50px popup over an 80px view, yOffset is -130.
     */
    private static void showPopupMenu(final AttachmentView v, final Attachment attachment) {
        Context context = v.getContext();
        View popView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = (LinearLayout) popView.findViewById(R.id.llItems);
        //生成PopupWindow
        final PopupWindow popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        Button button1 = (Button) popView.findViewById(R.id.btn);
        button1.setText("转发");
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                forwardAttachment(context, attachment);
            }
        });

        int xOffset, yOffset;
        int width, height;
        popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        width = popView.getMeasuredWidth();
        height = popView.getMeasuredHeight();
        xOffset = v.getWidth() / 2 - width / 2;
        yOffset = -height - v.getHeight();
        popupWindow.showAsDropDown(v, xOffset, yOffset);
        DialogManager.getInstance().register(popupWindow);
    }

    // 转发
    public static void showPopupMenu(final AnchorView v, final Attachment attachment) {
        Context context = v.getContext();
        View popView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = (LinearLayout) popView.findViewById(R.id.llItems);
        //生成PopupWindow
        final PopupWindow popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        Button button1 = (Button) popView.findViewById(R.id.btn);
        button1.setText("转发");
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                forwardAttachment(context, attachment);
            }
        });

        int xOffset, yOffset;
        int width, height;
        popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        width = popView.getMeasuredWidth();
        height = popView.getMeasuredHeight();
        xOffset = v.getWidth() / 2 - width / 2;
        yOffset = -height - v.getHeight();
        popupWindow.showAsDropDown(v, xOffset, yOffset);
        DialogManager.getInstance().register(popupWindow);
    }


    /**
     * Wraps the attachment in a SourceData with source type 9 and the attachment set as its chat
     * attachment, then hands it to ForwardLauncher with the popup's context.
     */
    private static void forwardAttachment(final Context context, final Attachment attachment) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        ForwardLauncher.start(context, sourceData);
    }
}
