/*
 * Shows the groups that the user passed in the arguments has joined, fetched through a loader and
 * listed in a pull-to-refresh list. onCreateView binds the views and then calls initData, which
 * reads the "userInfo" argument, builds the title and attaches an adapter over the shared groups
 * list; onViewCreated then starts loadGroups. The loader callbacks parse the response into Group
 * objects in the background, append them to groups, and switch between the loading, empty, reload
 * and hidden-count states. Tapping a row opens the group detail screen, tapping the title opens
 * the viewed user's profile, and the reload view restarts the load after a failure.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.UserProfileHelper;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AddedGroupListFragment extends LegacyFragment implements View.OnClickListener {

    /**
     * Fixed id for the single group-list loader; loadGroups and onLoadResult both destroy the
     * loader by this id.
     */
    private static final int LOADER_ID = 65300;

    private TextView titleText;

    private Button backButton;

    private PullToRefreshListView groupListView;

    private View loadingView;

    private View reloadView;

    private TextView noDataText;

    private TextView dataTipText;

    private Activity hostActivity;

    private LoaderManager loaderManager;

    /**
     * Backing list shared with groupAdapter; results are appended to it in place and the adapter
     * is notified, so the list object must not be replaced after initData.
     */
    private List<Group> groups;

    private AddedGroupListAdapter groupAdapter;

    /**
     * The user whose joined groups are shown, read from the "userInfo" argument; its id goes into
     * the request URL and is compared against the logged-in user.
     */
    private UserInfo userInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        loaderManager = getLoaderManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the container's layout params are not applied; views are
        // bound before initData because initData writes into titleText and groupListView.
        View view = inflater.inflate(R.layout.fragment_added_group_list, null);
        bindViews(view);
        initData();
        return view;
    }

    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        backButton = (Button) view.findViewById(R.id.btnLeft);
        groupListView = (PullToRefreshListView) view.findViewById(R.id.lv_addedGroup);
        loadingView = view.findViewById(R.id.loading);
        reloadView = view.findViewById(R.id.reload);
        noDataText = (TextView) view.findViewById(R.id.tv_no_data_tip);
        dataTipText = (TextView) view.findViewById(R.id.tvDataTip);

        setListeners();
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds Group objects, so the row item is cast directly and handed to
                // openGroup.
                Group group = (Group) parent.getItemAtPosition(position);
                openGroup(group);
            }
        });
    }

    private void initData() {
        Bundle bundle = this.getArguments();
        // Without arguments there is no user to show, so a toast is shown and the method returns
        // before the adapter is created.
        if (bundle == null) {
            ToastUtils.showText(hostActivity, "查看的用户信息不能为空");
            return;
        }
        userInfo = (UserInfo) bundle.getSerializable("userInfo");
        if (!StringUtils3.isEmpty(userInfo.getRealName())) {
            final String usernameStr = userInfo.getRealName();
            String title = usernameStr + "加入的小组";
            SpannableString ss = new SpannableString(title);
            // Only the first usernameStr.length() characters get the color span, so the name is
            // highlighted and the fixed suffix keeps the default color; for example, a
            // five-character name colors indices 0 to 4.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, usernameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(ss);
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileHelper.openUserProfile(getActivity(),userInfo.getId(),userInfo.getPuid());
                }
            });
        }else {
            // With no real name the title is a generic text and no profile click listener is
            // attached.
            titleText.setText("ta加入的小组");
        }

        groups = new ArrayList<>();
        groupAdapter = new AddedGroupListAdapter(hostActivity, groups);
        groupListView.setAdapter(groupAdapter);
    }

    private void openGroup(Group group) {
        GroupNavigator.openGroupDetail(getActivity(), group);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadGroups();
    }

    private void loadGroups() {
        // initLoader reuses an existing loader with the same id and ignores new arguments, so the
        // old loader is destroyed first to force a fresh request with the current URL.
        loaderManager.destroyLoader(LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        UserInfo myUserInfo = LoginSession.getInstance(hostActivity).getUser();
        // The URL combines the viewed user's id with the logged-in user's id, so LoginSession must
        // hold a logged-in user.
        String apiUrl = ApiUrls.getAddedGroupListUrl(userInfo.getId(), myUserInfo.getId());
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaderManager.initLoader(LOADER_ID, args, new GroupListLoaderCallbacks(hostActivity));
    }

    /**
     * 是否是相同的用户
     */
    private boolean isSameUser() {
        UserInfo user = LoginSession.getInstance(hostActivity).getUser();
        // Counts as the same user when either the id or the puid matches.
        return StringUtils3.isEqual(user.getId(), userInfo.getId())
                || StringUtils3.isEqual(user.getPuid(), userInfo.getPuid());
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            hostActivity.finish();
        } else if (v == reloadView) {
            reloadView.setVisibility(View.GONE);
            loadGroups();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private class GroupListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private Activity activity;

        private GroupListLoaderCallbacks(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The args bundle carries the "apiUrl" built in loadGroups; parsing into Group objects
            // runs on the loader's background thread, so onLoadFinished receives data that is
            // already parsed.
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result data) {
                    DataParser.parseList(context, data, Group.class);
                }
            });

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            onLoadResult(loader, data);
        }

        public void onLoadResult(Loader<Result> loader, Result result) {
            // Destroying the loader after delivery means each result is handled once, and a later
            // initLoader starts a new request.
            loaderManager.destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.GONE);

            // Status 1 is the success case; any other status goes to the error branch.
            if (result.getStatus() == 1) {
                ListData listData = (ListData) result.getData();
                if (listData != null) {
                    List<Group> groupList = listData.getList();
                    if (groupList != null && !groupList.isEmpty()) {
                        groups.addAll(groupList);
                        groupAdapter.notifyDataSetChanged();
                        // Only a viewer looking at another user's list gets the hidden-group tip.
                        if (!isSameUser()) {
                            // getInt yields 0 when the count argument is absent, which keeps the
                            // tip hidden; for example, a count of 7 with 5 loaded groups shows a
                            // tip reporting 2 groups that cannot be seen.
                            int addedGroupCount = getArguments().getInt("addedGroupCount");
                            if (addedGroupCount > groups.size()) {
                                dataTipText.setText("ta有" + (addedGroupCount - groups.size()) + "个私有小组，不可见");
                                dataTipText.setVisibility(View.VISIBLE);
                            } else {
                                dataTipText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A success response with an empty or null list shows the no-data text
                        // instead of the list.
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                String message = result.getMessage();
                // Falls back to a default message when the server sends none, then shows the
                // reload view so the user can retry.
                if (StringUtils3.isEmpty(message)) {
                    message = "获取数据失败了";
                }
                ToastUtils.showText(activity, message);

                reloadView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }
}
