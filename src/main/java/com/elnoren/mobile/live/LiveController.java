/*
 * Hosts one live session inside a RelativeLayout, acting as broadcaster or viewer depending on
 * whether the session's puid matches the logged-in user. start picks the side, lazily builds and
 * attaches a LiveStreamer2 or LivePlayer with this controller as its listener, and registers the
 * controller with LiveManager; resume, pause, handleBackPressed and destroy then forward to that
 * same side. Events from the streamer or player come back through the listener methods and are
 * relayed to the optional callbacks. Call start before any other lifecycle method; destroy
 * detaches and drops the side, so the next start rebuilds it.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.StringUtils3;

/**
 * 直播控制器
 *
 */
public class LiveController extends RelativeLayout  implements
        ReplayEventListener,
        LivePullListener {

    /**
     * Kept from construction and used to build the streamer and player views.
     */
    private Context context;

    /**
     * Each is created on first need and set back to null by destroy.
     */
    private LiveStreamer2 streamer;
    private LivePlayer player;

    /**
     * Receives push and pull events; while it is null those events are dropped.
     */
    private LiveCallback liveCallback;
    private ClassRoomLiveCallback classRoomLiveCallback;

    /**
     * Decided once per start call; every lifecycle method after that routes only to the side
     * chosen here.
     */
    private boolean isStreamer;
    /**
     * Set by start and never reset, so after destroy the lifecycle methods no longer throw
     * and reach whichever side was last used.
     */
    private boolean started;

    /**
     * The params of the last start.
     */
    private LiveParams liveParams;

    public LiveController(Context context) {
        super(context);
        setContext(context);
    }

    public LiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public LiveController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds the streamer only when none exists, wires this controller as its push listener and
     * attaches it as a child view, so repeated starts reuse one instance until destroy clears it.
     */
    private void ensureStreamer() {
        if (streamer == null) {
            streamer = new LiveStreamer2(context);
            streamer.setOnPushListener(this);
            addView(streamer);
        }
    }

    /**
     * Same as ensureStreamer for the viewer side, wiring this controller as the pull listener.
     */
    private void ensurePlayer() {
        if (player == null) {
            player = new LivePlayer(context);
            player.setOnPullListener(this);
            addView(player);
        }
    }

    /**
     * Throws for null params before touching any state. Otherwise it records the params, chooses
     * the side, marks this controller as the current live and sets the global live type before the
     * chosen side starts; fromLivingRoom reaches only the streamer.
     */
    public void start(LiveParams param, String id, boolean fromLivingRoom) throws LiveException {

        if (param == null) {
            throw new LiveException("liveParams instance is null");
        }

        // These are set before startLive runs, so if it throws the controller still counts as
        // started with these params.
        started = true;
        liveParams = param;
        isStreamer = isStreamer(param);
        LiveManager.getInstance().setCurrentLive(this);
        LiveStateManager.setLiveType(isStreamer ? LiveStateManager.LIVE_TYPE_PUSH : LiveStateManager.LIVE_TYPE_PULL);
        if (isStreamer) {
            ensureStreamer();
            streamer.startLive(param, id, fromLivingRoom);
        } else {
            ensurePlayer();
            player.startLive(param, id);
        }
    }

    /**
     * Only the side chosen by the last start is resumed; the other may never have been
     * created.
     */
    public void resume() throws LiveException {
        if (!started) {
            throw new LiveException("onStart() must be invoked before onResume()");
        }

        if (isStreamer) {
            streamer.resume();
        } else {
            player.resume();
        }
    }

    public void pause() throws LiveException {
        if (!started) {
            throw new LiveException("onStart() must be invoked before onPause()");
        }

        if (isStreamer) {
            streamer.pause();
        } else {
            player.pause();
        }
    }

    /**
     * Unregisters from LiveManager before tearing down the side chosen by the last start.
     */
    public void destroy() throws LiveException {
        if (!started) {
            throw new LiveException("onStart() must be invoked before onDestroy()");
        }
        LiveManager.getInstance().clearCurrentLive(this);

        if (isStreamer) {
            streamer.destroy();
            // Taken off the layout and cleared so a later start builds a fresh streamer through
            // ensureStreamer.
            removeView(streamer);
            streamer = null;
        } else {
            player.destroy();
            removeView(player);
            player = null;
        }
    }

    /**
     * Returns whatever the active side's onBack reports.
     */
    public boolean handleBackPressed() throws LiveException {
        if (!started) {
            throw new LiveException("onStart() must be invoked before onBack()");
        }

        if (isStreamer) {
            return streamer.onBack();
        } else {
            return player.onBack();
        }
    }

    @Override
    public void onPushStarted(LiveParams params) {
        if (liveCallback != null) {
            liveCallback.onPushStarted(params);
        }
    }

    @Override
    public void onPushStopped(LiveParams params) {
        if (liveCallback != null) {
            liveCallback.onPushStopped(params);
        }
    }

    /**
     * The only event sent to both callbacks; the class-room callback never sees start, stop or
     * pull events.
     */
    @Override
    public void onPushWindowChanged(WindowStyle windowStyle, int width, int height) {
        if (liveCallback != null) {
            liveCallback.onPushWindowChanged(windowStyle, width, height);
        }
        if (classRoomLiveCallback != null) {
            classRoomLiveCallback.onWindowChanged(windowStyle, width, height);
        }
    }

    @Override
    public void onPullStarted(LiveParams params, String url) {
        if (liveCallback != null) {
            liveCallback.onPullStarted(params, url);
        }
    }

    @Override
    public void onPullStopped(LiveParams params) {
        if (liveCallback != null) {
            liveCallback.onPullStopped(params);
        }
    }

    @Override
    public void onPullWindowChanged(WindowStyle windowStyle, int width, int height) {
        if (liveCallback != null) {
            liveCallback.onPullWindowChanged(windowStyle, width, height);
        }
    }

    /**
     * A retry reaches the callback as a fresh onPullStarted carrying the url being retried.
     */
    @Override
    public void onPullRetry(LiveParams params, String url) {
        if (liveCallback != null) {
            liveCallback.onPullStarted(params, url);
        }
    }

    @Override
    public void onPushStateChanged(boolean isFullscreen, int output, int screen) {
        if (liveCallback != null) {
            liveCallback.onPushStateChanged(isFullscreen, output, screen);
        }
    }

    public void setOnLiveCallback(LiveCallback callback) {
        liveCallback = callback;
    }

    public void setOnClassRoomLiveCallback(ClassRoomLiveCallback callback) {
        classRoomLiveCallback = callback;
    }

    /**
     * The int puid becomes its decimal text, so 1024 is compared as "1024" with the logged-in
     * user's puid, which is read from LoginSession on each call.
     */
    public boolean isStreamer(LiveParams params) {
        UserInfo info = LoginSession.getInstance(getContext()).getUser();
        return StringUtils3.isEqual("" + params.getPuid(), info.getPuid());
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }

    /**
     * Ends the running live and starts the given one in its place.
     */
    public void changeLive(LiveParams params, String subTitle) throws LiveException {
        // Because destroy throws when start was never called, this needs an earlier start;
        // subTitle is passed as the start id and fromLivingRoom is always false.
        destroy();
        start(params, subTitle, false);
    }

    public LiveStreamer2 getLiveStreamer() {
        return streamer;
    }

    public LivePlayer getLivePlayer() {
        return player;
    }
}
