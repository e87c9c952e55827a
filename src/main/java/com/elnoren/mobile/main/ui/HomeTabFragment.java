/*
 * Shows the user's top-level resources in a four-column grid and routes each tap: in move mode to
 * the folder chooser, an app to AppLauncher, anything else to ResourceOpener. loadApps rebuilds
 * the grid from ResourceStore whenever the stored set may have changed: on activity creation,
 * resume, tab selection, a finished sign-in load and every activity result. AccountService is
 * bound for the life of the view so the launcher and the opener can ask for a login, whose answer
 * returns under REQUEST_APP_LOGIN. ResourceCloudService, when bound, receives new folders. Move
 * mode is not a flag but the visibility of the hint view: the menu shows it and the next tile tap
 * hides it.
 */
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
import android.widget.Button;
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
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.ResourceFolderCreatorActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.WalletLauncher;
import com.elnoren.mobile.main.subscribemarket.ui.AppSubscribeMarketActivity;
import com.elnoren.mobile.resource.CourseListEditorActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.ResourceFolderChooserActivity;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.resource.home.HomeSearchActivity;
import com.elnoren.mobile.resource.home.NewHomeSearchActivity;
import com.elnoren.mobile.rss.dao.RssPrefs;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.widget.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The Home tab: the tiles of the resources the user subscribed (the top level of ResourceStore,
 * which the markets fill through ResourceCloudService and a sign-in fills from the server): an app
 * opens by AppLauncher, a folder or a channel by ResourceOpener. The "+" menu (HomePopupWindow)
 * also creates a folder, sorts the tiles and, as "edit resources", moves the next tile tapped into
 * a folder chosen in ResourceFolderChooserActivity. A row under the title bar holds the search entries.
 */
public class HomeTabFragment extends BaseFragment implements FragmentTabHost.TabStateListener {

    /**
     * Same value as SubscribeMarketFragment's code. A login result under it resumes the pending
     * app and reopens the pending resource.
     */
    static final int REQUEST_APP_LOGIN = 992;
    private static final int REQUEST_CREATE_FOLDER = 993;
    private static final int REQUEST_MOVE = 994;

    private AppLauncher appLauncher;
    private ResourceOpener opener;
    private ArrayAdapter<Resource> adapter;
    private final List<Resource> apps = new ArrayList<Resource>();
    private TextView emptyView;
    private TextView moveHint;
    /** The tile being moved into the folder the chooser returns. */
    private Resource moving;
    /**
     * Null until bound. A new folder is stored locally either way but only sent to the server
     * while this is set.
     */
    private ResourceCloudService.LocalBinder cloudBinder;

    /**
     * Both the launcher and the opener get the same binder. They are created in onActivityCreated
     * before the bind call, so they exist when these callbacks run.
     */
    private final ServiceConnection accountConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            appLauncher.setLoginChecker((AccountService.AccountBinder) service);
            opener.setAccountCallback((AccountService.AccountBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            appLauncher.setLoginChecker(null);
            opener.setAccountCallback(null);
        }
    };

