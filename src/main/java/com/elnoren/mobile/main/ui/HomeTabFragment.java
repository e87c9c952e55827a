package com.elnoren.mobile.main.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.BookShelfFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.cache.AppDao;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.WalletLauncher;
import com.elnoren.mobile.main.subscribemarket.ui.AppSubscribeMarketActivity;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.widget.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The Home tab: the app tiles the user has added (the home table of the app cache, AppDao with
 * table suffix ""), opened by AppLauncher, and the "+" menu (HomePopupWindow).
 */
public class HomeTabFragment extends BaseFragment implements FragmentTabHost.TabStateListener {

    static final int REQUEST_APP_LOGIN = 992;

    private AppLauncher appLauncher;
    private ArrayAdapter<AppInfo> adapter;
    private final List<AppInfo> apps = new ArrayList<AppInfo>();
    private TextView emptyView;

    private final ServiceConnection accountConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            appLauncher.setLoginChecker((AccountService.AccountBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            appLauncher.setLoginChecker(null);
        }
    };

    /** The "+" menu (R.array.home_popupwindow_subscripte) starts the screen each item names. */
    private final HomePopupWindow.PopupMenuListener menuListener = new HomePopupWindow.PopupMenuListener() {
        @Override
        public void onAppMarket() {
            startActivity(new Intent(getActivity(), AppSubscribeMarketActivity.class));
        }

        @Override
        public void onCreateGroup() {
            startActivity(new Intent(getActivity(), CreateNewGroupActivity.class).putExtra("folderid", "0"));
        }

        @Override
        public void onInviteCode() {
            startActivity(new Intent(getActivity(), InvitationCodeActivity.class));
        }

        @Override
        public void onScan() {
            WalletLauncher.openScanner(getActivity());
        }

        // The other items belong to the resource and reader menus, not to this one.
        @Override public void onCreateFolder() {}
        @Override public void onPersonal() {}
        @Override public void onCreateCourse() {}
        @Override public void onCreateResource() {}
        @Override public void onSortResource() {}
        @Override public void onEditResources() {}
        @Override public void onCreateSubjectFolder() {}
        @Override public void onBookRoomTransfer() { // 书房传书: the shelf, where a tapped book is sent to a phone nearby
            startActivity(new Intent(getActivity(), BookShelf.class).putExtra(BookShelfFragment.EXTRA_TRANSFER, true));
        }
        @Override public void onBookmark() {}
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.tab_home);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final ImageButton addButton = new ImageButton(context);
        addButton.setContentDescription("+");
        addButton.setImageResource(android.R.drawable.ic_input_add); // as the shelf's "+"
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePopupWindow menu = new HomePopupWindow(getActivity());
                menu.setMenuListener(menuListener);
                menu.showAtTopRight(addButton);
            }
        });
        titleBar.addView(addButton);
        root.addView(titleBar);

        emptyView = new TextView(context);
        emptyView.setText("还没有添加应用");
        root.addView(emptyView);

        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        adapter = new ArrayAdapter<AppInfo>(context, android.R.layout.simple_list_item_1, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getName());
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                appLauncher.launchApp(apps.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appLauncher = new AppLauncher(getActivity());
        getActivity().bindService(new Intent(getActivity(), AccountService.class), accountConnection, Context.BIND_AUTO_CREATE);
        loadApps();
    }

    private void loadApps() {
        UserInfo user = LoginSession.getInstance(getActivity()).getUser();
        apps.clear();
        if (LoginSession.getInstance(getActivity()).isLoggedIn()) {
            apps.addAll(AppDao.getInstance(getActivity(), "").listAppsByOwnerOrdered(user.getId(), user.getUnitId(), false));
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_APP_LOGIN) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                appLauncher.resumePendingApp();
            } else {
                appLauncher.clearPendingApp();
            }
        }
    }

    @Override
    public void onTabSelected() {
        if (isAdded()) {
            loadApps();
        }
    }

    @Override
    public void onTabUnselected() {
    }

    @Override
    public void onDestroyView() {
        getActivity().unbindService(accountConnection);
        super.onDestroyView();
    }
}
