/*
 * Adapter that fills a list with rows for groups and group folders, using one row layout with a
 * group section and a folder section, only one of which is visible. getView reuses rows through a
 * ViewHolder stored as the view's tag, then binds a group or a folder according to the item's
 * runtime type. A group's checkbox state comes from matching its id against the list given to
 * setGroups. A checkbox tap is only forwarded to the listener. The setters take effect only when
 * rows are next bound.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.widget.GroupFolder;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectorAdapter extends BaseAdapter {

    private Context context;
    /**
     * Each entry must be a Group or a GroupFolder; anything else fails the GroupFolder cast in
     * getView.
     */
    private List<Parcelable> items;
    /**
     * Groups shown as checked; null means no row is checked.
     */
    private ArrayList<Group> groups;
    private OnGroupSelectedListener listener;
    private int mode;
    private boolean showCheckBox = true;

    public GroupSelectorAdapter(Context context, List<Parcelable> items) {
        this.items = items;
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 选中的群组
     *
     * @param groups 群组数组
     */
    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    /**
     * 选择框的显示问题
     *
     * @param showCheckBox true时显示选择框，false时不显示
     */
    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    /**
     * Throws if items is null, so the list passed to the constructor must not be null.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so an id follows its position rather than its item when the
     * list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row that already exists is reused with its cached holder; every view it shows is reset
        // below so state from its previous item doesn't leak.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_selector, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object object = getItem(position);
        if (object instanceof Group) {
            final Group group = (Group) object;
            bindGroup(group, holder);
            // A creator flag of exactly 1 shows the self label; any other value hides it.
            if (group.getIsCreater() == 1) {
                holder.selfLabel.setVisibility(View.VISIBLE);
            } else {
                holder.selfLabel.setVisibility(View.GONE);
            }
            if (group.getTop() == 0) {
                holder.topText.setVisibility(View.GONE);
                holder.topCenterText.setVisibility(View.GONE);
                holder.topCenterTextAlt.setVisibility(View.GONE);
            } else {
                String memberCount = "";
                if (group.getMem_count() > 0)
                    memberCount += group.getMem_count();
                if (!memberCount.equals("")) {
                    holder.topText.setText(context.getString(R.string.grouplist_Top));
                    holder.topText.setVisibility(View.VISIBLE);
                    holder.topCenterText.setVisibility(View.GONE);
                } else {
                    holder.topCenterText.setText(context.getString(R.string.grouplist_Top));
                    holder.topCenterText.setVisibility(View.VISIBLE);
                    holder.topText.setVisibility(View.GONE);
                }
            }
        } else {
            bindFolder((GroupFolder) object, holder);
        }
        return convertView;
    }

    /**
     * Both section visibilities are set on every bind because a recycled row may last have shown a
     * folder.
     */
    private void bindGroup(final Group group, ViewHolder holder) {
        holder.folderLayout.setVisibility(View.GONE);
        holder.groupLayout.setVisibility(View.VISIBLE);
        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        if (group != null) {
            // Recomputed on each bind so a recycled row loses the checked state of its old group.
            holder.checkBox.setChecked(isGroupChecked(group));
            holder.groupName.setText(group.getName());
            holder.groupNameCenter.setText(group.getName());
            String count = "";
            // A zero or negative member count leaves the string empty, which selects the centred
            // name-only layout.
            if (group.getMem_count() > 0)
                count = count + group.getMem_count();
            if (!count.equals("")) {
                // For example, mem_count 3 gives "共享给 3 人" under the name.
                String shareCount = "共享给 " + count + " 人";
                holder.groupName.setVisibility(View.VISIBLE);
                holder.memberCount.setVisibility(View.VISIBLE);
                holder.groupNameCenter.setVisibility(View.GONE);
                holder.memberCount.setText(shareCount);
            }
            else {
                holder.groupName.setVisibility(View.GONE);
                holder.memberCount.setVisibility(View.GONE);
                holder.groupNameCenter.setVisibility(View.VISIBLE);
            }

            // The logo's thumbnail is used when a logo exists; otherwise the avatar is built from
            // the group's photo list.
            if (group.getLogo_img() != null)
                holder.avatar.setImage(group.getLogo_img().getLitimg());
            else
                holder.avatar.setImage(group.getPhotoList());
            // The click hands over the group captured in this bind; it does not update the groups
            // list, so a caller that wants the tick to survive rebinding must pass an updated list
            // to setGroups.
            if (showCheckBox) {
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onGroupSelected(group);
                        }
                    }
                });
            }
        }
    }

    /**
     * The count shows the number of entries in the folder's list, e.g. a folder holding 4 groups
     * shows "4".
     */
    private void bindFolder(GroupFolder groupFolder, ViewHolder holder) {
        holder.groupLayout.setVisibility(View.GONE);
        holder.folderLayout.setVisibility(View.VISIBLE);
        holder.folderName.setText(groupFolder.getName());
        holder.folderCount.setText("" + groupFolder.getList().size());
    }

    /**
     * Linear scan by id, so each bound row costs one pass over the checked list; equals is called
     * on the stored group's id, so stored ids must be non-null.
     */
    private boolean isGroupChecked(Group group) {
        if (groups == null) {
            return false;
        }
        for (Group storedGroup : groups) {
            if (storedGroup.getId().equals(group.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches the lookups for both the group and folder sections so a recycled row needs no further
     * findViewById calls.
     */
    public static class ViewHolder {
        public View itemView;
        public CheckBox checkBox;
        public GroupAvatar avatar;
        public TextView groupName;
        public TextView memberCount;
        public TextView groupNameCenter;//没有成员数，只有群名称时显示
        public TextView selfLabel;
        public RelativeLayout groupLayout;
        public TextView topText;
        public TextView topCenterText;
        public TextView topCenterTextAlt;

        public RelativeLayout folderLayout;
        public TextView folderName;
        public TextView folderCount;


        public ViewHolder(View view) {
            this.itemView = view;
            checkBox = (CheckBox) view.findViewById(R.id.cbSelector);
            avatar = (GroupAvatar) view.findViewById(R.id.ivGroupAvatar);
            groupName = (TextView) view.findViewById(R.id.tvGroupName);
            memberCount = (TextView) view.findViewById(R.id.tvMemberCount);
            groupLayout = (RelativeLayout) view.findViewById(R.id.rl_showGroup);

            folderName = (TextView) view.findViewById(R.id.name);
            folderLayout = (RelativeLayout) view.findViewById(R.id.ll_showFolder);

            groupNameCenter = (TextView) view.findViewById(R.id.tvGroupName_Center);
            folderCount = (TextView) view.findViewById(R.id.tv_folder);
            topText = (TextView) view.findViewById(R.id.tv_top);
            topCenterText = (TextView) view.findViewById(R.id.tv_top_cen);
            topCenterTextAlt = (TextView) view.findViewById(R.id.tv_top_cen);
            selfLabel = (TextView) view.findViewById(R.id.tv_self);
        }
    }

    public void setListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the group whose checkbox was clicked; the adapter leaves selection bookkeeping to
     * the implementer.
     */
    public interface OnGroupSelectedListener {
        void onGroupSelected(Group group);
    }
}
