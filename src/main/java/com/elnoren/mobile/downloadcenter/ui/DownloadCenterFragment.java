/*
 * Shows the download manager's tasks in a ListView and turns row actions into manager calls. The
 * fragment keeps its own list, and loadTasks refills it from DownloadManager.getTasks and notifies
 * the adapter. The adapter is built over that same list object, so the list must be cleared and
 * refilled in place, never replaced.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.downloadcenter.DownloadActionListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.ChapterDownloadAdapter2;

import java.util.ArrayList;
import java.util.List;

/**
 * The download center: every task of the download center's table, with its progress. The option
 * button pauses a running task and starts any other; delete removes the task and its file. Added
 * under TAG, so refreshData can find it.
 */
public class DownloadCenterFragment extends Fragment {

    public static final String TAG = "DownloadCenterFragment";

    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private ChapterDownloadAdapter2 adapter;
    private DownloadManager downloadManager;

    /**
     * Reloads the task list of the download center shown in this activity, if any.
     */
    public static void refreshData(Activity activity) {
        if (activity instanceof FragmentActivity) {
            Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(TAG);
            // Does nothing when no fragment carries the tag or the one found is no longer attached
            // to the activity.
            if (fragment instanceof DownloadCenterFragment && fragment.isAdded()) {
                ((DownloadCenterFragment) fragment).loadTasks();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        downloadManager = DownloadManager.getInstance(getActivity());
        ListView listView = new ListView(getActivity());
        adapter = new ChapterDownloadAdapter2(getActivity(), tasks);
        adapter.setActionListener(new DownloadActionListener() {
            @Override
            public void onItemClick(View view, DownloadTask task) {
            }

            @Override
            public void onOptionClick(View view, DownloadTask task) {
                // A FINISHED task is left as it is. INITIALIZE, PAUSE and FAILED tasks are all
                // handed to startTask.
                if (task.getDownloadState() == DownloadState.DOWNLOADING) {
                    downloadManager.pauseTask(task);
                } else if (task.getDownloadState() != DownloadState.FINISHED) {
                    downloadManager.startTask(task);
                }
            }

            @Override
            public void onDeleteClick(View view, DownloadTask task) {
                // Both manager calls run before loadTasks, so the reload reads the manager's list
                // after the task has been dropped and the row disappears.
                downloadManager.removeTask(task);
                downloadManager.clearTask(task);
                loadTasks();
            }
        });
        listView.setAdapter(adapter);
        loadTasks();
        return listView;
    }

    /**
     * Package-private so refreshData can call it. It must run after onCreateView, because it uses
     * the manager and the adapter set there.
     */
    void loadTasks() {
        tasks.clear();
        tasks.addAll(downloadManager.getTasks());
        adapter.notifyDataSetChanged();
    }
}
