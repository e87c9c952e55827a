/*
 * Lists the folders a move can target. The adapter's own Resource items come first and optional
 * GroupFolder entries follow them, and getCount and getItem treat the two lists as one index
 * range. getView binds either kind into a recycled row. A FolderSelectListener supplies the
 * current folder id, says which folders are disabled or get a next button, and receives row and
 * next-button clicks. The listener is read while each row is bound, so rows drawn before
 * setListener keep the state they were drawn with until they are rebound.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.gartetor.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoveFolderAdapter extends BaseListAdapter<Resource> {

    private int selectedFolderId;

    private FolderSelectListener listener;
    /**
     * Never null after construction, because a null argument is replaced with an empty list, so
     * getCount and getItem use its size directly.
     */
    private List<GroupFolder> groupFolders;

    public MoveFolderAdapter(Context context, List<Resource> folderInfoList) {
        this(context, folderInfoList, null);
    }

    /**
     * The given group list is kept by reference, so later changes to it show up once the adapter
     * redraws.
     */
    public MoveFolderAdapter(Context context, List<Resource> folderInfoList, List<GroupFolder> groupList) {
        super(context, folderInfoList);
        if (groupList == null) {
            groupFolders = new ArrayList<>();
        } else {
            groupFolders = groupList;
        }
    }

    @Override
    public int getCount() {
        // Example: 3 resources and 2 group folders give 5 rows, with positions 0 to 2 as resources
        // and 3 to 4 as group folders.
        return items.size() + groupFolders.size();
    }

    @Override
    public Object getItem(int position) {
        // Example: with 3 resources, position 4 maps to groupFolders index 1.
        if (position < items.size()) {
            return items.get(position);
        } else {
            return groupFolders.get(position - items.size());
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated only when no recycled view is offered, and the holder keeps its
        // child lookups in the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.move_folder_item_layout, null);
            holder = new ViewHolder();
            holder.iconContainer = convertView.findViewById(R.id.icon);
            holder.folderIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.nextButton = (Button) convertView.findViewById(R.id.btnNext);
            holder.topLabel = (TextView) convertView.findViewById(R.id.tv_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still show the previous item's state. For that reason the next
        // button, top label and icon container are set explicitly on each path below.
        final Object item = getItem(position);

        //默认隐藏btnNext
        holder.nextButton.setVisibility(View.GONE);

        if (item instanceof Resource) {
            Resource resource = (Resource) item;
            bindResourceItem(holder, resource);

            // The next button appears only for resources the listener approves. Its click passes
            // the resource captured for this position.
            if (listener != null && listener.shouldShowNextButton(resource)) {
                holder.nextButton.setVisibility(View.VISIBLE);
                holder.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onNextClicked((Resource) item);
                    }
                });
            }

            // A topsign of 1 shows the top label; any other value hides it.
            if (resource.getTopsign() == 1) {
                holder.topLabel.setVisibility(View.VISIBLE);
            } else {
                holder.topLabel.setVisibility(View.GONE);
            }
        } else if (item instanceof GroupFolder) {
            // Group rows never show the icon container or the top label, and are always drawn in
            // the normal text colour, because isDisabled only accepts a Resource.
            GroupFolder groupFolder = (GroupFolder) item;
            holder.topLabel.setVisibility(View.GONE);
            holder.iconContainer.setVisibility(View.GONE);
            holder.nameView.setTextColor(Color.parseColor("#333333"));
            bindGroupFolderItem(holder, groupFolder.getId(), groupFolder.getName());
        }

        // A whole-row click reports the adapter position and the raw item, which is either a
        // Resource or a GroupFolder, so the listener has to check its type.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(position, item);
                }
            }
        });

        return convertView;
    }

    private void bindResourceItem(ViewHolder holder, Resource resource) {
        FolderInfo folderInfo = ResourceConverter.toFolderInfo(resource);
        holder.nameView.setText(folderInfo.getFolderName());
        // Clears any left-side drawable that a group-folder row may have set on this recycled
        // view.
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        long cfid = folderInfo.getCfid();
        // The icon is hidden for the folder being moved from and for cfid 0. For example, with
        // current folder 42, a row whose cfid is 42 shows no icon.
        if ((listener != null && cfid == listener.getCurrentFolderId()) // 不需要移动到当前所在的文件夹
                || cfid == 0) {
            holder.iconContainer.setVisibility(View.GONE);
        } else {
            // Traced through the condition below: share type 0 or 3 ends on ic_folder_private, and
            // any other value ends on ic_folder_private_36dp.
            int iconRes = R.drawable.ic_folder_private;
            if (folderInfo.getShareType() != 0) {
                iconRes = folderInfo.getShareType() == 2 || folderInfo.getShareType() != 3 ? R.drawable.ic_folder_private_36dp : R.drawable.ic_folder_private;
            }
            holder.folderIcon.setImageResource(iconRes);
            holder.iconContainer.setVisibility(View.VISIBLE);
        }

        //设置文件夹是否可选中
        if (listener != null) {
            // Greying is visual only. The row click listener is still set, so onItemClicked has to
            // refuse disabled folders itself.
            if (listener.isDisabled(resource)) {
                holder.nameView.setTextColor(Color.parseColor("#999999"));
            } else {
                holder.nameView.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * Group rows draw the folder icon as a compound drawable beside the name instead of using the
     * icon container. The same current-folder and zero-id tests decide whether it appears.
     */
    private void bindGroupFolderItem(ViewHolder holder, long groupId, String groupName) {
        holder.nameView.setText(groupName);

        if ((listener != null && groupId == listener.getCurrentFolderId()) // 不需要移动到当前所在的文件夹
                || groupId == 0) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_private, 0, 0, 0);
        }

    }

    public void setSelectedFolderId(int fid) {
        selectedFolderId = fid;
    }

    public int getSelectedFolderId() {
        return selectedFolderId;
    }

    public void setListener(FolderSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Called one or more times for each bound row, so its answers shape every redraw.
     */
    public interface FolderSelectListener {
        long getCurrentFolderId();

        void onItemClicked(int position, Object item);

        boolean shouldShowNextButton(Resource resource);

        void onNextClicked(Resource resource);

        /**
         * 目录是否不可以被选中
         */
        boolean isDisabled(Resource resource);
    }

    public class ViewHolder {
        public View iconContainer;
        public ImageView folderIcon;
        public TextView nameView;
        public Button nextButton;
        public TextView topLabel;
    }

}
