/*
 * Shows the signed-in account's own mail folders and lets the user create, rename and delete them
 * on the IMAP server. The list first fills from the local FolderDao cache. onRefresh then restarts
 * a loader whose background pass asks the server for subscribed folders and saves the non-system
 * ones through FolderDao; onLoadFinished reloads the list from that cache. Create, rename and
 * delete each run a mail-service call on a worker thread, with this activity passed as the
 * FolderCallback; the callback methods update FolderDao and reload the list. The folders list, the
 * adapter and the folderName field typed into dialogs are shared across these paths.
 */
package com.elnoren.email.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.adapter.MyFolderAdapter;
import com.elnoren.email.bean.FolderBean;
import com.elnoren.email.bean.LoginAuthenticator;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.database.EmailDao;
import com.elnoren.email.dao.FolderDao;
import com.elnoren.email.enums.FolderOption;
import com.elnoren.email.enums.MailboxType;
import com.elnoren.email.pulltorefrsh.library.PullToRefreshSwipeMenuListView;
import com.elnoren.email.pulltorefrsh.library.refresh.interfaces.OnRefreshListener;
import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;
import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenuItem;
import com.elnoren.email.pulltorefrsh.library.swipemenu.interfaces.SwipeListener;
import com.elnoren.email.pulltorefrsh.library.swipemenu.interfaces.SwipeMenuCreator;
import com.elnoren.email.pulltorefrsh.library.swipemenu.interfaces.SwipeMenuItemClickListener;
import com.elnoren.email.service.ImapMailService;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.email.utils.DialogUtils;
import com.elnoren.email.utils.FolderCallback;
import com.elnoren.email.utils.HostUtils;
import com.elnoren.email.utils.LogUtils2;
import com.elnoren.email.utils.PopupDialog;
import com.elnoren.email.utils.PrefUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.view.ActionDialog;
import com.elnoren.email.view.FolderMenuPopup;
import com.sun.mail.imap.IMAPFolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * 创建文件夹
 */
