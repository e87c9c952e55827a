/*
 * Builds every header row in code and sends all taps through one onClick. setGroupData or
 * setPersonData fills the rows and sets the id and type of the conversation that the folder row
 * files. The folder row works in both modes, while the group rows reach the listener only when a
 * group is stored. A folder pick goes to ConversationFolderManager, and a success is posted on
 * EventBus as FolderListChangedEvent.
 */
package com.elnoren.mobile.chat.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.event.FolderListChangedEvent;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ConversationFolderAdapter;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TData;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.ToastUtils;
import com.hyphenate.chat.EMGroup;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Head of the conversation detail list: the chat group's name (the owner may edit it), its member
 * count (tapping it shows all members or fewer), the group settings row, and the row that files
 * the conversation into one of the user's conversation folders. For a one-to-one chat it shows the
 * person's name only.
 */
public class GroupInfoHeaderView extends LinearLayout implements View.OnClickListener {
    public TextView nameView;
    public View memberView;
    public TextView memberCountView;
    public TextView settingView;
    public TextView inviteView;
    public TextView introView;
    public TextView qrView;
    public TextView noticeView;
    public TextView managerView;
    public TextView folderView;

    /**
     * Null in one-to-one mode; onClick uses that to ignore every row but the folder row.
     */
    private EMGroup group;
    /**
     * Set only by setGroupData and read only by the name row's tap.
     */
    private boolean isOwner;
    private GroupInfoHeaderListener listener;
    // The conversation the folder row files.
    private final ConversationInfo conversation = new ConversationInfo();

