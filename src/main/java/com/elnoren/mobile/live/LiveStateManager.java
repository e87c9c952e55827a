/*
 * Keeps process-wide live state in static fields: whether a live is active, its playback state,
 * and whether it is pulled or pushed. Every getter and setter is synchronized on the class.
 * showConflictToast chooses one of two toast messages based on the current state.
 */
package com.elnoren.mobile.live;

import android.content.Context;

import com.gartetor.util.ToastUtils;

public class LiveStateManager {

    private static boolean active;

    public synchronized static boolean isActive() {
        return active;
    }

    public synchronized static void setActive(boolean active) {
        LiveStateManager.active = active;
    }

    public static final int STATE_STARTING = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    /**
     * -1 means no state has been set yet; resetState puts this value back.
     */
    private static int state = -1;

    public synchronized static int getState() {
        return state;
    }

    public synchronized static void setState(int state) {
        LiveStateManager.state = state;
    }

    public synchronized static void resetState() {
        state = -1;
    }

    public static final int LIVE_TYPE_PULL = 1;
    public static final int LIVE_TYPE_PUSH = 2;

    /**
     * LIVE_TYPE_PULL while watching a live, LIVE_TYPE_PUSH while pushing one; 0 before any live.
     */
    private static int liveType;

    public synchronized static int getLiveType() {
        return liveType;
    }

    public synchronized static void setLiveType(int liveType) {
        LiveStateManager.liveType = liveType;
    }

    public static void showConflictToast(Context context) {
        // The toast is shown with the application context rather than the context the caller
        // passed in.
        context = context.getApplicationContext();
        // The state field is read directly, outside the synchronized accessors. Any of the three
        // known states gives the first message; any other value, such as -1 after resetState,
        // gives the second.
        switch (LiveStateManager.state) {
            case LiveStateManager.STATE_STARTING:
            case LiveStateManager.STATE_PLAYING:
            case LiveStateManager.STATE_PAUSED:
                ToastUtils.showToast(context, "您有正在进行的直播，请先关闭");
                break;

            default:
                ToastUtils.showToast(context, "直播类型不正确");
                break;
        }
    }
}
