/*
 * A base list screen that subclasses specialise through getResourceTypes, getTitleText and
 * addEntries. onCreate builds the title, the entry bar, the empty text and the list. It binds
 * AccountService for the opener, loads the rows from the local collections table, and then binds
 * ResourceCloudService. That service runs one sync per type, and its finish callback starts a
 * second load. Each load runs RssCollectionsLoadTask: onPreExecute empties the list,
 * onUpdateProgress adds rows one at a time, and onPostExecute decides whether the empty text
 * shows. A successful login result makes the opener retry.
 */
package com.elnoren.mobile.main.home.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssCollectionsLoadTask;
import com.elnoren.mobile.rss.RssInfoConverter;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * "My RSS" home tile: the network-reading subscriptions (resource type 5) the user keeps in the
 * collections table, loaded by RssCollectionsLoadTask. A row opens through ResourceOpener, which
 * asks for a login first where the category needs one. MyNewspapers, MyVideos and MyAudios
 * are the same list for their own resource types. Each time it opens, the list is synced with the
 * subscriptions kept on the server (ResourceCloudService.syncAll, which runs CollectionSyncTask)
 * and shown again once that ends; buttons above it lead to the market of its kind.
 */
public class MyRss extends Activity implements TaskCallback {

    /**
     * Uses ResourceOpener's code so that the results of the login screen it starts are recognised
     * here.
     */
    private static final int REQUEST_LOGIN = ResourceOpener.REQUEST_LOGIN;

    /**
     * The adapter is built on this same list, so each change is followed by notifyDataSetChanged.
     */
    private final List<RssCollectionsInfo> collections = new ArrayList<RssCollectionsInfo>();
    private ArrayAdapter<RssCollectionsInfo> adapter;
    private TextView emptyView;
    private ResourceOpener opener;
    /**
     * The running load. A new load cancels it first, so two tasks never fill the list at once.
     */
    private RssCollectionsLoadTask loadTask;

    /**
     * Null until the cloud service binds and after it disconnects.
     */
    private ResourceCloudService.LocalBinder cloudBinder;

    /** The subscription service syncs the list's types; the list is shown again once it ends. */
    private final ResourceCloudService.Listener syncListener = new ResourceCloudService.Listener() {
        // cloudBinder is set before this listener is added, so it is present when the sync starts.
        @Override
        public void onSyncStarted() {
            // actions not yet sent are kept and sent after the sync
            for (int type : getResourceTypes()) {
                cloudBinder.syncWithFlag(false, type);
            }
        }

        @Override
        public void onSyncFinished() {
            // A sync can end after the screen was closed; in that case the list is not reloaded.
            if (!isFinishing()) {
                loadCollections();
            }
        }
    };

    private final ServiceConnection cloudConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of another kind is ignored, so no sync runs and cloudBinder stays null.
            if (service instanceof ResourceCloudService.LocalBinder) {
                cloudBinder = (ResourceCloudService.LocalBinder) service;
                // The listener is added before syncAll so that the start and finish of this sync
                // are not missed.
                cloudBinder.addListener(syncListener);
                for (int type : getResourceTypes()) {
                    // One syncAll per type: {5} here, and {2} for MyNewspapers.
                    cloudBinder.syncAll(type);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is not removed here; onDestroy removes it only when the binder is still
            // set.
            cloudBinder = null;
        }
    };

    private final ServiceConnection accountConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on AccountService returning an AccountBinder.
            opener.setAccountCallback((AccountService.AccountBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            opener.setAccountCallback(null);
        }
    };

    /**
     * The resource types listed; network reading here.
     */
    protected int[] getResourceTypes() {
        // The same types drive both the local load and the cloud sync.
        return new int[]{5};
    }

    protected String getTitleText() {
        return "我的订阅";
    }

    /** The screens the list leads to, as buttons in the bar: the network-reading market here. */
    protected void addEntries(LinearLayout bar) {
        addEntry(bar, "网络阅读市场", RssSubscribeMarketActivity.class);
    }

    /**
     * For subclasses: each button starts its screen with no extras.
     */
    protected void addEntry(LinearLayout bar, String text, final Class<?> screen) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyRss.this, screen));
            }
        });
        bar.addView(button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(getTitleText());
        root.addView(titleView);
        LinearLayout bar = new LinearLayout(this);
        // Called during onCreate before the opener exists, so overrides should only add views to
        // the bar.
        addEntries(bar);
        root.addView(bar);
        emptyView = new TextView(this);
        emptyView.setText("还没有订阅");
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<RssCollectionsInfo>(this, android.R.layout.simple_list_item_1, collections) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getSiteName());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(collections.get(position));
            }
        });
        // A height of 0 with weight 1 gives the list all the space left below the title, the bar
        // and the empty text.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        opener = new ResourceOpener(this);
        bindService(new Intent(this, AccountService.class), accountConnection, Context.BIND_AUTO_CREATE);
        // The stored rows show at once; the cloud sync bound next reloads them when it ends.
        loadCollections();
        bindService(new Intent(this, ResourceCloudService.class), cloudConnection, Context.BIND_AUTO_CREATE);
    }

    private void loadCollections() {
        int[] types = getResourceTypes();
        // The task's execute takes Integer arguments, so each int is boxed: {5} becomes [5].
        Integer[] params = new Integer[types.length];
        for (int i = 0; i < types.length; i++) {
            params[i] = types[i];
        }
        if (loadTask != null) {
            // The next task's onPreExecute clears any rows the cancelled one already added.
            loadTask.cancel(true);
        }
        loadTask = new RssCollectionsLoadTask(this);
        loadTask.setDao(RssCollectionsDao.getInstance(getApplicationContext()));
        loadTask.setListener(this);
        loadTask.execute(params);
    }

    private void open(RssCollectionsInfo collection) {
        RssChannelInfo channel = RssInfoConverter.toChannelInfo(collection);
        // The category id is copied across separately so the opener sees the category, which
        // decides whether a login is asked first.
        channel.setCataId(collection.getCateId());
        Resource resource = ResourceConverter.toResource(channel, LoginSession.getInstance(this).getUser());
        opener.open(resource);
    }

    @Override
    public void onPreExecute() {
        // Each load starts from an empty list, so the reload after a sync does not duplicate rows.
        collections.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdateProgress(Object progress) {
        // Rows appear one by one as the task reports them.
        collections.add((RssCollectionsInfo) progress);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPostExecute(Object result) {
        // Set only when a load ends; while loading, the empty text keeps its previous state.
        emptyView.setVisibility(collections.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login reopens nothing.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            opener.reopen();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any load still running for this screen.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (cloudBinder != null) {
            // Removed before unbinding so that a sync ending later cannot reload this closed
            // screen.
            cloudBinder.removeListener(syncListener);
        }
        // Releases both bindings made in onCreate.
        unbindService(cloudConnection);
        unbindService(accountConnection);
        super.onDestroy();
    }
}
