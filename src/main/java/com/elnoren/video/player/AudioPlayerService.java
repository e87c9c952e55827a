/*
 * Plays a paged series playlist in a bound Android service and remembers where each series was
 * left. Clients give PlayerBinder a PlayListLoader, a series id and channel info, then call
 * startNewPlay, which looks up the saved episode, loads the page holding it and plays it when that
 * page arrives. Pages come back through onPlayListLoaded and join either end of one list spanning
 * firstPage to lastPage; episodeNumber is global and 1-based, episodeIndex a 0-based list
 * position. PlayerWrapper callbacks pause while buffering lags, seek to saved progress and advance
 * on completion, and PlaybackLog stores the position on release. Phone calls, a notification and
 * broadcasts pause or resume through the binder.
 */
package com.elnoren.video.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.RemoteViews;

import com.elnoren.video.R;
import com.elnoren.video.database.PlaybackLog;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioAction;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.support.DebugLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayerService extends Service implements PlayListLoader.Listener,
        PlayerWrapper.Callback {

    /**
     * Page number (1-based, PAGE_SIZE episodes each) holding the saved episode; startNewPlay sets
     * it, and firstPage and lastPage both start from it.
     */
    private int pageCount; // 当前集所在的分页
    private int firstPage; // 当前加载的首页分页
    private int lastPage; // 当前加载的尾页分页
    /**
     * Set from the totalCount each loaded page reports; hasNextPage compares it with lastPage, so
     * more pages are requested while it exceeds the last loaded page number.
     */
    private int totalEpisodes; // 总分页数
    private int episodeNumber; // 当前正在播放的集数
    private int pageSizeFactor = 3;

    private String currentSeriesId; // 当前正在播放的课程ID
    private SSVideoPlayListBean currentBean; // 当前正在播放的课程

    /**
     * Set only by the binder's pause and cleared by its resume, so onProgressChanged can tell a
     * user pause from a buffering stall and resume only after the latter.
     */
    private boolean isPaused = false; // 是否处于暂停状态
    /**
     * Set true by loadPreviousPage and loadNextPage and cleared at the end of every
     * onPlayListLoaded; playNextOrStop requests no further page while it is set.
     */
    private boolean seekPending = false; // 是否正在加载前后分页
    /**
     * Between beginSeek and seekTo, positions are still stored but not sent to the listener, so a
     * dragged seek bar is not pulled back.
     */
    private boolean seeking = false; // 用户正在拖动进度条
    /**
     * Set by playNextOrStop when the list ends but another page exists; after that page is
     * appended, onPlayListLoaded plays the next episode and playNextEpisode clears it.
     */
    private boolean autoPlayPending = false; // 下一页加载完成后是否自动播放下一集
    /**
     * Marks the first page load after startNewPlay: that page starts playback at episodeNumber
     * instead of advancing lastPage, which already equals the loaded page.
     */
    private boolean firstLoad = true; // 第一次加载完成后直接播放当前集
    private boolean playListLoading = true; // 播放列表是否尚未加载完成
	 /**
	  * False means the phone listener paused playback itself and should resume it when the call
	  * ends; true otherwise.
	  */
	 private boolean pausedByCall = true; // call in when paused

    /**
     * Null until setPlayListLoader; the paging binder methods call it without a null check.
     */
    private PlayListLoader mediaPlayer; // 播放列表加载器
    private PlaylistListener playlistListener; // 播放列表改变事件
    private PlaybackListener playbackListener; // 播放位置、状态改变事件
    public static final String CLASS_NAME = AudioPlayerService.class
            .getName();

    /**
     * Holds only the episodes of pages firstPage to lastPage, in order, so index 0 is global
     * episode (firstPage - 1) * PAGE_SIZE + 1.
     */
    private List<SSVideoPlayListBean> playList; // 播放列表

    private Context  appContext; // 保存上下文
    private PlayerBinder binder; // Activity 与 Service 连接类
    private PlayerWrapper playerWrapper; // 媒体播放器
    private PlaybackLog playListDao; // 用于保存播放记录的数据库
    private PhoneCallListener phoneCallListener; // 来电监听

    /**
     * Set from the wrapper in onPrepared; while it is 0, onProgressChanged returns early and never
     * divides by it.
     */
    private int totalLength; // 时长
    private int episodeIndex; // 当前播放列表中正在播放的集数在List Collection中的Index下标
    private int playPosition; // 当前播放位置
    private NotificationManager notificationManager; // 通知栏管理

    private AudioChannelInfo audioInfo; // 频道信息

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    public static final int PAGE_SIZE = 50; // 分页大小

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Drops the unbound client's listener so later player callbacks are not sent to it.
        playbackListener = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new PlayerBinder();
        appContext = this;
        playListDao = PlaybackLog.getInstance(appContext);
        playList = new ArrayList<SSVideoPlayListBean>();

        playerWrapper = new PlayerWrapper(appContext);
        // Registers this service for the wrapper's prepared, position, progress and completion
        // callbacks.
        playerWrapper.setCallback(this);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneCallListener = new PhoneCallListener();
		// Call-state callbacks pause playback during calls; onDestroy removes them with
		// LISTEN_NONE.
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Lets the notification's control button and other senders pause, stop or resume playback
        // by broadcast; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioAction.PAUSE_ACTION);
        filter.addAction(AudioAction.PLAY_ACTION);
        registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
        	// Detaches from the loader so a page arriving after destruction does not call back
        	// into this service.
        	mediaPlayer.setListener(null);
        }
        // With no context, showNotification does nothing, so no notification can be posted after
        // destruction.
        appContext = null;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        releaseResources();
        unregisterReceiver(actionReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    // 播放视频
    private void startPlayback(SSVideoPlayListBean bean) {
        // A local path is preferred over the remote URL; once the wrapper is prepared, work
        // continues in onPrepared.
        String path = getVideoPath(bean);
        playerWrapper.setDataSource(path);
    }

    // 获取视频播放路径
    private String getVideoPath(SSVideoPlayListBean bean) {
        String path = null;
        if (bean.getStrVideoLocalPath() != null) {
            path = bean.getStrVideoLocalPath();
        } else {
            path = bean.getStrVideoRemoteUrl();
        }
        return path;
    }

    /*
     * 释放资源 并保存上次播放记录
     */
    private void releaseResources() {
        if (playerWrapper != null) {
        	playerWrapper.stop();
        }

        // Saves the episode and position with a trailing 0; nothing is saved until setSeriesId has
        // supplied a series id.
        if (playListDao != null && currentSeriesId != null) {
            playListDao.saveProgress(currentSeriesId, episodeNumber,
                    playPosition, 0);
        }

        cancelNotification();
    }

    // 获取保存的播放进度
    private int getSavedProgress() {
        SSVideoPlayListBean record = null;

        if (currentBean == null)
            return 0;

        int playTime = 0; // 默认播放进度
        if (playListDao != null) {
            try {
                record = playListDao.findBySeriesId(currentBean
                        .getStrSeriesId());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // 如果播放进度从未保存过就进行保存
            if (record == null) {
                // A series seen for the first time gets a record built from the current bean and
                // starts at 0; an SQLException also leaves record null and takes this branch.
                playListDao.insert(currentBean);
            } else if (record.getnCurrentPlay() == episodeNumber) {
                playTime = record.getnCurrentPlayTime();
            }
        }

        return playTime;
    }

    private int getSavedEpisode(String seriesId) {

        SSVideoPlayListBean record = null;

        // Episode 1 is the fallback when there is no store or no record, and a stored value below
        // 1 is raised to 1.
        int episode = 1;
        if (playListDao != null) {
            try {
                record = playListDao.findBySeriesId(seriesId);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (record != null) {
                episode = record.getnCurrentPlay();
                if (episode < 1) {
                    episode = 1;
                }
            } else if (!playList.isEmpty()) {
                playListDao.insert(playList.get(0));
            }
        }
        return episode;
    }

    /**
     * Converts a 0-based list index to a 1-based global episode number; e.g. firstPage 3 and index
     * 4 give 2 * 50 + 5 = 105.
     */
    private int toGlobalIndex(int localIndex) {
        return (firstPage - 1) * PAGE_SIZE + (localIndex + 1);
    }

    /**
     * Inverse of toGlobalIndex: with firstPage 3, episode 105 gives 105 - 1 - 100 = 4; numbers
     * outside the loaded window give indexes below 0 or past the list end.
     */
    private int toLocalIndex(int globalIndex) {
        return globalIndex - 1 - ((firstPage - 1) * PAGE_SIZE);
    }

    private boolean appendPlayList(List<SSVideoPlayListBean> list) {
        boolean updated = false;
        if (list != null) {
            playList.addAll(list);
            // Empties the caller's list after copying it; returns true for any non-null list, even
            // an empty one.
            list.clear();
            updated = true;
        }
        return updated;
    }

    private boolean prependPlayList(List<SSVideoPlayListBean> list) {
        boolean updated = false;
        if (list != null) {
            // Inserting at the front shifts existing indexes by the list size, so callers must
            // recompute episodeIndex.
            playList.addAll(0, list);
            list.clear();
            updated = true;
        }
        return updated;
    }

    // PlayerWrapper.Callback implementation

    @Override
    public void onProgressChanged(int progress) {
        if (totalLength == 0)
            return;

        // Compares buffered percent with played percent: totalLength 200000 and playPosition 50000
        // give playOffset 25; progress 25 gives offsetLimit 0 and pauses, progress 30 gives 5 and
        // resumes.
        final int playOffset = playPosition * 100 / totalLength;
        final int offsetLimit = progress - playOffset;

        // Stalls playback while buffering is not ahead of the play position, unless everything is
        // buffered; listeners hear both paused and stopped.
        if (progress < 100 && offsetLimit <= 0) {
            playerWrapper.pause();
            if (playbackListener != null) {
                playbackListener.onPaused();
                playbackListener.onStopped();
            }
        } else {
            // Resumes only with at least one percent buffered ahead, the wrapper not already
            // playing and no user pause.
            if (offsetLimit >= 1 && !playerWrapper.isPlaying() && !isPaused) {
                playerWrapper.resume();
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            }
        }
    }

    @Override
    public void onBufferUpdate(int percent) {
    }

    @Override
    public void onPlayCompleted() {
        if (playbackListener != null) {
            playbackListener.onFinished();
        }
        playNextOrStop();
    }

    private void playNextOrStop() {
        if (episodeIndex + 1 < playList.size()) {
            playNextEpisode();
        } else if (!binder.isSeekPending() && binder.hasNextPage()) {
            // Set before loading, so the page that arrives is appended and then advances
            // playback to the next episode.
            autoPlayPending = true;
            binder.loadNextPage();
        } else {
        	// Nothing left and no page to load, or one already loading: play the first list entry,
        	// which is the first episode of firstPage, not necessarily episode 1.
        	binder.playFirstEpisode();
        }
    }

    private void playNextEpisode() {
        // Goes through the global number, so episodeNumber + 1 must be inside the loaded window;
        // playEpisode ignores an index past the list end, though listeners still hear
        // onNextEpisode.
        binder.playEpisodeByNumber(episodeNumber + 1);
        if (playbackListener != null) {
            playbackListener.onNextEpisode();
        }
        // Rebuilds the notification only if one is showing, so its episode label follows the
        // change.
        refreshNotification();
        autoPlayPending = false;
        Log.e("wsg", "playNextEpisode() >>>>>> ");
    }

    @Override
    public void replayCurrent() {
        startPlayback(currentBean);
    }

    @Override
    public void onPrepared() {
        // Duration is stored first because onProgressChanged and getDuration read it; the saved
        // position is then restored before listeners hear playing.
        totalLength = playerWrapper.getDuration();
        DebugLog.log("mediaTotalLength = " + totalLength);
        int progress = getSavedProgress(); // 从数据库取回播放进度
        playerWrapper.seekTo(progress); // 播放指定进度

        if (playbackListener != null) {
            playbackListener.onDurationKnown(totalLength);
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

    }

    @Override
    public void onPositionUpdated(int position) {
        // Stored even while seeking, so releaseResources saves the real position.
        playPosition = position;
        if (playbackListener != null && !seeking) {
            playbackListener.onPageChanged(playPosition);
        }
    }

    // PlayListLoader.Listener implementation
    @Override
    public void onPlayListLoaded(List<SSVideoPlayListBean> list,
            VideoSeriesInfo seriesInfo, int totalCount, int currentPage) {
        DebugLog.log("onPlayListOk");
        // The first arriving page ends the loading state reported by isPlayListLoading.
        playListLoading = false;

        if (playbackListener != null)
            playbackListener.onLoaded();
        totalEpisodes = totalCount;
        // Pages at or past lastPage are appended: the first one after startNewPlay, equal to
        // lastPage, starts playback, and each later one advances lastPage by one.
        if (currentPage >= lastPage) {
            if (appendPlayList(list)) {
                if (firstLoad) {
                    firstLoad = false;
                    binder.playEpisodeByNumber(episodeNumber);
                } else {
                    lastPage++;
                }

                if (playlistListener != null) {
                    playlistListener.onPlaylistAppended();
                }
            }

            // Checked even when the page was null; playNextEpisode then finds no next entry and
            // only updates listeners and the notification.
            if (autoPlayPending) {
                playNextEpisode();
            }
        } else if (currentPage < firstPage) {
            if (prependPlayList(list)) {
                firstPage--;
                episodeIndex = toLocalIndex(episodeNumber);

                if (playlistListener != null) {
                    playlistListener.onPlaylistPrepended();
                }
            }
        }
        // Cleared for any page number, including one inside the window that is neither appended
        // nor prepended.
        seekPending = false;
    }

    /**
     * Returned to clients from onBind; its methods read and change the service's fields directly,
     * sharing the state that the player and loader callbacks update.
     */
    public class PlayerBinder extends IMediaPlayerControler.Stub {

        public void playFirstEpisode() {
            playEpisode(0);
        }


        /**
         * 重置播放列表，并从保存的集数所在分页开始加载
         */
        public void startNewPlay() {
            episodeNumber = 1;
            episodeIndex = 0;
            playPosition = 0;

            playList.clear();
            episodeNumber = getSavedEpisode(currentSeriesId);
            // Ceiling division by PAGE_SIZE: episode 120 gives 2 + 1 = page 3, while episode 100
            // gives exactly page 2.
            pageCount = episodeNumber / PAGE_SIZE
                    + (episodeNumber % PAGE_SIZE == 0 ? 0 : 1);

            firstPage = pageCount;
            lastPage = pageCount;
            // With lastPage at least 1, hasNextPage stays false until the first page reports
            // totalCount.
            totalEpisodes = 1;

            // Episode 120 on page 3 gives index 120 - 1 - 100 = 19, valid once that page has
            // arrived.
            episodeIndex = toLocalIndex(episodeNumber);
            firstLoad = true;
            playList.clear();

            // setSeriesId must come first; without a loader from setPlayListLoader nothing is
            // loaded.
            if (mediaPlayer != null) {

                mediaPlayer.loadPage(pageCount);
            }
        }

        /**
         * 播放指定位置资源
         * 
         * @param episodeIndex
         *            位置下标
         */
        public void playEpisode(int episodeIndex) {
            // Indexes at or past the list size are ignored silently; the index must not be
            // negative.
            if ((playList != null) && (playList.size() > episodeIndex)) {
                AudioPlayerService.this.episodeIndex = episodeIndex;
                episodeNumber = toGlobalIndex(episodeIndex);
                // The new episode starts with no position, so onProgressChanged does not weigh its
                // buffering against the previous episode's position.
                playPosition = 0;
                currentBean = playList.get(episodeIndex);
                startPlayback(currentBean);

                if (playbackListener != null) {
                    playbackListener.onEpisodeChanged(episodeIndex);
                }
                // Posts or replaces the notification, which reads the episodeIndex set above.
                showNotificationUi();
            }
        }

        /**
         * 播放指定集数
         * 
         * @param episodeNumber
         *            集数
         */
        public void playEpisodeByNumber(int episodeNumber) {
            // The number must fall within pages firstPage to lastPage, or the index is out of
            // range for playEpisode.
            int episodeIndex = toLocalIndex(episodeNumber);
            playEpisode(episodeIndex);
        }

        /**
         * 恢复播放
         * 
         */
        public void resume() {
            // Clearing isPaused lets onProgressChanged resume after later buffering stalls.
            isPaused = false;
            playerWrapper.resume();
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
            showNotificationUi();
        }

        /**
         * 跳转到指定播放位置
         * 
         */
        public void seekTo(int position) {
            // Ends a drag started by beginSeek, so position updates reach the listener again.
            seeking = false;
            playerWrapper.seekTo(position);
        }

        /**
         * 开始拖动进度条: position updates stop reaching the listener until seekTo
         */
        public void beginSeek() {
            seeking = true;
        }

        /**
         * 重置播放器, before another episode is opened
         */
        public void reset() {
            playerWrapper.reset();
        }

        /**
         * 暂停播放
         * 
         */
        public void pause() {
            playerWrapper.pause();
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
            // Marks a user pause so onProgressChanged will not resume playback when buffering
            // catches up.
            isPaused = true;
            hideNotificationUi();
        }

        /**
         * 设置当前播放的下标
         * 
         * @param episodeIndex
         *            位置下标
         */
        public void setEpisodeIndex(int episodeIndex) {
            // Changes only the index; episodeNumber and the playing bean stay as they were.
            AudioPlayerService.this.episodeIndex = episodeIndex;
        }

        public void release() {
        }

        /**
         * 停止播放
         * 
         */
        public void stop() {
            // Progress is saved and the player stopped before listeners hear onStart2.
            releaseResources();
            if (playbackListener != null) {
                playbackListener.onStart2();
            }
            hideNotificationUi();
        }

        /**
         * 获取指定位置的集数
         * 
         * @param position
         *            位置
         */
        public int getEpisodeNumberAt(int position) {
            // Takes a 1-based position, so position p reads entry p - 1, whose video name must be
            // a decimal integer for parseInt; an empty list or a position past the end gives 0.
            if (playList != null && playList.size() > 0) {
                if (position <= playList.size()) {
                    SSVideoPlayListBean bean = playList.get(position - 1);
                    return Integer.parseInt(bean.getStrVideoName());
                }
                return 0;
            }
            return 0;
        }

        /**
         * Unlike stop, resets the player without saving progress.
         */
        public void hideNotification() {
            playerWrapper.reset();
            if (playbackListener != null) {
                playbackListener.onStart2();
            }
            hideNotificationUi();
        }

        /**
         * 获取当前集数
         * 
         */
        public int getEpisodeNumber() {
            return episodeNumber;
        }

        /**
         * 设置当前集数
         * 
         */
        public void setEpisodeNumber(int episodeNumber) {
            AudioPlayerService.this.episodeNumber = episodeNumber;
        }

        /**
         * 加载指定分页
         * 
         */
        public void setPageSize(int pageSizeFactor) {
            // Passes its argument to loadPage as a page number, without setting seekPending; a
            // loader must be set first.
            mediaPlayer.loadPage(pageSizeFactor);
        }

        /**
         * MediaPlayer is playing ?
         */
        @Override
        public boolean isPlaying() {
            return playerWrapper.isPlaying();
        }

        /**
         * Reports whether the wrapper is prepared, not whether it plays; the call listener and
         * PLAY_ACTION use it to resume a paused but loaded item.
         */
        public boolean isPlaying2() {
            return playerWrapper.isPrepared();
        }

        /**
         * 获得媒体文件时长
         * 
         */
        public int getDuration() {
            return totalLength;
        }

        /**
         * 设置音视频播放的页面
         * 
         */
        public void setDisplay(SurfaceHolder sh) {
            playerWrapper.setDisplay(sh);
        }

        /**
         * 设置当前列表
         * 
         */
        public void setPlayList(List<SSVideoPlayListBean> list) {
            // Replaces the list reference, so later appends and prepends change the caller's list.
            playList = list;
        }

        /**
         * 获取当前播放列表
         */
        public List<SSVideoPlayListBean> getPlayList() {
            return playList;
        }

        /**
         * 获取当前播放的课程
         * 
         */
        public SSVideoPlayListBean getCurrentBean() {
            return currentBean;
        }

        /**
         * 获取当前课程ID
         */
        @Override
        public String getPlayerInfo() {
            return currentSeriesId;
        }

        public void setSeriesId(String seriesId) {
            currentSeriesId = seriesId;
        }

        /**
         * 获取当前集在列表中的下标
         */
        public int getEpisodeIndex() {
            return episodeIndex;
        }


        /**
         * PlayListLoader 是否正在加载或初始化
         * 
         */
        public boolean isPlayListLoading() {
            return playListLoading;
        }

        /**
         * 获取 PlayListLoader
         */
        public PlayListLoader getPlayer() {
            return mediaPlayer;
        }

        /**
         * Also registers the service as the loader's listener, so its pages reach
         * onPlayListLoaded.
         */
        public void setPlayListLoader(PlayListLoader player) {
            mediaPlayer = player;
            mediaPlayer.setListener(AudioPlayerService.this);
        }

        public void loadPreviousPage() {
            // Requests the page before the window; onPlayListLoaded prepends it and clears
            // seekPending.
            seekPending = true;
            mediaPlayer.loadPage(firstPage - 1);
        }

        /**
         * 加载下一页课程
         * 
         */
        public void loadNextPage() {
            seekPending = true;
            mediaPlayer.loadPage(lastPage + 1);
        }

        /**
         * 总分页数
         * 
         * @return int
         */
        public int getTotalEpisodes() {
            return totalEpisodes;
        }

        /**
         * 是否有下一页分页
         * 
         * @return TRUE 有 FALSE 没有
         */
        public boolean hasNextPage() {
            // Compares the loader's totalCount with the last loaded page number.
            return totalEpisodes > lastPage;
        }

        /**
         * 是否有前一页分页
         * 
         * @return TRUE 有 FALSE 没有
         */
        public boolean hasPreviousPage() {
            return firstPage > 1;
        }

        /**
         * 是否正在加载前后分页
         * 
         * @return boolean
         */
        public boolean isSeekPending() {
            return seekPending;
        }

        public PlaybackListener getPlaybackListener() {
            return playbackListener;
        }

        public void setPlaybackListener(PlaybackListener listener) {
            playbackListener = listener;
        }

        public void setPlaylistListener(PlaylistListener playlistListener) {
            AudioPlayerService.this.playlistListener = playlistListener;
        }

        public void showNotificationUi() {
            showNotification();
        }

        public void hideNotificationUi() {
            cancelNotification();
        }

        /**
         * 设置课程信息，用于通知栏
         * 
         * @param audioInfo
         *            课程信息
         */
        public void setAudioInfo(AudioChannelInfo audioInfo) {
            AudioPlayerService.this.audioInfo = audioInfo;
        }
    }

    /**
     * Client callbacks for playback events; every call in this class checks for null, since
     * onUnbind clears the listener.
     */
    public interface PlaybackListener {
        void onStart2();

        void onEpisodeChanged(int index);

        void onResume2();

        void onPageChanged(int position);

        void onPlaying();

        void onDurationKnown(int duration);

        void onNextEpisode();

        void onLoaded();

        void onFinished();

        void onStopped();

        void onPaused();
    }

    /**
     * Notified after the shared list grows at its end or its front.
     */
    public interface PlaylistListener {
        void onPlaylistReset();

        void onPlaylistAppended();

        void onPlaylistPrepended();
    }

    /**
     * 自定义通知栏样式内容生成接口
     * 
     */
    public interface NotificationFactory {
        Notification create(Context context);
    }

    /**
     * 监听电话 如果来电话暂停播放
     * 
     */
    class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case (TelephonyManager.CALL_STATE_IDLE): // 空闲或通话结束
                if (binder != null) {
                    // Resumes only what this listener paused: ringing while playing pauses and
                    // clears the flag, off-hook leaves it clear, and idle then resumes if the item
                    // is still prepared.
                    if (binder.isPlaying2() && !pausedByCall) {
                        binder.resume();
                    }
                }
                // Reset after each call ends so a later user pause is not undone by the next call.
                pausedByCall = true;
                break;
            case (TelephonyManager.CALL_STATE_OFFHOOK): // 摘机
            case (TelephonyManager.CALL_STATE_RINGING): // 电话进来
                if (binder != null && binder.isPlaying()) {
                    binder.pause();
                    pausedByCall = false;
                } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                	pausedByCall = true;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * An integer resource value reused as the notification id; show and cancel must use the same
     * value.
     */
    private int notificationId = R.drawable.video_view_play;
    private Notification notification;

    public void showNotification() {
        // After onDestroy appContext is null, so nothing is posted.
        if (appContext != null) {
            notification = buildNotification(appContext);
            if (notification != null) {
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    public void refreshNotification() {
        // Redraws only a notification that is showing, so advancing episodes never brings back a
        // hidden one.
        if (notification != null) {
            cancelNotification();
            showNotification();
        }
    }

    public void cancelNotification() {
        notificationManager.cancel(notificationId);
        notification = null;
    }

    // 构建一个通知栏对象
    public Notification buildNotification(Context context) {
        // Without channel info from setAudioInfo no notification is built, and showNotification
        // posts none.
        if (audioInfo == null) {
            return null;
        }

        // 标题
        String tilte = audioInfo.getName();

        // 分集
        int episode = binder
                .getEpisodeNumberAt(binder.getEpisodeIndex() + 1);
        // Reads position episodeIndex + 1, the 1-based position of the current entry, and uses its
        // parsed name as the episode number.
        String sTitle = tilte + String.format(" 第%d集", episode);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Tapping the notification opens the player screen with the channel info.
        Intent infoIntent = new Intent(context, AudioPlayerActivity3.class);
        infoIntent.putExtra("audioInfo", audioInfo);
        PendingIntent infoPendingIntent = PendingIntent.getActivity(context, 0,
                infoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(infoPendingIntent); // 通知点击响应事件

        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.audio_notify);
        remoteViews.setImageViewResource(R.id.ivNotifyIcon, getApplicationInfo().icon);
        remoteViews.setTextViewText(R.id.tvNotifyTitle, getApplicationInfo().loadLabel(getPackageManager()));
        remoteViews.setTextViewText(R.id.tvNotifyText, sTitle);
        remoteViews
                .setImageViewResource(R.id.ivNotifyCtrl, R.drawable.video_view_pause);
        builder.setContent(remoteViews);

        // isStop makes the receiver request a stop of the whole service after pausing.
        Intent playIntent = new Intent(AudioAction.PAUSE_ACTION);
        playIntent.putExtra("isStop", true);
        // Request codes 0 and 1 keep the two pending intents distinct; FLAG_UPDATE_CURRENT
        // refreshes their extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1,
                playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ivNotifyCtrl, pendingIntent);

        int flags = Notification.FLAG_NO_CLEAR;
        builder.setSmallIcon(getApplicationInfo().icon);
        Notification notify = builder.build();
        // Assigning replaces all builder flags with FLAG_NO_CLEAR, so the user cannot swipe the
        // notification away.
        notify.flags = flags;
        return notify;
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing extra counts as false, so plain pause broadcasts only pause.
            boolean isStop = intent.getBooleanExtra("isStop", false);
            if (action.equals(AudioAction.PAUSE_ACTION)) {
                if (binder.isPlaying()) {
                    binder.pause();
                }
                // Once the service is destroyed, onDestroy saves progress and removes the
                // notification.
                if (isStop) {
                    stopSelf();
                }
            } else if (action.equals(AudioAction.PLAY_ACTION)) {
                // Resumes only a prepared item, so a play broadcast before anything is loaded does
                // nothing.
                if (binder.isPlaying2()) {
                    binder.resume();
                }
            }
        }
    };
}
