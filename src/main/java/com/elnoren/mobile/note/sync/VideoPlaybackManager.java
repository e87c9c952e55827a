/*
 * Decides how a video attachment is played: from a local file, after downloading it, or by
 * reporting that it is still processing or unavailable. Each video is matched to a FileRelation by
 * objectId2, then objectId as crc, then url. A missing remote URL is resolved through
 * CloudFileInfoTask or a crc lookup, and the result is saved back onto the relation. Downloads run
 * through DownloadManager under the key objectId_objectId2 and land at the path CachePaths derives
 * from the URL. An optional VideoPlaybackCallback can take over playing and hear about processing
 * or failed downloads; otherwise toasts and VideoViewActivity are used.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudFileInfoTask;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.db.FileRelationDao;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.task.RequestTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TMsg;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放检测类, 视频播放前检查是否需要下载,本次播放是否要缓存
 */
public class VideoPlaybackManager {

    /**
     * Each method returns a boolean, but only onPlayLocal's return value is read here, where true
     * stops VideoViewActivity from opening.
     */
    public interface VideoPlaybackCallback {
        /**
         * 视频已缓存, 可以直接播放; 返回true时不再打开默认播放器
         */
        boolean onPlayLocal(String path, AttVideo video);

        /**
         * 视频转码中
         */
        boolean onVideoProcessing(AttVideo video);

        /**
         * 无法获取视频
         */
        boolean onVideoUnavailable(AttVideo video);
    }

    /**
     * Cloud file lookups and URL requests run on this shared executor.
     */
    private static Executor executor = ChatExecutors.getExecutor();

    private Context context;
    /**
     * Started downloads use this instance, while getDownloadTask looks tasks up through the static
     * DownloadManager.getTask.
     */
    private DownloadManager downloader;
    private VideoPlaybackCallback callback;

    public VideoPlaybackManager(Context context) {
        this.context = context;
        downloader = new DownloadManager(context);
    }

    /**
     * 视频是否已缓存到本地
     */
    public boolean isCached(AttVideo video) {
        // findRelation always returns a relation, so this is true only when getLocalFile finds an
        // existing file.
        FileRelation relation = findRelation(video);
        File file = getLocalFile(relation);
        return file != null && file.exists();
    }

    /**
     * 获取缓存到本地的文件
     */
    public File getCacheFile(AttVideo video) {
        FileRelation relation = findRelation(video);
        return getLocalFile(relation);
    }

    /**
     * 根据视频信息获取下载任务
     */
    public DownloadTask getDownloadTask(AttVideo video) {
        // The key matches the id every download path here passes to downloader.download.
        String key = getCacheKey(video);
        return DownloadManager.getTask(key);
    }

    /**
     * 得到缓存key
     */
    private String getCacheKey(AttVideo video) {
        // Java string concatenation turns null into "null", so objectId "a1" with no objectId2
        // gives "a1_null".
        return video.getObjectId() + "_" + video.getObjectId2();
    }

    /**
     * 播放缓存本地文件,如果本地没有缓存，不执行任何操作
     */
    public void playCached(AttVideo video) {
        // Does nothing when the file is missing; no download is started.
        FileRelation relation = findRelation(video);
        File file = getLocalFile(relation);
        if (file != null && file.exists()) {
            openPlayer(file.getPath(), video);
        }
    }

    /**
     * 下载视频,如果本地已缓存，直接通知下载完成,如果未缓存，就先获取地址再下载到本地
     */
    public void playVideo(AttVideo video, final DownloadListener listener) {
        // When offline, only a toast is shown and the listener is never called.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            ToastUtils.showText(context, "网络已断开");
            return;
        }

