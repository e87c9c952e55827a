/*
 * Adapts a caller-owned list of groups into rows of the shared group-selector row layout, hiding
 * that layout's selection and folder widgets. getView inflates a row once, keeps its views in a
 * ViewHolder tag and rebinds it for each position, so bind must reset every field a reused row
 * shows. Folder entries (getIsFolder 1) show their child count and a fixed icon; other groups show
 * their member count and a logo or member photos.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

import java.util.List;

/**
 * Rows of a group list: the group's avatar (its logo, else its member photos), its name and its
 * member count. The list is used as given, so callers change it and call notifyDataSetChanged.
 */
public class AddedGroupListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Group> groups;

    public AddedGroupListAdapter(Activity activity, List<Group> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the caller changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_group_selector, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(groups.get(position));
        return convertView;
    }

    private static class ViewHolder {
        final GroupAvatar avatar;
        final TextView nameView;
        final TextView memberCountView;

        ViewHolder(View view) {
            // The row layout is shared with selector screens; these checkbox, folder, label and
            // name views are hidden once per inflated row and stay hidden when the row is reused.
            view.findViewById(R.id.cbSelector).setVisibility(View.GONE);
            view.findViewById(R.id.ll_showFolder).setVisibility(View.GONE);
            view.findViewById(R.id.tvGroupName_Center).setVisibility(View.GONE);
            view.findViewById(R.id.tv_folder).setVisibility(View.GONE);
            view.findViewById(R.id.tv_self).setVisibility(View.GONE);
            view.findViewById(R.id.tv_top).setVisibility(View.GONE);
            view.findViewById(R.id.tv_top_cen).setVisibility(View.GONE);
            view.findViewById(R.id.name).setVisibility(View.GONE);
            avatar = (GroupAvatar) view.findViewById(R.id.ivGroupAvatar);
            nameView = (TextView) view.findViewById(R.id.tvGroupName);
            memberCountView = (TextView) view.findViewById(R.id.tvMemberCount);
        }

        void bind(Group group) {
            nameView.setText(group.getName());
            if (group.getIsFolder() == 1) {
                // A folder entry shows how many groups it holds.
                int count = group.getList() == null ? 0 : group.getList().size();
                // A folder whose getList is null shows 0; one holding three groups shows 3.
                memberCountView.setText(String.valueOf(count));
                // Rows are recycled between folders and groups, so whatever an earlier bind put
                // inside the avatar is removed before the fixed folder icon is set.
                avatar.removeAllViews();
                avatar.setImageResource(R.drawable.ic_group_head_item);
                return;
            }
            // A logo, when present, wins over member photos, and only its small image from
            // getLitimg is shown.
            memberCountView.setText(String.valueOf(group.getMem_count()));
            if (group.getLogo_img() != null) {
                avatar.setImage(group.getLogo_img().getLitimg());
            } else {
                avatar.setImage(group.getPhotoList());
            }
        }
    }
}
