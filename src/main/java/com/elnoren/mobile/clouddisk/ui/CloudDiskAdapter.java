/*
 * Binds a list of cloud-disk entries into a RecyclerView, inflating one row layout for folders and
 * another for files according to each entry's isIsfile flag. onCreateViewHolder picks the layout
 * by view type, and onBindViewHolder routes to bindFolderHolder or bindFileHolder, which set the
 * name, icon, long-click handler and an optional checkbox. The adapter keeps no selection of its
 * own: in manage or select mode it asks the ItemActionListener for each row's checked state and
 * reports ticks back to it. Neither setMode nor the list triggers a redraw, so the caller must
 * notify the adapter after changing either.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskIconUtils;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 网盘RecycleView的适配器
 */
public class CloudDiskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types come from getItemViewType: an entry whose isIsfile is true gets TYPE_FILE, and
     * any other entry gets TYPE_FOLDER.
     */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;

    /**
     * In MODE_NORMAL no checkbox is shown. MODE_MANAGE shows checkboxes on files only, and
     * MODE_SELECT shows them on both files and folders.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_MANAGE = 1;
    public static final int MODE_SELECT = 2;
    /**
     * The list passed to the constructor is held by reference, so the caller's later edits show up
     * here once the adapter is notified.
     */
    private List<CloudDiskFile1> files;
    private Context context;
    private LayoutInflater inflater;
    /**
     * This starts at 0, which is MODE_NORMAL, until setMode is called.
     */
    private int mode;
    /**
     * This may be null: rows then still show checkboxes in manage or select mode, but nothing sets
     * their state or listens to them.
     */
    private ItemActionListener listener;

    public CloudDiskAdapter(Context context, List<CloudDiskFile1> files) {
        this.context = context;
        this.files = files;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return files.size();

    }

    @Override
    public int getItemViewType(int position) {
        // 文件类型
        return files.get(position).isIsfile() ? TYPE_FILE : TYPE_FOLDER;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated from the parent's context, not from the inflater field.
        if (viewType == TYPE_FOLDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_cloud_folder, parent, false);
            return new FolderViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_cloud_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderViewHolder) {
            bindFolderHolder((FolderViewHolder) holder, getItem(position));
        } else {
            bindFileHolder((FileViewHolder) holder, getItem(position));
        }
    }

    public CloudDiskFile1 getItem(int position) {
        return files.get(position);
    }

    private void bindFileHolder(final FileViewHolder holder, final CloudDiskFile1 file) {
        // The previous row's listener is detached first so that setChecked below, on a recycled
        // holder, does not report the old file's state as a change for this one.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(file);
                }
                // Returning true consumes the long click, so no ordinary click follows it.
                return true;
            }
        });
        if (mode == MODE_MANAGE || mode == MODE_SELECT) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Without a listener the checkbox is shown but keeps whatever checked state the
            // recycled view last had.
            if (listener != null) {
                boolean isChecked = listener.isItemChecked(file);
                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(isChecked);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        listener.onItemCheckedChanged(isChecked, file);
                    }
                });
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        String fileName = file.getName();
        holder.nameText.setText(fileName);
        int defIconId = CloudDiskIconUtils.getIconResId(context, file);
        // Only images and videos try a remote thumbnail; every other file type shows the default
        // icon resolved for it.
        if (CloudDiskFileUtils.isImage(file) || CloudDiskFileUtils.isVideo(file)) {
            String url = file.getThumbnail();
            if (StringUtils3.isEmpty(url)) {
                holder.icon.setImageResource(defIconId);
            } else {
                // Requests a 100 by 100 thumbnail; the last argument, 50, is a mode other than 1,
                // so the image is not cropped to a square.
                url = ActivityUtils.getThumbnailUrl(url, 100, 100, 50);
            }

            // This runs even when the thumbnail URL is empty, and passes the default icon in both
            // of the last two arguments.
            ActivityUtils.loadImage(context, url, holder.icon, defIconId, defIconId);
        } else {
            holder.icon.setImageResource(defIconId);
        }
    }

    private void bindFolderHolder(FolderViewHolder holder, final CloudDiskFile1 file) {
        // As for files: a recycled holder must not report its old folder's check state as a change.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(file);
                }
                return true;
            }
        });

        // Unlike files, folders are tickable only in MODE_SELECT; in MODE_MANAGE their checkbox is
        // hidden.
        if (mode == MODE_SELECT) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (listener != null) {
                boolean isChecked = listener.isItemChecked(file);
                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(isChecked);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        listener.onItemCheckedChanged(isChecked, file);
                    }
                });
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        String fileName = file.getName();
        holder.nameText.setText(fileName);
        // Every folder gets the same fixed icon, whatever its contents.
        holder.icon.setImageResource(R.drawable.ic_folder_private);
    }

    /**
     * Changing the mode does not rebind the rows already on screen; the caller must notify the
     * adapter afterwards.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * isItemChecked supplies each row's checked state at bind time, and onItemCheckedChanged
     * receives every tick change.
     */
    public interface ItemActionListener {
        void onItemLongClick(CloudDiskFile1 file);

        void onItemCheckedChanged(boolean isChecked, CloudDiskFile1 file);

        boolean isItemChecked(CloudDiskFile1 file);
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView countText;
        TextView nameText;
        CheckBox checkBox;

        public FolderViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.icon = (ImageView) rootView.findViewById(R.id.iv_icon);
            this.nameText = (TextView) rootView.findViewById(R.id.tv_name);
            this.countText = (TextView) rootView.findViewById(R.id.tv_count);
            this.checkBox = (CheckBox) rootView.findViewById(R.id.cb_selector);
        }
    }

    private class FileViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        /**
         * The file icon is a RoundedImageView, while the folder row uses a plain ImageView.
         */
        RoundedImageView icon;
        CheckBox checkBox;
        TextView nameText;

        public FileViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.icon = (RoundedImageView) rootView.findViewById(R.id.iv_icon);
            this.nameText = (TextView) rootView.findViewById(R.id.tv_name);
            this.checkBox = (CheckBox) rootView.findViewById(R.id.cb_selector);

        }
    }


}
