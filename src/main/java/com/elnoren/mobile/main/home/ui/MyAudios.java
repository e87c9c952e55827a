package com.elnoren.mobile.main.home.ui;

import android.widget.LinearLayout;

import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;

/**
 * "My audios" home tile: the audio subscriptions (resource type 4) in the collections table.
 */
public class MyAudios extends MyRss {

    @Override
    protected int[] getResourceTypes() {
        return new int[]{4};
    }

    @Override
    protected String getTitleText() {
        return "我的音频";
    }

    /** The audiobooks by catalogue, where they are subscribed. */
    @Override
    protected void addEntries(LinearLayout bar) {
        addEntry(bar, "有声读物", ContentCenterAudioActivity.class);
    }
}
