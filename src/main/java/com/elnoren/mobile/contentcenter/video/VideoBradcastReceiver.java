/*
 * Turns broadcast intents for video play, video download and audio play into URL-style parameter
 * strings and passes each to a matching AppRunningHelper report method. The intent's action picks
 * the branch. For the two video actions, an int "module" extra then picks which report call runs,
 * if any. Extras are read as sent, so null ids can end up in the parameter list.
 */
package com.elnoren.mobile.contentcenter.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.video.support.AppConfig;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.AppRunningHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class VideoBradcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are checked in order: play video, download video, then play audio. An intent
        // matching none of them is ignored.
        if (intent.getAction().equals(AppConfig.playVideoAction)) {
            // A missing "module" extra becomes -1, which matches no branch below, so nothing is
            // reported.
            int module = intent.getIntExtra("module", -1);

            String videoId = intent.getStringExtra("videoId");
            String seriesId = intent.getStringExtra("seriesId");
            // The id pairs are added before the module check so that modules 3, 4 and 6 share the
            // same two-pair list.
            List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
            list.add(new BasicNameValuePair("videoId", videoId));
            list.add(new BasicNameValuePair("seriesId", seriesId));

            // Module 1 sends four pairs (ids plus names), while modules 3, 4 and 6 send only the
            // two ids. Any other value, such as 2 or 5, builds the list and drops it.
            if (module == 1) {
                String videoName = intent.getStringExtra("videoName");
                String seriesName = intent.getStringExtra("seriesName");

                list.add(new BasicNameValuePair("videoName", videoName));
                list.add(new BasicNameValuePair("seriesName", seriesName));

                AppRunningHelper.reportVideoPlay(context, NetworkUtils2.toParamString(list));
            } else if (module == 3) {

                AppRunningHelper.reportVideoPlayModule3(context, NetworkUtils2.toParamString(list));
            } else if (module == 4) {
                AppRunningHelper.reportVideoPlayModule4(context, NetworkUtils2.toParamString(list));
            } else if (module == 6) {

                AppRunningHelper.reportVideoPlayModule6(context, NetworkUtils2.toParamString(list));
            }

        } else if (intent.getAction().equals(AppConfig.downloadVideoAction)) {
            int module = intent.getIntExtra("module", -1);
            // Downloads are reported only for module 1.
            if (module == 1) {

                String videoId = intent.getStringExtra("videoId");

                List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                list.add(new BasicNameValuePair("videoId", videoId));

                // Unlike the play branch, a missing videoId skips the report entirely.
                if (videoId != null) {
                    AppRunningHelper.reportVideoDownload(context, NetworkUtils2.toParamString(list));
                }

            }

        } else if (intent.getAction().equals(AppConfig.playAudioAction)) {
            // The audio branch has no module check, so every matching intent is reported, even
            // with null ids.
            String seriesId = intent.getStringExtra("seriesId");
            String audioId = intent.getStringExtra("audioId");

            List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
            list.add(new BasicNameValuePair("seriesId", seriesId));
            list.add(new BasicNameValuePair("audioId", audioId));

            AppRunningHelper.reportAudioPlay(context, NetworkUtils2.toParamString(list));

        }

    }

}
