/*
 * Shows a channel's items as they stream in from RssChannelLoadTask and lets the user subscribe to
 * the channel. onCreate reads the extras, checks whether ResourceStore already holds the channel,
 * binds ResourceCloudService and starts loading. The binder arrives later in onServiceConnected,
 * and subscribing only works once it has. Tapping an item opens RssChannelContentReadActivity, and
 * leaving with back hands the subscription state to the caller; onDestroy cancels the load and
 * unbinds.
 */
package com.elnoren.mobile.rss.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssChannelLoadTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one RSS channel or newspaper. Extras: "channelInfo" (RssChannelInfo), "from",
 * "position" and "cataId". The right button subscribes the channel through ResourceCloudService;
 * the result carries "isAdded", "position" and "channelInfo" back to the list that opened it.
 */
public class RssChannelContentActivity extends SwipeBackActivity implements ServiceConnection {

    private RssChannelInfo channelInfo;
    private int position;
    private boolean isAdded;
    private Button addButton;
    private View loadingView;
    private TextView promptView;
    private List<RssChannelItemInfo> items = new ArrayList<>();
    private ArrayAdapter<RssChannelItemInfo> adapter;
    private ResourceCloudService.LocalBinder cloudBinder;
    private RssChannelLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_channel_content);
        channelInfo = getIntent().getParcelableExtra("channelInfo");
        // This is -1 when the opener passed no position; the screen only echoes it back in the
        // result.
        position = getIntent().getIntExtra("position", -1);
        Resource resource = ResourceConverter.toResource(channelInfo, LoginSession.getInstance(this).getUser());
        // The channel is converted to a Resource for the signed-in user, so the check is made by
        // that user's owner, catalogue id and key.
        isAdded = ResourceStore.getInstance(this).exists(resource.getOwner(), resource.getCataid(), resource.getKey());

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(channelInfo.getChannel());
        addButton = (Button) findViewById(R.id.btnRight);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChannel();
            }
        });
        updateAddButton();

        loadingView = findViewById(R.id.loading);
        promptView = (TextView) findViewById(R.id.tv_prompt_message);
        ListView listView = (ListView) findViewById(R.id.lv_items);
        adapter = new ArrayAdapter<RssChannelItemInfo>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                // The default ArrayAdapter row would show toString; the title is set over it.
                TextView view = (TextView) super.getView(pos, convertView, parent);
                view.setText(getItem(pos).getTitle());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                openItem(pos, items.get(pos));
            }
        });

        // Binding is asynchronous: cloudBinder stays null until onServiceConnected, and onDestroy
        // releases this binding.
        bindService(new Intent(this, ResourceCloudService.class), this, BIND_AUTO_CREATE);
        loadItems();
    }

    private void updateAddButton() {
        // The channel counts as added if either the store held it or its own add state says so.
        // Once added, the button is disabled, so the channel cannot be added twice from this
        // screen.
        boolean added = isAdded || channelInfo.getAddState() == RssChannelInfo.ADDED;
        addButton.setText(added ? "已订阅" : "订阅");
        addButton.setEnabled(!added);
    }

    private void addChannel() {
        // A tap before the service has connected does nothing.
        if (cloudBinder == null) {
            return;
        }
        cloudBinder.addResource(channelInfo);
        // The state flips as soon as the request is handed to the binder, without waiting for a
        // result. The button and the back result then report the channel as added.
        channelInfo.setAddState(RssChannelInfo.ADDED);
        isAdded = true;
        updateAddButton();
    }

    private void loadItems() {
        // The uuid is URL-encoded; the type is an int and goes in as is.
        String url = ApiUrls.getServer() + "/apps/rss/channelItems?siteId="
                + NetworkUtils2.encode(channelInfo.getUuid()) + "&type=" + channelInfo.getResourceType();
        loadTask = new RssChannelLoadTask(this);
        loadTask.setListener(new TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
                promptView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                // Items arrive only through onUpdateProgress, so an empty list here means the task
                // delivered none, and the empty prompt is shown.
                if (items.isEmpty()) {
                    promptView.setText("暂无内容");
                    promptView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
                // Each progress value is one item. It is appended to the list the adapter wraps
                // and shown at once.
                items.add((RssChannelItemInfo) progress);
                adapter.notifyDataSetChanged();
            }
        });
        loadTask.execute(new String[]{url, channelInfo.getChannel()});
    }

    private void openItem(int position, RssChannelItemInfo item) {
        Intent intent = new Intent(this, RssChannelContentReadActivity.class);
        // The read screen takes position as 1-based. No "favorite" extra is sent, so it builds the
        // article from the id, title and link.
        intent.putExtra("position", position + 1);
        intent.putExtra("id", item.getId());
        intent.putExtra("title", item.getTitle());
        intent.putExtra("link", item.getLink());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity; a result set after
        // that would not reach the caller.
        Intent data = new Intent();
        data.putExtra("isAdded", isAdded);
        data.putExtra("position", position);
        data.putExtra("channelInfo", channelInfo);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Requests cancellation so the load does not keep running for a screen that is gone.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudBinder = (ResourceCloudService.LocalBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After a disconnect, taps on the button are ignored again until the service reconnects.
        cloudBinder = null;
    }
}
