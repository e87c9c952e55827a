/*
 * Hosts the newspaper lists that NewspaperChannelTask fills, one paper at a time, through
 * onUpdateProgress. ExpandableChannelListFragment loads the areas with AreaLoadTask, keeps areas
 * and papers as parallel lists indexed by group position, and fetches an area's papers the first
 * time it is expanded. NewspaperListFragment shows one flat list through ChannelListAdapter and
 * subscribes or removes papers through a bound ResourceCloudService. Both open a paper with
 * openChannel under request code 0 and mark it subscribed when the content screen returns isAdded.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.newspaper.AreaLoadTask;
import com.elnoren.mobile.contentcenter.newspaper.NewspaperChannelTask;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.subscribemarket.SubscribeMarket;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.rss.NPAreaInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Newspapers by area. The screen hosts an ExpandableChannelListFragment with the intent's extras
 * as its arguments; the fragments are also used on their own by the newspaper browser and market.
 */
public class NPExpandableListFragmentActivity extends LegacyFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // a fresh start to avoid stacking a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new ExpandableChannelListFragment();
            // The fragment always gets a non-null argument Bundle.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }

    /**
     * Opens a newspaper's content screen, which reports back whether it was subscribed.
     */
    static void openChannel(Fragment fragment, RssChannelInfo channel, int position) {
        // The content screen receives the channel, its position (-1 from the expandable list) and
        // its cataId.
        Intent intent = new Intent(fragment.getActivity(), RssChannelContentActivity.class);
        intent.putExtra("channelInfo", channel);
        intent.putExtra("from", "contentCenter");
        intent.putExtra("position", position);
        intent.putExtra("cataId", channel.getCataId());
        // Started from the fragment with request code 0, so the result comes to that fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, 0);
    }

    /**
     * The areas read from the argument "requestUrl" (ApiUrls.getAreaListUrl), each expanding to
     * its newspapers, which are loaded the first time the area is opened. The area's "more" row
     * opens all its papers in NPCommonListFragmentActivity.
     */
    public static class ExpandableChannelListFragment extends Fragment {

        /**
         * The areas, in the order AreaLoadTask returned them.
         */
        private final List<NPAreaInfo> areas = new ArrayList<>();
        /**
         * Parallel to areas: papers.get(i) holds the papers loaded so far for areas.get(i), empty
         * until that area is expanded.
         */
        private final List<List<RssChannelInfo>> papers = new ArrayList<>();
        /**
         * Areas whose fetch is under way, so expanding an area again while it loads does not start
         * a second fetch.
         */
        private final Set<NPAreaInfo> loadingAreas = new HashSet<>();
        private AreaAdapter adapter;
        private TextView emptyView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(getActivity());
            ExpandableListView listView = new ExpandableListView(getActivity());
            emptyView = new TextView(getActivity());
            emptyView.setText(R.string.no_data);
            emptyView.setVisibility(View.GONE);
            root.addView(listView);
            root.addView(emptyView);
            adapter = new AreaAdapter();
            listView.setAdapter(adapter);
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Fetches only when the list is empty and nothing is loading; an area whose
                    // fetch returned no papers is fetched again on the next expand.
                    if (papers.get(groupPosition).isEmpty() && !loadingAreas.contains(areas.get(groupPosition))) {
                        loadPapers(groupPosition);
                    }
                }
            });
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    List<RssChannelInfo> list = papers.get(groupPosition);
                    // A child index equal to the list size is the extra "more" row, which opens
                    // the whole area.
                    if (childPosition < list.size()) {
                        openChannel(ExpandableChannelListFragment.this, list.get(childPosition), -1);
                    } else {
                        openArea(groupPosition);
                    }
                    // The click is always consumed.
                    return true;
                }
            });
            // The areas are requested each time the view is created.
            loadAreas();
            return root;
        }

        private void loadAreas() {
            new AreaLoadTask(new TaskCallback() {
                @Override
                public void onPreExecute() {
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onPostExecute(Object result) {
                    // A result that arrives after the fragment was detached is ignored.
                    if (getActivity() == null) {
                        return;
                    }
                    // Both lists are cleared and refilled together, one empty paper list per area,
                    // so the indexes stay parallel.
                    areas.clear();
                    papers.clear();
                    if (result != null) {
                        for (NPAreaInfo area : (List<NPAreaInfo>) result) {
                            areas.add(area);
                            papers.add(new ArrayList<RssChannelInfo>());
                        }
                    }
                    // The empty text shows when the task returned null or no areas.
                    emptyView.setVisibility(areas.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onUpdateProgress(Object progress) {
                }
            }).execute(new String[]{getArguments().getString("requestUrl")});
        }

        private void loadPapers(final int groupPosition) {
            final NPAreaInfo area = areas.get(groupPosition);
            // The area is marked before the task starts and unmarked in onPostExecute.
            loadingAreas.add(area);
            NewspaperChannelTask task = new NewspaperChannelTask(getActivity());
            task.setSubscriptionManager(RssCollectionsDao.getInstance(getActivity().getApplicationContext()));
            task.setListener(new TaskCallback() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    // Unmarked however many papers arrived, so a later expand can fetch again.
                    loadingAreas.remove(area);
                }

                @Override
                public void onUpdateProgress(Object progress) {
                    // Papers that arrive after the fragment was detached are skipped.
                    if (getActivity() == null) {
                        return;
                    }
                    RssChannelInfo channel = (RssChannelInfo) progress;
                    // the lists subscribe through ResourceCloudService, which keeps the paper in ResourceStore
                    Resource resource = ResourceConverter.toResource(channel, LoginSession.getInstance(getActivity()).getUser());
                    // Only ResourceStore is consulted here; papers it does not hold keep the state
                    // the task gave them.
                    if (ResourceStore.getInstance(getActivity()).exists(resource.getOwner(), resource.getCataid(), resource.getKey())) {
                        channel.setAddState(RssChannelInfo.ADDED);
                    }
                    // Papers are appended as they stream in, and each one redraws the list.
                    papers.get(groupPosition).add(channel);
                    adapter.notifyDataSetChanged();
                }
            });
            // The task gets the channel URL for the area and the area id as a string.
            task.execute(new String[]{ApiUrls.getChannelUrl(String.valueOf(area.getAreaId()), 2, 1),
                    String.valueOf(area.getAreaId())});
        }

        /**
         * The group position travels in the bundle so that the result can say which area to
         * reload.
         */
        private void openArea(int groupPosition) {
            NPAreaInfo area = areas.get(groupPosition);
            Bundle bundle = new Bundle();
            bundle.putInt("areaId", area.getAreaId());
            bundle.putString("areaName", area.getAreaName());
            bundle.putInt("groupPosition", groupPosition);
            Intent intent = new Intent(getActivity(), NPCommonListFragmentActivity.class);
            intent.putExtra("bundle", bundle);
            // Request code 1 marks a return from the area screen.
            startActivityForResult(intent, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled or empty result changes nothing.
            if (data == null) {
                return;
            }
            if (requestCode == 1) {
                // The papers of that area may have been subscribed there: read them again.
                int groupPosition = data.getIntExtra("groupPosition", -1);
                // The position is checked against the current lists before it is used.
                if (groupPosition > -1 && groupPosition < papers.size()) {
                    // Cleared before reloading, so the fresh papers do not append to the old ones.
                    papers.get(groupPosition).clear();
                    loadPapers(groupPosition);
                }
            } else if (requestCode == 0 && data.getBooleanExtra("isAdded", false)) {
                RssChannelInfo channel = data.getParcelableExtra("channelInfo");
                // Every loaded paper with the same uuid is marked, in whichever area it appears.
                for (List<RssChannelInfo> list : papers) {
                    for (RssChannelInfo c : list) {
                        if (channel != null && c.getUuid() != null && c.getUuid().equals(channel.getUuid())) {
                            c.setAddState(RssChannelInfo.ADDED);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

        private class AreaAdapter extends BaseExpandableListAdapter {

            @Override
            public int getGroupCount() {
                return areas.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // the papers loaded so far, then the "more" row
                return papers.get(groupPosition).size() + 1;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return areas.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                List<RssChannelInfo> list = papers.get(groupPosition);
                // null stands for the "more" row, which getChildView renders as 更多.
                return childPosition < list.size() ? list.get(childPosition) : null;
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Ids are positions, which is why hasStableIds returns false.
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                TextView view = textView(convertView, parent);
                NPAreaInfo area = areas.get(groupPosition);
                // An area with paperSize 12 shows its name followed by " (12)".
                view.setText(area.getAreaName() + " (" + area.getPaperSize() + ")");
                return view;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                TextView view = textView(convertView, parent);
                RssChannelInfo channel = (RssChannelInfo) getChild(groupPosition, childPosition);
                if (channel == null) {
                    view.setText("更多");
                } else if (channel.getAddState() == RssChannelInfo.ADDED) {
                    view.setText(channel.getChannel() + " (已订阅)");
                } else {
                    view.setText(channel.getChannel());
                }
                return view;
            }

            /**
             * simple_list_item_1's root is a TextView, so a recycled view can be cast directly.
             */
            private TextView textView(View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(android.R.layout.simple_list_item_1, parent, false);
                }
                return (TextView) convertView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                // Every child, including the "more" row, is selectable so onChildClick fires for
                // it.
                return true;
            }
        }
    }

    /**
     * The newspapers read from the argument "requestUrl" (ApiUrls.getNewspaperUrl), each with a
     * button that subscribes it through ResourceCloudService or removes it.
     */
    public static class NewspaperListFragment extends ListFragment implements ServiceConnection,
            ChannelListAdapter.ChannelActionListener {

        /**
         * Filled by NewspaperChannelTask and shared with ChannelListAdapter, which reads the same
         * list.
         */
        private final ArrayList<RssChannelInfo> channels = new ArrayList<>();
        private ChannelListAdapter adapter;
        /**
         * Null until the service binds and after it disconnects; add and remove are skipped then,
         * but SubscribeMarket is still told.
         */
        private ResourceCloudService.LocalBinder cloudService;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setEmptyText(getActivity().getString(R.string.no_data));
            adapter = new ChannelListAdapter(getActivity(), channels);
            adapter.setSubscriptionManager(RssCollectionsDao.getInstance(getActivity().getApplicationContext()));
            adapter.setDisplayMode(2);
            adapter.setActionListener(this);
            setListAdapter(adapter);
            // Bound with BIND_AUTO_CREATE; onDestroy unbinds it.
            getActivity().bindService(new Intent(getActivity(), ResourceCloudService.class), this,
                    Context.BIND_AUTO_CREATE);
            // The papers are requested once the adapter is set.
            loadPapers();
        }

        private void loadPapers() {
            NewspaperChannelTask task = new NewspaperChannelTask(getActivity());
            task.setSubscriptionManager(RssCollectionsDao.getInstance(getActivity().getApplicationContext()));
            task.setListener(new TaskCallback() {
                @Override
                public void onPreExecute() {
                    // Cleared when the task starts, so a reload replaces the list instead of
                    // appending to it.
                    channels.clear();
                }

                @Override
                public void onPostExecute(Object result) {
                    // The redraw is skipped once the fragment is detached.
                    if (getActivity() != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onUpdateProgress(Object progress) {
                    // Each paper is kept even when the fragment is detached; only the redraw is
                    // skipped.
                    channels.add((RssChannelInfo) progress);
                    if (getActivity() != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            // the list is not one area's: area id 0
            task.execute(new String[]{getArguments().getString("requestUrl"), "0"});
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The position is passed so the returned result can mark the same row.
            openChannel(this, channels.get(position), position);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 0 && data != null && data.getBooleanExtra("isAdded", false)) {
                int position = data.getIntExtra("position", -1);
                // Out-of-range positions, such as -1, are ignored.
                if (position > -1 && position < channels.size()) {
                    channels.get(position).setAddState(RssChannelInfo.ADDED);
                }
                // Clearing the checked uuids makes each row read its state from the stores again
                // when it is redrawn.
                adapter.setDataChanged(true);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onChannelAdded(RssChannelInfo channel, long folderId) {
            if (cloudService != null) {
                // folderId is passed on as received; it is -1 from ChannelListAdapter.
                cloudService.addResourceToFolder(channel, folderId);
            }
            // SubscribeMarket is told of the change whether or not the service was bound.
            SubscribeMarket.getInstance().onChannelChanged(channel);
        }

        @Override
        public void onChannelRemoved(RssChannelInfo channel) {
            if (cloudService != null) {
                // Removal goes through the service only while it is bound.
                cloudService.removeResource(channel);
            }
            SubscribeMarket.getInstance().onChannelChanged(channel);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's LocalBinder.
            cloudService = (ResourceCloudService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cloudService = null;
        }

        @Override
        public void onDestroy() {
            // Pairs with the bindService call in onActivityCreated.
            getActivity().unbindService(this);
            super.onDestroy();
        }
    }
}
