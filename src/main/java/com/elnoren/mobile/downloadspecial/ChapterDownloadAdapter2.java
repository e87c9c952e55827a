/*
 * Shows chapter download tasks as swipe-to-delete rows whose title, size, speed, progress bar and
 * option button follow each DownloadTask's DownloadState. getView recycles rows through a
 * ChapterViewHolder kept in one view tag and stores the task id in another. bindTaskView then
 * resets the row, paints it for the current state and, through startTaskDownload, registers a
 * DownloadListener with the DownloadManager. The callbacks update the task and the row only while
 * the row's id tag still matches, and report to an optional TaskListener. Option, row and delete
 * clicks go to the DownloadActionListener, and open swipe rows are tracked in swipeItems.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.DownloadActionListener;
import com.elnoren.mobile.downloadcenter.download.DownloadListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.gartetor.util.ToastUtils;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.util.StorageUtil;
import com.elnoren.util.AppConstants;
import com.gartetor.util.NetworkUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * 专题下载
 */
public class ChapterDownloadAdapter2 extends BaseAdapter {
    /**
     * Directory under AppConstants.BASE_DIR that ends in a separator, so a bare file name can be
     * appended directly, as onSuccess does with the task's file name.
     */
    public static final String tempDir =
            AppConstants.BASE_DIR + File.separator + "subscript" + File.separator + "temp" + File.separator;
    private final DownloadManager downloadManager;
    private final LayoutInflater inflater;
    /**
     * Held by reference as passed in; getCount, getItem and getView read it directly, so the
     * caller's changes appear after notifyDataSetChanged.
     */
    private List<DownloadTask> tasks;
    private Activity activity;
    private DownloadActionListener actionListener;
    /**
     * Swipe rows currently open, added in onOpened and removed in onClosed; used to close the open
     * rows when another row starts dragging or a delete is clicked.
     */
    private ArrayList<SwipeLeftDeleteItem> swipeItems = new ArrayList<>();
    private boolean swipeEnabled = false;
    /**
     * Optional; told after the start, pause, failure and success callbacks change a task, but not
     * after progress or cancel.
     */
    private TaskListener taskListener;

