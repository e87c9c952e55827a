/*
 * Shows a paged list of subscribable resources loaded from the URL in the launch intent, and opens
 * RSS channels or launches apps from it. onCreate backs the list adapter with a shared resources
 * list, then loadPage runs a ResourceLoadTask whose progress callbacks add each item and fetch its
 * logo, and whose result decides whether another page exists. Scrolling to the end loads the next
 * page while hasMore is set. Items added or removed through the adapter are forwarded to the cloud
 * service binder and to SubscribeMarket listeners. Both service bindings made in onCreate are
 * released in onDestroy.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.mobile.contentcenter.ResourceLoadTask;
import com.elnoren.mobile.contentcenter.ui.ResourceListAdapter;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.main.subscribemarket.SubscribeMarket;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelStats;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.AppRunningHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.task.TaskCallback2;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 订阅系统的获取新订阅（RSS频道）的入口，所看到的列表
 */
public class RssContentCenterResourceActivity extends LegacyActivity implements ServiceConnection, View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ResourceListAdapter.OnResourceChangedListener {
    private Context context;

    private View contentView;
    private TextView titleView;
    private ListView listView;
    private ImageView doneButton;
    private View waitView;
    private Button backButton;

    private GestureRelativeLayout gestureLayout;

    private ArrayList<View> views;
    private ResourceListAdapter adapter;
    private List<IResourceInfo> resources;
    private ResourceLoadTask contentCenter;

    /**
     * Both come from intent extras (defaults 1 for isCata and -1 for resType) and are sent as
     * strings with every page request.
     */
    private int isCata;
    private int resType;
    private String url;

    /**
     * Null until onServiceConnected runs, so the resource callbacks check it before use.
     */
    private ResourceCloudService.LocalBinder cloudBinder;

    private RssCollectionsDao channelManager;
    private final int defaultValue = 0;

    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    private int totalCount;
    /**
     * Stays false until a finished load reports more pages, which keeps onScroll from starting a
     * load early.
     */
    private boolean hasMore = false;
    /**
     * Advances only in onPostExecute, so it always names the next page to request.
     */
    private int page = 1;
    private View footerView;
    private AppLauncher appController;

    private AccountService.AccountBinder accountBinder;

    /**
     * Hands the account binder to appController as its login checker; appController is created
     * before this service is bound, so it is set when the callback arrives.
     */
    private ServiceConnection accountConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            accountBinder = (AccountService.AccountBinder) service;
            appController.setLoginChecker(accountBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which looks up every view by id.
        setContentView(R.layout.content_center_main);

        context = this;
        initViews();

        channelManager = RssCollectionsDao.getInstance(getApplicationContext());
        // Listeners are attached only after initViews has found the buttons.
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        views = new ArrayList<View>();
        views.add(contentView);

        resources = new ArrayList<IResourceInfo>();
        // The adapter is built over the resources list, and loaded items are added to it through
        // addResource.
        adapter = new ResourceListAdapter(this, resources);
        adapter.setChannelDao(channelManager);
        adapter.setOnResourceChangedListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        url = getIntent().getStringExtra("url");
        String strTitle = getIntent().getStringExtra("title");
        if (StringUtils3.isEmpty(url)) {
            // A missing or empty url extra falls back to the content center URL.
            url = ApiUrls.getContentCenterUrl(context);
        }
        if (StringUtils3.isEmpty(strTitle)) {
            titleView.setText("域市场");
        } else {
            titleView.setText(strTitle);
        }
        resType = getIntent().getIntExtra("resType", -1);
        isCata = getIntent().getIntExtra("isCata", 1);
        // The first load runs at page 1, so the full-screen wait view is shown.
        loadPage();
        appController = new AppLauncher(this);
        bindService(new Intent(this, ResourceCloudService.class), this, BIND_AUTO_CREATE);
        bindService(new Intent(this, AccountService.class), accountConnection, BIND_AUTO_CREATE);
    }

    /**
     * Replaces every "p_a_g_e" in the URL with the page number: page 3 turns "list?p=p_a_g_e" into
     * "list?p=3"; a URL without the marker comes back unchanged.
     */
    private String buildPageUrl(String url, int page) {
        return url.replace("p_a_g_e", page + "");
    }

