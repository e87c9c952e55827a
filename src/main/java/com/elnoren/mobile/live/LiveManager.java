package com.elnoren.mobile.live;

/**
 * Knows the live that is running on this device: the LiveController that started it last and has
 * not been destroyed since.
 */
public class LiveManager {

    private static final LiveManager instance = new LiveManager();

    private LiveController currentLive;

    private LiveManager() {
    }

    public static LiveManager getInstance() {
        return instance;
    }

    /**
     * null while no live runs.
     */
    public LiveController getCurrentLive() {
        return currentLive;
    }

    void setCurrentLive(LiveController currentLive) {
        this.currentLive = currentLive;
    }

    /**
     * Forgets the controller, if it is still the current one.
     */
    void clearCurrentLive(LiveController live) {
        if (currentLive == live) {
            currentLive = null;
        }
    }
}
