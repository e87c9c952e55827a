package com.elnoren.mobile.main.event;

/**
 * Asks the main screen to switch to the tab with the given tag (tabHome, tabMessage, tabNote,
 * tabMine); screens showing the bottom bar for another tab close.
 */
public class TabChangeEvent {

    private final String tag;

    public TabChangeEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
