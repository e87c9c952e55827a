package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;

import java.util.List;

/**
 * Members of a conversation in rows of four cells: avatar and name. An empty member (no uid) is
 * the "add" cell that invites more people; a cell with nothing in it stays blank. A tap on a member
 * other than the viewer removes them from the group, once confirmed, while all members are shown
 * (the owner's mode), otherwise asks to add them as a friend. A long press on a member is passed
 * to the listener.
 */
public class GroupMemberAdapter2 extends BaseAdapter {
    private Context context;
    private List<GroupMember[]> rows;
    private boolean showAllMembers;
    private GroupMemberAdapterListener listener;

    public GroupMemberAdapter2(Context context, List<GroupMember[]> rows) {
        this.context = context;
        this.rows = rows;
    }

    public void setListener(GroupMemberAdapterListener listener) {
        this.listener = listener;
    }

    public void setShowAllMembers(boolean showAllMembers) {
        this.showAllMembers = showAllMembers;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public GroupMember[] getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        if (rowView == null) {
            rowView = new LinearLayout(context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < 4; i++) {
                rowView.addView(createCell(), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        GroupMember[] row = getItem(position);
        for (int i = 0; i < 4; i++) {
            bindCell((LinearLayout) rowView.getChildAt(i), row[i], position * 4 + i);
        }
        return rowView;
    }

    private LinearLayout createCell() {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DisplayUtils.dp2px(context, 8);
        cell.setPadding(0, padding, 0, padding);
        int size = DisplayUtils.dp2px(context, 48);
        cell.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
        TextView nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setGravity(Gravity.CENTER);
        cell.addView(nameView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return cell;
    }

    private void bindCell(LinearLayout cell, final GroupMember member, final int index) {
        ImageView avatarView = (ImageView) cell.getChildAt(0);
        final TextView nameView = (TextView) cell.getChildAt(1);
        cell.setOnClickListener(null);
        cell.setOnLongClickListener(null);
        if (member == null) {
            cell.setVisibility(View.INVISIBLE);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(member.getUid())) {
            Glide.with(context).clear(avatarView);
            avatarView.setImageResource(R.drawable.item_chat_sel_person);
            nameView.setText("");
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddMember();
                    }
                }
            });
            return;
        }
        ActivityUtils.displayImage(context, member.getPic(), avatarView, R.drawable.icon_user_head_portrait);
        nameView.setText(!TextUtils.isEmpty(member.getName()) ? member.getName() : member.getUid());
        if (!member.getUid().equals(ApiUrls.getUid(context))) {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && showAllMembers) {
                        new CustomerDialog(context).setMessage("确定将" + nameView.getText() + "移出群聊？")
                                .setCancelButton("取消", null)
                                .setOkButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        listener.onRemoveMember(member.getUid(), 0, 0);
                                    }
                                }).show();
                    } else if (listener != null) {
                        listener.onAddFriend(member.getUid());
                    }
                }
            });
        }
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMemberLongClick(member.getUid(), index);
                }
                return true;
            }
        });
    }

    public interface GroupMemberAdapterListener {
        void onAddMember();

        void onAddFriend(String uid);

        void onMemberLongClick(String uid, long id);

        void onRemoveMember(String uid, int maxMember, int updateMaxMember);

        void onMemberListChanged();
    }
}
