/*
 * Adapter for topic replies that adds to BaseTopicReplyAdapter's rows a pinned marker and a popup
 * toolbar for one reply. showToolbar assembles the popup in this order: Copy when the reply has
 * text, Edit and Delete when the current user wrote it or the reply permissions allow, then Report
 * when someone else wrote it. Edits and reports go to topicListener, and deletes go to
 * deleteReply. Permissions come from the UserAuth given to the constructor and are reread each
 * time the toolbar opens. The popup is measured, then placed above the anchor, and hintView stays
 * visible while it is open.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.BaseTopicReplyAdapter;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class TopicReplyAdapter extends BaseTopicReplyAdapter {

    private ReplyOperateListener listener;

    /**
     * Refreshed from userAuth each time showToolbar runs. It stays null when no UserAuth was
     * given, so then only authorship unlocks Edit and Delete.
     */
    private ReplyAuth replyAuth;
    private UserAuth userAuth;

    public ReplyOperateListener getListener() {
        return listener;
    }

    public void setListener(ReplyOperateListener listener){
        this.listener = listener;
    }

    public TopicReplyAdapter(Context context, List<TopicReply> dataSource, OperationAuth operationAuth, UserAuth userAuth) {
        super(context, dataSource, operationAuth);
        this.userAuth = userAuth;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);

        return convertView;
    }

    @Override
    protected void bindTopFlag(ViewHolder viewHolder, TopicReply reply) {
        // Only the value 1 shows the marker; any other value hides it, which also resets a
        // recycled row.
        viewHolder.topView.setVisibility(reply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 删除或举报
     */
    @Override
    protected void showToolbar(final TopicReply target, final TopicReply currentReply, View showParent, TextView tvReply,
                               final View hintView) {
        //显示气泡
        View pwView = inflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = (LinearLayout) pwView.findViewById(R.id.llItems);
        // Focusable, so together with the transparent background and outside touch set below, a
        // tap outside or Back dismisses the popup.
        final PopupWindow popupWindow = new PopupWindow(pwView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether by an item or by a tap outside, so the hint
                // never outlives the popup.
                hintView.setVisibility(View.GONE);
            }
        });
        // Decides whether Copy is shown and, since Copy is always first, which later item drops
        // its leading divider.
        boolean isEmpty = StringUtils3.isBlank(target.getContent());
        if (!isEmpty) {
            Button btn1 = (Button) pwView.findViewById(R.id.btn);
            btn1.setText(context.getString(R.string.topiclist_code_Copy));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (target == null) {
                        return;
                    }
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(target.getContent());
                }
            });
        } else {
            pwView.findViewById(R.id.btn).setVisibility(View.GONE);
        }
        boolean showDelete = false;
        boolean showEdit = false;
        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
            // This also replaces the operationAuth field the base adapter holds.
            operationAuth = userAuth.getOperationAuth();
        }
        // The creator id and puid are turned into strings with "" + before comparing, so creator
        // id 42 becomes "42" and matches a current user id "42". A match on either one, or a
        // delete permission of 1, shows Delete.
        if (StringUtils3.isEqual("" + target.getCreater_id(), currentUser.getId()) || StringUtils3.isEqual("" +
                target.getCreaterPuid(), currentUser.getPuid()) || (replyAuth != null && replyAuth.getDelete() == 1)) {
            showDelete = true;
        }
        // The same authorship test applies here; the update permission of 1 decides Edit.
        if (StringUtils3.isEqual("" + target.getCreater_id(), currentUser.getId()) || StringUtils3.isEqual("" +
                target.getCreaterPuid(), currentUser.getPuid()) || (replyAuth != null && replyAuth.getUpdate() == 1)) {
            showEdit = true;
        }

        if (showEdit) {
            View toolbarItem = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) toolbarItem.findViewById(R.id.btn1);
            View divler = toolbarItem.findViewById(R.id.show_divler);
            // The divider separates this item from the one above it, so it is hidden when Copy was
            // left out and Edit comes first.
            if (isEmpty) {
                divler.setVisibility(View.GONE);
            }
            llItems.addView(toolbarItem);
            btn1.setText(context.getString(R.string.topiclist_code_Edit));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // -1 is passed when the toolbar was opened without a current reply; otherwise
                    // that reply's id is the parent for onEdit.
                    int parentId = -1;
                    if (currentReply != null) {
                        parentId = currentReply.getId();
                    }
                    topicListener.onEdit(target, parentId);
                }
            });
        }

        if (showDelete) {
            View toolbarItem = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) toolbarItem.findViewById(R.id.btn1);
            View divler = toolbarItem.findViewById(R.id.show_divler);
            // Delete comes first only when neither Copy nor Edit was added.
            if (isEmpty && !showEdit) {
                divler.setVisibility(View.GONE);
            }
            llItems.addView(toolbarItem);
            btn1.setText(context.getString(R.string.topiclist_code_Delete));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    deleteReply(target);
                }
            });
        }

        View toolbarItem = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button btn1 = (Button) toolbarItem.findViewById(R.id.btn1);
        btn1.setText(context.getString(R.string.topic_Report));
        View divler = toolbarItem.findViewById(R.id.show_divler);
        // Report is first only when no earlier item was added, so only then is its divider hidden.
        if (isEmpty && !showEdit && !showDelete) {
            divler.setVisibility(View.GONE);
        }
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // 举报
                if (topicListener != null) {
                    topicListener.onReport(target);
                }
            }
        });
        // Report is built every time but added only when both the creator id and the creator puid
        // differ from the current user's, so authors never see Report on their own replies.
        if (!StringUtils3.isEqual(target.getCreater_id() + "", currentUser.getId()) && !StringUtils3.isEqual(target.getCreaterPuid() +
                "", currentUser.getPuid())) {
            llItems.addView(toolbarItem);
        }

        // measure first, then get width and height
        pwView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The popup has not been laid out yet, so these are the sizes from the UNSPECIFIED measure
        // above.
        int pw = pwView.getMeasuredWidth();
        int ph = pwView.getMeasuredHeight();
        int w = DisplayUtils.getScreenWidth(context);
        // Offsets are relative to the anchor's bottom-left corner. x is (screen width - popup
        // width) / 2 minus 42dp in pixels: with 1080 and 400 px and 42dp at 126 px, that is 340 -
        // 126 = 214. y is minus the anchor height minus the popup height, which puts the popup's
        // bottom at the anchor's top, so it shows above the reply.
        popupWindow.showAsDropDown(showParent, (w - pw) / 2 - DisplayUtils.dp2px(context, 42F), -showParent
                .getHeight() - ph);
        DialogManager.getInstance().add(popupWindow);
        hintView.setVisibility(View.VISIBLE);
    }

    public interface ReplyOperateListener {
        void onReplyOperate(TopicReply topicReply);
    }
}
