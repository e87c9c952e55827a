/*
 * Shows a flat list of chapter beans in a RecyclerView and styles each row by its layer: layer 1
 * or lower becomes a larger header, and deeper layers become indented sub-chapter rows with a size
 * or download-status label and a checkbox. The adapter keeps no selection of its own. On each bind
 * it asks the ChapterSelectListener isChecked to restore a checkbox, and on each tap it reports
 * onSelect, onDeselect or onOpen back to it. The selectMode flag decides which rows are checkable.
 * Because holders are recycled, every bind first resets the shared view state and then lets the
 * top or sub binder override it.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.util.StorageUtil;

import java.util.ArrayList;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder back to
 * ChapterViewHolder.
 */
public class ChapterDownloadAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private final LayoutInflater inflater;
    /**
     * The constructor replaces this initial list with the caller's list reference without copying
     * it.
     */
    private ArrayList<ChildrenBean> chapters = new ArrayList<>();
    //选择模式
    private boolean selectMode = false;

    //选择监听器
    private ChapterSelectListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChapterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * The LayoutInflater is taken once from the activity and reused for every row.
     */
    public ChapterDownloadAdapter(Activity activity, ArrayList<ChildrenBean> chapters) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.chapters = chapters;
    }

    /**
     * Inflates against the parent with attachToRoot false, so RecyclerView can attach the row
     * itself while the layout_ attributes still resolve. viewType is ignored because every row
     * uses one layout.
     */
    public ChapterViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_chapterdownload, parent, false);
        return new ChapterViewHolder(view);
    }

    public void bindItem(final ChapterViewHolder holder, final int pos) {
        //先重置
        resetViewHolder(holder);
        final ChildrenBean bean = chapters.get(pos);
        // Layer 1 and anything lower (0 or negative) takes the header path. For example, layer 1
        // gives a plain header, layer 0 gives a header that can be ticked or opened, and layer 2
        // gives an indented sub-chapter.
        if (bean.getLayer() <= 1) {
            //放入一级标题，或者基础数据错误
            bindTopChapter(holder, bean);
        } else {
            bindSubChapter(holder, bean);
        }
    }

    /**
     * 重置
     *
     * @param holder
     */
    private void resetViewHolder(ChapterViewHolder holder) {
        // Restores the default look before each bind. It clears the checkbox's change listener so
        // that the setChecked calls made during bind cannot trigger a listener left on a recycled
        // box.
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.enableIcon.setVisibility(View.GONE);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.titleView.setTextSize(16);
        holder.titleView.setTextColor(activity.getResources().getColor(R.color.select_res_chapter_content_color));
    }

    /**
     * Sub-rows edit the container's existing margin params in place, at 21dp against the header's
     * 11dp, which gives a 10dp indent. If the holder last showed a header, the params are still
     * the LinearLayout ones, so the header's gravity stays.
     */
    private void bindSubChapter(final ChapterViewHolder holder, final ChildrenBean bean) {
        //初始化为普通字体
        holder.titleView.setTextSize(16);
        holder.titleView.setTextColor(activity.getResources().getColor(R.color.select_res_chapter_content_color));
        bean.getLayer();
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        margin.leftMargin = DensityUtil.dpToPx(activity, 21);
        holder.container.setLayoutParams(margin);
        holder.titleView.setText(bean.getName());
        DownloadTask task = bean.getTask();
        // Outside select mode, a bean that has a task shows its status text, and binding marks it
        // as downloaded. Without a task, or while selecting, the label falls back to the formatted
        // pack size.
        if (task != null && !selectMode) {
            String text = getDownloadStatusText(task, bean.getPackSize());
            holder.sizeView.setText(text);
            bean.setDownload(true);
        } else {
            //格式化显示资源大小
            holder.sizeView.setText(StorageUtil.formatSize(bean.getPackSize()));
        }
        // Only rows that are being selected, or that are not yet downloaded, get a checkbox and a
        // click handler. A downloaded row outside select mode shows the enable icon and has no
        // click listener. For example, if a task exists and selectMode is false, isDownload
        // becomes true just above and the else branch runs.
        if (selectMode || !bean.isDownload()) {
            holder.enableIcon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // With no listener set, the checkbox keeps whatever checked state the recycled view
            // last had.
            if (listener != null) {
                //恢复之前的选择状态
                if (listener.isChecked(bean)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
            // Outside select mode, a bean with an empty download URL is reported through onSelect
            // without toggling the box. In every other case the box is flipped, and its state
            // before the flip decides between onSelect and onDeselect.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //非选择模式，且没有下载地址
                    if (!selectMode && TextUtils.isEmpty(bean.getDownUrl())) {
                        listener.onSelect(bean);
                    } else {
                        boolean state = holder.checkBox.isChecked();
                        holder.checkBox.setChecked(!state);
                        if (!state) {
                            listener.onSelect(bean);
                        } else {
                            listener.onDeselect(bean);
                        }
                    }
                }
            });
        } else {
            holder.container.setOnClickListener(null);
            holder.enableIcon.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * 显示任务下载状态
     *
     * @param task 下载任务
     * @param size 数据包大小
     * @return 下载状态文本
     */
    private String getDownloadStatusText(DownloadTask task, long size) {
        // Maps the task state to a label: DOWNLOADING gives the downloading string, INITIALIZE and
        // PAUSE share the waiting string, and any other state shows the formatted pack size.
        String text = "";
        DownloadState state = task.getDownloadState();
        switch (state) {
            case DOWNLOADING:
                text = activity.getString(R.string.downloadres_chapterDownload_downloadding);
                break;
            case INITIALIZE:
            case PAUSE:
                text = activity.getString(R.string.downloadres_chapterDownload_waitdownload);
                break;
            default:
                text = StorageUtil.formatSize(size);
                break;
        }
        return text;
    }

    /**
     * Headers restore their check state only in select mode. Outside it, both the checkbox and the
     * icon are hidden, and a layer other than 1 shows the box again further down.
     */
    private void bindTopChapter(final ChapterViewHolder holder, final ChildrenBean bean) {
        if (selectMode) {
            if (listener != null) {
                //恢复之前的选择状态
                if (listener.isChecked(bean)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.enableIcon.setVisibility(View.GONE);
        }
        //清除点击事件
        holder.container.setOnClickListener(null);
        holder.sizeView.setText("");
        holder.titleView.setTextSize(17);
        holder.titleView.setTextColor(activity.getResources().getColor(R.color.select_res_chapter_title_color));
        // A new LinearLayout.LayoutParams replaces the container's params, which assumes the
        // container sits in a LinearLayout. Gravity is set through the cast because
        // MarginLayoutParams has no gravity field.
        ViewGroup.MarginLayoutParams margin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        margin.leftMargin = DensityUtil.dpToPx(activity, 11);
        ((LinearLayout.LayoutParams) margin).gravity = Gravity.CENTER_VERTICAL;
        holder.container.setLayoutParams(margin);
        holder.titleView.setText(bean.getName());
        //层级不为1时可选择或展开
        if (bean.getLayer() != 1) {
            // Only a header whose layer is not 1 (layer 0 or lower, given the path taken in
            // bindItem) is clickable. In select mode a tap toggles it like a sub-row; otherwise a
            // tap asks the listener to open it.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        boolean checkState = holder.checkBox.isChecked();
                        holder.checkBox.setChecked(!checkState);
                        if (!checkState) {
                            listener.onSelect(bean);
                        } else {
                            listener.onDeselect(bean);
                        }
                    } else if (listener != null) {
                        //非编辑模式下
                        listener.onOpen(bean);
                    }
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.enableIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView simply shows no rows.
        return chapters == null ? 0 : chapters.size();
    }

    public void setSelectListener(ChapterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag. Rows that are already bound keep their look until they are bound
     * again.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * 一个item的数据
     */
    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder, so each bind only updates them.
         */
        public TextView titleView;
        public CheckBox checkBox;
        public View container;
        public ImageView enableIcon;
        public RelativeLayout rootLayout;
        //数据大小
        public TextView sizeView;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_checked);
            container = itemView.findViewById(R.id.llContainer);
            enableIcon = (ImageView) itemView.findViewById(R.id.ivShowEnable);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rlContainer);
            sizeView = (TextView) itemView.findViewById(R.id.tvPacketSize);
        }
    }

    /**
     * 章节选择监听器
     */
    public interface ChapterSelectListener {
        /**
         * onSelect and onDeselect follow checkbox toggles, isChecked is queried during every bind
         * to restore a row's state, and onOpen is sent when a clickable header is tapped outside
         * select mode.
         */
        void onSelect(ChildrenBean data);

        void onDeselect(ChildrenBean data);

        boolean isChecked(ChildrenBean data);

        void onOpen(ChildrenBean data);
    }

}
