/*
 * Lets the user pick receivers from the list of groups built for the signed-in user. loadGroups
 * fetches that list through a LoaderManager DataLoader, and onLoadFinished fills items, which the
 * adapter shows. The current picks live in selectedGroups, which starts from the "selectedItems"
 * extra, is handed to the adapter, and is changed by toggle from the checkbox listener or a row
 * tap. finishWithGroups ends the screen with RESULT_OK and the chosen list; leaving by the back
 * button finishes without a result.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks groups of the user as receivers. Extras: "title"; "choiceModel" true for ticking several
 * groups and confirming with the right button, false for picking one group with a tap;
 * "selectedItems" the groups ticked already. The result holds the picked groups under
 * "selectedItems".
 */
public class SelGroupReceiverActivity extends SwipeBackActivity {
    /**
     * The only loader id used here; it is destroyed before each start and after each delivery.
     */
    private static final int LOADER_ID = 1;

    private ListView listView;
    private View loadingView;
    private TextView emptyView;

    /**
     * Typed as Parcelable, so the click handler checks each item is a Group before using it.
     */
    private List<Parcelable> items = new ArrayList<>();
    /**
     * Starts as the groups passed in; toggle changes it and redraws the adapter so the ticks
     * follow.
     */
    private ArrayList<Group> selectedGroups = new ArrayList<>();
    private GroupSelectorAdapter adapter;
    private boolean choiceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_group_receiver);

        Intent intent = getIntent();
        // The default is false, which means one tap picks one group.
        choiceModel = intent.getBooleanExtra("choiceModel", false);
        ArrayList<Group> selected = intent.getParcelableArrayListExtra("selectedItems");
        if (selected != null) {
            selectedGroups.addAll(selected);
        }

        ((TextView) findViewById(R.id.tvTitle)).setText(intent.getStringExtra("title"));
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button okButton = (Button) findViewById(R.id.btnRight);
        // The confirm button only exists in multi-pick mode; in single mode a tap on a row ends
        // the screen.
        okButton.setVisibility(choiceModel ? View.VISIBLE : View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the current ticks, which may be an empty list.
                finishWithGroups(selectedGroups);
            }
        });

        listView = (ListView) findViewById(R.id.lvGroup);
        loadingView = findViewById(R.id.viewLoading);
        emptyView = (TextView) findViewById(R.id.tvEmpty);

        adapter = new GroupSelectorAdapter(this, items);
        // Checkboxes are drawn only in multi-pick mode.
        adapter.setShowCheckBox(choiceModel);
        adapter.setGroups(selectedGroups);
        adapter.setListener(new GroupSelectorAdapter.OnGroupSelectedListener() {
            @Override
            public void onGroupSelected(Group group) {
                toggle(group);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                if (!(item instanceof Group)) {
                    return;
                }
                if (choiceModel) {
                    toggle((Group) item);
                } else {
                    // A single pick is still returned as a one-element list under the same key as
                    // in multi-pick mode.
                    ArrayList<Group> picked = new ArrayList<>();
                    picked.add((Group) item);
                    finishWithGroups(picked);
                }
            }
        });
        loadGroups();
    }

    /** Ticks the group, or unticks it when it is ticked (groups match by id). */
    private void toggle(Group group) {
        // Compared by id, not by reference, since groups passed in through the extra are separate
        // objects from the loaded ones.
        for (int i = 0; i < selectedGroups.size(); i++) {
            if (StringUtils3.isEqual(selectedGroups.get(i).getId(), group.getId())) {
                selectedGroups.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        selectedGroups.add(group);
        adapter.notifyDataSetChanged();
    }

    private void finishWithGroups(ArrayList<Group> groups) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", groups);
        // Only this path sets RESULT_OK; finishing through the back button leaves the Activity
        // default, RESULT_CANCELED.
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadGroups() {
        loadingView.setVisibility(View.VISIBLE);
        UserInfo user = LoginSession.getInstance(this).getUser();
        Bundle args = new Bundle();
        // The signed-in user's id is passed for both parameters of the URL.
        args.putString("apiUrl", ApiUrls.getAddedGroupListUrl(user.getId(), user.getId()));
        // initLoader reuses an existing loader with the same id, so destroying it first makes it
        // build a new one with these arguments.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                DataLoader loader = new DataLoader(SelGroupReceiverActivity.this, args);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int id, Result data) {
                        // Runs on the loader's background thread and turns the raw answer into a
                        // ListData of Group, which onLoadFinished reads.
                        DataParser.parseList(context, data, Group.class);
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Destroyed once its answer arrives, so the same result is not delivered again and
                // the next loadGroups starts fresh.
                getSupportLoaderManager().destroyLoader(LOADER_ID);
                loadingView.setVisibility(View.GONE);
                // Status 1 is success; on any other status the rows stay as they were and a toast
                // shows the reason.
                if (result.getStatus() == 1) {
                    ListData listData = (ListData) result.getData();
                    List<Group> groups = listData != null ? listData.getList() : null;
                    items.clear();
                    if (groups != null) {
                        items.addAll(groups);
                    }
                    adapter.notifyDataSetChanged();
                    // The text is always set, but the view is only shown when no group came back.
                    emptyView.setText("还没有小组");
                    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // An empty message falls back to the generic failure text.
                    String message = result.getMessage();
                    ToastUtils.showText(SelGroupReceiverActivity.this,
                            StringUtils3.isEmpty(message) ? "获取数据失败了" : message);
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }
}
