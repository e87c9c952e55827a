/*
 * Loads a market page off the main thread and marks each channel as subscribed or not against the
 * local resource store. It then fills one shared list, shown by a plain name adapter on catalogue
 * pages or by a ResourceListAdapter on channel and app pages. A subscribe or remove tap reaches
 * onResourceAdded or onResourceRemoved. These forward it to the cloud service when bound and then
 * broadcast it through the SubscribeMarket singleton. Every open page, this one included, hears
 * the broadcast in marketCallback and copies the new add state onto its own matching rows. The
 * bindings and the callback registered in onActivityCreated are released in onDestroy.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.mobile.contentcenter.ui.ResourceListAdapter;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.main.subscribemarket.SubscribeMarket;
import com.elnoren.mobile.main.subscribemarket.SubscribeMarketCallback;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.rss.NPDataParser;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a market: the resources read from the argument "url" by
 * NPDataParser.parseResources with "resType" (-1 keeps each item's own type) and "isCata" (1, the
 * default, for catalogues; 0 for channels and apps). A catalogue opens its resources in
 * RssContentCenterResourceActivity, a channel its content screen, an app is launched. Channels
 * and apps have a button that subscribes them through ResourceCloudService, or removes them.
 */
public class SubscribeMarketFragment extends ListFragment implements ServiceConnection,
        ResourceListAdapter.OnResourceChangedListener {

    /**
     * The list both adapters wrap. It is only refilled in place (clear, then addAll), so the
     * adapter always sees the same object.
     */
    private List<IResourceInfo> resources = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Null until ResourceCloudService binds, and again after it disconnects. Taps made meanwhile
     * are still broadcast but are not passed to the service.
     */
    private ResourceCloudService.LocalBinder cloudService;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private AsyncTask<String, Void, List<IResourceInfo>> loadTask;
    private int resType;
    private int isCata;
    /**
     * Same value as HomeTabFragment's REQUEST_APP_LOGIN. MarketBaseActivity forwards results with
     * this code to every page it holds.
     */
    static final int REQUEST_APP_LOGIN = 992;
    /**
     * Created only when isCata is not 1, together with the two service bindings.
     */
    private AppLauncher appLauncher;

    /**
     * Bound only on channel and app pages. It gives appLauncher the account binder as its login
     * checker and takes it away again on disconnect.
     */
    private final ServiceConnection accountConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            appLauncher.setLoginChecker((AccountService.AccountBinder) service); // an app that needs a login asks for it, as on Home
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            appLauncher.setLoginChecker(null);
        }
    };

    /**
     * Registered with SubscribeMarket for as long as the page exists. It also hears the changes
     * this page broadcasts itself from onResourceAdded and onResourceRemoved.
     */
    private SubscribeMarketCallback marketCallback = new SubscribeMarketCallback() {
        @Override
        public void onResourceChanged(IResourceInfo resInfo) {
            // a channel (un)subscribed on another page (a catalogue): the market's own row of it takes its state
            for (IResourceInfo info : resources) {
                // Only channel rows are touched, matched by uuid. An app or catalogue in the
                // notice, or a channel matching no row, changes nothing, though the list is still
                // redrawn.
                if (resInfo instanceof RssChannelInfo && info instanceof RssChannelInfo
                        && TextUtils.equals(((RssChannelInfo) info).getUuid(), ((RssChannelInfo) resInfo).getUuid())) {
                    ((RssChannelInfo) info).setAddState(((RssChannelInfo) resInfo).getAddState());
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The arguments are read before anything else because the background load reads resType and
     * isCata. The adapter is set before the callback is registered and the load starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // A missing resType gives -1. It goes to the parser as is and is handed on to catalogue
        // child pages.
        resType = args.getInt("resType", -1);
        isCata = args.getInt("isCata", 1);
        // Any value other than 1 picks the subscribe-button layout and the two bindings. onDestroy
        // unbinds under the same test, since unbinding a connection that was never bound throws
        // IllegalArgumentException.
        if (isCata != 1) {
            ResourceListAdapter resourceAdapter = new ResourceListAdapter(getActivity(), resources);
            // Gives the adapter the collections DAO. It also makes this fragment its listener, so
            // the row buttons arrive at onResourceAdded and onResourceRemoved.
            resourceAdapter.setChannelDao(RssCollectionsDao.getInstance(getActivity().getApplicationContext()));
            resourceAdapter.setOnResourceChangedListener(this);
            adapter = resourceAdapter;
            getActivity().bindService(new Intent(getActivity(), ResourceCloudService.class), this,
                    Context.BIND_AUTO_CREATE);
            appLauncher = new AppLauncher(getActivity());
            getActivity().bindService(new Intent(getActivity(), AccountService.class), accountConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Catalogue rows show only a name. The base ArrayAdapter inflates simple_list_item_1
            // and the text is then replaced by nameOf, so the objects' toString is never shown.
            adapter = new ArrayAdapter<IResourceInfo>(getActivity(), android.R.layout.simple_list_item_1, resources) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setText(nameOf(getItem(position)));
                    return view;
                }
            };
        }
        setListAdapter(adapter);
        setEmptyText("暂无资源");
        setListShown(false); // the progress until the page is loaded, not 暂无资源
        SubscribeMarket.getInstance().addCallback(marketCallback);
        // Started last, once the adapter and the callback are in place, so both the result and
        // later changes can be shown.
        load(args.getString("url"));
    }

    /**
     * Picks the row text by concrete type. A channel whose add state is ADDED gets " (已订阅)"
     * appended, so a channel named X shows "X (已订阅)". Any other type gets an empty string. Because
     * the label is derived here, setting the add state and calling notifyDataSetChanged is enough
     * to relabel a row.
     */
    private static String nameOf(IResourceInfo info) {
        if (info instanceof RssCataInfo) {
            return ((RssCataInfo) info).getCataName();
        } else if (info instanceof RssChannelInfo) {
            RssChannelInfo channel = (RssChannelInfo) info;
            return channel.getAddState() == RssChannelInfo.ADDED ? channel.getChannel() + " (已订阅)" : channel.getChannel();
        } else if (info instanceof AppInfo) {
            return ((AppInfo) info).getName();
        }
        return "";
    }

    private void load(String url) {
        // Taken on the main thread so the background work never calls getActivity, which returns
        // null once the fragment is detached.
        final Context context = getActivity().getApplicationContext();
        loadTask = new AsyncTask<String, Void, List<IResourceInfo>>() {
            @Override
            protected List<IResourceInfo> doInBackground(String... params) {
                List<IResourceInfo> list = new ArrayList<>();
                // Fills list in place using the resType and isCata read in onActivityCreated.
                NPDataParser.parseResources(params[0], list, resType, isCata);
                // a channel's subscribed state, as ResourceListAdapter looks apps up
                UserInfo user = LoginSession.getInstance(context).getUser();
                // Each channel is converted to the resource it would be stored as, owned by the
                // current user. It is looked up by owner, cataid and key: found gives ADDED,
                // otherwise UNADDED.
                for (IResourceInfo info : list) {
                    if (info instanceof RssChannelInfo) {
                        Resource resource = ResourceConverter.toResource(info, user);
                        ((RssChannelInfo) info).setAddState(ResourceStore.getInstance(context).exists(resource.getOwner(),
                                resource.getCataid(), resource.getKey()) ? RssChannelInfo.ADDED : RssChannelInfo.UNADDED);
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<IResourceInfo> list) {
                // The fragment may have been removed while loading. Its list views are then gone,
                // so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                resources.clear();
                resources.addAll(list);
                adapter.notifyDataSetChanged();
                // Replaces the progress with the list, or with 暂无资源 when the parser returned
                // nothing.
                setListShown(true);
            }
        };
        loadTask.execute(url);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // No header views are added, so position indexes resources directly.
        IResourceInfo info = resources.get(position);
        if (info instanceof RssCataInfo) {
            RssCataInfo cata = (RssCataInfo) info;
            // The child page gets the catalogue's url, this page's resType, and isCata 0, the
            // value this fragment uses for channel and app lists.
            Intent intent = new Intent(getActivity(), RssContentCenterResourceActivity.class);
            intent.putExtra("url", ApiUrls.getCataUrl(getActivity(), cata.getCataId()));
            intent.putExtra("title", cata.getCataName());
            intent.putExtra("resType", resType);
            intent.putExtra("isCata", 0);
            startActivity(intent);
        } else if (info instanceof RssChannelInfo) {
            RssChannelInfo channel = (RssChannelInfo) info;
            Intent intent = new Intent(getActivity(), RssChannelContentActivity.class);
            intent.putExtra("channelInfo", channel);
            intent.putExtra("from", "market");
            // The position travels out and comes back in the result, so onActivityResult can find
            // the row without searching.
            intent.putExtra("position", position);
            intent.putExtra("cataId", channel.getCataId());
            // Request code 0 is what onActivityResult tests for to recognise the channel screen's
            // answer.
            startActivityForResult(intent, 0);
        } else if (info instanceof AppInfo) {
            appLauncher.launchApp((AppInfo) info);
        }
    }

    /**
     * Handles two results: code 0 from the channel screen, and REQUEST_APP_LOGIN as forwarded by
     * MarketBaseActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The channel screen returns whether the channel was subscribed and its place in the list.
        if (requestCode == 0 && data != null && data.getBooleanExtra("isAdded", false)) {
            int position = data.getIntExtra("position", -1);
            // Only a subscription (isAdded true) is applied. A missing position arrives as -1 and,
            // like one past the end or one on a non-channel row, is ignored.
            if (position > -1 && position < resources.size() && resources.get(position) instanceof RssChannelInfo) {
                ((RssChannelInfo) resources.get(position)).setAddState(RssChannelInfo.ADDED);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_APP_LOGIN && appLauncher != null) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                // Login succeeded, so the app that was waiting is launched. Otherwise it is
                // forgotten.
                appLauncher.resumePendingApp();
            } else {
                appLauncher.clearPendingApp();
            }
        }
    }

    /**
     * The source argument is not used. The broadcast also returns to this page's marketCallback,
     * which copies the add state from resourceInfo and redraws.
     */
    @Override
    public void onResourceAdded(String source, IResourceInfo resourceInfo, long orderId) {
        if (cloudService != null) {
            cloudService.addResourceToFolder(resourceInfo, orderId);
        }
        // Broadcast even when the cloud service is not bound.
        SubscribeMarket.getInstance().notifyResourceChanged(resourceInfo);
    }

    @Override
    public void onResourceRemoved(String source, IResourceInfo resourceInfo) {
        if (cloudService != null) {
            cloudService.removeResource(resourceInfo);
        }
        SubscribeMarket.getInstance().notifyResourceChanged(resourceInfo);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for a service running in this process that returns its LocalBinder.
        cloudService = (ResourceCloudService.LocalBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        cloudService = null;
    }

    @Override
    public void onDestroy() {
        if (isCata != 1) {
            getActivity().unbindService(this);
            getActivity().unbindService(accountConnection);
        }
        SubscribeMarket.getInstance().removeCallback(marketCallback);
        if (loadTask != null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a late result
            // never reaches the list.
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
