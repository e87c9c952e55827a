package com.elnoren.mobile.rss.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.rss.RssChannelInfo;

/**
 * Opened by ShareIntentHandler for a shared RSS site (type 5) or newspaper (type 2). The shared
 * id arrives under the extra "" with "cataId" and "source"; the channel they name is shown in
 * RssChannelContentActivity and this screen closes.
 */
public class ShareCallBackRssActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        RssChannelInfo channelInfo = new RssChannelInfo();
        channelInfo.setUuid(data.getStringExtra(""));
        channelInfo.setCataId(data.getStringExtra("cataId"));
        channelInfo.setChannel(data.getStringExtra("source"));
        channelInfo.setResourceType(data.getIntExtra("type", 0));

        Intent intent = new Intent(this, RssChannelContentActivity.class);
        intent.putExtra("channelInfo", channelInfo);
        intent.putExtra("from", "share");
        intent.putExtra("cataId", channelInfo.getCataId());
        startActivity(intent);
        finish();
    }
}