        // Either a stored row or a new relation that is not saved until a URL is found.
        final FileRelation relation = findRelation(video);
        // A stored URL skips the network lookup. Like the other branches, this one passes the cache
        // key as the download id, so getDownloadTask can find this download.
        if (!StringUtils3.isEmpty(relation.getUrl())) {
            final String url = relation.getUrl();
            downloadUrl(getCacheKey(video), url, listener);
        } else if (!StringUtils3.isEmpty(video.getObjectId2())) {
            // Resolves the cloud file by objectId2; the listener is called from onComplete.
            CloudFileInfoTask task = new CloudFileInfoTask(video.getObjectId2());
            task.setListener(new CloudFileInfoTask.Listener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(String json) {
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            String status = jo.optString("status");
                            if (status.equals("success")) {
                                // Defaults to empty, so a success without a download link falls
                                // through to the error toast and onError.
                                String url = jo.optString("download", "");
                                if (!TextUtils.isEmpty(url)) {
                                    relation.setUrl(url);
                                    // Saving the URL lets the next call take the stored-URL branch
                                    // without a lookup.
                                    saveRelation(relation);
                                    File localFile = getLocalFile(relation);
                                    if (localFile != null && localFile.exists()) {
                                        // A file that is already on disk is reported as completed
                                        // right away without downloading.
                                        listener.onCompleted(getCacheKey(video));
                                    } else {
                                        downloadUrl(getCacheKey(video), url, listener);
                                    }
                                    // Returning here is what keeps the onError call below from
                                    // firing after a success.
                                    return;
                                } else {
                                    ToastUtils.showText(context, "视频播放地址错误!");
                                }
                            } else if (StringUtils3.isEqual("converting", status)
                                    || StringUtils3.isEqual("waiting", status)) {
                                if (callback != null) {
                                    callback.onVideoProcessing(video);
                                } else {
                                    ToastUtils.showText(context, "视频处理中…");
                                }
                            } else {
                                ToastUtils.showText(context, "视频播放地址错误!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showText(context, "视频播放地址错误!");
                        }
                    }
                    // Reached for an empty response, a failed status or a parse error, always with
                    // the cache key as id.
                    listener.onError(getCacheKey(video), null);
                }

                @Override
                public void onProgress(int byteRead, final int totalSize) {
                }
            });
            task.executeOnExecutor(executor);
        } else if (!StringUtils3.isEmpty(video.getObjectId())) {
            // fetchFileUrl looks the URL up by the relation's crc and saves it on success.
            fetchFileUrl(relation, new TaskCallback2() {
                @Override
                public void onPostExecute(Object obj) {
                    // fetchFileUrl hands on the TMsg it received, so this cast matches what it
                    // passes.
                    TMsg msg = (TMsg) obj;
                    // When the result is not 1, the listener is told of the failure.
                    if (msg.getResult() == 1) {
                        final File file = getLocalFile(relation);
                        if (file != null && file.exists()) {
                            listener.onCompleted(getCacheKey(video));
                        } else {
                            // Downloads from the URL that fetchFileUrl just saved on the
                            // relation.
                            String url = relation.getUrl();
                            downloadUrl(getCacheKey(video), url, listener);
                        }
                    } else {
                        listener.onError(getCacheKey(video), null);
                    }
                }
            });
        } else {
            // With no URL and neither id, the error is reported with a null id.
            ToastUtils.showText(context, "视频播放地址错误!");
            listener.onError(null, null);
        }
    }

    /**
     * 下载远程文件
     */
    private void downloadUrl(String objectId, String url, final DownloadListener listener) {
        // An empty URL returns without starting a download or calling the listener.
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        // The path is derived from the URL, so getLocalFile and later completion handlers find the
        // same file.
        String path = CachePaths.getFilePath(url);
        downloader.download(objectId, url, path, listener);
    }

    /**
     * 播放视频,根据视频的url下载视频
     */
    public void play(final AttVideo video) {
        // Unlike playVideo, a cached file is played at once without a network check.
        final FileRelation relation = findRelation(video);
        final File file = getLocalFile(relation);
        if (file != null && file.exists()) {
            openPlayer(file.getAbsolutePath(), video);
        } else {
            final String objectId = video.getObjectId();
            final String url = video.getUrl();
            // If either objectId or the video URL is missing, the URL is resolved through
            // objectId2 instead.
            if (TextUtils.isEmpty(objectId) || TextUtils.isEmpty(url)) {
                String objectId2 = video.getObjectId2();
                CloudFileInfoTask task = new CloudFileInfoTask(objectId2);
                task.setListener(new CloudFileInfoTask.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(String json) {
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jo = new JSONObject(json);
                                String status = jo.optString("status");
                                if (status.equals("success")) {
                                    String url = "" + jo.optString("download", "");
                                    if (!TextUtils.isEmpty(url)) {
                                        // The network is checked only after the lookup has
                                        // returned a URL.
                                        if (!NetworkUtils2.isNetworkAvailable(context)) {
                                            ToastUtils.showText(context, "网络已断开");
                                        } else {
                                            relation.setUrl(url);
                                            saveRelation(relation);
                                            choosePlayMode(video, relation);
                                        }
                                    } else {
                                        ToastUtils.showText(context, "视频播放地址错误!");
                                    }
                                } else if (StringUtils3.isEqual("converting", status)
                                        || StringUtils3.isEqual("waiting", status)) {

                                    // For converting or waiting, the callback is told, or a toast
                                    // is shown when none is set.
                                    if (callback != null) {
                                        callback.onVideoProcessing(video);
                                    } else {
                                        ToastUtils.showText(context, "正在处理，请稍后...");
                                    }
                                } else {
                                    ToastUtils.showText(context, "视频播放地址错误!");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showText(context, "视频播放地址错误!");
                            }
                        }
                    }

                    @Override
                    public void onProgress(int byteRead, final int totalSize) {
                    }
                });
                task.executeOnExecutor(executor);
            } else {
                if (!NetworkUtils2.isNetworkAvailable(context)) {
                    ToastUtils.showText(context, "网络已断开");
                    return;
                }
                // Without a stored URL, the crc lookup runs first and playback follows only on
                // result 1; any other result does nothing.
                if (StringUtils3.isEmpty(relation.getUrl())) {
                    fetchFileUrl(relation, new TaskCallback2() {
                        @Override
                        public void onPostExecute(Object obj) {
                            TMsg msg = (TMsg) obj;
                            if (msg.getResult() == 1) {
                                choosePlayMode(video, relation);
                            }
                        }
                    });
                } else {
                    choosePlayMode(video, relation);
                }
            }
        }
    }

    private void choosePlayMode(final AttVideo video, final FileRelation relation) {
        // On mobile data a file length of 1024 or more asks first; 1023 plays at once, and on
        // other networks no dialog is shown.
        if (NetworkUtils2.isMobileNetwork(context) && video.getFileLength() >= 1024) {
            showMobileDataDialog(relation, video);
        } else {
            playOrDownload(relation, video);
        }
    }

    private void showMobileDataDialog(final FileRelation relation, final AttVideo video) {
        CustomerDialog dlg = new CustomerDialog(context);
        dlg.setMessage("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        // Cancel has no listener, so the dialog just closes and nothing is played.
        dlg.setCancelButton(R.string.cancel, null);
        dlg.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playOrDownload(relation, video);
            }
        });
        dlg.show();
    }

    /**
     * 本地已有文件则播放, 否则先下载再播放
     */
    public void playOrDownload(final FileRelation relation, final AttVideo video) {
        // A local file is played directly, otherwise the relation's URL is downloaded and played
        // when done.
        File localFile = getLocalFile(relation);
        if (localFile != null && localFile.exists()) {
            // Passes the local file path, so the player uses the cached copy.
            openPlayer(localFile.getAbsolutePath(), video);
        } else {
            // With no URL there is nothing to download, and the method returns silently.
            if (StringUtils3.isEmpty(relation.getUrl())) {
                return;
            }
            downloadUrl(getCacheKey(video), relation.getUrl(), new DownloadListener() {

                @Override
                public void onWaiting(String id) {

                }

                @Override
                public boolean onProgressChanged(String url, Context context, long current, long total) {
                    return false;
                }

                @Override
                public void onError(String id, Throwable e) {
                    // A failed download and onNotify both report the video as unavailable through
                    // the callback.
                    if (callback != null) {
                        //下载失败
                        callback.onVideoUnavailable(video);
                    }
                }

                @Override
                public void onNotify() {
                    if (callback != null) {
                        callback.onVideoUnavailable(video);
                    }
                }

                @Override
                public void onStart(String id) {

                }

                @Override
                public void onCompleted(String id) {
                    // Recomputes the same path downloadUrl wrote to, since it is derived from the
                    // same URL.
                    String path = CachePaths.getFilePath(relation.getUrl());
                    openPlayer(path, video);
                }

                @Override
                public void onProgress(String id, long progress, long downloadedLen, long totalLen) {

                }

                @Override
                public void onCancel(String id) {

                }
            });
        }
    }

    /**
     * 向服务器请求文件地址并保存
     */
    private void fetchFileUrl(final FileRelation relation, final TaskCallback taskCallback) {
        // The URL is built from the relation's crc; on result 1 the message text is the file URL.
        String url = ApiUrls.getFileUrlByCrc(relation.getCrc());
        RequestTask<String> task = new RequestTask<String>(context, url, String.class,
                new TaskCallback2() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onPostExecute(Object result) {
                        TMsg<String> msg = (TMsg<String>) result;
                        if (msg.getResult() == 1) {
                            FileRelationDao.getInstance(context);
                            relation.setUrl(msg.getMsg());
                            saveRelation(relation);
                        }
                        if (taskCallback != null) {
                            // The callback gets the TMsg whether or not the lookup succeeded.
                            taskCallback.onPostExecute(result);
                        }
                    }
                });
        task.executeOnExecutor(executor);
    }

    /**
     * Returns the stored relation with crc objectid, or a new unsaved one with that crc and url;
     * without objectid the new relation gets a random UUID as crc.
     */
    private FileRelation getOrCreateRelation(String objectid, String url) {
        if (StringUtils3.isEmpty(objectid)) {
            FileRelation f = new FileRelation();
            f.setUrl(url);
            f.setCrc(UUID.randomUUID().toString());
            return f;
        }
        FileRelationDao dao = FileRelationDao.getInstance(context);
        FileRelation f = dao.queryByCrc(objectid);
        if (f == null) {
            f = new FileRelation();
            f.setUrl(url);
            f.setCrc(objectid);
        }
        return f;
    }

    /**
     * Lookup order is objectId2, then objectId as crc, then url, and the first match wins; with no
     * match a new unsaved relation carries all three.
     */
    private FileRelation findRelation(AttVideo video) {
        FileRelationDao dao = FileRelationDao.getInstance(context);
        if (!StringUtils3.isEmpty(video.getObjectId2())) {
            FileRelation f = dao.queryByObjectId(video.getObjectId2());
            if (f != null) {
                return f;
            }
        }
        if (!StringUtils3.isEmpty(video.getObjectId())) {
            FileRelation f = dao.queryByCrc(video.getObjectId());
            if (f != null) {
                return f;
            }
        }
        if (!StringUtils3.isEmpty(video.getUrl())) {
            FileRelation f = dao.queryByUrl(video.getUrl());
            if (f != null) {
                return f;
            }
        }
        FileRelation f = new FileRelation();
        f.setUrl(video.getUrl());
        f.setCrc(video.getObjectId());
        f.setObjectid(video.getObjectId2());
        return f;
    }

    /**
     * Updates by the first key that already has a stored row, otherwise inserts. For example empty
     * objectid and an existing crc "c1" gives updateByCrc.
     */
    private void saveRelation(FileRelation f) {
        FileRelationDao dao = FileRelationDao.getInstance(context);
        if (!StringUtils3.isEmpty(f.getObjectid()) && dao.queryByObjectId(f.getObjectid()) != null) {
            dao.updateByObjectId(f);
        } else if (!StringUtils3.isEmpty(f.getCrc()) && dao.queryByCrc(f.getCrc()) != null) {
            dao.updateByCrc(f);
        } else if (!StringUtils3.isEmpty(f.getUrl()) && dao.queryByUrl(f.getUrl()) != null) {
            dao.updateByUrl(f);
        } else {
            dao.insertRelation(f);
        }
    }

    /**
     * Prefers an existing local path, then the cache path derived from the URL, and returns null
     * when neither file exists.
     */
    private File getLocalFile(FileRelation relation) {
        if (relation == null) {
            return null;
        }
        String path = relation.getLocalPath();
        if (!StringUtils3.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                return f;
            }
        }
        if (StringUtils3.isEmpty(relation.getUrl())) {
            return null;
        }
        path = CachePaths.getFilePath(relation.getUrl());
        File file = new File(path);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    private void openPlayer(String path, AttVideo video) {
        // A callback returning true takes over playing, and no activity is started.
        if (callback != null && this.callback.onPlayLocal(path, video)) {
            return;
        }
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("attVideo_path", path);
        // The player activity receives both the file path and the video wrapped in an Attachment.
        Attachment at = new Attachment();
        at.setAttachmentType(29);
        at.setAtt_video(video);
        intent.putExtra("videoAttachment", at);
        context.startActivity(intent);
    }

    public void setCallback(VideoPlaybackCallback callback) {
        // May be null; every use checks it before calling.
        this.callback = callback;
    }
}
