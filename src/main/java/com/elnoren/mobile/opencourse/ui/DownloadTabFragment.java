/*
 * Lists a module's local videos and lets the rows drive FileDownloadService. onActivityCreated
 * wires the adapter to the DAOs and to this fragment as its DownloadListener, then fills the list
 * from LocalVideoDao. onStart binds the service and onStop unbinds it, so binder is null outside
 * that span and every callback checks it before use. A tap only changes the stored download status
 * and asks the adapter to redraw; starting, pausing and deleting go through the binder or the file
 * system.
 */
package com.elnoren.mobile.opencourse.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.video.database.DownloadDataDao;
import com.elnoren.video.database.LocalVideoDao;
import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.download.DownloadItemHolder;
import com.elnoren.video.download.FileDownloadService;
import com.elnoren.video.player.DownloadListAdapter;
import com.elnoren.video.player.SsvideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos of one module (1 open course, 2 micro video) that were downloaded or are being
 * downloaded. It is bound to FileDownloadService, which carries on the downloads and reports
 * their progress to the rows. Tapping a finished video plays it from the device, tapping a
 * download pauses or resumes it; in edit mode tapping a row deletes the video and its file.
 */
public class DownloadTabFragment extends Fragment implements FileDownloadService.DownloadListener,
        ServiceConnection, AdapterView.OnItemClickListener {

    private static final String ARG_MODULE_ID = "moduleId";

    /**
     * Read from the arguments in onActivityCreated; 0 when the fragment has no arguments.
     */
    private int moduleId;
    /**
     * Set by the host through setEditMode; the fragment itself never changes it.
     */
    private boolean editMode;
    private LocalVideoDao videoDao;
    /**
     * The adapter holds this same list, so loadVideos clears and refills it in place instead of
     * replacing it.
     */
    private final List<SSVideoPlayListBean> videos = new ArrayList<SSVideoPlayListBean>();
    private DownloadListAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    /**
     * Non-null only between onServiceConnected and onStop or onServiceDisconnected.
     */
    private FileDownloadService.DownloadBinder binder;

    /**
     * The module id goes in the arguments so a fragment re-created by the system still knows it.
     */
    public static Fragment newInstance(int moduleId) {
        DownloadTabFragment fragment = new DownloadTabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODULE_ID, moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        listView = new ListView(getActivity());
        root.addView(listView);
        emptyView = new TextView(getActivity());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("\u6682\u65e0\u4e0b\u8f7d\u89c6\u9891");
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The ListView shows emptyView in its place whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        moduleId = getArguments() != null ? getArguments().getInt(ARG_MODULE_ID) : 0;
        Context context = getActivity();
        videoDao = LocalVideoDao.getInstance(context);
        adapter = new DownloadListAdapter(context, videos);
        adapter.setVideoDao(videoDao);
        adapter.setProgressDao(DownloadDataDao.getInstance(context));
        // The owner id is the module id as text, e.g. module 1 gives "1".
        adapter.setOwnerId(String.valueOf(moduleId));
        adapter.setDownloadListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Runs after the adapter is set, because loadVideos ends by notifying it.
        loadVideos();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unbindService in onStop, so the fragment holds the service only while it is
        // started.
        getActivity().bindService(new Intent(getActivity(), FileDownloadService.class), this,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unbindService(this);
        // Cleared by hand because onServiceDisconnected is not called on a normal unbind.
        binder = null;
    }

    private void loadVideos() {
        videos.clear();
        List<SSVideoLocalVideoBean> locals = new ArrayList<SSVideoLocalVideoBean>();
        // Unfinished downloads are added first, so they sit above the finished videos.
        locals.addAll(videoDao.getUnfinishedByModuleId(moduleId));
        locals.addAll(videoDao.getFinishedByModuleId(moduleId));
        for (SSVideoLocalVideoBean local : locals) {
            SSVideoPlayListBean bean = new SSVideoPlayListBean();
            bean.setStrVideoId(local.getVideoId());
            bean.setStrSeriesId(local.getSeriesId());
            bean.setStrVideoName(local.getVideoName());
            // When the video name is null the stored file name is used instead.
            bean.setStrVideoFileName(local.getVideoName() != null ? local.getVideoName() : local.getFileName());
            bean.setStrVideoLocalPath(local.getLocalPath());
            bean.setStrVideoRemoteUrl(local.getRemoteFileUrl());
            bean.setStrRemoteCoverUrl(local.getRemoteCoverUrl());
            bean.setStrAbstract(local.getAbstracts());
            bean.setnCurrentPlay(1);
            videos.add(bean);
        }
        adapter.notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SSVideoPlayListBean bean = videos.get(position);
        // The row is read again from the database, since its status may have changed since the
        // list was loaded; a row that is gone makes the tap do nothing.
        SSVideoLocalVideoBean local = videoDao.getByVideoId(bean.getStrVideoId());
        if (local == null) {
            return;
        }
        if (editMode) {
            // The file or running download goes first, then the database row, then the list is
            // rebuilt without it.
            removeDownload(local);
            videoDao.deleteByVideoId(local.getVideoId());
            loadVideos();
            return;
        }
        // A null status becomes -1 so the comparisons below never unbox null.
        int status = local.getDownloadStatus() != null ? local.getDownloadStatus() : -1;
        if (status == SSVideoLocalVideoBean.DOWNLOAD_STATUS_COMPLETE) {
            play(bean);
        } else if (status == SSVideoLocalVideoBean.DOWNLOAD_STATUS_DOWNLOADING) {
            if (binder != null) {
                // The service stops only if bound; the status is stored as paused either way, so
                // the row shows paused.
                binder.cancelDownload(local);
            }
            videoDao.updateDownloadStatus(local.getVideoId(), SSVideoLocalVideoBean.DOWNLOAD_STATUS_PAUSED);
            adapter.notifyDataSetChanged();
        } else {
            // Resumed downloads are started again by the list when it rebinds the row.
            videoDao.updateDownloadStatus(local.getVideoId(), SSVideoLocalVideoBean.DOWNLOAD_STATUS_DOWNLOADING);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hands the bean to the player with this module's id.
     */
    private void play(SSVideoPlayListBean bean) {
        Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("videoType", 0);
        bundle.putSerializable("playListBean", bean);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putInt("moduleId", moduleId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean isDownloading(String videoId) {
        // Reports false while the service is not bound.
        return binder != null && binder.isDownloading(videoId);
    }

    @Override
    public void startDownload(SSVideoLocalVideoBean bean, DownloadItemHolder holder) {
        // The holder is tagged with the video first, so it names the right video even when the
        // service is not bound and no download starts.
        holder.setVideoId(bean.getVideoId());
        if (binder != null) {
            binder.startDownload(bean, holder);
        }
    }

    @Override
    public void removeDownload(SSVideoLocalVideoBean bean) {
        // A running download is removed by the service; otherwise only the local file, if a path
        // is stored and the file exists, is deleted here.
        if (binder != null && binder.isDownloading(bean.getVideoId())) {
            binder.deleteDownload(bean);
        } else if (bean.getLocalPath() != null) {
            File file = new File(bean.getLocalPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void bindHolder(String videoId, DownloadItemHolder holder) {
        // a recycled row's holder now shows this video
        holder.setVideoId(videoId);
        if (binder != null) {
            // Registers the holder for this video's progress; unbindHolder removes it when the row
            // shows another video.
            binder.addListener(videoId, holder);
        }
    }

    @Override
    public void unbindHolder(String videoId, DownloadItemHolder holder) {
        if (binder != null) {
            binder.removeListener(videoId, holder);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires FileDownloadService to return its DownloadBinder from onBind.
        binder = (FileDownloadService.DownloadBinder) service;
        // Rows showing a download that was cut off start it again now that the service is here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;
    }
}