    /**
     * Returns true when no network is available, after showing a network error toast, so callers
     * stop on true.
     */
    protected boolean checkNetwork() {
        boolean b = NetworkUtils2.isNetworkAvailable(context);
        if (!b) {
            ToastUtils.showNetworkError(context);
        }
        return !b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 comes from openChannel; the result says whether the channel was added and
        // echoes the list position that was sent out.
        if (requestCode == 0 && data != null) {
            boolean added = data.getBooleanExtra("isAdded", false);
            int position = data.getIntExtra("position", -1);
            IResourceInfo ri = data.getParcelableExtra("channelInfo");
            RssChannelInfo c = (RssChannelInfo) ri;
            // Only an added channel changes the list: the matching row gets add state 2 and the
            // list is refreshed.
            if (added) {
                List<IResourceInfo> list = adapter.getData();
                // A position indexes the current list; a list loading again (the screen rebuilt) is matched by uuid.
                if (position > -1 && position < list.size()) {
                    RssChannelInfo ci = (RssChannelInfo) list.get(position);
                    ci.setAddState(2);
                } else if (c != null) {
                    String uuid = c.getUuid();
                    for (IResourceInfo info : list) {
                        if (info instanceof RssChannelInfo) {
                            RssChannelInfo ci = (RssChannelInfo) info;
                            if (ci.getUuid().equals(uuid)) {
                                ci.setAddState(2);
                                break;
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 992) {
            // For this request, RESULT_OK, or a failed result carrying error code 601, calls
            // resumePendingApp on appController; any other outcome does nothing.
            if (resultCode == Activity.RESULT_OK) {
                appController.resumePendingApp();
            } else if (data != null) {
                int errorCode = data.getIntExtra("errorCode", -1);
                if (errorCode == 601) {
                    appController.resumePendingApp();
                }
            }
        }
    }

    private void initViews() {
        gestureLayout = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
        contentView = findViewById(R.id.llContentCenter);
        titleView = (TextView) findViewById(R.id.tvTitle);
        listView = (ListView) findViewById(R.id.lvContent);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        waitView = findViewById(R.id.pbContentWait);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        // With the done button hidden, only the back button is visible, and onClick closes the
        // screen for either.
        doneButton.setVisibility(View.GONE);

        // The footer is attached hidden; onScroll shows it while a later page loads and
        // onPostExecute removes it once no pages remain.
        footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(true);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnDone || id == R.id.btnBack) {
            onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This activity itself is the connection for the cloud service bound in onCreate.
        unbindService(this);
        unbindService(accountConnection);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudBinder = (ResourceCloudService.LocalBinder) service;

    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {

    }

    @Override
    public void onResourceAdded(String source, IResourceInfo resourceInfo, long orderId) {
        // The folder update is skipped while the binder is not yet connected, but SubscribeMarket
        // listeners and AppRunningHelper are notified either way.
        if (null != cloudBinder) {
            cloudBinder.addResourceToFolder(resourceInfo, orderId);
        }
        SubscribeMarket.getInstance().notifyResourceChanged(resourceInfo);
        AppRunningHelper.notifyResourceAdded(context);
    }

    @Override
    public void onResourceRemoved(String source, IResourceInfo resourceInfo) {
        // Only RssChannelInfo and AppInfo items are removed from the cloud service; each also
        // yields a cached image path to delete, from getImgUrl for channels and getLogoUrl for
        // apps. While cloudBinder is null the path stays null, so no file is deleted, but
        // SubscribeMarket is still notified.
        String path = null;
        if (resourceInfo instanceof RssChannelInfo) {
            RssChannelInfo channelInfo = (RssChannelInfo) resourceInfo;
            if (null != cloudBinder && null != channelInfo) {
                cloudBinder.removeResource(resourceInfo);
                path = CachePaths.getImagePath(channelInfo.getImgUrl());
            }
        } else if (resourceInfo instanceof AppInfo) {
            AppInfo ai = (AppInfo) resourceInfo;
            if (null != cloudBinder && null != ai) {
                cloudBinder.removeResource(resourceInfo);
                path = CachePaths.getImagePath(ai.getLogoUrl());
            }
        }
        SubscribeMarket.getInstance().notifyResourceChanged(resourceInfo);
        if (!StringUtils3.isEmpty(path)) {
            File file = new File(path);
            if (file.exists())
                file.delete();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppRunningHelper.onActivityResumed(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppRunningHelper.onActivityPaused(context);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires on any scroll callback where the last row, footer included, is visible. hasMore is
        // cleared before loadPage so repeated callbacks during the same load start no second
        // request.
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            if (hasMore) {
                hasMore = false;
                footerView.setVisibility(View.VISIBLE);
                loadPage();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no network the toast is shown and the click is ignored.
        if (checkNetwork()) {
            return;
        }
        if (adapter.getItem(position) instanceof RssChannelInfo) {
            openChannel(position, (IResourceInfo) adapter.getItem(position));
        } else if (adapter.getItem(position) instanceof AppInfo) {
            AppInfo app = (AppInfo) adapter.getItem(position);
            // Apps launch only when getAvailable() returns 12; other app rows do nothing on click.
            if (app.getAvailable() == 12) {
                appController.launchApp(app);
            }
        }
    }

    // 加载当前页的资源，完成后刷新列表并更新分页状态
    private void loadPage() {
        ResourceLoadTask task = new ResourceLoadTask(context);
        task.setChannelFilter(channelManager);
        task.setListener(new TaskCallback2() {

            @Override
            public void onPreExecute() {
                // The full-screen wait view shows only for the first page; later pages show the
                // footer instead.
                if (page == 1) {
                    waitView.setVisibility(View.VISIBLE);
                } else {
                    waitView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onUpdateProgress(Object resInfo) {
                // Each resource streamed by the task reaches the adapter here as it arrives.
                cacheLogo(resInfo);
            }

            @Override
            public void onPostExecute(Object result) {
                // The list refreshes even for a null result; paging state is then left as is, so
                // hasMore stays false and no further page loads.
                adapter.notifyDataSetChanged();
                RssChannelStats stats = (RssChannelStats) result;
                if (null != stats) {
                    if (null != waitView) {
                        waitView.setVisibility(View.GONE);
                    }
                    // A value of -1 marks a failed load: the toast tells a missing network apart
                    // from a data error. Since -1 is never greater than page, the footer is then
                    // removed and paging stops.
                    if (stats.getStarred() == -1) {
                        if (!NetworkUtils2.isNetworkAvailable(context)) {
                            ToastUtils.showNetworkError(context);
                        } else {
                            ToastUtils.showToast(context, R.string.exception_data_get_error);
                        }
                    }
                    // The value is compared with the current page: with 3 and page 1, hasMore
                    // turns true and page becomes 2; after page 2 loads, page becomes 3; after
                    // page 3 loads, 3 > 3 fails and the footer is removed.
                    if (stats.getStarred() > page) {
                        hasMore = true;
                        page++;
                    } else {
                        listView.removeFooterView(footerView);
                        hasMore = false;
                    }
                    totalCount = stats.getStarred();
                }
            }
        });
        // The task gets the page URL, resType and isCata as strings, in that order.
        task.execute(new String[]{buildPageUrl(url, page), resType + "", isCata + ""});
    }

    private void cacheLogo(Object resInfo) {
        // Adds the item to the adapter first, then reads it as an RssChannelInfo; a logo is
        // fetched only when its URL and the uuid are both non-blank and the hashed icon file is
        // not there yet, so each logo downloads once while its file stays.
        final IResourceInfo hierarchicalResource = (IResourceInfo) resInfo;
        adapter.addResource(hierarchicalResource);
        final RssChannelInfo channelInfo = (RssChannelInfo) hierarchicalResource;
        if (StringUtils3.isBlank(channelInfo.getLogoUrl()) || StringUtils3.isBlank(channelInfo.getUuid()))
            return;
        final String cachePath = CachePaths.getHashedIconPath(channelInfo.getLogoUrl());
        if (!StringUtils3.isBlank(cachePath) && !new File(cachePath).exists()) {
            imageLoader.loadImage(channelInfo.getLogoUrl(), new ImageLoadListener() {

                @Override
                public void onStarted(String imageUri, View view) {

                }

                @Override
                public void onFailed(String imageUri, View view, LoadingException e) {

                }

                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    if (null != loadedBitmap) {
                        // The adapter refresh lets rows pick up the saved file; a null bitmap or a
                        // failed load saves nothing, so the next load tries again because the file
                        // is still absent.
                        ActivityUtils.saveBitmap(loadedBitmap, cachePath);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(String imageUri, View view) {
                }
            });
        }
    }

    private void openChannel(int position, IResourceInfo hierarchicalResource) {
        // The position and request code 0 sent here are what onActivityResult reads back to mark
        // the row.
        RssChannelInfo hChannel = (RssChannelInfo) hierarchicalResource;
        Intent intent = new Intent(context, RssChannelContentActivity.class);
        intent.putExtra("channelInfo", hChannel);
        intent.putExtra("from", "contentCenter");
        intent.putExtra("position", position);
        intent.putExtra("cataId", hChannel.getCataId());
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }
}
