/*
 * Lets the user reorder the resources of one folder by dragging, then writes the new order to the
 * database. onActivityCreated builds the adapter and drop listener, reads the folder id from the
 * host activity's intent and starts loadResources. The load callback fills both the working list
 * and a snapshot of the load order. Drags only rearrange the working list and set orderChanged,
 * and nothing is stored until the right button runs saveOrder. saveOrder compares the two lists
 * position by position, then finishes the activity with RESULT_OK once its task completes.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.db.ResourceDao;
import com.elnoren.mobile.rss.dao.RssPrefs;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.task.CallbackTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class FolderSortFragment extends LegacyFragment implements View.OnClickListener {

    /**
     * Stays -1 when the intent has no extras or no folderId entry, and is passed to the loader as
     * is.
     */
    private long folderId = -1;
    private DragSortListView listView;
    private ResourceSortAdapter adapter;
    /**
     * Working list handed to the adapter and rearranged in place by drops.
     */
    private List<Resource> resources;
    /**
     * Snapshot of the load order; its entry at each index supplies the order value that saveOrder
     * gives to whatever resource ends up at that index.
     */
    private List<Resource> originalResources;

    private TextView titleView;
    private Button leftButton;
    private Button rightButton;

    private View waitView;

    private View rootView;

    /**
     * Set by any real drop and never cleared, so dragging items back to their first places still
     * runs saveOrder, which then finds no differences and writes nothing.
     */
    private boolean orderChanged;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses an existing view instead of inflating again, and detaches it from any previous
        // parent so it can be returned to a new container.
        rootView = getView();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.folder_sort_layout, null);
            initViews(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        listView = (DragSortListView) rootView.findViewById(R.id.listView);

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);

        waitView = rootView.findViewById(R.id.vsWait);

        titleView.setText("收藏排序");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("完成");
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resources = new ArrayList<Resource>();
        originalResources = new ArrayList<Resource>();
        adapter = new ResourceSortAdapter(getActivity(), resources);
        adapter.setSortMode(true);
        listView.setAdapter(adapter);

        // Moves one item: for from=2, to=0, [A,B,C] becomes [C,A,B]. A drop onto its own position
        // is ignored and does not mark the order as changed.
        listView.setDropListener((int from, int to) -> {
            if (from == to) {
                return;
            }
            orderChanged = true;
            resources.add(to, resources.remove(from));
            adapter.notifyDataSetChanged();
        });

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            folderId = bundle.getLong("folderId", -1);
        }
        loadResources();
    }


    private void loadResources() {
        ResourceManager.getInstance().loadResources(getActivity(), folderId, new ResourceManager.ResourceLoadCallback() {
            @Override
            public void onLoadStart() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadComplete(long uid, List<Resource> list, UserInfo userInfo) {
                waitView.setVisibility(View.GONE);
                // Both lists receive the same items in the same order, which keeps them the same
                // length for the index-by-index comparison in saveOrder.
                resources.addAll(list);
                originalResources.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.equals(leftButton)) {
            getActivity().finish();
        } else if (v.equals(rightButton)) {
            if (orderChanged) {
                saveOrder();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Hands the stored order values of the loaded positions to the new arrangement. With A, B, C
     * loaded at orders 1, 2, 3 and C dragged to the top, the positions compare C/A, A/B and B/C,
     * so C gets 1, A gets 2 and B gets 3. Positions whose key and cataid both still match are
     * skipped, and each successful update stamps the subscription version with the current time.
     */
    private void saveOrder() {
        CallbackTask saveTask = new CallbackTask();
        saveTask.setWorker(new CallbackTask.Worker() {
            @Override
            public void doWork() {
                for (int i = 0; i < resources.size(); i++) {
                    Resource resource = resources.get(i);
                    Resource original = originalResources.get(i);
                    if (!StringUtils3.isEqual(resource.getKey(), original.getKey())
                            || !StringUtils3.isEqual(resource.getCataid(), original.getCataid())) {
                        int order = original.getOrder();
                        if (ResourceDao.getInstance(getActivity()).updateOrder(resource, order)) {
                            RssPrefs.setSubscriptionVersion(getActivity(), System.currentTimeMillis());
                        }
                    }
                }
            }
        });

        saveTask.setTaskListener(new TaskListener() {
            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                waitView.setVisibility(View.GONE);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        saveTask.start();
    }
}
