/*
 * Lists ChildrenBean entries for chapter selection: title entries are drawn as larger section
 * headers, and other entries as indented chapters with a package size. Checked state is not kept
 * here. The ItemListener answers isItemChecked during binding and is told of each tap through
 * onItemChecked or onItemUnchecked, while mode decides whether title entries can be selected.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.util.StorageUtil;

import java.util.ArrayList;

public class ChapterSelectAdapter extends RecyclerView.Adapter{
    private Activity activity;
    private ArrayList<ChildrenBean> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private ItemListener itemListener;
    /**
     * 0 hides the title rows' checkbox, and 1 shows it and makes the title row toggle like a
     * chapter. Any other value leaves the checkbox visible from the reset but attaches no click
     * handler.
     */
    private int mode = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder always returns an ItemViewHolder.
        bindItem((ItemViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    public ChapterSelectAdapter(Activity activity,ArrayList<ChildrenBean> items) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // Replaces the empty default list; a null list is tolerated by getItemCount, which then
        // reports 0.
        this.items = items;
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_select_subchapter,parent,false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Resets first because a recycled row may have shown the other kind of entry before.
     */
    public void bindItem(final ItemViewHolder holder, int position) {
        resetHolder(holder);
        final ChildrenBean bean = items.get(position);
        if (bean.isTitle()) {
            bindTitleItem(holder,bean);
        }else {
            bindChapterItem(holder,bean);
        }
    }

    private void resetHolder(ItemViewHolder holder) {
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.enableIcon.setVisibility(View.GONE);
        // No change listener stays on the checkbox, so setChecked during binding fires nothing.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.contentView.setOnClickListener(null);
        holder.titleView.setTextSize(16);
        holder.titleView.setTextColor(activity.getResources().getColor(R.color.select_res_chapter_content_color));
    }

    private void bindChapterItem(final ItemViewHolder holder, final ChildrenBean bean) {
        holder.titleView.setTextSize(16);
        holder.titleView.setTextColor(activity.getResources().getColor(R.color.select_res_chapter_content_color));
        // Reuses contentView's existing params and changes only the left margin to 21dp. After a
        // title row, these are the LinearLayout params that bindTitleItem created, which extend
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.contentView.getLayoutParams();
        layoutParams.leftMargin = DensityUtil.dpToPx(activity,21);
        holder.contentView.setLayoutParams(layoutParams);
        holder.titleView.setText(bean.getName());
        holder.sizeView.setText(StorageUtil.formatSize(bean.getPackSize()));
        holder.enableIcon.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.VISIBLE);
        // Without an itemListener the checkbox keeps its previous checked state. The click handler
        // below calls itemListener unguarded, so it must be set before rows are tapped.
        if (itemListener != null) {
            if (itemListener.isItemChecked(bean)) {
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }
        }
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the box and reports the new state: an unchecked box becomes checked and
                // onItemChecked is called, and the reverse calls onItemUnchecked.
                boolean checked = holder.checkBox.isChecked();
                holder.checkBox.setChecked(!checked);
                if (!checked) {
                    itemListener.onItemChecked(bean);
                }else {
                    itemListener.onItemUnchecked(bean);
                }
            }
        });
    }

    private void bindTitleItem(final ItemViewHolder holder, final ChildrenBean bean) {
        if (mode == 0) {
            holder.checkBox.setVisibility(View.GONE);
        }else if (mode == 1) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (itemListener != null) {
                if (itemListener.isItemChecked(bean)) {
                    holder.checkBox.setChecked(true);
                }else {
                    holder.checkBox.setChecked(false);
                }
            }
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = holder.checkBox.isChecked();
                    holder.checkBox.setChecked(!checked);
                    if (!checked) {
                        itemListener.onItemChecked(bean);
                    }else {
                        itemListener.onItemUnchecked(bean);
                    }
                }
            });
        }
        // Clears any size text a recycled chapter row may still show.
        holder.sizeView.setText("");
        holder.titleView.setTextSize(17);
        holder.titleView.setTextColor(activity.getResources().getColor(R.color.select_res_chapter_title_color));
        // Fresh params replace the existing ones, with an 11dp left margin and vertical centering.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtil.dpToPx(activity,11);
        params.gravity = Gravity.CENTER_VERTICAL;
        holder.contentView.setLayoutParams(params);
        holder.titleView.setText(bean.getName());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public CheckBox checkBox;
        public View contentView;
        public ImageView enableIcon;
        public RelativeLayout rootLayout;
        public TextView sizeView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_checked);
            contentView = itemView.findViewById(R.id.llContainer);
            enableIcon = (ImageView) itemView.findViewById(R.id.ivShowEnable);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rlContainer);
            sizeView = (TextView) itemView.findViewById(R.id.tvPacketSize);
        }
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemListener {
        void onItemChecked(ChildrenBean bean);
        void onItemUnchecked(ChildrenBean bean);
        boolean isItemChecked(ChildrenBean bean);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