public class CreateFolderActivity extends SwipeToolbarActivity implements LoaderManager.LoaderCallbacks, TextWatcher, OnRefreshListener, FolderCallback {
    private static final String TAG = "CreateFolderActivity.class";
    /**
     * Built on first use in showMenuPopup and reused afterwards.
     */
    private FolderMenuPopup menuPopup;
    private TextView hintTextView;
    private ImageView menuButton;
    /**
     * Text of the open edit dialog. afterTextChanged writes it on every edit; it is read when the
     * dialog's confirm is pressed and again by the worker task when that task runs.
     */
    private String folderName;
    private PopupDialog editDialog;
    private ActionDialog deleteDialog;
    /**
     * Performs the remote folder operations; created in initView and called from worker threads.
     */
    private ImapMailService mailService;
    /**
     * Only one folder-sync loader runs at a time; onRefresh restarts it under this id and
     * onLoadFinished destroys it.
     */
    private static final int LOADER_ID = 0x1111;
    private PrefUtils prefs;
    /**
     * Backing list for folderAdapter. It is only cleared and refilled in place, never replaced, so
     * the adapter is always handed the same list object.
     */
    private List<FolderBean> folders = new ArrayList<>();
    private MyFolderAdapter folderAdapter;
    private PullToRefreshSwipeMenuListView folderListView;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_folder;
    }

    @Override
    protected void initView() {
        setBackClick();
        // The sp_userName value in this store is the key for every local folder read and write in
        // this activity except the sync save.
        prefs = new PrefUtils(this, "spConfigInfo");
        setTitle(ResourceUtils.getString5(this, R.string.email_folder));
        setPicVisible(false);
        folderListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.folderList);
        folderListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is used; load-more stays off, and its footer is removed in
        // initData.
        folderListView.setPullLoadEnable(false);
        setupSwipeMenu();
        hintTextView = (TextView) findViewById(R.id.tv_no_folder_hint);
        menuButton = (ImageView) findViewById(R.id.bar_iv_box_menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopup();
            }
        });

        mailService = ImapMailService.create(this);
    }

    private void showMenuPopup() {
        // Every click inside the popup dismisses it, and only the create row opens a dialog.
        if (menuPopup == null) {
            menuPopup = new FolderMenuPopup(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.createTv) {
                        showCreateFolderDialog();
                    }
                    menuPopup.dismiss();
                }
            });
        }
        menuPopup.showAsDropDown(menuButton);
    }

    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The order of these two calls fixes the index values handled below: rename is 0
                // and delete is 1.
                addSwipeMenuItem(menu, ResourceUtils.getString5(CreateFolderActivity.this, R.string.folder_rename), false);
                addSwipeMenuItem(menu, ResourceUtils.getString5(CreateFolderActivity.this, R.string.folder_delete), true);
            }
        };
        folderListView.setMenuCreator(creator);
        folderListView.setOnMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(int position, SwipeMenu menu, int index) {
                // position indexes folders directly; any other index is ignored.
                if (index == 0) {
                    showRenameFolderDialog(folders.get(position).getFolderName());
                } else if (1 == index) {
                    showDeleteFolderDialog(folders.get(position).getFolderName());
                }
            }
        });

        folderListView.setOnSwipeListener(new SwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
    }

    /**
     * Builds one 90 dp wide button with a white title of size 16; delete buttons get a different
     * background from the rest.
     */
    public void addSwipeMenuItem(SwipeMenu menu, String title, boolean delete) {
        SwipeMenuItem item = new SwipeMenuItem(this);
        if (delete) {
            item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        } else {
            item.setBackground(new ColorDrawable(Color.parseColor("#65a5e5")));
        }
        item.setWidth(DensityUtil.dpToPx(this, 90));
        item.setTitle(title);
        item.setTitleSize(16);
        item.setTitleColor(Color.WHITE);
        menu.addMenuItem(item);
    }

    @Override
    protected void initData() {
        folderAdapter = new MyFolderAdapter(this);
        // Cached folders for the stored user are shown at once; the onRefresh call at the end
        // starts the server sync that replaces them.
        List<FolderBean> folderDaoList = new FolderDao(this).queryFolders(prefs.getString("sp_userName"));
        if (!CollectionUtils.isEmpty(folderDaoList))
            folders.addAll(folderDaoList);
        folderAdapter.setItems(folders);
        folderListView.setAdapter(folderAdapter);
        folderListView.setXListViewListener(this);
        // Removed because load-more is disabled.
        folderListView.removeFooterView(folderListView.getmFooterView());
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 of the list view is not treated as a folder, so adapter items are looked
                // up at position - 1; a tap on row 3 opens the adapter's item 2.
                if (position == 0) {
                    return;
                }
                if (!CollectionUtils.isEmpty(folders)) {
                    FolderBean item = (FolderBean) folderAdapter.getItem(position - 1);
                    if (item != null) {
                        openFolderList(item.getFullName());
                    }
                }

            }
        });
        updateEmptyHint();
        onRefresh();
    }

    /**
     * Called after every reload. An empty folders list hides the list view and shows the hint
     * instead.
     */
    private void updateEmptyHint() {
        if (CollectionUtils.isEmpty(folders)) {
            hintTextView.setVisibility(View.VISIBLE);
            folderListView.setVisibility(View.GONE);
        } else {
            folderListView.setVisibility(View.VISIBLE);
            hintTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The folder's full name travels to the home mail list under the type_myfolder extra.
     */
    private void openFolderList(final String folderName) {
        Intent intent = new Intent(this, EmailPullHomeActivity.class);
        intent.putExtra("type_myfolder", folderName);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on each edit of the dialog field, because this activity is passed to DialogUtils as
        // its TextWatcher.
        folderName = s.toString();
    }

    private void showCreateFolderDialog() {
        folderName = ""; // the field opens empty: a name typed in an earlier, cancelled dialog is not taken
        // Confirm with an empty name shows a hint and leaves the dialog open. Otherwise the
        // loading view shows, the create is queued on a worker, and the dialog closes without
        // waiting for the result.
        editDialog = (PopupDialog) DialogUtils.showEditDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_cancel) {
                    editDialog.dismiss();
                } else if (v.getId() == R.id.tv_confirm) {
                    if (TextUtils.isEmpty(folderName)) {
                        ToastUtils.showToastRes(CreateFolderActivity.this, R.string.email_create_folder_hint);
                        return;
                    }
                    showLoading(R.string.email_create_folder_dialog_hint);
                    ThreadUtils.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A thrown MessagingException is handled here by hiding the
                                // loading view and logging the stack trace.
                                mailService.createFolder(folderName, CreateFolderActivity.this);
                            } catch (MessagingException e) {
                                hideLoading();
                                LogUtils2.logError(TAG, Log.getStackTraceString(e));
                            }
                        }
                    });

                    editDialog.dismiss();
                }
            }
        }, ResourceUtils.getString5(this, R.string.email_create_new_folder), "", this);
    }

    private void showRenameFolderDialog(final String oldName) {
        folderName = oldName; // the field opens with the folder's name
        editDialog = (PopupDialog) DialogUtils.showEditDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_cancel) {
                    editDialog.dismiss();
                } else if (v.getId() == R.id.tv_confirm) {
                    if (TextUtils.isEmpty(folderName)) {
                        ToastUtils.showToastRes(CreateFolderActivity.this, R.string.email_create_folder_hint);
                        return;
                    }
                    // A change in case alone counts as unchanged: renaming Work to work shows the
                    // hint and keeps the dialog open.
                    if (folderName.equalsIgnoreCase(oldName)) {
                        ToastUtils.showToastRes(CreateFolderActivity.this, R.string.email_rename_folder_hint);
                        return;
                    }

                    showLoading(R.string.email_rename_folder_dialog_hint);
                    ThreadUtils.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // folderName is read when the task runs, not at the moment confirm
                                // was pressed.
                                mailService.renameFolder(oldName, folderName, CreateFolderActivity.this);
                            } catch (MessagingException e) {
                                hideLoading();
                                LogUtils2.logError(TAG, Log.getStackTraceString(e));
                            }
                        }
                    });

                    editDialog.dismiss();
                }
            }
        }, ResourceUtils.getString5(this, R.string.email_rename_folder), oldName, this);
    }

    private void showDeleteFolderDialog(final String folderName) {
        deleteDialog = (ActionDialog) DialogUtils.showCustomDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_cancel) {
                    deleteDialog.dismiss();
                } else if (v.getId() == R.id.tv_confirm) {
                    // The confirmation closes before the loading view shows, whereas the edit
                    // dialogs close only after their task is queued.
                    deleteDialog.dismiss();
                    showLoading(R.string.email_delete_folder_dialog_hint);
                    ThreadUtils.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The EmailDao.hasMails query for the third argument also runs on
                                // this worker thread.
                                mailService.deleteFolder(folderName, CreateFolderActivity.this, EmailDao.getInstance().hasMails(folderName));
                            } catch (MessagingException e) {
                                hideLoading();
                                LogUtils2.logError(TAG, Log.getStackTraceString(e));
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * 创建成功回调
     */
    @Override
    public void onCreated(String newFolderName) {
        LogUtils2.logError(TAG, "created success" + folderName);
        // Each success callback first writes the change to FolderDao, then reloadFolderListFromDb
        // re-reads the cache. The list therefore shows what was stored, not just the callback
        // argument.
        saveFolderLocal(newFolderName);
        reloadFolderListFromDb();
        hideLoading();
    }

    @Override
    public void onRenamed(String oldName, String newFolderName) {
        // Both the old and the new name are passed to FolderDao.insertFolder.
        renameFolderLocal(oldName, newFolderName);
        reloadFolderListFromDb();
        LogUtils2.logError(TAG, "renamed success" + oldName);
        hideLoading();
    }

    @Override
    public void onDeleted(String folderName) {
        deleteFolderLocal(folderName);
        reloadFolderListFromDb();
        LogUtils2.logError(TAG, "deleted success" + folderName);
        hideLoading();
    }

    @Override
    public void onFailed(final int option) {
        LogUtils2.logError(TAG, "failed" + folderName);
        // hideLoading runs on the calling thread; only the toast is posted to the UI thread. Each
        // FolderOption type gets its own message, and any other value shows none.
        hideLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (option == FolderOption.CREATE.getType()) {
                    ToastUtils.showToast(CreateFolderActivity.this, "创建失败");
                } else if (option == FolderOption.RENAME.getType()) {
                    ToastUtils.showToast(CreateFolderActivity.this, "重命名失败");
                } else if (option == FolderOption.DELETE.getType()) {
                    ToastUtils.showToast(CreateFolderActivity.this, "删除失败");
                } else if (option == FolderOption.DELETE_LOCAL.getType()) {
                    ToastUtils.showToast(CreateFolderActivity.this, "文件夹包含邮件,删除失败!");
                }
            }
        });
    }

    private void saveFolderLocal(String newFolder) {
        new FolderDao(this).updateFolder(prefs.getString("sp_userName"), newFolder);
    }

    private void deleteFolderLocal(String folderName) {
        new FolderDao(this).removeFolder(prefs.getString("sp_userName"), folderName);
    }

    private void renameFolderLocal(String oldName, String newName) {
        new FolderDao(this).insertFolder(prefs.getString("sp_userName"), oldName, newName);
    }

    private void reloadFolderListFromDb() {
        final List<FolderBean> folderDaoList = new FolderDao(this).queryFolders(prefs.getString("sp_userName"));
        // The query runs on the calling thread, which may be a background thread; the list change
        // and the adapter refresh are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing and refilling the same list keeps folders and the adapter's items in
                // step. A null or empty result leaves the list empty and shows the hint.
                folders.clear();
                if (!CollectionUtils.isEmpty(folderDaoList))
                    folders.addAll(folderDaoList);
                folderAdapter.setItems(folders);
                updateEmptyHint();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the home mail list is started again with
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT.
        super.onBackPressed();
        Intent intent = new Intent(this, EmailPullHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    /**
     * 更新文件夹缓存
     */
    @Override
    public void onRefresh() {
        // restartLoader replaces any sync already under LOADER_ID with a new one, so a pull made
        // during a sync starts it over.
        getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    private void saveRemoteFolders() {
        List<String> remoteFolders = fetchRemoteFolderNames();
        if (remoteFolders != null) { // a failed sync keeps the folders listed before
            // Saved under the IMAP login name from AppConfig, while the list is read under the
            // sp_userName preference. An empty list is still passed on.
            new FolderDao(this).saveFolders(AppConfig.imapInfo.getLoginName(), remoteFolders);
        }
    }

    /**
     * Returns the subscribed folders that are not system folders; null when the server could not
     * be asked (the failure is logged).
     */
    private List<String> fetchRemoteFolderNames() {
        List<String> folderNameList = new ArrayList<>();
        Store store = null;
        try {
            // The session gets SSL properties for the configured server and a LoginAuthenticator;
            // connect is then given the same credentials again.
            Session session = Session.getInstance(HostUtils.getImapSslProperties(AppConfig.imapInfo.getServerName()), new LoginAuthenticator(AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword()));
            store = session.getStore("imap");
            store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
            IMAPFolder msgFolder = (IMAPFolder) store.getDefaultFolder();
            // Only subscribed folders count. With none, the empty list is returned.
            if (msgFolder.listSubscribed() != null && msgFolder.listSubscribed().length > 0) {
                Folder[] folders = msgFolder.listSubscribed();
                for (Folder folder : folders) {
                    // Names matching the inbox, junk, draft, deleted or sent folder name, or the
                    // folder prefix itself, are left out regardless of case.
                    if (!AppConfig.inboxFolderName.equalsIgnoreCase(folder.getName())
                            && !AppConfig.junkFolderName.equalsIgnoreCase(folder.getName())
                            && !AppConfig.draftFolderName.equalsIgnoreCase(folder.getName())
                            && !AppConfig.deleteFolderName.equalsIgnoreCase(folder.getName())
                            && !AppConfig.sentFolderName.equalsIgnoreCase(folder.getName())
                            && !AppConfig.folderPrefix.equalsIgnoreCase(folder.getName())
                            ) {
                        // The first test is true exactly when the HOLDS_MESSAGES bit is set, and
                        // the folder must also exist; such a folder is kept by its plain name,
                        // such as Work. Otherwise, logins containing the QQ or ELNOREN mailbox
                        // type text keep it with the prefix path, as folderPrefix + "/Work". For
                        // other logins it is dropped.
                        if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0 != false && folder.exists()) {
                            folderNameList.add(folder.getName());
                        } else if (AppConfig.imapInfo.getLoginName().contains(MailboxType.QQ.toString()) || AppConfig.imapInfo.getLoginName().contains(MailboxType.ELNOREN.toString())) {
                            //兼容qq及超星邮箱：加上父文件夹路径
                            folderNameList.add(AppConfig.folderPrefix + "/" + folder.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.logError(TAG, Log.getStackTraceString(e));
            // Any failure, including connect or login, returns null, so saveRemoteFolders writes
            // nothing.
            return null;
        } finally {
            // The store is closed whether listing succeeded or not. A failure to close is only
            // logged and does not change the result.
            if (store != null) {
                try {
                    store.close();
                } catch (MessagingException e) {
                    LogUtils2.logError(TAG, Log.getStackTraceString(e));
                }
            }
        }
        return folderNameList;
    }


    @Override
    public void onLoadMore() {

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Each restart builds a fresh FolderLoader that holds the activity only through a weak
        // reference.
        return new FolderLoader(this, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Destroyed at once, so a configuration change does not deliver the same result again; the
        // next sync comes from onRefresh.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        // loadInBackground always returns null, so data is ignored and the result is read back
        // from FolderDao. stopRefresh then ends the pull indicator.
        reloadFolderListFromDb();
        folderListView.stopRefresh();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Runs saveRemoteFolders off the UI thread. If the weakly held activity has been collected,
     * the load does nothing and still finishes with null.
     */
    private static class FolderLoader extends AsyncTaskLoader {

        private WeakReference<CreateFolderActivity> activityRef;

        private FolderLoader(Context context, CreateFolderActivity activity) {
            super(context);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public Object loadInBackground() {
            CreateFolderActivity activity = activityRef.get();
            if (activity != null) {
                activity.saveRemoteFolders();
            }
            return null;
        }

        /**
         * Stopping cancels the running load. Starting always forces a new load, since no earlier
         * result is kept to deliver.
         */
        @Override
        protected void onStopLoading() {
            super.onStopLoading();
            cancelLoad();
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            forceLoad();
        }
    }
}
