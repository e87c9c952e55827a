/*
 * Full-screen playlist panel that adds itself to the WindowManager as an overlay window. The
 * title, list and close button come from playlist_window. updatePlaylist, updatePlaying and reset
 * change the shared audios list and playingIndex, then refresh the adapter, whose Provider reads
 * playingIndex to highlight the playing row. Showing and hiding only toggle visibility; the window
 * stays attached from setup until detachFromWindow.
 */
package com.elnoren.mobile.audioplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistView extends FrameLayout {
    private View rootView;
    private Button closeButton;
    private ListView listView;
    private TextView titleText;
    /**
     * The same list instance is given to the adapter, so it is changed in place and never
     * reassigned.
     */
    private List<Audio> audios = new ArrayList<Audio>();
    private PlaylistAdapter adapter;
    private PlaylistCallback callbacks;
    /**
     * -1 means nothing is playing: no row matches it, so no row is highlighted.
     */
    private int playingIndex = -1;
    private OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_close:
                    rootView.setVisibility(GONE);
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> view, View view1, int position, long id) {
            // Taps that CommonUtils.isFastClick flags are dropped before they reach the callback.
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (callbacks != null) {
                callbacks.onItemSelected(position);
            }
        }
    };
    private PlaylistAdapter.Provider provider = new PlaylistAdapter.Provider() {
        @Override
        public Audio getAudio() {
            return null;
        }

        @Override
        public int getPlayingPosition() {
            return playingIndex;
        }
    };
    // view related fields
    private WindowManager windowManager;

    public PlaylistView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public PlaylistView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PlaylistView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this PlaylistView itself, so rootView visibility
        // hides or shows the whole panel.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.playlist_window, this, true);
        // A tap on the root layout that no child consumes hides the panel.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        titleText = rootView.findViewById(R.id.tv_title);
        closeButton = rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(closeClickListener);
        listView = rootView.findViewById(R.id.lv_playlist);
        adapter = new PlaylistAdapter(getContext(), audios);
        adapter.setProvider(provider);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Must run before detachFromWindow, which uses the windowManager set here. The window is
     * MATCH_PARENT in both dimensions with TYPE_PHONE and no flags, anchored bottom-center.
     * Passing false attaches the view already hidden.
     */
    public void setup(boolean isVisible) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,  /* type */
                0, /* flags */
                PixelFormat.RGBA_8888
        );
        windowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        windowManager.addView(this, windowParams);
        if (!isVisible) {
            rootView.setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled only on key release and only while the panel is visible; the event is
        // consumed so it does not propagate further. Other keys fall through.
        if (rootView.getVisibility() == VISIBLE &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            rootView.setVisibility(GONE);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setPlayCallbacks(PlaylistCallback callbacks) {
        this.callbacks = callbacks;
    }

    public void show() {
        rootView.setVisibility(VISIBLE);
        // Scrolls the list to the playing row.
        listView.setSelection(playingIndex);
    }

    public void hide() {
        rootView.setVisibility(GONE);
    }

    public boolean isShowing() {
        return rootView.getVisibility() == VISIBLE;
    }

    /**
     * A null title falls back to the default title string. The list is cleared and refilled rather
     * than replaced because the adapter holds the same list reference.
     */
    public void updatePlaylist(String title, int playingPosition, List<Audio> playlist) {
        titleText.setText(title == null ? "播放列表" : title);
        playingIndex = playingPosition;
        audios.clear();
        audios.addAll(playlist);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the highlighted index changes; the audio argument is not read.
     */
    public void updatePlaying(int playingPosition, Audio audio) {
        this.playingIndex = playingPosition;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the panel to its empty state: no playing row, default title, empty list.
     */
    public void reset() {
        playingIndex = -1;
        titleText.setText("播放列表");
        audios.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Requires that setup has already added this view.
     */
    public void detachFromWindow() {
        windowManager.removeView(this);
    }
}
