/*
 * Merges folders and circle groups into one list of NoteItem entries, sorts it by NoteItem's
 * natural ordering, and draws each entry in a shared layout where only the folder or the group
 * section is visible. moveItem reorders entries by repeated adjacent swaps and reports each swap
 * to OnItemMoveListener before exchanging the contents of the two slots. Each NoteItem keeps the
 * sort value it was built with while its folder or group moves, so callers read the new order
 * through getItems. A move listener must be set before moveItem, because swapItems calls it
 * without a null check.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.mobile.group.widget.TargetViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoteGroupAdapter extends BaseAdapter{

    /**
     * getItemViewType compares the position with folders.size(), while getView picks the binding
     * from the item's content, not from this type.
     */
    public final int folderViewType = 0,
                     groupViewType = 1;
    private List<GroupFolder> folders; //笔记夹
    private List<Group> groups; //圈子
    private Context context;
    private boolean fromGroupsOnly; //只从圈子构建

    private OnItemMoveListener moveListener;

    //保存圈子、笔记夹条目
    private ArrayList<NoteItem> items = new ArrayList<NoteItem>();

    private List<Group> extraGroups;

    public NoteGroupAdapter(List<GroupFolder> folders, List<Group> groups, List<Group> extraGroups, Context context){
        this.folders = folders;
        this.groups = groups;
        this.extraGroups = extraGroups;
        this.context = context;
        fromGroupsOnly = false;
        buildItems();
    }

    /**
     * The delegated constructor already calls buildItems with the groups alone, since the folder
     * list is empty, and only then is the flag set.
     */
    public NoteGroupAdapter(ArrayList<Group> groups, Context context) {
        this(new ArrayList<GroupFolder>(), groups, new ArrayList<Group>(), context);
        fromGroupsOnly = true;
    }

    /**
     * Folders are added before groups, and Collections.sort is stable, so entries that compare
     * equal keep that order with folders first.
     */
    private void buildItems(){
        items.clear();
        NoteItem item = null;
        for (GroupFolder folder: folders){
            item = new NoteItem(folder.getSort(), null, folder);
            items.add(item);			// add groupfolder
        }
        for (Group group: groups){
            item = new NoteItem(group.getSort(), group, null);
            items.add(item);			// add group
        }
        Collections.sort(items);
    }

    /**
     * Returns the highest sort value among folders and groups, or 0 when both lists are empty or
     * every value is 0 or below.
     */
    private int getMaxSort(){
        int max = 0;
        for (GroupFolder folder: folders){
            if (folder.getSort() > max){
                max = folder.getSort();
            }
        }
        for (Group group: groups){
            if (group.getSort() > max){
                max = group.getSort();
            }
        }
        return max;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Each NoteItem holds either a group or a folder, and a null group means the entry is a
        // folder.
        if (items.get(position).getGroup() == null){
            return items.get(position).getFolder();
        }else{
            return items.get(position).getGroup();
        }
    }

    public int getItemViewType(int position){
        if (position < folders.size()){
            return folderViewType;
        }else{
            return groupViewType;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        NoteItem foldergroup = items.get(position);
        NoteGroupViewHolder groupViewHolder = null;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_in_note, null);
            groupViewHolder = new NoteGroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        }else{
            groupViewHolder = (NoteGroupViewHolder) convertView.getTag();
        }
        int viewType = getItemViewType(position);
        // Both views are hidden on every bind because recycled rows may have shown them.
        groupViewHolder.timeView.setVisibility(View.GONE);
        groupViewHolder.addButton.setVisibility(View.GONE);
        if (foldergroup.getGroup() == null){
            bindFolder(position, convertView, groupViewHolder);
        }else{
            bindGroup(position, convertView, groupViewHolder);
        }
        return convertView;
    }

    /**
     * Shows only the folder section and hides its count and logo, so a row recycled from a group
     * draws cleanly.
     */
    private void bindFolder(int position, View convertView, NoteGroupViewHolder groupViewHolder){
        groupViewHolder.myGroupLayout.setVisibility(View.GONE);
        groupViewHolder.recommendLayout.setVisibility(View.GONE);
        groupViewHolder.categoryView.setVisibility(View.GONE);
        groupViewHolder.folderLayout.setVisibility(View.VISIBLE);
        GroupFolder folder = items.get(position).getFolder();
        groupViewHolder.folderNameView.setText(folder.getName());
        groupViewHolder.countButton.setVisibility(View.GONE);
        groupViewHolder.folderLogoHelper.setVisibility(View.GONE);
    }

    private void bindGroup(int position, View convertView, NoteGroupViewHolder groupViewHolder){
        final Group group = items.get(position).getGroup();
        groupViewHolder.folderLayout.setVisibility(View.GONE);
        groupViewHolder.categoryView.setVisibility(View.GONE);
        groupViewHolder.recommendLayout.setVisibility(View.GONE);
        groupViewHolder.categoryView.setText("");
        groupViewHolder.myGroupLayout.setVisibility(View.VISIBLE);

        if (group != null) {
            // The member count goes inside the fixed text, e.g. a count of 5 gives "共享给5人".
            groupViewHolder.contentView.setText("共享给"+group.getMem_count()+"人");
            groupViewHolder.nameView.setText(group.getName());
            // A default image is set first, and then the logo's small image is used, or the photo
            // list when there is no logo.
            groupViewHolder.avatarView.setImageResource(R.drawable.ic_folder_share_to);
            if (group.getLogo_img() == null){
                groupViewHolder.avatarView.setImage(group.getPhotoList());
            }else{
                groupViewHolder.avatarView.setImage(group.getLogo_img().getLitimg());
            }
        }
    }

    /**
     * Moving from 4 to 1 swaps (4,3), (3,2), (2,1), carrying the entry to slot 1 and shifting the
     * others down one; from equal to to does nothing. Only one of the two loops runs, and the list
     * is notified once at the end.
     */
    public void moveItem(int from, int to) {
        for (int i = from; i > to; i--) {
            swapItems(i, i - 1);
        }
        for (int i = from; i < to; i++) {
            swapItems(i, i + 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Exchanges the folder and group fields of the two slots, not the NoteItem objects, so each
     * slot keeps its sort value. In mixed cases the emptied field is set to null, so each slot
     * still holds exactly one of the two.
     */
    private void swapItems(int x, int y){
        moveListener.onItemMove(x, y);
        NoteItem fgx = items.get(x);
        NoteItem fgy = items.get(y);
        if (fgx.getFolder() == null){ // if x is group
            if (fgy.getFolder() == null){ // if y is also group
                Group group = fgx.getGroup();
                fgx.setGroup(fgy.getGroup());
                fgy.setGroup(group);
            }else{ // else, x is group, y is folder
                fgy.setGroup(fgx.getGroup());
                GroupFolder folder = fgy.getFolder();
                fgx.setFolder(folder);
                fgx.setGroup(null);
                fgy.setFolder(null);
            }
        }else{// else, x is folder
            if (fgy.getFolder() == null){ // if y is group
                fgx.setGroup(fgy.getGroup());
                GroupFolder folder = fgx.getFolder();
                fgy.setFolder(folder);
                fgx.setFolder(null);
                fgy.setGroup(null);
            }else{ // else x is folder , y is also folder
                // swap folders
                GroupFolder folder = fgx.getFolder();
                fgx.setFolder(fgy.getFolder());
                fgy.setFolder(folder);
            }
        }
    }


    public ArrayList<NoteItem> getItems() {
        return items;
    }

    /**
     * Caches every subview lookup once per inflated row, and hides the red circle markers at
     * creation because this adapter never shows them.
     */
    public static class NoteGroupViewHolder {
        public FrameLayout frameContainer;
        LinearLayout itemContainer;

        RelativeLayout myGroupLayout;
        RelativeLayout recommendLayout;
        RelativeLayout folderLayout;
        TextView categoryView;

        //我的共享圈子
        public GroupAvatar avatarView;
        public TextView nameView;
        public TextView contentView;

        //笔记夹
        public TextView folderNameView;
        public Button countButton;
        public TextView timeView;
        public ImageView folderLogoView;
        public TargetViewHelper folderLogoHelper;
        public TextView deleteView;
        public TextView moveView;
        public TextView stickView;
        public TextView tagView;
        //推荐圈子

        GroupHead recommendAvatarView;
        TextView groupNameView;
        TextView overviewView;
        Button joinButton;
        ImageView addButton;



        public NoteGroupViewHolder(View view) {

            itemContainer = (LinearLayout) view.findViewById(R.id.itemContainer);

            myGroupLayout = (RelativeLayout) view.findViewById(R.id.rlMyGroup);
            recommendLayout= (RelativeLayout) view.findViewById(R.id.rlRecommend);
            folderLayout = (RelativeLayout) view.findViewById(R.id.rlFolder);
            categoryView = (TextView) view.findViewById(R.id.tvCategory);

            //我的共享圈子
            avatarView = (GroupAvatar) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tvName);
            contentView = (TextView) view.findViewById(R.id.tvContent);
            //笔记夹

            folderNameView = (TextView) view.findViewById(R.id.tvFolderName);
            countButton = (Button) view.findViewById(R.id.btnCount);
            timeView = (TextView) view.findViewById(R.id.tvTime);
            folderLogoView = (ImageView) view.findViewById(R.id.ivFolderLogo);
            // The helper is tied to this row's folder logo view, so bindFolder can hide the logo
            // through it.
            folderLogoHelper = new TargetViewHelper(view.getContext());
            folderLogoHelper.setTargetView(folderLogoView);
            deleteView = (TextView) view.findViewById(R.id.tvDelete);
            moveView = (TextView) view.findViewById(R.id.tvMove);
            stickView = (TextView) view.findViewById(R.id.tvStick);
            tagView = (TextView) view.findViewById(R.id.tvTag);

            //推荐圈子
            recommendAvatarView  = (GroupHead) view.findViewById(R.id.viewRecommendAvatar);
            groupNameView = (TextView) view.findViewById(R.id.tvGroupName);
            overviewView = (TextView) view.findViewById(R.id.tvOverview);
            joinButton= (Button) view.findViewById(R.id.btnJoinGroup);
            addButton = (ImageView) view.findViewById(R.id.ibtnAdd);

            view.findViewById(R.id.red_circle).setVisibility(View.GONE);
            view.findViewById(R.id.red_circle_head).setVisibility(View.GONE);

        }
    }

    /**
     * Receives each adjacent pair of positions just before their contents are swapped, so it sees
     * several calls for a single moveItem.
     */
    public interface OnItemMoveListener {
        public void onItemMove(int item1, int item2);
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        this.moveListener = listener;
    }

    public interface OnGroupSelectListener {
        public void onGroupSelect(Group group);
    }
}
