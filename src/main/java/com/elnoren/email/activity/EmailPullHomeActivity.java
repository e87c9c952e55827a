/*
 * Home screen of a mail client that shows one mail folder at a time in the shared container
 * frame_content, each folder being an EmailPullFragment built from a folder name kept in
 * preferences. On start it reads the saved login state and either sends the user to the account
 * screen, uses the session already in AppConfig, or runs an auto-login through a loader; a second
 * loader id handles switching accounts from the popup under the title. Folder changes come from
 * the menu popup, new intents, back presses and a refresh broadcast, and each one records
 * currentBoxType. That field then decides back-button behaviour, the title arrow, and the extras
 * passed to search, compose and batch editing. showOnlyFragment hides every fragment in
 * fragmentList and shows the chosen one.
 */
package com.elnoren.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.bean.User;
import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.account.CurrentUserCache;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.dao.ServerDao;
import com.elnoren.email.enums.Account;
import com.elnoren.email.enums.EmailEntry;
import com.elnoren.email.enums.LoginError;
import com.elnoren.email.fragment.EmailPullFragment;
import com.elnoren.email.loader.AccountLoader;
import com.elnoren.email.utils.AppManager;
import com.elnoren.email.utils.NetworkUtils2;
import com.elnoren.email.utils.PrefUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.view.AccountSwitchPopup;
import com.elnoren.email.view.FolderMenuPopup2;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Session;