    public ChapterDownloadAdapter2(Activity activity, List<DownloadTask> tasks) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.tasks = tasks;
        // Each bind registers a listener on this manager, and onProgress asks it to pause tasks.
        this.downloadManager = DownloadManager.getInstance(activity);
    }

    public void setActionListener(DownloadActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setTaskListener(TaskListener listener) {
        this.taskListener = listener;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a task's id changes when its place in the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadTask downloadTask = tasks.get(position);

        ChapterViewHolder holder;
        View itemView;

        // A new row stores its holder under tag_view, and a recycled convertView reuses that
        // holder, which assumes every convertView passed in was inflated here.
        if (convertView == null) {
            itemView = inflater.inflate(R.layout.item_downloadcenter_chapteritem, parent, false);
            holder = new ChapterViewHolder(itemView);
            itemView.setTag(R.id.tag_view, holder);
        } else {
            itemView = convertView;
            holder = (ChapterViewHolder) itemView.getTag(R.id.tag_view);
        }
        // Set on every bind, new or recycled, because the download callbacks compare this tag with
        // their task id to ignore events for a task the row no longer shows.
        itemView.setTag(R.id.tag_task, downloadTask.getId());
        bindTaskView(itemView, holder, downloadTask);
        return itemView;
    }

    /**
     * Paints one row from the task's current snapshot and then wires live updates: reset to
     * defaults, apply the generic size and speed text, override by state, register the download
     * listener, and attach the click handlers.
     */
    private void bindTaskView(final View view, final ChapterViewHolder holder, final DownloadTask task) {
        String title = task.getTitle();
        final DownloadState state = task.getDownloadState();
        final long finishedSize = task.getFinishedSize();
        final long totalSize = task.getTotalSize();
        final int speed = task.getSpeed();

        String sizeText = "";

        // Casts the row to SwipeLeftDeleteItem, so the inflated layout's root must be that view
        // type or this throws ClassCastException.
        setupSwipeListener(view);

        // reset
        holder.optionView.setVisibility(View.VISIBLE);
        // Restores the defaults because a recycled row still carries the previous task's look; a
        // state matched by no case below keeps exactly these values.
        holder.downloadedIcon.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(0);
        holder.progressBar.setSecondaryProgress(0);
        holder.sizeView.setVisibility(View.VISIBLE);
        // Clears the old option handler; it is set again below only when an actionListener exists,
        // so without one the button does nothing.
        holder.optionView.setOnClickListener(null);
        holder.buttonContainer.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.GONE);
        holder.speedView.setVisibility(View.VISIBLE);
        holder.finishSizeView.setVisibility(View.GONE);
        holder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
        holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
        holder.optionView.setTextColor(Color.parseColor("#FF999999"));

        // If either size is -1, the size line shows the "not known" string instead of
        // finished/total.
        sizeText = formatProgress(finishedSize, totalSize);

        holder.titleView.setText(title);
        holder.sizeView.setText(sizeText);
        holder.speedView.setText(speed + "k/s");

        // PAUSE, FAILED and INITIALIZE show the finished size as secondary progress, with primary
        // progress left at 0 by the reset, while DOWNLOADING fills primary progress; for example,
        // 2000 of 5000 bytes while paused gives max 5000, secondary 2000 and progress 0.
        switch (state) {
            case PAUSE:// 任务暂停(显示进度)
                holder.progressBar.setMax((int) totalSize);
                holder.progressBar.setSecondaryProgress((int) finishedSize);
                holder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
                holder.optionView.setTextColor(Color.parseColor("#FF999999"));
                // Paused and failed rows replace the finished/total size text with the paused
                // text.
                holder.sizeView.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
                break;
            case FAILED:// 任务失败(显示进度)
                holder.progressBar.setMax((int) task.getTotalSize());
                holder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                holder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_tryagain));
                holder.optionView.setTextColor(Color.parseColor("#FF999999"));
                holder.sizeView.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
                break;
            case DOWNLOADING:
                holder.progressBar.setMax((int) task.getTotalSize());
                holder.progressBar.setProgress((int) task.getFinishedSize());
                holder.optionView.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
                holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
                holder.optionView.setTextColor(Color.parseColor("#FF0099FF"));
                break;
            // Finished rows drop the progress bar, speed and size line, and show only the total
            // size in finishSizeView.
            case FINISHED:
                holder.finishSizeView.setText(StorageUtil.formatSize(task.getTotalSize()));
                holder.finishSizeView.setVisibility(View.VISIBLE);
                holder.speedView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.optionView.setVisibility(View.VISIBLE);
                holder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                holder.optionView.setText(activity.getString(R.string.downloadres_isDownloaded));
                holder.optionView.setTextColor(Color.parseColor("#FF999999"));
                holder.downloadedIcon.setVisibility(View.GONE);
                holder.sizeView.setVisibility(View.GONE);
                break;
            case INITIALIZE:
                // Leaves indeterminate mode so that the max and secondary progress set next are
                // actually drawn.
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setMax((int) totalSize);
                holder.progressBar.setSecondaryProgress((int) finishedSize);
                holder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_waitsomeone));
                holder.optionView.setTextColor(Color.parseColor("#FF999999"));
                holder.speedView.setText("0kb/s");
                break;
        }

        // Runs on every bind, including rebinds of the same task after notifyDataSetChanged.
        startTaskDownload(task, holder, view);

        // Each handler closes over this bind's task, so a recycled row's clicks go to the task it
        // now shows.
        if (actionListener != null) {

            holder.optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onOptionClick(v, task);
                }
            });

            holder.containerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionListener.onItemClick(v, task);
                }
            });

            holder.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionListener.onDeleteClick(v, task);
                    // After a delete, every row listed as open is closed.
                    for (SwipeLeftDeleteItem item : swipeItems) {
                        item.close(true);
                    }
                }
            });
        }
    }

    /**
     * Keeps swipeItems in step with the open rows; when any row starts dragging, every row listed
     * as open is closed, including the dragged one if it was open.
     */
    private void setupSwipeListener(final View view) {
        ((SwipeLeftDeleteItem) view).setOnSwipeListener(new SwipeLeftDeleteItem.SwipeListener() {
            @Override
            public void onClosed(SwipeLeftDeleteItem v) {
                swipeItems.remove(v);
            }

            @Override
            public void onOpened(SwipeLeftDeleteItem v) {
                swipeItems.add(v);
            }

            @Override
            public void onStartDragging(SwipeLeftDeleteItem v) {
                for (SwipeLeftDeleteItem item : swipeItems) {
                    item.close(true);
                }
            }

            @Override
            public void onEndDragging(SwipeLeftDeleteItem v) {

            }
        });
    }

    /**
     * Subscribes to the manager's events for this task. Each callback first re-reads the row's
     * tag_task and acts only if it still equals the event's task id, so events for a task whose
     * row was recycled change neither the task nor the row.
     */
    private void startTaskDownload(DownloadTask task, final ChapterViewHolder holder, final View view) {
        downloadManager.registerListener(task, new DownloadListener() {
            @Override
            public void onSuccess(String url, String taskId) {
                // the row may have been recycled for another task
                String viewTaskId = (String) view.getTag(R.id.tag_task);
                if (viewTaskId.equals(taskId)) {
                    // Marks the task finished at 100 percent, paints the finished size and tells
                    // the two other screens to reload. notifyDataSetChanged then makes getView
                    // repaint rows, painting this task through the FINISHED case.
                    task.setDownloadState(DownloadState.FINISHED);
                    task.setPercent(100);
                    String name = task.getFileName();
                    String fileName = tempDir + name;
                    holder.optionView.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
                    holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
                    holder.optionView.setTextColor(Color.parseColor("#FF999999"));
                    holder.finishSizeView.setText(StorageUtil.formatSize(task.getTotalSize()));
                    holder.finishSizeView.setVisibility(View.VISIBLE);
                    holder.speedView.setVisibility(View.GONE);
                    MyAndFriendsSubDataFragment.refreshData(activity);
                    DownloadCenterFragment.refreshData(activity);
                    notifyDataSetChanged();
                    if (taskListener != null) {
                        taskListener.onTaskUpdated(task);
                    }
                }
            }

            @Override
            public void onStart(String taskId) {
                String viewTaskId = (String) view.getTag(R.id.tag_task);
                if (viewTaskId.equals(taskId)) {
                    // Start moves the task to INITIALIZE and shows the same waiting look as the
                    // INITIALIZE bind case, with progress at 0 and the finished size as secondary
                    // progress.
                    task.setDownloadState(DownloadState.INITIALIZE);
                    holder.progressBar.setMax((int) task.getTotalSize());
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                    holder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_waitsomeone));
                    holder.optionView.setTextColor(Color.parseColor("#FF999999"));
                    holder.speedView.setText("0kb/s");
                    if (taskListener != null) {
                        taskListener.onTaskUpdated(task);
                    }
                }
            }

            @Override
            public void onPause(String taskId) {
                String viewTaskId = (String) view.getTag(R.id.tag_task);
                if (viewTaskId.equals(taskId)) {
                    // Pause keeps the finished size as secondary progress and puts the paused text
                    // in the speed line.
                    task.setDownloadState(DownloadState.PAUSE);
                    holder.progressBar.setMax((int) task.getTotalSize());
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                    holder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
                    holder.optionView.setTextColor(Color.parseColor("#FF999999"));
                    holder.speedView.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
                    if (taskListener != null) {
                        taskListener.onTaskUpdated(task);
                    }
                }
            }

            @Override
            public void onCancel(String taskId) {
                String viewTaskId = (String) view.getTag(R.id.tag_task);
                if (viewTaskId.equals(taskId)) {
                    // Cancel only changes the stored state to PAUSE; the row is not repainted here
                    // and taskListener is not told.
                    task.setDownloadState(DownloadState.PAUSE);
                }
            }

            @Override
            public void onFailure(String taskId) {
                String viewTaskId = (String) view.getTag(R.id.tag_task);
                if (viewTaskId.equals(taskId)) {
                    // Besides painting the retry state, a failure shows a network-error toast.
                    task.setDownloadState(DownloadState.FAILED);
                    holder.progressBar.setMax((int) task.getTotalSize());
                    holder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                    holder.progressBar.setProgress(0);
                    holder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_tryagain));
                    holder.optionView.setTextColor(Color.parseColor("#FF999999"));
                    holder.speedView.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
                    ToastUtils.show((Context) activity, activity.getString(R.string.downloadres_chapterDownload_networkError));
                    if (taskListener != null) {
                        taskListener.onTaskUpdated(task);
                    }
                }
            }

            @Override
            public void onProgress(long finishedSize, long totalSize, int speed, String taskId) {
                String viewTaskId = (String) view.getTag(R.id.tag_task);
                if (viewTaskId.equals(taskId)) {
                    // Checked on every progress tick: if Wi-Fi is not connected and the task does
                    // not allow non-Wi-Fi downloads, the manager is asked to pause it and a toast
                    // explains why. The rest of this tick still records the reported values.
                    if (!NetworkUtils2.isWifiConnected(activity) && !task.isAllowDownOnNoWifi()) {
                        downloadManager.pauseTask(task);
                        ToastUtils.show((Context) activity, activity.getString(R.string.downloadres_chapterDownload_downloadOnNowifi));
                    }
                    // The task object is updated too, so a later rebind through getView shows the
                    // latest sizes and speed.
                    task.setDownloadState(DownloadState.DOWNLOADING);
                    task.setFinishedSize(finishedSize);
                    task.setTotalSize(totalSize);
                    task.setSpeed(speed);

                    String progressSizeString = formatProgress(finishedSize, totalSize);
                    holder.sizeView.setText(progressSizeString);
                    holder.speedView.setText(speed + "kb/s");
                    holder.progressBar.setMax((int) totalSize);
                    holder.progressBar.setProgress((int) finishedSize);

                    holder.optionView.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
                    holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
                    holder.optionView.setTextColor(Color.parseColor("#FF0099FF"));
                }
            }
        });
    }

    /**
     * With finishedSize -1 and totalSize 5000 this returns the "not known" string. Otherwise it
     * returns StorageUtil.formatSize of each value, joined by "/".
     */
    private String formatProgress(long finishedSize, long totalSize) {
        String sizeText;
        if (finishedSize == -1 || totalSize == -1) {
            sizeText = activity.getString(R.string.downloadres_chapterDownload_notKnow);
        } else {
            sizeText = StorageUtil.formatSize(finishedSize) + "/" + StorageUtil.formatSize(totalSize);
        }
        return sizeText;
    }

    /**
     * Lets an owner react when a download callback changes a task's state.
     */
    public interface TaskListener {
        void onTaskUpdated(DownloadTask task);
    }

    /**
     * Looks up each row's child views once at inflation, so rebinding avoids repeated findViewById
     * calls.
     */
    protected class ChapterViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView speedView;
        public TextView sizeView;
        public TextView optionView;
        public ProgressBar progressBar;
        public String label;
        public RelativeLayout containerView;
        public TextView deleteView;
        public RelativeLayout buttonContainer;
        public TextView downloadedIcon;
        public TextView finishSizeView;

        public ChapterViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.img_icon);
            downloadedIcon = (TextView) view.findViewById(R.id.ivDownloaded);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            speedView = (TextView) view.findViewById(R.id.tvSpeed);
            sizeView = (TextView) view.findViewById(R.id.tvSize);
            optionView = (TextView) view.findViewById(R.id.tvOptioin);
            progressBar = (ProgressBar) view.findViewById(R.id.pbProgress);
            containerView = (RelativeLayout) view.findViewById(R.id.rlContainer);
            deleteView = (TextView) view.findViewById(R.id.tvDelete);
            buttonContainer = (RelativeLayout) view.findViewById(R.id.rlBtnContaioner);
            finishSizeView = (TextView) view.findViewById(R.id.tvFinishSize);
        }
    }
}
