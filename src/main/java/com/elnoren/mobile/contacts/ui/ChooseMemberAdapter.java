/*
 * Shows the members picked so far, each a person, a department or a group, in one recycled row
 * layout with a delete control. getView reuses a ViewHolder kept as the row's tag, then picks one
 * of three bind methods by the member's type ordinal. Each bind method sets the visibility of
 * every view it shows or hides, because a recycled row may still show another kind of member. A
 * delete tap is passed to the listener given to setOnMemberRemoveListener, which has to be set
 * before any row can be tapped, since the click handler calls it directly.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ChooseMember;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;

import java.util.List;

public class ChooseMemberAdapter extends ArrayAdapter<ChooseMember> {
    private LayoutInflater inflater;
    private Context context;
    private OnMemberRemoveListener listener;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    public ChooseMemberAdapter(Context context, List<ChooseMember> memberList) {
        super(context, R.layout.item_choose_member, memberList);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once; a recycled row gets them back from
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choose_member, parent, false);
            holder = new ViewHolder();
            holder.avatarLayout = (RelativeLayout) convertView.findViewById(R.id.rlAvatar);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.groupAvatarView = (GroupAvatar) convertView.findViewById(R.id.ivGroupAvatar);
            holder.emailIcon = (ImageView) convertView.findViewById(R.id.ivEmail);
            holder.phoneIcon = (ImageView) convertView.findViewById(R.id.ivPhone);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.tagView = (TextView) convertView.findViewById(R.id.tvTag);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tvDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChooseMember member = getItem(position);
        // getMemberType is compared with enum ordinals, so its int must follow the enum's order. A
        // type matching none of the three leaves the row as it was last bound, old content
        // included.
        if (member.getMemberType() == ChooseMember.MEMBER_TYPE.PERSONAL.ordinal()) {
            bindPersonal(holder, member);
        } else if (member.getMemberType() == ChooseMember.MEMBER_TYPE.DEPARTMENT.ordinal()) {
            bindDepartment(holder, member);
        } else if (member.getMemberType() == ChooseMember.MEMBER_TYPE.GROUP.ordinal()) {
            bindGroup(holder, member);
        }

        // The handler is attached again on every bind so that a recycled row reports the member
        // now at this position, not the one it showed before.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMemberRemove(member);
            }
        });
        return convertView;
    }

    /**
     * Person rows always show the avatar container and hide the group avatar and the tag.
     */
    private void bindPersonal(ViewHolder holder, ChooseMember member) {
        ContactPersonInfo person = member.getPersonal();
        holder.avatarLayout.setVisibility(View.VISIBLE);
        holder.groupAvatarView.setVisibility(View.GONE);
        holder.tagView.setVisibility(View.GONE);
        // type 2: phone number, type 3: e-mail address
        if (person.getType() == 2) {
            // A phone or e-mail entry hides the picture, shows the matching icon and uses the
            // number or address as the row's text.
            holder.avatarView.setVisibility(View.GONE);
            holder.emailIcon.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.VISIBLE);
            holder.nameView.setText(person.getPhone());
        } else if (person.getType() == 3) {
            holder.avatarView.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
            holder.emailIcon.setVisibility(View.VISIBLE);
            holder.nameView.setText(person.getEmail());
        } else {
            holder.emailIcon.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
            // Any other person type loads the picture into the avatar, with the default head
            // drawable as placeholder, and shows the name.
            ActivityUtils.loadImage(context, person.getPic(), holder.avatarView, R.drawable.icon_user_head_portrait);
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.nameView.setText(person.getName());
        }
    }

    private void bindDepartment(ViewHolder holder, ChooseMember member) {
        // Department rows hide the whole avatar container and mark the name with a fixed
        // department tag.
        holder.avatarLayout.setVisibility(View.GONE);
        holder.groupAvatarView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.GONE);
        holder.phoneIcon.setVisibility(View.GONE);
        holder.emailIcon.setVisibility(View.GONE);
        holder.nameView.setText(member.getDepartment().getName());
        holder.tagView.setText("（部门）");
        holder.tagView.setVisibility(View.VISIBLE);
    }

    private void bindGroup(ViewHolder holder, ChooseMember member) {
        Group group = member.getGroup();
        holder.avatarLayout.setVisibility(View.VISIBLE);
        holder.avatarView.setVisibility(View.GONE);
        holder.phoneIcon.setVisibility(View.GONE);
        holder.emailIcon.setVisibility(View.GONE);

        // The group's logo is used when there is one; without it the group avatar is built from
        // the group's photo list.
        if (group.getLogo_img() != null) {
            holder.groupAvatarView.setImage(group.getLogo_img().getLitimg());
        } else {
            holder.groupAvatarView.setImage(group.getPhotoList());
        }
        holder.groupAvatarView.setVisibility(View.VISIBLE);
        holder.nameView.setText(group.getName());
        holder.tagView.setText("（小组）");
        holder.tagView.setVisibility(View.VISIBLE);
    }

    public void setOnMemberRemoveListener(OnMemberRemoveListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter never removes the member itself; the listener decides what a delete does.
     */
    public interface OnMemberRemoveListener {
        void onMemberRemove(ChooseMember member);
    }

    static class ViewHolder {
        RelativeLayout avatarLayout;
        CircleImageView avatarView;
        GroupAvatar groupAvatarView;
        ImageView emailIcon;
        ImageView phoneIcon;
        TextView nameView;
        TextView tagView;
        TextView deleteView;
    }
}
