/*
 * Runs an audio playback screen that drives AudioPlayerService through its PlayerBinder. onCreate
 * binds views, reads the AudioChannelInfo extra and starts the service, and onStart binds to it.
 * onServiceConnected registers this activity as playback and playlist listener, then either picks
 * up the series the service already plays or gives it the loader and dxid for a new play. After
 * that, service callbacks update the play button, seek bar, times, episode title and the paged
 * episode grid. onStop clears the listeners before unbinding, and onDestroy stops the service only
 * when it is not playing.
 */
package com.elnoren.video.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.core.CoreApplication;
import com.elnoren.core.LegacyActivity;
import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.support.AppConfig;
import com.elnoren.video.support.TouchGestureListener;

import java.util.List;

public class AudioPlayerActivity3 extends LegacyActivity implements ServiceConnection, View.OnClickListener, AbsListView.OnScrollListener,
        AudioPlayerService.PlaylistListener, AudioPlayerService.PlaybackListener {

    private static final String TAG = "dev";

    /**
     * Copied from the channel info extra; stays null when the extra is absent, and is then what
     * the loader and setSeriesId receive.
     */
    private String dxid;
    private AudioChannelInfo channelInfo;

    /**
     * Null until onServiceConnected; onClick and most callbacks call it without a null check, so
     * they expect the connection to have been made first.
     */
    private AudioPlayerService.PlayerBinder playerBinder;
    /**
     * The binder's own list, fetched in setupEpisodeList; finishWithResult reports its size.
     */
    private List<SSVideoPlayListBean> playList;
    private PlayListAdapter episodeAdapter;

    // Controls...

    private TextView videoNameText;
    private TextView totalTimeText;
    private TextView currentTimeText;

    private Button backButton;

    private SeekBar progressSeekBar;

    private ImageButton playPauseButton;
    private ImageButton screenPlayButton;
    private ImageButton listButton;

    private ProgressBar waitProgressBar;
    private ImageView waitImage;

    private RelativeLayout previousWaitLayout;
    private RelativeLayout nextWaitLayout;

    private View listContainer;
    private GridView episodeGrid;

    private View screenPlayLayer;

    private GestureDetector gestureDetector;
    private ScribeAudioPlayListLoader loader;

    /**
     * Saved only when scrolling comes to rest, and read by onPlaylistAppended to put the grid back
     * near where the user left it.
     */
    private int firstVisiblePosition;
    private int firstVisibleTop;

    /**
     * Set by the gesture listener and cleared when a previous-page load starts, so reaching the
     * top through setSelection or smoothScrollToPosition alone does not trigger a load.
     */
    private boolean touchedByUser = false;

    /**
     * "00:00" means the duration is not yet known; updateTimeDisplay leaves both time texts alone
     * while it holds that value.
     */
    private String totalTime;
    private String currentTime;
    /**
     * Holds the channel name plus a trailing space; showEpisodeNumber appends the episode label,
     * shows it, then cuts the builder back to this base.
     */
    private StringBuilder titleBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player3);

        // Find views first
        bindViews();

        // Obtain parameters
        channelInfo = (AudioChannelInfo) getIntent().getSerializableExtra("audioInfo");
        if (channelInfo != null) {
            dxid = channelInfo.getDxid();
            Log.i(TAG, "dxid = " + dxid);
        }

        playPauseButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        screenPlayButton.setOnClickListener(this);

        progressSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener());

        // Runs before the service connects, so the seek bar and play button stay disabled until
        // onDurationKnown or onPlaying enables them.
        resetPlaybackUi();

        // Built here but handed to the binder only when onServiceConnected starts a new play.
        loader = new ScribeAudioPlayListLoader(dxid);
        setupGestures();

        // Starting the service here matters because onStart binds with flags 0, which connects
        // only to a service that is already running and does not create one.
        startService(new Intent(this, AudioPlayerService.class));
        ((CoreApplication)getApplication()).addServiceClass(AudioPlayerService.CLASS_NAME);

    }


    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, AudioPlayerService.class), this, 0);
    }

    @Override
    protected void onStop() {
        // Listeners are detached here; onServiceConnected sets them again after the bind in onStart.
        if (playerBinder != null) {
            playerBinder.setPlaybackListener(null);
            playerBinder.setPlaylistListener(null);
        }
        // Always called, even if onServiceConnected never ran, because bindService was always
        // called in onStart.
        unbindService(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A playing service is left running after the activity goes, so audio continues; otherwise
        // the player is released and the service stopped.
        if (playerBinder != null && !playerBinder.isPlaying()) {
            playerBinder.release();
            stopService(new Intent(this, AudioPlayerService.class));
        }
        super.onDestroy();
    }

    // Listeners ==========================================================================================================================================

    public void setupEpisodeList() {

        // Initialize list
        playList = playerBinder.getPlayList();
        episodeAdapter = new PlayListAdapter(this, playList);
        episodeAdapter.setItemSelectListener(new PlayListAdapter.ItemSelectListener() {

            @Override
            public boolean onItemSelect(int episodeIndex) {

                // Picking the episode already playing does nothing and returns false.
                if (episodeIndex == playerBinder.getEpisodeIndex()) {
                    return false;
                }

                // Reset playing info...
                resetPlaybackUi();
                resetPlayer();

                playerBinder.playEpisode(episodeIndex);
                showEpisodeNumber(playerBinder.getEpisodeNumber());
                return true;
            }

        });

        episodeGrid.setAdapter(episodeAdapter);
        episodeGrid.setOnScrollListener(this);
    }

    private void setupGestures() {
        // Touch handler (indicated by user interaction)
        gestureDetector = new GestureDetector(this, new TouchGestureListener(this) {
            @Override
            public void onTouched() {
                touchedByUser = true;
            }
        });

        episodeGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                // Returning false lets the grid still scroll on the same touch; the detector only
                // watches for user input.
                return false;
            }
        });
    }

    class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Fires for user drags and for setProgress from onPageChanged alike, so the time text
            // follows both.
            updateTimeDisplay(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (playerBinder != null) {
                // beginSeek at drag start and seekTo with the final progress at release; progress
                // uses the same milliseconds that onDurationKnown set as max.
                playerBinder.beginSeek();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (playerBinder != null) {
                playerBinder.seekTo(seekBar.getProgress());
            }
        }

    }

    // Custom UI =========================================================================================================================================

    private void bindViews() {
        videoNameText = (TextView) findViewById(R.id.video_tv_video_name);
        episodeGrid = (GridView) findViewById(R.id.gvConten);
        playPauseButton = (ImageButton) findViewById(R.id.video_ib_play_pause);
        totalTimeText = (TextView) findViewById(R.id.video_tv_total_time);
        currentTimeText = (TextView) findViewById(R.id.video_tv_current_time);
        progressSeekBar = (SeekBar) findViewById(R.id.video_sb_process_play);
        waitProgressBar = (ProgressBar) findViewById(R.id.video_pb_wait);
        findViewById(R.id.video_pb_wait_left).setVisibility(View.GONE);
        nextWaitLayout = (RelativeLayout) findViewById(R.id.rlWaitNext);
        previousWaitLayout = (RelativeLayout) findViewById(R.id.rlWaitPrevious);
        listButton = (ImageButton) findViewById(R.id.video_list_btn);
        // Stays disabled until onLoaded reports the playlist is ready.
        listButton.setEnabled(false);
        screenPlayButton = (ImageButton) findViewById(R.id.iv_screen_paly);
        screenPlayLayer = findViewById(R.id.video_screen_paly);
        listContainer = findViewById(R.id.video_list_view);
        waitImage = (ImageView) findViewById(R.id.video_iv_wait);
        waitImage.setImageResource(R.drawable.audio_view_loading);

        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Feeds touches outside the grid to the same detector, so they also set touchedByUser.
        gestureDetector.onTouchEvent(motionEvent);
        return super.onTouchEvent(motionEvent);
    }

    private void resetPlaybackUi() {
        totalTime = "00:00";
        currentTimeText.setText("00:00");
        totalTimeText.setText("00:00");

        progressSeekBar.setProgress(0);
        progressSeekBar.setEnabled(false);

        playPauseButton.setBackgroundResource(R.drawable.video_view_play);
        playPauseButton.setEnabled(false);

        waitProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Example: 125000 ms gives minute 2 and second 5000 / 1000 = 5, so "02:05"; minutes are not
     * capped, so 3600000 gives "60:00".
     */
    private String formatTime(int time) {
        // Milliseconds as mm:ss
        int minute = time / 60000;
        int second = (time % 60000) / 1000;
        return String.format("%02d:%02d", minute, second);
    }

    private void updateTimeDisplay(int millis) {

        currentTime = formatTime(millis);

        // formatTime always returns a string, so in practice this waits only for a known, nonzero
        // total.
        if (currentTime != null && totalTime != null && !totalTime.equals("00:00")) {
            currentTimeText.setText(currentTime);
            totalTimeText.setText(totalTime);
        }
    }

    private void resetPlayer() {
        playerBinder.reset();
    }

    /* ----------------------- 业务代码 ---------------------- */

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.video_ib_play_pause) {

            // The overlay layer is shown while paused and hidden while playing, matching the
            // button image.
            if (playerBinder.isPlaying()) {

                // Now pause
                screenPlayLayer.setVisibility(View.VISIBLE);
                playPauseButton.setBackgroundResource(R.drawable.video_view_play);

                playerBinder.pause();

            } else {

                // Now play
                screenPlayLayer.setVisibility(View.GONE);
                playPauseButton.setBackgroundResource(R.drawable.video_view_pause);

                playerBinder.resume();
            }

        } else if (id == R.id.iv_screen_paly) {
            // The overlay button can only resume, never pause.
            screenPlayLayer.setVisibility(View.GONE);
            playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
            playerBinder.resume();

        } else if (id == R.id.video_list_btn) {

            if (listContainer.getVisibility() == View.GONE) {

                // To show list
                listContainer.setVisibility(View.VISIBLE);
                listButton.setBackgroundResource(R.drawable.video_menu_catalog_sel);

                // Posted so the selection is applied after the newly visible grid has been laid
                // out.
                episodeGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        episodeGrid.setSelection(playerBinder.getEpisodeIndex());
                    }
                });

            } else {

                // To hide list
                listContainer.setVisibility(View.GONE);
                listButton.setBackgroundResource(R.drawable.video_menu_catalog_nor);
            }

        } else if (id == R.id.btnBack) {
            finishWithResult();
        }
    }

    // implements AbsListView.OnScrollListener ===========================================================================================================

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            firstVisiblePosition = episodeGrid.getFirstVisiblePosition();
            View view = episodeGrid.getChildAt(0);
            // getChildAt(0) is null when the grid shows nothing, and the offset then falls back to
            // 0.
            firstVisibleTop = view != null ? view.getTop() : 0;
            Log.i(TAG, "position = " + firstVisiblePosition + " , top== " + firstVisibleTop);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Reached the end of the list: load the next page
        if (totalItemCount > 0 && totalItemCount == firstVisibleItem + visibleItemCount && playerBinder != null && !playerBinder.isSeekPending() && playerBinder.hasNextPage()) {
            nextWaitLayout.setVisibility(View.VISIBLE);
            if (playerBinder != null) {
                playerBinder.loadNextPage();
            }
        }

        // Reached the start of the list by user touch: load the previous page
        if (totalItemCount > 0 && firstVisibleItem == 0 && playerBinder != null && !playerBinder.isSeekPending() && playerBinder.hasPreviousPage()) {
            // The previous page loads only after a real touch, and the flag is consumed so one
            // touch causes at most one load.
            if (touchedByUser) {
                touchedByUser = false;
                previousWaitLayout.setVisibility(View.VISIBLE);
                if (playerBinder != null) {
                    playerBinder.loadPreviousPage();
                }
            }
        }
    }

    @Override
    public void onEpisodeChanged(int episode) {

        Intent intent = new Intent(AppConfig.playAudioAction);
        // seriesId is whatever the binder reports as player info, while audioId comes from this
        // activity's channel info.
        intent.putExtra("seriesId", playerBinder.getPlayerInfo());
        intent.putExtra("seriesName", channelInfo.getName());
        intent.putExtra("audioId", channelInfo.getDxid());
        intent.putExtra("episode", episode);
        sendBroadcast(intent);
    }

    @Override
    public void onPlaying() {
        playPauseButton.setEnabled(true);
        playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
        waitProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPaused() {
        playPauseButton.setBackgroundResource(R.drawable.video_view_play);
    }

    @Override
    public void onStart2() {
        resetPlaybackUi();
    }

    @Override
    public void onStopped() {
        waitProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageChanged(int currentPosition) {

        // currentPosition is in the seek bar's units, so the same value moves the bar and the time
        // text.
        progressSeekBar.setProgress(currentPosition);
        updateTimeDisplay(currentPosition);
    }

    @Override
    public void onFinished() {
        resetPlaybackUi();
        // Shows the number after the one just finished, ahead of the next episode starting.
        showEpisodeNumber(playerBinder.getEpisodeNumber() + 1);
    }

    @Override
    public void onNextEpisode() {
        episodeAdapter.setSelectedPosition(playerBinder.getEpisodeIndex());
        episodeAdapter.notifyDataSetChanged();
        episodeGrid.smoothScrollToPosition(playerBinder.getEpisodeIndex());
    }

    @Override
    public void onDurationKnown(int duration) {

        // Setting max to the duration keeps progress and position in the same milliseconds.
        progressSeekBar.setMax(duration);
        String str = formatTime(duration);
        if (str != null) {
            totalTime = str;
        }

        waitProgressBar.setVisibility(View.GONE);
        playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
        playPauseButton.setEnabled(true);
        progressSeekBar.setEnabled(true);
    }

    // implements ServiceConnection =====================================================================================================================

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        playerBinder = (AudioPlayerService.PlayerBinder) iBinder;

        if (playerBinder != null) {

            playerBinder.setPlaybackListener(this);
            playerBinder.setPlaylistListener(this);
            // The cast picks the SurfaceHolder overload; null gives the player no display surface.
            playerBinder.setDisplay((SurfaceHolder) null);
            playerBinder.setAudioInfo(channelInfo);

            titleBuilder = new StringBuilder(channelInfo.getName() + " ");

            // The title gets an episode number only when the list position after the current index
            // holds a positive number; otherwise just the name is shown.
            if (playerBinder.getEpisodeNumberAt(playerBinder.getEpisodeIndex() + 1) > 0) {
                showEpisodeNumber(playerBinder.getEpisodeNumber());
            } else {
                videoNameText.setText(titleBuilder);
            }

            Log.v("audio", "mBinder.getSeriesId() = " + playerBinder.getPlayerInfo());

            // The service already plays this series, so playback is kept and only the UI is
            // brought up to date.
            if (playerBinder.getPlayerInfo() != null && dxid != null && playerBinder.getPlayerInfo().equals(dxid)) {

                Log.v("audio", "播放该集。。。");

                if (playerBinder.isPlaying()) {
                    // Listeners were cleared while the activity was stopped, so the duration and
                    // enabled controls are filled in directly from the binder.
                    onDurationKnown(playerBinder.getDuration());
                    playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
                }

                onLoaded();

            } else {

                // Another series was playing; it is paused before the new series replaces it.
                if (playerBinder.getPlayerInfo() != null) {
                    playerBinder.pause();
                }

                // Loader and series id must be set before startNewPlay, which begins the new play
                // with them.
                playerBinder.setPlayListLoader(loader);
                playerBinder.setSeriesId(dxid);
                playerBinder.startNewPlay();

                showEpisodeNumber(playerBinder.getEpisodeNumber());
                resetPlaybackUi();
            }

            setupEpisodeList();
            episodeAdapter.setSelectedPosition(playerBinder.getEpisodeIndex());
            episodeAdapter.notifyDataSetChanged();
            episodeGrid.smoothScrollToPosition(playerBinder.getEpisodeIndex());
        }

    }

    private void showEpisodeNumber(int index) {

        // Non-positive numbers are ignored and the title is left as it is.
        if (index <= 0) {
            return;
        }

        // getEpisodeNumberAt takes a list position, and the list starts at the first loaded page:
        // the current episode sits at getEpisodeIndex() + 1, the others as far from it as in number.
        int episodeNumber = playerBinder.getEpisodeNumberAt(index - playerBinder.getEpisodeNumber() + playerBinder.getEpisodeIndex() + 1);
        if (episodeNumber <= 0) {
            return;
        }

        titleBuilder.append(String.format("第%d集", episodeNumber));
        videoNameText.setText(titleBuilder);
        // Cutting back at the first " 第" and re-adding the space resets the builder to the name,
        // so labels never pile up across calls.
        int firstIndex = titleBuilder.indexOf(" 第");
        titleBuilder = new StringBuilder(titleBuilder.substring(0, firstIndex) + " ");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // The connection is gone, so callbacks stop reaching this activity; playerBinder itself
        // keeps its last value.
        if (playerBinder != null) {
            playerBinder.setPlaybackListener(null);
            playerBinder.setPlaylistListener(null);
        }
    }

    // Playlist callbacks ================================================================================================================================

    @Override
    public void onPlaylistReset() {
    }

    @Override
    public void onLoaded() {
        listButton.setEnabled(true);
        listButton.setBackgroundResource(R.drawable.video_menu_catalog_nor);
        // Also run directly from onServiceConnected when the service already plays this series.
        showEpisodeNumber(playerBinder.getEpisodeNumber());
    }

    @Override
    public void onResume2() {

    }

    @Override
    public void onPlaylistAppended() {

        // Hides the previous-page wait layout, refreshes the selection and title, then restores
        // the grid from the saved scroll state.
        previousWaitLayout.setVisibility(View.GONE);
        episodeAdapter.setSelectedPosition(playerBinder.getEpisodeIndex());
        episodeAdapter.notifyDataSetChanged();
        showEpisodeNumber(playerBinder.getEpisodeNumber());

        episodeGrid.post(new Runnable() {
            @Override
            public void run() {
                // Example: saved position 3 with top -60 becomes 5, so selection 55; with top -20
                // it stays 3, so selection 53.
                if (firstVisibleTop <= -50) {
                    firstVisiblePosition = firstVisiblePosition + 2;
                }
                episodeGrid.setSelection(firstVisiblePosition + 50);
            }
        });

    }

    @Override
    public void onPlaylistPrepended() {

        // Hides the next-page wait layout; the scroll to the current episode is skipped while a
        // seek is pending.
        nextWaitLayout.setVisibility(View.GONE);
        episodeAdapter.setSelectedPosition(playerBinder.getEpisodeIndex());
        episodeAdapter.notifyDataSetChanged();
        showEpisodeNumber(playerBinder.getEpisodeNumber());

        if (!playerBinder.isSeekPending()) {
            episodeGrid.smoothScrollToPosition(playerBinder.getEpisodeIndex());
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes an open episode list first and leaves the screen only on a second press.
        if (listContainer.getVisibility() == View.VISIBLE) {
            listContainer.setVisibility(View.GONE);
            listButton.setBackgroundResource(R.drawable.video_menu_catalog_nor);

        } else {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // The result gives the playlist size as "episode" when playList is set, which happens only
        // once the service has connected.
        if (playList != null) {
            data.putExtra("episode", playList.size());
        }
        // channelInfo must be non-null here, as its dxid is always put in the result as "uuid".
        data.putExtra("uuid", channelInfo.getDxid());
        setResult(RESULT_OK, data);
        finish();
    }

}
