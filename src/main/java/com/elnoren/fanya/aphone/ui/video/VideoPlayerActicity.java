package com.elnoren.fanya.aphone.ui.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.chapter.CardWebJsBridge;
import com.elnoren.fanya.aphone.view.MoocVideoView;
import com.elnoren.fanya.common.AppConstants;
import com.elnoren.fanya.common.model.VideoBean;
import com.elnoren.fanya.subtitle.SrtParser;
import com.elnoren.fanya.subtitle.SubtitleCue;
import com.elnoren.fanya.subtitle.SubtitleData;
import com.elnoren.video.support.AppConfig;
import com.gartetor.util.NetworkUtils2;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plays the video of a chapter card. CardWebJsBridge keeps the VideoBean and passes only its
 * objectid and knowledgeId; a copy saved in the video directory plays instead of the stream.
 * The player closes when the card page is closed for another client (AppConstants.closeVideoAction).
 * The subtitles of the video (its "mid") come from the page's "initDataUrl": the first entry of its
 * "data" holds their SubRip text in "content". They are kept as AppConstants.subtitlesDir/mid.srt,
 * which is read when the address answers nothing, and the cue at the current position shows over
 * the video.
 */
public class VideoPlayerActicity extends Activity {

    private MoocVideoView videoView;
    private TextView subtitleView;
    private SubtitleData subtitles;
    private final Handler handler = new Handler();
    private final Runnable cueTicker = new Runnable() {
        @Override
        public void run() {
            showCue();
            handler.postDelayed(this, 250);
        }
    };

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(closeReceiver, new IntentFilter(AppConstants.closeVideoAction));
        String objectId = getIntent().getStringExtra("objectid");
        String knowledgeId = getIntent().getStringExtra("knowledgeId");
        VideoBean video = CardWebJsBridge.findVideoBean(objectId, knowledgeId);
        if (video == null) {
            finish();
            return;
        }

        FrameLayout layout = new FrameLayout(this);
        videoView = new MoocVideoView(this);
        layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        subtitleView = new TextView(this);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setBackgroundColor(0x99000000);
        layout.addView(subtitleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
        showCue();
        String mid = getIntent().getStringExtra("mid");
        if (!TextUtils.isEmpty(mid)) {
            new SubtitleTask(this, getIntent().getStringExtra("initDataUrl"), new File(AppConstants.subtitlesDir, mid + ".srt"))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        videoView.setVideo(video);
        videoView.setMediaController(new MediaController(this));
        File local = new File(AppConfig.videoDir + File.separator + objectId + ".mp4");
        videoView.setVideoURI(local.exists() ? Uri.fromFile(local) : Uri.parse(video.getUrl()));
        // where the student got to and left off (seconds), as the view's pause() writes them back
        videoView.setMaxProgress(video.getHeadOffset() * 1000);
        videoView.seekTo(video.getPlayTime() * 1000);
        videoView.start();
    }

    /** The VideoView reopens the video at 0 after Home; it goes on where the view's pause() left it. */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && videoView.getCurPos() > 0) {
            videoView.seekTo(videoView.getCurPos());
        }
        if (videoView != null) {
            handler.post(cueTicker);
        }
    }

    /** Shows the cue whose time holds the video's position, or none. */
    private void showCue() {
        SubtitleCue cue = null;
        if (subtitles != null) {
            int position = videoView.getCurrentPosition();
            Map.Entry<Integer, SubtitleCue> last = subtitles.cues.floorEntry(position);
            cue = last != null && position < last.getValue().end ? last.getValue() : null;
        }
        subtitleView.setText(cue == null ? "" : TextUtils.join("\n", cue.lines));
        subtitleView.setVisibility(cue == null ? View.GONE : View.VISIBLE);
    }

    /** Fetches the subtitles into the kept file (left as it was when nothing comes) and reads that file. */
    private static class SubtitleTask extends AsyncTask<Void, Void, SubtitleData> {
        private final VideoPlayerActicity player;
        private final String initDataUrl;
        private final File kept;

        SubtitleTask(VideoPlayerActicity player, String initDataUrl, File kept) {
            this.player = player;
            this.initDataUrl = initDataUrl;
            this.kept = kept;
        }

        @Override
        protected SubtitleData doInBackground(Void... params) {
            try {
                String reply = TextUtils.isEmpty(initDataUrl) ? null : NetworkUtils2.getContent(initDataUrl);
                JSONObject first = reply == null ? null : new JSONObject(reply).optJSONArray("data").optJSONObject(0);
                if (first != null && first.has("content")) {
                    FileUtils.writeStringToFile(kept, first.getString("content"), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                e.printStackTrace(); // no reply, or one without subtitles: the kept file, if any, is read
            }
            if (!kept.isFile()) {
                return null;
            }
            try {
                return new SrtParser().parse(FileUtils.readFileToString(kept, StandardCharsets.UTF_8), null);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(SubtitleData data) {
            if (!player.isDestroyed()) {
                player.subtitles = data;
                player.showCue();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(cueTicker);
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
