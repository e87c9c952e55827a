/*
 * Binds Resource items for a RecyclerView in which the user selects, reorders or moves them, in a
 * mode given as an int that matches a ShowMode ordinal. Each bind resets the optional views, binds
 * the selection check box, and fills a folder or app row from ResourceConverter.parseContent. In
 * EDIT mode it also hooks the sort handle and a long press to DragListener. SelectionListener
 * supplies selection and highlight state, and FolderActionListener decides whether a folder is
 * locked or can be entered in MOVE mode. Mode and listeners are read during binding, so rows
 * already bound keep their state until they are bound again.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ResSubjectEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_EDIT = 1;

    private LayoutInflater inflater;
    private Context context;
    private List<Resource> resources;
    private SelectionListener selectionListener;
    private FolderActionListener folderActionListener;
    private DragListener dragListener;
    /**
     * Compared with ShowMode ordinals NORMAL 0, EDIT 1 and MOVE 2; it starts at 0, so the adapter
     * is in NORMAL mode until setShowMode is called.
     */
    private int showMode;

    public ResSubjectEditorAdapter(Context context, List<Resource> resources) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_res_edit_suject, parent, false);
        return new EditorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only EditorViewHolder.
        final EditorViewHolder viewHolder = (EditorViewHolder)holder;
        final Resource res = resources.get(position);
        viewHolder.titleView.setVisibility(View.GONE);
        // The title color is restored to the layout's own colors because MOVE mode recolors
        // titles, and a recycled holder would otherwise keep that color.
        viewHolder.titleView.setTextColor(viewHolder.defaultTitleColors);
        viewHolder.contentView.setVisibility(View.GONE);
        viewHolder.tagView.setVisibility(View.GONE);
        viewHolder.enterView.setVisibility(View.GONE);
        viewHolder.sortView.setVisibility(View.GONE);
        Object obj = ResourceConverter.parseContent(res);
        bindCheckBox(viewHolder, res);
        if (obj instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) obj;
            bindFolder(viewHolder, res, folderInfo);
        } else if (obj instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) obj;
            bindApp(viewHolder, res, appInfo);
        }
        // Outside EDIT mode the touch and long-click listeners are cleared, so a recycled view
        // cannot start a drag.
        if (showMode == ShowMode.EDIT.ordinal()) {
            // Any touch event on the sort handle starts a drag and is consumed while a
            // DragListener is set; without one, the touch is not handled here.
            viewHolder.sortView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (dragListener != null) {
                        dragListener.onDragStart(viewHolder);
                        return true;
                    }
                    return false;
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dragListener != null) {
                        dragListener.onDragStart(viewHolder);
                        return true;
                    }

                    return false;
                }
            });
        } else {
            viewHolder.sortView.setOnTouchListener(null);
            viewHolder.itemView.setOnLongClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return resources == null ? 0 : resources.size();
    }

    private void bindCheckBox(final EditorViewHolder holder, final Resource resource) {
        if (showMode == ShowMode.EDIT.ordinal()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked so that restoring a recycled box's
            // stored state does not report a change through onCheckedChanged2.
            holder.checkBox.setOnCheckedChangeListener(null);
            // selectionListener must be set before binding in EDIT mode, since it is called here
            // without a null check.
            holder.checkBox.setChecked(selectionListener.isSelected(resource));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectionListener.onCheckedChanged2(isChecked, resource);
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Only in MOVE mode does this set icon visibility, title color and the enter button. In other
     * modes a recycled view keeps the earlier icon visibility.
     */
    private void bindFolder(final EditorViewHolder holder, final Resource resource, final FolderInfo folderInfo) {
        holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.iconView.setImageResource(R.drawable.ic_folder_private);
        holder.titleView.setText(folderInfo.getFolderName());
        holder.titleView.setVisibility(View.VISIBLE);
        if (showMode == ShowMode.MOVE.ordinal()) {
            // A folder reported locked shows no icon; with no FolderActionListener set, the icon
            // is shown.
            if (null != folderActionListener && folderActionListener.isFolderLocked(folderInfo)) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
            }
            // selectionListener is also required in MOVE mode; a highlighted folder gets one title
            // color and any other folder the second.
            if(selectionListener.isHighlighted(resource)) {
                holder.titleView.setTextColor(0xff333333);
            } else {
                holder.titleView.setTextColor(0xff999999);
            }
            // The enter button shows only when canEnter is true; otherwise it stays hidden from
            // onBindViewHolder.
            if (null != folderActionListener && folderActionListener.canEnter(resource)) {
                holder.enterView.setText(context.getString(R.string.common_enter));
                holder.enterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_info_right_arrow, 0);
                holder.enterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        folderActionListener.onEnter(resource);
                    }
                });
                holder.enterView.setVisibility(View.VISIBLE);
            }
        } else {
            // Outside MOVE mode a folder shows the stick tag for topsign 1 and always shows the
            // sort handle, in NORMAL as well as EDIT mode.
            int topsign = resource.getTopsign();
            if(topsign == 1) {
                holder.tagView.setText(R.string.common_stick);
                holder.tagView.setVisibility(View.VISIBLE);
            }
            holder.sortView.setVisibility(View.VISIBLE);
        }
    }

    private void bindApp(EditorViewHolder holder, final Resource resource, AppInfo app) {
        holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.iconView.setVisibility(View.VISIBLE);
        String logoUrl = ActivityUtils.getResizedImageUrl(app.getLogoUrl(), 100, 100, 1);
        ActivityUtils.loadImage(context, logoUrl, holder.iconView, R.drawable.ic_resource_default);
        holder.titleView.setText(app.getName());
        holder.titleView.setVisibility(View.VISIBLE);
        String author = app.getAuthor();
        if (!StringUtils3.isEmpty(author)) {
            holder.contentView.setText(author);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        int topsign = resource.getTopsign();
        if (topsign == 1) {
            holder.tagView.setText(R.string.common_stick);
            holder.tagView.setVisibility(View.VISIBLE);
        }
        // Unlike a folder row, an app row shows the sort handle only in EDIT mode.
        if (showMode == ShowMode.EDIT.ordinal()) {
            holder.sortView.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Takes a ShowMode ordinal, such as ShowMode.MOVE.ordinal() for 2; rows already on screen
     * change only when rebound.
     */
    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public void setFolderActionListener(FolderActionListener listener) {
        this.folderActionListener = listener;
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    /**
     * Looks up child views once per inflated row; itemView holds the same view passed to super.
     */
    static class EditorViewHolder extends RecyclerView.ViewHolder {
        View container;
        CheckBox checkBox;
        RoundedImageView iconView;
        TextView titleView;
        TextView contentView;
        TextView tagView;
        TextView enterView;
        ImageView sortView;
        View itemView;
        ColorStateList defaultTitleColors;

        public EditorViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            container = itemView.findViewById(R.id.itemContainer);
            checkBox = (CheckBox)itemView.findViewById(R.id.cb_selector);
            iconView = (RoundedImageView)itemView.findViewById(R.id.ga_icon);
            titleView = (TextView)itemView.findViewById(R.id.tv_title);
            // Captured before any bind changes the title color, so onBindViewHolder can restore
            // it.
            defaultTitleColors = titleView.getTextColors();
            tagView = (TextView)itemView.findViewById(R.id.tv_tag);
            contentView = (TextView)itemView.findViewById(R.id.tv_content);
            enterView = (TextView)itemView.findViewById(R.id.tv_folder_enter);
            sortView = (ImageView)itemView.findViewById(R.id.iv_sort);
        }
    }

    /**
     * Reports and records EDIT-mode selection and tells MOVE mode which folders to highlight.
     */
    public interface SelectionListener {
        boolean isSelected(Resource resource);
        void onCheckedChanged2(boolean checked, Resource resource);
        boolean isHighlighted(Resource res);
    }

    public interface FolderActionListener {
        boolean canEnter(Resource res);
        void onEnter(Resource res);
        boolean isFolderLocked(FolderInfo folderInfo);
    }

    /**
     * Receives the holder to drag, from a sort-handle touch or a long press on the row.
     */
    public interface DragListener {
        void onDragStart(RecyclerView.ViewHolder vh);
    }

    public enum ShowMode {
        NORMAL,
        EDIT,
        MOVE
    }
}
