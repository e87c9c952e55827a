/*
 * Shows the user's subscriptions in a list under a button that opens MySubDataSearchActivity, and
 * keeps that list current. FriendsResourceController loads the data and calls back onItemsLoaded;
 * showResources then rebuilds the resources list and the adapter's names side by side, so a row's
 * position indexes resources. Loads start from the first refresh in onActivityCreated, from
 * reload() (which onResume also calls) and from RefreshReceiver whenever refreshData broadcasts
 * ACTION_REFRESH. The receiver and the controller are set up in onActivityCreated and let go in
 * onDestroyView. A click opens a folder in FolderShelfParentActivity and any other resource
 * through ResourceOpener.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.core.LegacyFragment;
import com.elnoren.core.ReloadableFragment;
import com.elnoren.mobile.main.FriendsResourceController;
import com.elnoren.mobile.main.ListCallback;
import com.elnoren.mobile.main.ui.MySubDataSearchActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.ResourceOpener;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of my subscriptions (apps, channels, folders, courses) as FriendsResourceController
 * loads them, below a button that searches them (MySubDataSearchActivity). A folder opens in
 * FolderShelfParentActivity. The list is
 * loaded again on reload(), on coming back to it (a course left or a resource removed from the
 * page it opened) and whenever refreshData broadcasts that the subscriptions changed.
 */
public class MyAndFriendsSubDataFragment extends LegacyFragment implements ReloadableFragment {

    /**
     * Action shared by the broadcast refreshData sends and the filter RefreshReceiver is
     * registered with; both sides must use this same string.
     */
    private static final String ACTION_REFRESH = "com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment.REFRESH";

    /**
     * The folder screen is named by its class name string and started with setClassName, so this
     * file holds no reference to that class.
     */
    private static final String FOLDER_SHELF_ACTIVITY = "com.elnoren.mobile.main.ui.FolderShelfParentActivity";

    /**
     * Resources in row order, kept parallel to the adapter's names by showResources.
     */
    private final List<Resource> resources = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private FriendsResourceController controller;
    private RefreshReceiver refreshReceiver;

    public static MyAndFriendsSubDataFragment newInstance() {
        return new MyAndFriendsSubDataFragment();
    }

    /**
     * Tells every shown subscription list to load again (after a download finished, ...).
     */
    public static void refreshData(Activity activity) {
        if (activity == null) {
            return;
        }
        // Reaches each instance whose receiver is registered at that moment; a list whose view was
        // destroyed has unregistered and does not reload.
        activity.sendBroadcast(new Intent(ACTION_REFRESH));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openResource(resources.get(position));
            }
        });
        Button search = new Button(inflater.getContext());
        search.setText("搜索我的订阅");
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, MySubDataSearchActivity.class));
            }
        });
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(search);
        // Height 0 with weight 1 lets the list take all the height left under the button.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        controller = new FriendsResourceController(new ListCallback<Resource>() {
            @Override
            public void onItemsLoaded(List<Resource> data) {
                showResources(data);
            }
        }, activity.getApplicationContext());
        refreshReceiver = new RefreshReceiver();
        // Registered on the activity, so onDestroyView must unregister it from the same activity.
        activity.registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));
        // First load; onResume runs later and calls reload(), so on first showing the controller
        // is asked to refresh twice.
        controller.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check keeps a second onDestroyView from unregistering again; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        if (refreshReceiver != null) {
            activity.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if (controller != null) {
            // Released with the view, paired with the controller created in onActivityCreated.
            controller.unregisterListener();
        }
    }

    @Override
    public void reload() {
        // Before onActivityCreated there is no controller yet and a reload does nothing.
        if (controller != null) {
            controller.refresh();
        }
    }

    private void showResources(List<Resource> data) {
        // A load can finish after the view is gone, or before onCreateView has set the adapter;
        // the data is then dropped.
        if (isUnavailable() || adapter == null) {
            return;
        }
        // The lock is class-wide, shared by every instance; resources and the adapter's names are
        // rebuilt together under it so positions keep matching.
        synchronized (MyAndFriendsSubDataFragment.class) {
            resources.clear();
            resources.addAll(data);
            adapter.clear();
            for (Resource resource : resources) {
                adapter.add(ResourceConverter.nameOf(resource));
            }
        }
        // One notify after the whole rebuild.
        adapter.notifyDataSetChanged();
    }

    private void openResource(Resource resource) {
        Object contents = resource.getContents();
        // Folders are recognised by the runtime type of getContents(); the resource travels as
        // "resource" inside the Bundle extra "data".
        if (contents instanceof FolderInfo) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("resource", resource);
            Intent intent = new Intent();
            intent.setClassName(activity, FOLDER_SHELF_ACTIVITY);
            intent.putExtra("data", bundle);
            startActivity(intent);
        } else {
            // Every resource whose contents are not a FolderInfo goes to ResourceOpener.
            new ResourceOpener(activity).open(resource);
        }
    }

    /**
     * Any broadcast it receives triggers reload(); it is registered only for ACTION_REFRESH.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    }
}
