/*
 * Binds a list of GroupMember entries to swipeable rows showing avatar, name and a role tag, where
 * a null entry stands for an "add" row. getView reuses each row's ViewHolder, switches between the
 * member layout and the add layout, and sets whether the row can be swiped. Taps on the add row
 * and on a row's delete button go to a MemberActionListener, which gets the list position for
 * deletes. The list passed in is held as given, so the caller's changes to it show on the next
 * rebind.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;
import com.gartetor.util.ActivityUtils;
import com.gartetor.image.loader.ImageDisplayOptions;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

    private static final int ITEM_LAYOUT = R.layout.group_admin_list_item;

    private Context context;

    /**
     * Entries may be null; each null is drawn as the add row rather than as a member.
     */
    private List<GroupMember> data;

    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    private ImageSize avatarSize;

    private ImageDisplayOptions displayOptions;

    /**
     * When false no row can be swiped; when true every row except creators and the add row can.
     */
    private boolean swipeEnabled = true;

    private MemberActionListener actionListener;

    /**
     * Avatar size comes from integer resources, and the display options cache in memory only and
     * decode as RGB_565.
     */
    public GroupMemberAdapter(Context context, List<GroupMember> data) {
        this.context = context;
        this.data = data;
        int w = context.getResources().getInteger(R.integer.avatar_width);
        int h = context.getResources().getInteger(R.integer.avatar_height);
        avatarSize = new ImageSize(w, h);
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new ImageDisplayOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .decodingOptions(decodingOptions)
                .build();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a member when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ITEM_LAYOUT, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.itemContainer = convertView.findViewById(R.id.itemContainer);
            holder.addContainer = convertView.findViewById(R.id.rlAddAdmin);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvAdminName);
            holder.tagView = (TextView) convertView.findViewById(R.id.tvAdminTag);
            holder.addIcon = (ImageView) convertView.findViewById(R.id.ivAddAdmin);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.tvDelete);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so each branch sets both containers' visibility; skipping either
        // would let a reused row show the wrong layout.
        GroupMember member = data.get(position);
        if (member == null) {
            //显示添加按钮
            holder.itemContainer.setVisibility(View.GONE);
            holder.addContainer.setVisibility(View.VISIBLE);
            // The listener is set on every bind because a recycled view may last have shown a
            // different row.
            holder.addContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAddClick();
                    }
                }
            });
        } else {
            //正常显示数据
            holder.itemContainer.setVisibility(View.VISIBLE);
            holder.addContainer.setVisibility(View.GONE);
            loadAvatar(holder.avatar, member.getPic());
            holder.nameView.setText(member.getName());
            // Manager 5 shows the 创建者 tag and 1 the 管理员 tag; any other value hides the tag, which
            // also clears a tag left on a recycled row.
            if (member.getManager() == 5) {
                holder.tagView.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                holder.tagView.setText("创建者");
                holder.tagView.setVisibility(View.VISIBLE);
            } else if (member.getManager() == 1) {
                holder.tagView.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
                holder.tagView.setText("管理员");
                holder.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
            // Replaced on every bind so the listener captures this row's position, not one from
            // the view's earlier use.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDeleteClick(position);
                    }
                }
            });
        }

        //控制是否可滑动，创建者和添加按钮不可滑动
        if (swipeEnabled) {
            // A null member or a creator (manager 5) is never slideable; the cast requires the
            // inflated row root to be a ViewSwipeListItem, or it throws ClassCastException.
            if (member == null || member.getManager() == 5) {
                ((ViewSwipeListItem) convertView).setSlideable(false);
            } else {
                ((ViewSwipeListItem) convertView).setSlideable(true);
            }
        } else {
            ((ViewSwipeListItem) convertView).setSlideable(false);
        }

        return convertView;
    }

    private void loadAvatar(ImageView imageView, String avatar) {
        // Delegates to ActivityUtils.displayImage, passing the default user-head drawable resource
        // along with the avatar address.
        ActivityUtils.displayImage(context, avatar, imageView, R.drawable.icon_user_head_portrait);
    }

    /**
     * Caches the row's views on first inflate, so rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        public View itemContainer;
        public View addContainer;
        public ImageView avatar;
        public TextView nameView;
        public TextView tagView;
        public TextView deleteButton;
        public ImageView addIcon;
    }

    /**
     * Takes effect as each row is next bound in getView; rows already shown keep their setting
     * until then.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setActionListener(MemberActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface MemberActionListener {
        void onDeleteClick(int position);

        void onAddClick();
    }
}