public class EmailPullHomeActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    /**
     * Loader ids: onCreateLoader and onLoginResult use them to tell a manual account switch from
     * the start-up auto-login.
     */
    private static final int REQUEST_LOGIN = 0x1111;
    private static final int REQUEST_AUTO_LOGIN = 0x2222;

    public static final String OPEN_FOLDER_EXTRA = "open_folder";
    /**
     * The broadcast action the refresh receiver listens for; the receiver compares it ignoring
     * case.
     */
    public static final String REFRESH_FOLDER_ACTION = "com.elnoren.email.refresh.fragment";
    /**
     * Extra read by onNewIntent: a non-empty value opens that custom folder, and a missing or
     * empty one resets the screen to the inbox.
     */
    public static final String MY_FOLDER_TYPE_EXTRA = "type_myfolder";

    protected TextView titleView;
    protected TextView sendView;
    protected ImageView arrowView;
    protected ImageView pullView;
    protected ImageView picView;
    protected ImageView menuView;
    private LinearLayout searchArea;
    /**
     * Preferences file "spConfigInfo", the source of the user name, password, uid and every
     * built-in folder name read here.
     */
    protected PrefUtils spHelper;

    /**
     * Set by initAccountState and by the auto-login result. While an auto-login is still running
     * it stays false, so initView skips the inbox and onLoginResult shows it instead.
     */
    private boolean loggedIn;

    /**
     * Each folder field holds the most recent instance; every show method for that folder builds a
     * new one and stores it here.
     */
    private Fragment inboxFragment;
    private Fragment noReadFragment;
    private Fragment draftFragment;
    private Fragment sentFragment;
    private Fragment starFragment;
    private Fragment junkFragment;
    private Fragment deleteFragment;
    private Fragment myFolderFragment;
    /**
     * Every fragment these methods attach to the container is appended here, and showOnlyFragment
     * hides all of them before showing one.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * EmailEntry code of the folder on screen. Starts as the inbox, and every show or reset method
     * sets it.
     */
    private int currentBoxType = EmailEntry.INBOX.getEntry();

    /**
     * Set after "mark all read"; the next back press starts this activity again and clears the
     * flag instead of doing a normal back.
     */
    private boolean needRestart = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Order matters: initData binds the views and resolves the login state before initView
        // reads loggedIn. The receiver is registered last, and onDestroy unregisters it.
        initData();
        initView();
        registerRefreshReceiver();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_pull_home;
    }

    @Override
    protected void initData() {
        // Must exist before initAccountState, which reads the saved user name and password from
        // it.
        spHelper = new PrefUtils(this, "spConfigInfo");
        titleView = (TextView) findViewById(R.id.tv_actionbar);
        sendView = (TextView) findViewById(R.id.actionbar_tv_send);
        searchArea = (LinearLayout) findViewById(R.id.ll_search_area);
        arrowView = (ImageView) findViewById(R.id.iv_jiantou);
        pullView = (ImageView) findViewById(R.id.iv_pull);
        picView = (ImageView) findViewById(R.id.bar_iv_pic);
        menuView = (ImageView) findViewById(R.id.bar_iv_box_menu);
        menuView.setVisibility(View.VISIBLE);

        // Runs after titleView is bound, because it writes the user name into it.
        initAccountState();
    }

    @Override
    protected void initView() {
        arrowView.setOnClickListener(this);
        picView.setOnClickListener(this);
        menuView.setOnClickListener(this);
        searchArea.setOnClickListener(this);
        titleView.setOnClickListener(this);
        // The inbox instance is built even when not logged in, so a later auto-login result has
        // one to show.
        refreshInboxFragment();

        // Only true when a session already exists; with an auto-login pending, the inbox appears
        // from onLoginResult instead.
        if (loggedIn) {
            fetchAccountIfMissing();
            showInboxFolder();
        }
    }

    private void fetchAccountIfMissing() {
        // A null or empty cached recipients value triggers a fetch on a pool thread, keeping the
        // lookup off the UI thread.
        if (TextUtils.isEmpty(CurrentUserCache.getInstance().getRecipients(this))) {
            ThreadUtils.executeOnPool(new Runnable() {
                @Override
                public void run() {
                    CurrentUserCache.getInstance().fetchRecipients(getSelfContext());
                }
            });
        }
    }

    private void refreshInboxFragment() {
        // Only builds the instance and does not attach it. Callers must follow with
        // showInboxFolder or resetToInbox, or the new fragment never reaches the screen.
        inboxFragment = EmailPullFragment.newInstance(spHelper.getString("sp_inbox_folder_name"));
    }

    /**
     * The inbox fragment instance is rebuilt here. While the inbox is displayed the new instance is
     * shown at once; otherwise it is not shown until a later call adds it or replaces the container
     * with it.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or an empty action is ignored; only REFRESH_FOLDER_ACTION rebuilds the
            // inbox.
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action.equalsIgnoreCase(REFRESH_FOLDER_ACTION)) {
                        refreshInboxFragment();
                        if (currentBoxType == EmailEntry.INBOX.getEntry()) {
                            showInboxFolder();
                        }
                    }
                }
            }
        }
    };

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_FOLDER_ACTION);
        // Must stay paired with the unregisterReceiver call in onDestroy; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onResume() {
        // Puts the down arrow back on the inbox title when returning to this screen, for example
        // after the up arrow set when the account switcher opened.
        if (currentBoxType == EmailEntry.INBOX.getEntry()) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().
                    getDrawable(R.mipmap.email_blue_ic_down), null);
        }
        super.onResume();
    }

    // Instance state is intentionally not saved.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The inbox is rebuilt first, so resetToInbox below, or a later return to the inbox, uses
        // a fresh instance.
        refreshInboxFragment();
        String myFolderName = intent.getStringExtra(MY_FOLDER_TYPE_EXTRA);
        if (!TextUtils.isEmpty(myFolderName)) {
            showMyFolder(myFolderName);
        } else {
            resetToInbox();
        }
    }

    private void showInboxFolder() {
        // Guards late callers, such as a login loader result arriving after goToAccountActivity
        // has finished this activity.
        if (AppManager.isActivityDestroyed(this)) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A freshly rebuilt inbox instance is not in the list yet, so it is added to the container
        // here. An instance already attached is only re-shown.
        if (!fragmentList.contains(inboxFragment) && inboxFragment != null) {
            fragmentList.add(inboxFragment);
            transaction.add(R.id.frame_content, inboxFragment);
            transaction.commitAllowingStateLoss();
        }
        currentBoxType = EmailEntry.INBOX.getEntry();
        titleView.setText(spHelper.getString("sp_userName"));
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().
                getDrawable(R.mipmap.email_blue_ic_down), null);
        // The title shows the account name with a down arrow, marking it as the tap target for the
        // account switcher.
        showOnlyFragment(inboxFragment);
    }

    private void showNoReadFolder() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Like the drafts, sent, deleted, junk and star methods below, this builds a new instance
        // on every call. The contains check therefore passes, the new fragment is added, and
        // earlier instances stay in the list and are hidden by showOnlyFragment.
        noReadFragment = EmailPullFragment.newInstance(spHelper.getString("sp_no_read_folder_name"));
        if (!fragmentList.contains(noReadFragment) && noReadFragment != null) {
            fragmentList.add(noReadFragment);
            transaction.add(R.id.frame_content, noReadFragment);
            transaction.commitAllowingStateLoss();
        }
        setTitle(ResourceUtils.getString5(this, R.string.no_read_box));
        currentBoxType = EmailEntry.NOREADBOX.getEntry();
        showOnlyFragment(noReadFragment);
    }

    private void resetToInbox() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace detaches whatever fragments the container holds and attaches only the inbox.
        transaction.replace(R.id.frame_content, inboxFragment);
        transaction.commitAllowingStateLoss();
        // Removing before adding keeps this inbox instance in the list once, at the end.
        fragmentList.remove(inboxFragment);
        fragmentList.add(inboxFragment);
        currentBoxType = EmailEntry.INBOX.getEntry();
        titleView.setText(spHelper.getString("sp_userName"));
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().
                getDrawable(R.mipmap.email_blue_ic_down), null);
        showOnlyFragment(inboxFragment);
    }

    private void showDraftFolder() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        draftFragment = EmailPullFragment.newInstance(spHelper.getString("sp_draft_folder_name"));
        if (!fragmentList.contains(draftFragment) && draftFragment != null) {
            fragmentList.add(draftFragment);
            transaction.add(R.id.frame_content, draftFragment);
            transaction.commitAllowingStateLoss();
        }
        setTitle(ResourceUtils.getString5(this, R.string.draftbox));
        currentBoxType = EmailEntry.DRAFTBOX.getEntry();
        showOnlyFragment(draftFragment);
    }

    private void showSentFolder() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        sentFragment = EmailPullFragment.newInstance(spHelper.getString("sp_sent_folder_name"));
        if (!fragmentList.contains(sentFragment) && sentFragment != null) {
            fragmentList.add(sentFragment);
            transaction.add(R.id.frame_content, sentFragment);
            transaction.commitAllowingStateLoss();
        }
        setTitle(ResourceUtils.getString5(this, R.string.sendbox));
        currentBoxType = EmailEntry.SENTBOX.getEntry();
        showOnlyFragment(sentFragment);
    }

    private void showDeleteFolder() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        deleteFragment = EmailPullFragment.newInstance(spHelper.getString("sp_delete_folder_name"));
        if (!fragmentList.contains(deleteFragment) && deleteFragment != null) {
            fragmentList.add(deleteFragment);
            transaction.add(R.id.frame_content, deleteFragment);
            transaction.commitAllowingStateLoss();
        }
        setTitle(ResourceUtils.getString5(this, R.string.deletebox));
        currentBoxType = EmailEntry.DELETEBOX.getEntry();
        showOnlyFragment(deleteFragment);
    }

    private void showJunkFolder() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        junkFragment = EmailPullFragment.newInstance(spHelper.getString("sp_junk_folder_name"));
        if (!fragmentList.contains(junkFragment) && junkFragment != null) {
            fragmentList.add(junkFragment);
            transaction.add(R.id.frame_content, junkFragment);
            transaction.commitAllowingStateLoss();
        }
        setTitle(ResourceUtils.getString5(this, R.string.junkbox));
        currentBoxType = EmailEntry.JUNKBOX.getEntry();
        showOnlyFragment(junkFragment);
    }

    private void showStarFolder() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        starFragment = EmailPullFragment.newInstance(spHelper.getString("sp_star_folder_name"));
        if (!fragmentList.contains(starFragment) && starFragment != null) {
            fragmentList.add(starFragment);
            transaction.add(R.id.frame_content, starFragment);
            transaction.commitAllowingStateLoss();
        }
        setTitle(ResourceUtils.getString5(this, R.string.starbox));
        currentBoxType = EmailEntry.STARBOX.getEntry();
        showOnlyFragment(starFragment);
    }

    /**
     * Maps a folder code to the folder name sent to search, compose and batch editing. For a
     * custom folder it returns the title text, which showMyFolder set to that folder's name; an
     * unknown code gives null.
     */
    private String folderNameForType(int type) {
        if (type == EmailEntry.INBOX.getEntry()) {
            return spHelper.getString("sp_inbox_folder_name");
        } else if (type == EmailEntry.DELETEBOX.getEntry()) {
            return spHelper.getString("sp_delete_folder_name");
        } else if (type == EmailEntry.STARBOX.getEntry()) {
            return spHelper.getString("sp_star_folder_name");
        } else if (type == EmailEntry.SENTBOX.getEntry()) {
            return spHelper.getString("sp_sent_folder_name");
        } else if (type == EmailEntry.MINEFOLDER.getEntry()) {
            return titleView.getText().toString();
        } else if (type == EmailEntry.NOREADBOX.getEntry()) {
            return spHelper.getString("sp_no_read_folder_name");
        } else if (type == EmailEntry.JUNKBOX.getEntry()) {
            return spHelper.getString("sp_junk_folder_name");
        } else if (type == EmailEntry.DRAFTBOX.getEntry()) {
            return spHelper.getString("sp_draft_folder_name");
        }
        return null;
    }

    private void showMyFolder(String myFolderName) {
        myFolderFragment = EmailPullFragment.newInstance(myFolderName);
        // Added to the list on every call with no contains check. replace below leaves this
        // fragment as the only one in the container.
        fragmentList.add(myFolderFragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_content, myFolderFragment);
        transaction.commitAllowingStateLoss();
        setTitle(myFolderName);
        // The down arrow is cleared because a title tap only opens the account switcher in the
        // inbox.
        clearTitleDrawable();
        currentBoxType = EmailEntry.MINEFOLDER.getEntry();
        showOnlyFragment(myFolderFragment);
    }

    public void showOnlyFragment(Fragment fragment) {
        // Hides each listed fragment and shows the target in one transaction.
        // commitAllowingStateLoss lets this run even after the activity state has been saved, as
        // from a loader callback or broadcast.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragmentList) {
            transaction.hide(f);
        }
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Three cases in order: a pending restart after "mark all read", any folder other than the
        // inbox, and finally the inbox, where the default back behaviour applies.
        if (needRestart) {
            Intent intent = new Intent(this, EmailPullHomeActivity.class);
            startActivity(intent);
            needRestart = false;
        } else if (currentBoxType != EmailEntry.INBOX.getEntry()) {
            if (currentBoxType == EmailEntry.MINEFOLDER.getEntry()) {
                // From a custom folder, back returns to the folder list. REORDER_TO_FRONT brings
                // an existing CreateFolderActivity forward rather than starting another.
                Intent intent = new Intent(this, CreateFolderActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else {
                // Built-in folders other than the inbox fall back to the inbox instead of leaving
                // the screen.
                showInboxFolder();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The arrow view behaves exactly like the system back button.
        if (viewId == R.id.iv_jiantou) {
            onBackPressed();
        } else if (viewId == R.id.ll_search_area) {
            Intent intent = new Intent(this, SearchActivity.class);
            // Search receives the current folder name under "emailType".
            intent.putExtra("emailType", folderNameForType(currentBoxType));
            startActivity(intent);
        } else if (viewId == R.id.bar_iv_pic) {
            Intent intent = new Intent(this, EditEmailActivity.class);
            // Compose opens with editType 2; the folder name is added only when the drafts folder
            // is on screen.
            intent.putExtra("editType", 2);
            if (currentBoxType == EmailEntry.DRAFTBOX.getEntry()) {
                intent.putExtra("emailType", folderNameForType(currentBoxType));
            }
            startActivity(intent);
        } else if (viewId == R.id.bar_iv_box_menu) {
            showFolderMenu();
        } else if (viewId == R.id.tv_actionbar && currentBoxType == EmailEntry.INBOX.getEntry()) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.mipmap.email_blue_ic_up), null);
            showAccountSwitcher();
        }
    }

    private void showFolderMenu() {
        // The popup is told whether the inbox is showing and which folder code is current.
        final FolderMenuPopup2 popup = new FolderMenuPopup2(this, currentBoxType == EmailEntry.INBOX.getEntry(), currentBoxType);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.folder_name);
                // Rows are matched by comparing their visible label with localized strings, so
                // menu labels must equal these string resources exactly; a row that matches none
                // only dismisses the popup.
                String folderName = tv.getText().toString();
                if (folderName.equals(ResourceUtils.getString5(getSelfContext(), R.string.starbox))) {
                    showStarFolder();
                    clearTitleDrawable();
                } else if (folderName.equals(ResourceUtils.getString5(getSelfContext(), R.string.no_read_box))) {
                    showNoReadFolder();
                    clearTitleDrawable();
                } else if (folderName.equals(ResourceUtils.getString5(getSelfContext(), R.string.inbox))) {
                    // No clearTitleDrawable here, because showInboxFolder sets the down arrow
                    // itself.
                    showInboxFolder();
                } else if (folderName.equals(ResourceUtils.getString5(getSelfContext(), R.string.deletebox))) {
                    showDeleteFolder();
                    clearTitleDrawable();
                } else if (folderName.equals(ResourceUtils.getString5(getSelfContext(), R.string.draftbox))) {
                    showDraftFolder();
                    clearTitleDrawable();
                } else if (folderName.equals(ResourceUtils.getString5(getSelfContext(), R.string.sendbox))) {
                    showSentFolder();
                    clearTitleDrawable();
                } else if (folderName.equals(ResourceUtils.getString5(getSelfContext(), R.string.batch_editing))) {
                    openBatchEditing();
                } else if (folderName.equals(ResourceUtils.getString5(getSelfContext(), R.string.email_folder))) {
                    Intent intent = new Intent(getSelfContext(), CreateFolderActivity.class);
                    startActivity(intent);
                } else if (folderName.equals(ResourceUtils.getString5(getSelfContext(), R.string.setting))) {
                    Intent intent = new Intent(getSelfContext(), SettingActivity.class);
                    startActivity(intent);
                } else if (folderName.equals(ResourceUtils.getString5(getSelfContext(), R.string.junkbox))) {
                    showJunkFolder();
                    clearTitleDrawable();
                } else if (folderName.equals(ResourceUtils.getString5(getSelfContext(), R.string.all_set_read_box))) {
                    // Marks all as read only if the unread fragment has been built, meaning the
                    // unread folder was opened at least once, and its list is not empty.
                    // needRestart is set either way.
                    if (noReadFragment != null) {
                        if (!((EmailPullFragment) noReadFragment).isEmailListEmpty()) {
                            ((EmailPullFragment) noReadFragment).markAllRead();
                        }
                    }
                    clearTitleDrawable();
                    // Going back afterwards reopens the home screen with fresh data.
                    needRestart = true;
                }
                // Every tap closes the popup, including those that start another activity.
                popup.dismiss();
            }
        });
        popup.showAsDropDown(menuView);
    }

    private void clearTitleDrawable() {
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private void openBatchEditing() {
        // The folder name and fragment are chosen by currentBoxType. An unmatched code leaves f
        // null, and nothing happens.
        EmailPullFragment f = null;
        Intent batchIntent = new Intent(this, BatchEditingEmailActivity.class);
        if (currentBoxType == EmailEntry.INBOX.getEntry()) {
            batchIntent.putExtra("fromEmailType", spHelper.getString("sp_inbox_folder_name"));
            f = (EmailPullFragment) inboxFragment;
        } else if (currentBoxType == EmailEntry.NOREADBOX.getEntry()) {
            batchIntent.putExtra("fromEmailType", spHelper.getString("sp_no_read_folder_name"));
            f = (EmailPullFragment) noReadFragment;
        } else if (currentBoxType == EmailEntry.DRAFTBOX.getEntry()) {
            batchIntent.putExtra("fromEmailType", spHelper.getString("sp_draft_folder_name"));
            f = (EmailPullFragment) draftFragment;
        } else if (currentBoxType == EmailEntry.DELETEBOX.getEntry()) {
            batchIntent.putExtra("fromEmailType", spHelper.getString("sp_delete_folder_name"));
            f = (EmailPullFragment) deleteFragment;
        } else if (currentBoxType == EmailEntry.JUNKBOX.getEntry()) {
            batchIntent.putExtra("fromEmailType", spHelper.getString("sp_junk_folder_name"));
            f = (EmailPullFragment) junkFragment;
        } else if (currentBoxType == EmailEntry.SENTBOX.getEntry()) {
            batchIntent.putExtra("fromEmailType", spHelper.getString("sp_sent_folder_name"));
            f = (EmailPullFragment) sentFragment;
        } else if (currentBoxType == EmailEntry.STARBOX.getEntry()) {
            batchIntent.putExtra("fromEmailType", spHelper.getString("sp_star_folder_name"));
            f = (EmailPullFragment) starFragment;
        } else if (currentBoxType == EmailEntry.MINEFOLDER.getEntry()) {
            batchIntent.putExtra("fromEmailType", titleView.getText().toString());
            f = (EmailPullFragment) myFolderFragment;
        }
        if (f != null) {
            if (f.isEmailListEmpty()) {
                // An empty list shows a hint instead of opening batch editing.
                ToastUtils.showToastRes(this, R.string.email_no_batch_edit_hint);
            } else {
                // A page index of 0 is sent as 1, and any other value as is: 0 becomes 1, 3 stays
                // 3.
                batchIntent.putExtra("email_page_index",
                        f.getPageIndex() == 0 ? 1 : f.getPageIndex());
                batchIntent.putExtra("have_next_page",
                        f.hasMoreEmails());
                batchIntent.putExtra("list_first_visible_item_position",
                        f.getFirstVisiblePosition());
                startActivity(batchIntent);
            }
        }
    }

    private void showAccountSwitcher() {
        AccountBindDao dao = new AccountBindDao(this);
        String uid = CurrentUidCache.getInstance().getCredentials(this);
        // Lists the accounts bound to the uid that CurrentUidCache returns for this context.
        final AccountSwitchPopup popup = new AccountSwitchPopup(this, dao.queryUsers(uid));
        popup.setItemClickListener();
        popup.setOnUserSelectedListener(new AccountSwitchPopup.OnAccountSelectListener() {
            @Override
            public void onUserSelected(User user) {
                if (user != null) {
                    // The current account is saved as bound before the login switches to the
                    // selected one, so it stays available in the switcher.
                    saveCurrentAccount();
                    ServerInfo serverInfo = findServerInfo(user.getLoginName());
                    loginWith(serverInfo);
                }
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (currentBoxType == EmailEntry.INBOX.getEntry()) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().
                            getDrawable(R.mipmap.email_blue_ic_down), null);
                }
            }
        });
        // On API 24 and up the popup is placed at the left edge, just below the title: its window
        // y plus its height. Older versions drop it down from the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] loc = new int[2];
            titleView.getLocationInWindow(loc);
            popup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, loc[1] + titleView.getHeight());
        } else {
            popup.showAsDropDown(titleView);
        }
    }

    private void loginWith(ServerInfo serverInfo) {
        // Without a network only a toast is shown; no loader starts and the loading indicator is
        // not shown.
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, R.string.net_err);
            return;
        }
        showLoading(R.string.logining_message);
        Bundle b = new Bundle();
        b.putString("userName", serverInfo.getLoginName());
        b.putString("passWord", serverInfo.getPassword());
        // Only an inbox that is currently showing is told an account switch is under way.
        if (inboxFragment != null && currentBoxType == EmailEntry.INBOX.getEntry()) {
            ((EmailPullFragment) inboxFragment).setAccountSwitching(true);
        }
        // restartLoader drops any earlier REQUEST_LOGIN loader, so repeated switches deliver only
        // the latest result.
        getSupportLoaderManager().restartLoader(REQUEST_LOGIN, b, this);
    }

    private ServerInfo findServerInfo(String loginName) {
        ServerDao dao = new ServerDao(this);
        return dao.getServerByLoginName(loginName);
    }

    private void saveCurrentAccount() {
        // Records the account currently in preferences (uid, user name, cached credentials) as the
        // current binding.
        AccountBindDao dao = new AccountBindDao(this);
        AccountBind bean = new AccountBind();
        bean.setCurrent(Account.CURRENT.getDefaultValue());
        bean.setUid(spHelper.getInt("sp_uid"));
        bean.setStudyUid(CurrentUidCache.getInstance().getCredentials(this));
        bean.setLoginName(spHelper.getString("sp_userName"));
        dao.updateAccountBind(bean);
    }

    private void initAccountState() {
        // Three paths: no saved user name goes to the account screen; an existing mail session
        // means already logged in; otherwise an auto-login with the saved credentials is tried.
        if (!spHelper.contains("sp_userName")) {
            loggedIn = false;
            goToAccountActivity();
        } else if (AppConfig.mailSession != null) {
            loggedIn = true;
            String userName = spHelper.getString("sp_userName");
            titleView.setText(userName);
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().
                    getDrawable(R.mipmap.email_blue_ic_down), null);
        } else {
            String userName = spHelper.getString("sp_userName");
            String password = spHelper.getString("sp_password");
            // Without a network there is no way to log in, so the user is sent to the account
            // screen.
            if (!NetworkUtils2.isNetworkAvailable(this)) {
                ToastUtils.showToastRes(this, R.string.net_err);
                loggedIn = false;
                goToAccountActivity();
                return;
            }
            // If the user name or password is empty there is nothing to log in with, so this goes
            // to the account screen as above.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                showLoading(R.string.logining_message);
                titleView.setText(userName);
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().
                        getDrawable(R.mipmap.email_blue_ic_down), null);
                Bundle b = new Bundle();
                b.putString("userName", userName);
                b.putString("passWord", password);
                // The result reaches onLoginResult under REQUEST_AUTO_LOGIN, which shows the inbox
                // or goes to the account screen.
                getSupportLoaderManager().restartLoader(REQUEST_AUTO_LOGIN, b, this);
            } else {
                loggedIn = false;
                goToAccountActivity();
            }
        }
    }

    public void goToAccountActivity() {
        Intent intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
        // Finishes this activity, so back from the account screen does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerRefreshReceiver in init.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public Loader<Session> onCreateLoader(int id, Bundle args) {
        // Both ids build the same AccountLoader from the bundle's user name and password with a
        // false flag. Any other id, or null args, returns null.
        if (id == REQUEST_LOGIN && args != null) {
            return new AccountLoader(this, args.getString("userName"), args.getString("passWord"), false);
        } else if (id == REQUEST_AUTO_LOGIN && args != null) {
            return new AccountLoader(this, args.getString("userName"), args.getString("passWord"), false);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The result is cast to Session and routed by loader id.
        onLoginResult(loader, (Session) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void onLoginResult(Loader<Session> loader, Session data) {
        // A manual switch that succeeds rebuilds the inbox and replaces the container contents
        // with it. On failure, a toast with the authentication error text is shown and the screen
        // stays as it was.
        switch (loader.getId()) {
            case REQUEST_LOGIN:
                if (data != null) {
                    hideLoading();
                    refreshInboxFragment();
                    resetToInbox();
                } else {
                    hideLoading();
                    ToastUtils.showToast(this, LoginError.AUTHENTICATIONFAILED.toString());
                }
                break;

            case REQUEST_AUTO_LOGIN:
                // Auto-login success shows the inbox and marks the user logged in; failure goes to
                // the account screen and finishes this one.
                if (data != null) {
                    hideLoading();
                    showInboxFolder();
                    loggedIn = true;
                } else {
                    hideLoading();
                    loggedIn = false;
                    goToAccountActivity();
                }
                break;
        }
    }

    /**
     * Gives anonymous listeners and runnables the activity as a Context, since "this" inside them
     * is the inner object.
     */
    private Context getSelfContext() {
        return this;
    }

}
