/*
 * Lists the groups of one category from the server, one line per group, and opens or joins the
 * group the user taps. onCreateView builds the optional top bar, a tip line and the list, and
 * onActivityCreated starts loadGroups. The answer fills groups, and showGroups then rebuilds the
 * adapter's labels from it in the same order. onItemClick looks up the tapped group by its
 * position in groups, opens it if already joined, and otherwise hands it to GroupJoinHelper. The
 * joining flag, set and cleared through the helper's and the popup's callbacks, blocks further
 * taps while a join is running.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of one category (argument "cate", a GroupCate with its name and ispublic), to look
 * through and join: a joined group opens, any other is joined through GroupJoinHelper. With the
 * argument "isShowTopBar" a bar with the category name, a back button and a search of the category's
 * groups (SearchGroupActivity, "isPublic" the category's) is shown on top.
 */
public class GroupCateFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * LOADER_GROUPS fetches the list; LOADER_JOIN is handed to GroupJoinHelper, which runs the
     * direct join or the request popup under it.
     */
    private static final int LOADER_GROUPS = 1;
    private static final int LOADER_JOIN = 2;
    /**
     * Only page 1 is requested, so at most this many groups are shown.
     */
    private static final int PAGE_SIZE = 50;

    private GroupCate cate;
    /**
     * Row n of the list is groups.get(n), because showGroups adds one label per group in list
     * order and the tip line is a separate view, not a list header.
     */
    private final List<Group> groups = new ArrayList<Group>();
    private ArrayAdapter<String> adapter;
    private TextView tipView;
    /**
     * True from the start of a join or request until it finishes, is cancelled or the popup is
     * dismissed.
     */
    private boolean joining;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "cate" argument must be set; the title, the search and the load all read it.
        cate = (GroupCate) getArguments().getSerializable("cate");
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getArguments().getBoolean("isShowTopBar")) {
            LinearLayout topBar = new LinearLayout(context);
            Button backButton = new Button(context);
            backButton.setText("返回");
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the whole hosting activity, not just this fragment.
                    getActivity().finish();
                }
            });
            topBar.addView(backButton);
            TextView titleView = new TextView(context);
            titleView.setText(cate.getCateName());
            topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button searchButton = new Button(context);
            searchButton.setText("搜索");
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search gets the category's ispublic value as "isPublic".
                    startActivity(new Intent(getActivity(), SearchGroupActivity.class).putExtra("isPublic", cate.getIspublic()));
                }
            });
            topBar.addView(searchButton);
            root.addView(topBar);
        }
        tipView = new TextView(context);
        tipView.setVisibility(View.GONE);
        root.addView(tipView);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        root.addView(listView);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The list is fetched here, once the activity exists, since the session and the loader
        // need it.
        super.onActivityCreated(savedInstanceState);
        loadGroups();
    }

    private void loadGroups() {
        tipView.setText("正在加载…");
        tipView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getCateGroupListUrl(LoginSession.getInstance(getActivity()).getUid(),
                cate.getCateName(), cate.getIspublic(), 1, PAGE_SIZE));
        // Dropping a previous loader first makes initLoader build a new one with these args
        // instead of returning the old result.
        getLoaderManager().destroyLoader(LOADER_GROUPS);
        getLoaderManager().initLoader(LOADER_GROUPS, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                DataLoader loader = new DataLoader(getActivity(), args);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int id, Result data) {
                        DataParser.parseList(context, data, Group.class);
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                getLoaderManager().destroyLoader(LOADER_GROUPS);
                // Cleared before the status check, so a failed load leaves an empty list with the
                // error in the tip line rather than stale groups.
                groups.clear();
                if (result.getStatus() == 1) {
                    // Unchecked cast; a null ListData or a null list leaves groups empty.
                    ListData<Group> listData = (ListData<Group>) result.getData();
                    if (listData != null && listData.getList() != null) {
                        groups.addAll(listData.getList());
                    }
                    tipView.setText("暂无小组");
                    // On success the tip shows "no groups" only when the list came back empty.
                    tipView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    String message = result.getMessage();
                    // Falls back to a fixed failure text when the server gives no message.
                    tipView.setText(StringUtils3.isEmpty(message) ? "获取数据失败了" : message);
                    tipView.setVisibility(View.VISIBLE);
                }
                showGroups();
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    private void showGroups() {
        adapter.clear();
        for (Group group : groups) {
            // Example: a group named A with 9 members reads "A（9人）", and " 已加入" is appended once
            // status_join is 1.
            String label = group.getName() + "（" + group.getMem_count() + "人）";
            if (group.getStatus_join() == 1) {
                label += " 已加入";
            }
            adapter.add(label);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while a join is running, so a second tap can't start another join over
        // the first.
        if (joining) {
            return;
        }
        final Group group = groups.get(position);
        // A joined group opens directly; only other groups go through the join flow.
        if (group.getStatus_join() == 1) {
            GroupNavigator.openGroupDetail(getActivity(), group);
            return;
        }
        // The helper runs on this fragment's loader manager, so its loader is tied to this
        // fragment.
        GroupJoinHelper helper = GroupJoinHelper.create(getActivity(), group, getLoaderManager(), LOADER_JOIN);
        helper.setListener(new GroupJoinHelper.LoadCallback() {
            @Override
            public void onJoinStart() {
                joining = true;
            }

            @Override
            public void onJoinResult(TData data) {
                // On success the helper has already set status_join to 1 and raised mem_count on
                // this same Group object, so rebuilding the labels is enough: "A（9人）" turns into
                // "A（10人） 已加入".
                if (data.getResult() == 1) {
                    ToastUtils.showText(getActivity(), "已加入小组");
                    showGroups();
                }
            }

            @Override
            public void onJoinError(String errMsg) {
                ToastUtils.showText(getActivity(), StringUtils3.isEmpty(errMsg) ? "加入小组失败" : errMsg);
            }

            @Override
            public void onCancel() {
                // Cancel and finish both end the join, so either one clears the flag.
                joining = false;
            }

            @Override
            public void onFinish() {
                joining = false;
            }
        });
        // For a group that checks its members this shows the request popup at the tapped row;
        // otherwise it joins at once and only the helper callbacks above fire.
        helper.join(view, new JoinRequestPopup.PopupListener() {
            @Override
            public void onSubmitStart() {
                // A submitted request also blocks taps until the popup is dismissed.
                joining = true;
            }

            @Override
            public void onError(String error) {
                ToastUtils.showText(getActivity(), StringUtils3.isEmpty(error) ? "申请失败" : error);
            }

            @Override
            public void onResult(TData<String> data) {
            }

            @Override
            public void onDismiss2() {
                // Dismissing the popup makes the list accept taps again.
                joining = false;
            }

            @Override
            public void onJoinSuccess(Group group, String tip) {
                // A request only waits for approval, so the row keeps its unjoined label.
                ToastUtils.showText(getActivity(), StringUtils3.isEmpty(tip) ? "申请已发送，等待审核" : tip);
            }
        });
    }
}