    public GroupInfoHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // createRow adds each row to this layout as it is made, and memberRow is added before the
        // settings row is created. That makes the screen order name, members, settings, invite,
        // intro, QR, notice, manage, folder.
        nameView = createRow(context);
        LinearLayout memberRow = new LinearLayout(context);
        memberRow.setOrientation(HORIZONTAL);
        TextView memberLabel = createText(context);
        memberLabel.setText("群成员");
        // Zero width with weight 1 lets the label take all spare width, which pushes the count to
        // the row's end.
        memberRow.addView(memberLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        memberCountView = createText(context);
        memberCountView.setGravity(Gravity.END);
        memberRow.addView(memberCountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(memberRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        memberView = memberRow;
        settingView = createRow(context);
        settingView.setText("群设置");
        // Rows a screen shows when it needs them; inviting opens the member picker.
        inviteView = createRow(context);
        inviteView.setText("邀请成员");
        introView = createRow(context);
        introView.setText("群介绍");
        qrView = createRow(context);
        qrView.setText("群二维码");
        noticeView = createRow(context);
        noticeView.setText("群公告");
        managerView = createRow(context);
        managerView.setText("群管理");
        folderView = createRow(context);
        folderView.setText(R.string.sub_moveToFolder);
        // These five rows start hidden. setGroupData and setPersonData never show them.
        inviteView.setVisibility(GONE);
        introView.setVisibility(GONE);
        qrView.setVisibility(GONE);
        noticeView.setVisibility(GONE);
        managerView.setVisibility(GONE);

        // Only these five rows get this listener. The intro, QR, notice and manage rows get none
        // from this class.
        nameView.setOnClickListener(this);
        memberView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        folderView.setOnClickListener(this);
    }

    /**
     * Makes a padded 16sp text without adding it anywhere. The member row's two children use it
     * directly, because they belong inside memberRow, not this layout.
     */
    private TextView createText(Context context) {
        TextView textView = new TextView(context);
        int padding = DisplayUtils.dp2px(context, 12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(16);
        return textView;
    }

    /**
     * Adds the row as a full-width child at once, so call order fixes the row's position.
     */
    private TextView createRow(Context context) {
        TextView row = createText(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    public void setGroupInfoHeaderListener(GroupInfoHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * A null group is stored and nothing else changes, so the rows keep their old texts while
     * group taps stop working.
     */
    public void setGroupData(EMGroup group) {
        this.group = group;
        if (group == null) {
            return;
        }
        // The folder row's lookup and move use this id and type, so they must be set before that
        // row is tapped.
        conversation.setId(group.getGroupId());
        conversation.setType(ConversationInfo.TYPE_CHAT_GOURP);
        // An empty or null group name shows the placeholder text instead.
        nameView.setText(TextUtils.isEmpty(group.getGroupName()) ? "群聊名称" : group.getGroupName());
        memberView.setVisibility(VISIBLE);
        // Concatenating with "" turns the count into a String. setText(int) would read the number
        // as a resource id instead.
        memberCountView.setText("" + group.getMemberCount());
        isOwner = TextUtils.equals(group.getOwner(), ApiUrls.getUid(getContext()));
        settingView.setVisibility(VISIBLE); // its do-not-disturb is each member's own
    }

    /**
     * Clearing group keeps group-only taps from acting on a group shown earlier. person must be
     * non-null, since getUid is called on it directly.
     */
    public void setPersonData(ContactPersonInfo person) {
        this.group = null;
        conversation.setId(person.getUid());
        conversation.setType(ConversationInfo.TYPE_CHAT_SINGLE);
        nameView.setText(person.getShowName(getContext()));
        memberView.setVisibility(GONE);
        settingView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Checked before the listener and group guard, so filing works in one-to-one chats and
        // with no listener set.
        if (v == folderView) {
            showFolders();
            return;
        }
        if (listener == null || group == null) {
            return;
        }
        if (v == nameView) {
            if (isOwner) { // the IM server renames a group for its owner only
                listener.onGroupNameClick(group);
            }
        } else if (v == memberView) {
            listener.onShowAllToggle();
        } else if (v == settingView) {
            listener.onGroupSettingClick();
        } else if (v == inviteView) {
            listener.onAddMemberClick();
        }
    }

    /**
     * Lists the level-1 folders as move targets, after a first row for the conversation list itself
     * (no folder); the folder the conversation is in is drawn selected. Picking one files the
     * conversation there.
     */
    private void showFolders() {
        final ConversationFolderManager manager = ConversationFolderManager.getInstance(getContext());
        // The root entry goes in at index 0. Dialog row 0 is the plain conversation list, and row
        // n is the folder at index n-1 of the manager's result.
        final List<ConversationFolder> folders = manager.getFoldersByParent(null);
        // The root is given no id. Its unset id is what a pick of the first row passes to
        // moveConversationToFolder.
        ConversationFolder root = new ConversationFolder();
        root.setName("会话");
        folders.add(0, root);
        ConversationFolderAdapter adapter = new ConversationFolderAdapter(getContext(), folders);
        // The conversation's current folder id lets the adapter draw that row as selected.
        adapter.setSelectedId(manager.getFolderIdOf(conversation));
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.sub_moveToFolder)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same list the adapter was built from, so it always
                        // matches the tapped row.
                        manager.moveConversationToFolder(conversation, folders.get(which).getId(),
                                new TaskCallback2() {
                                    @Override
                                    public void onPostExecute(Object o) {
                                        // The callback's object is cast to TData. A result of 1
                                        // counts as success; any other result shows the server's
                                        // error message as a toast.
                                        TData<?> result = (TData<?>) o;
                                        if (result.getResult() == 1) {
                                            // Posted so screens showing folder contents can reload
                                            // after the move.
                                            EventBus.getDefault().post(new FolderListChangedEvent());
                                        } else {
                                            ToastUtils.showMessage(getContext(), result.getErrorMsg());
                                        }
                                    }
                                });
                    }
                }).show();
    }

    public interface GroupInfoHeaderListener {
        void onGroupNameClick(EMGroup group);

        void onGroupSettingClick();

        /**
         * Called on each tap of the member row. The listener switches between showing all members
         * and fewer.
         */
        void onShowAllToggle();

        void onAddMemberClick();

        void onSwitchChanged();
    }
}