    private final ServiceConnection cloudConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of any other type leaves cloudBinder null instead of failing the cast.
            if (service instanceof ResourceCloudService.LocalBinder) {
                cloudBinder = (ResourceCloudService.LocalBinder) service;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cloudBinder = null;
        }
    };

    /** A sign-in replaced the stored resources with the server's. */
    private final ResourceManager.ResourceStateListener resourcesLoaded = new ResourceManager.ResourceStateListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onLoaded() {
            // The load may finish while the fragment is not attached, and loadApps needs the
            // activity.
            if (isAdded()) {
                loadApps();
            }
        }

        @Override
        public void onFailed() {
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

        /** A folder at the top level of the user's resources, whose owner is the user. */
        @Override
        public void onCreateFolder() {
            // The owner group's id is the user's id, making the new folder one of the user's own
            // rather than a group's.
            Group owner = new Group();
            owner.setId(LoginSession.getInstance(getActivity()).getUser().getId());
            // The created folder comes back under REQUEST_CREATE_FOLDER and is stored in
            // onActivityResult.
            startActivityForResult(new Intent(getActivity(), ResourceFolderCreatorActivity.class)
                    .putExtra(ResourceFolderCreatorActivity.KEY_OPERATION, ResourceFolderCreatorActivity.OperationType.CREATE)
                    .putExtra(ResourceFolderCreatorActivity.KEY_GROUP, owner)
                    .putExtra(ResourceFolderCreatorActivity.KEY_FOLDER, ResourceManager.createMyResource()), REQUEST_CREATE_FOLDER);
        }

        @Override
        public void onSortResource() {
            startActivity(new Intent(getActivity(), CourseListEditorActivity.class));
        }

        @Override
        public void onEditResources() {
            // Only shows the hint. The grid's click handler tests its visibility, so that is the
            // whole move-mode state.
            moveHint.setVisibility(View.VISIBLE);
        }

        /** 书房传书: the shelf, where a tapped book is sent to a phone nearby. */
        @Override
        public void onBookRoomTransfer() {
            startActivity(new Intent(getActivity(), BookShelf.class).putExtra(BookShelfFragment.EXTRA_TRANSFER, true));
        }

        // The other items belong to the resource and reader menus, not to this one.
        @Override public void onPersonal() {}
        @Override public void onCreateCourse() {}
        @Override public void onCreateResource() {}
        @Override public void onCreateSubjectFolder() {}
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
        // Final so the click listener can anchor the popup to it.
        final ImageButton addButton = new ImageButton(context);
        addButton.setContentDescription("+");
        addButton.setImageResource(android.R.drawable.ic_input_add); // as the shelf's "+"
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, with the same listener.
                HomePopupWindow menu = new HomePopupWindow(getActivity());
                menu.setMenuListener(menuListener);
                menu.showAtTopRight(addButton);
            }
        });
        titleBar.addView(addButton);
        root.addView(titleBar);

        // The platform's searches: in place, with the result page opened, and the knowledge search.
        LinearLayout searchBar = new LinearLayout(context);
        addSearch(searchBar, "搜索", NewHomeSearchActivity.class);
        addSearch(searchBar, "网页搜索", HomeSearchActivity.class);
        addSearch(searchBar, "知识搜索", FaxianSearchActivity.class);
        root.addView(searchBar);

        emptyView = new TextView(context);
        emptyView.setText("还没有添加应用");
        root.addView(emptyView);
        moveHint = new TextView(context);
        moveHint.setText(R.string.home_move_hint);
        moveHint.setVisibility(View.GONE);
        root.addView(moveHint);

        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        // Wraps apps directly. loadApps refills that list in place and then notifies.
        adapter = new ArrayAdapter<Resource>(context, android.R.layout.simple_list_item_1, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The tile text comes from ResourceConverter.nameOf, not from the resource's
                // toString.
                view.setText(ResourceConverter.nameOf(getItem(position)));
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Resource resource = apps.get(position);
                // Move mode is tested first, so in that mode a tapped app is moved instead of
                // launched.
                if (moveHint.getVisibility() == View.VISIBLE) {
                    chooseFolderFor(resource);
                } else if (resource.getContents() instanceof AppInfo) {
                    // The type is tested on the stored contents, but the launcher gets the model
                    // that toModel rebuilds from the resource.
                    appLauncher.launchApp((AppInfo) ResourceConverter.toModel(resource));
                } else {
                    opener.open(resource);
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Each entry gets weight 1, so the buttons share the row equally. The target class is captured
     * for the click.
     */
    private void addSearch(LinearLayout bar, String label, final Class<?> screen) {
        Button entry = new Button(bar.getContext());
        entry.setText(label);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
        bar.addView(entry, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before the bind calls so the connection callbacks find them.
        appLauncher = new AppLauncher(getActivity());
        opener = new ResourceOpener(getActivity());
        getActivity().bindService(new Intent(getActivity(), AccountService.class), accountConnection, Context.BIND_AUTO_CREATE);
        getActivity().bindService(new Intent(getActivity(), ResourceCloudService.class), cloudConnection, Context.BIND_AUTO_CREATE);
        // Paired with the removal in onDestroyView, like both bindings.
        ResourceManager.getInstance().addStateListener(resourcesLoaded);
        loadApps();
    }

    /** Back from a market, the sort screen or a folder: the tiles as they are now. */
    @Override
    public void onResume() {
        super.onResume();
        loadApps();
    }

    /**
     * Lists what the store holds for the user's id at folder -1, the top level. A new folder's
     * tiles disappear into it, and a tile whose cfid becomes -1 returns here. When logged out the
     * list is just emptied, so a previous user's tiles do not stay on screen.
     */
    private void loadApps() {
        UserInfo user = LoginSession.getInstance(getActivity()).getUser();
        apps.clear();
        if (LoginSession.getInstance(getActivity()).isLoggedIn()) {
            apps.addAll(ResourceStore.getInstance(getActivity()).listByFolder(user.getId(), -1));
        }
        adapter.notifyDataSetChanged();
        // The empty text shows exactly when there are no tiles.
        emptyView.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The tile is moved into the folder chosen; a folder cannot be moved into itself. */
    private void chooseFolderFor(Resource resource) {
        // The hint is hidden first, so move mode ends even if the chooser is cancelled.
        moveHint.setVisibility(View.GONE);
        moving = resource;
        FolderInfo folder = ResourceConverter.toFolderInfo(resource);
        Intent intent = new Intent(getActivity(), ResourceFolderChooserActivity.class);
        // toFolderInfo gives null for a tile that is not a folder. Then no selfFolderId is sent
        // and no folder is excluded.
        if (folder != null) {
            intent.putExtra("selfFolderId", folder.getCfid());
        }
        startActivityForResult(intent, REQUEST_MOVE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success both the launcher and the opener retry what was waiting. On failure only the
        // launcher's pending app is cleared.
        if (requestCode == REQUEST_APP_LOGIN) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                appLauncher.resumePendingApp();
                opener.reopen();
            } else {
                appLauncher.clearPendingApp();
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER && resultCode == android.app.Activity.RESULT_OK && data != null) {
            Resource folder = data.getParcelableExtra("resourceFolder");
            UserInfo user = LoginSession.getInstance(getActivity()).getUser();
            // Owner, unit and order are set here from the current user and the store before the
            // insert.
            folder.setOwner(user.getId());
            folder.setUnitId(user.getUnitId());
            folder.setOrder(ResourceStore.getInstance(getActivity()).nextOrder());
            ResourceStore.getInstance(getActivity()).insert(folder);
            if (cloudBinder != null) {
                cloudBinder.saveResource(folder); // kept on the server, so the next sign-in lists it
            }
        } else if (requestCode == REQUEST_MOVE && resultCode == android.app.Activity.RESULT_OK && moving != null) {
            // A result without folderId gives -1, which puts the tile back at the top level.
            moving.setCfid(data.getLongExtra("folderId", -1));
            ResourceStore.getInstance(getActivity()).update(moving);
            // Unlike a new folder, a move is not sent through cloudBinder. Only the local row
            // changes and the subscription version is stamped with the current time.
            RssPrefs.setSubscriptionVersion(getActivity(), System.currentTimeMillis());
            // Cleared so a later result cannot move the same tile again.
            moving = null;
        }
        // loadApps uses the adapter and views made in onCreateView, so results arriving without a
        // view skip it.
        if (getView() != null) {
            loadApps();
        }
    }

    @Override
    public void onTabSelected() {
        // The tab host may call this while the fragment is not attached.
        if (isAdded()) {
            loadApps();
        }
    }

    @Override
    public void onTabUnselected() {
    }

    @Override
    public void onDestroyView() {
        // Undoes the listener registration and both bindings from onActivityCreated while the
        // activity is still reachable.
        ResourceManager.getInstance().removeStateListener(resourcesLoaded);
        getActivity().unbindService(accountConnection);
        getActivity().unbindService(cloudConnection);
        super.onDestroyView();
    }
}
