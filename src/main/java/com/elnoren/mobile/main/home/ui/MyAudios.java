package com.elnoren.mobile.main.home.ui;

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
}
