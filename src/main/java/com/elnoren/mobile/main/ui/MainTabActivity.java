package com.elnoren.mobile.main.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.elnoren.booktransfer.AcceptFileService;
import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ChatNotifyDisabledHelper;
import com.elnoren.mobile.chat.widget.TabNumberView;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.main.event.TabChangeEvent;
import com.elnoren.mobile.main.WalletLauncher;
import com.elnoren.mobile.main.event.UnreadCountEvent;
import com.elnoren.mobile.note.ui.NoteTabFragment;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.FragmentTabHost;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * The main screen: the four tabs of the bottom bar (the same tabs, texts and icons as
 * MainBottomFragment: Home, Message, Note, Mine), each a fragment in a FragmentTabHost. Screens
 * deeper in the app return to it with result RESULT_TO_MAIN_PAGE and a "tag" extra, which
 * LegacyFragmentActivity hands to setCurTab. A VIEW intent (a shared link) is passed to
 * ShareIntentHandler.
 */
public class MainTabActivity extends LegacyFragmentActivity implements TabHost.OnTabChangeListener, EMMessageListener {

    public static final String TAB_HOME = "tabHome";
    public static final String TAB_MESSAGE = "tabMessage";
    public static final String TAB_NOTE = "tabNote";
    public static final String TAB_MINE = "tabMine";

    /**
     * The manifest targets 23, where these are granted only when asked for at run time; the code
     * writes the SD card, reads the phone id, calls, records, takes pictures, reads the phone's
     * contacts and locates without asking (only the in-app camera asks for its own).
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int REQUEST_PERMISSIONS = 1;

    private FragmentTabHost tabHost;
    private TabNumberView messageTab;
    private TabNumberView mineTab;
    private String currentTag;
    private ShareIntentHandler shareIntentHandler;
    private AccountService.AccountBinder accountBinder;
    private boolean restored;

    private final ServiceConnection accountConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            accountBinder = (AccountService.AccountBinder) service;
            shareIntentHandler.setAccountService(accountBinder);
            // A shared link may need a login first, which the account service asks for. A screen rebuilt after a turn
            // keeps the link's intent: its page was opened already.
            if (!restored) {
                shareIntentHandler.dispatchViewIntent();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            accountBinder = null;
            shareIntentHandler.setAccountService(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView());

        tabHost.setup(this, getSupportFragmentManager(), R.id.fl_main_fragment);
        addTab(TAB_HOME, R.string.tab_home, R.drawable.tab_home, HomeTabFragment.class);
        messageTab = addTab(TAB_MESSAGE, R.string.tab_message, R.drawable.tab_message, MessageTabFragment.class);
        addTab(TAB_NOTE, R.string.tab_note, R.drawable.tab_note, NoteTabFragment.class);
        mineTab = addTab(TAB_MINE, R.string.maintab_maetag, R.drawable.tab_myapp, MineTabFragment.class);
        tabHost.setOnTabChangedListener(this);

        String tag = getIntent().getStringExtra("tabTag");
        currentTag = TextUtils.isEmpty(tag) ? TAB_HOME : tag;
        tabHost.setCurrentTabByTag(currentTag);

        shareIntentHandler = new ShareIntentHandler(this);
        restored = savedInstanceState != null;
        bindService(new Intent(this, AccountService.class), accountConnection, BIND_AUTO_CREATE);
        startService(new Intent(this, AcceptFileService.class)); // books sent from phones nearby come in while the app runs
        EventBus.getDefault().register(this);
        EMClient.getInstance().chatManager().addMessageListener(this);
        for (String permission : PERMISSIONS) { // a screen rebuilt on a turn does not ask again
            if (savedInstanceState == null
                    && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
                break;
            }
        }
    }

    /** Brought back under a page (CLEAR_TOP | SINGLE_TOP, as 返回首页 does), the screen shows the tab the intent names. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String tag = intent.getStringExtra("tabTag");
        if (!TextUtils.isEmpty(tag)) {
            setCurTab(tag);
        }
    }

    /**
     * Tab content above, tab bar below, all inside the tab host (it looks its content up among its
     * children). The tab host's own TabWidget is the bar.
     */
    private View createContentView() {
        tabHost = new FragmentTabHost(this);
        tabHost.setId(android.R.id.tabhost);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fl_main_fragment);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        FrameLayout tabContent = new FrameLayout(this);
        tabContent.setId(android.R.id.tabcontent);
        root.addView(tabContent, new LinearLayout.LayoutParams(0, 0));
        TabWidget tabWidget = new TabWidget(this);
        tabWidget.setId(android.R.id.tabs);
        tabWidget.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(tabWidget, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabHost.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return tabHost;
    }

    private TabNumberView addTab(final String tag, int text, int icon, Class<? extends Fragment> fragmentClass) {
        TabNumberView tab = (TabNumberView) LayoutInflater.from(this)
                .inflate(R.layout.tab_main_bottom_button_view, null);
        Drawable drawable = getResources().getDrawable(icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tab.getTabButton().setCompoundDrawables(null, drawable, null, null);
        tab.getTabButton().setText(text);
        tab.setTag(tag);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tab), fragmentClass, getIntent().getExtras());
        // A tap selects the tab also where the tab host keeps the tab views outside a TabWidget
        // (the Robolectric host does).
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurTab(tag);
            }
        });
        return tab;
    }

    /**
     * The current tab goes back inside itself first (a notebook opened in the Note tab returns to its list); then
     * the app goes behind and keeps running, as the first-commit SplashActivity expects of a running app (it
     * finishes at once while the cache or the chat is up, so a finished main screen could not be opened again).
     */
    @Override
    public void onBackPressed() {
        Fragment tab = getSupportFragmentManager().findFragmentByTag(currentTag);
        if (tab instanceof BaseFragment && ((BaseFragment) tab).onBackPressed()) {
            return;
        }
        moveTaskToBack(true);
    }

    public String getCurrentTabTag() {
        return currentTag;
    }

    @Override
    public void setCurTab(String tag) {
        tabHost.setCurrentTabByTag(tag);
    }

    @Override
    public void onTabChanged(String tabId) {
        String previous = currentTag;
        currentTag = tabId;
        if (previous != null && !previous.equals(tabId)) {
            Fragment old = getSupportFragmentManager().findFragmentByTag(previous);
            if (old instanceof FragmentTabHost.TabStateListener) {
                ((FragmentTabHost.TabStateListener) old).onTabUnselected();
            }
            if (old instanceof FragmentTabHost.TabListener) {
                ((FragmentTabHost.TabListener) old).onTabUnselected();
            }
            if (old instanceof FragmentTabHost.TabSelectListener) {
                ((FragmentTabHost.TabSelectListener) old).onTabUnselected();
            }
            if (old instanceof FragmentTabHost.OnTabVisibilityListener) {
                ((FragmentTabHost.OnTabVisibilityListener) old).onTabHidden();
            }
        }
        // The tab host adds the new tab's fragment in a pending transaction; run it so the
        // fragment can be told at once.
        getSupportFragmentManager().executePendingTransactions();
        Fragment selected = getSupportFragmentManager().findFragmentByTag(tabId);
        if (selected instanceof FragmentTabHost.TabStateListener) {
            ((FragmentTabHost.TabStateListener) selected).onTabSelected();
        }
        if (selected instanceof FragmentTabHost.TabListener) {
            ((FragmentTabHost.TabListener) selected).onTabSelected();
        }
        if (selected instanceof FragmentTabHost.OnTabClickListener) {
            ((FragmentTabHost.OnTabClickListener) selected).onTabSelected();
        }
        if (selected instanceof FragmentTabHost.OnTabVisibilityListener) {
            ((FragmentTabHost.OnTabVisibilityListener) selected).onTabShown();
        }
    }

    /**
     * The Message tab's badge counts the unmuted chats' unread messages, again whenever the screen shows (a chat read
     * meanwhile drops out); nothing counts the Mine tab's.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().postSticky(new UnreadCountEvent(unreadMessageCount(), 0));
    }

    /** A message received counts on the Message tab's badge at once. */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().postSticky(new UnreadCountEvent(unreadMessageCount(), 0));
            }
        });
    }

    /** The chats' unread messages; a muted chat adds none, as a muted chat adds none to its folder's (ConversationFolderManager). */
    private int unreadMessageCount() {
        List<String> muted = ChatNotifyDisabledHelper.loadUsersOfNotificationDisabled(this);
        muted.addAll(ChatNotifyDisabledHelper.loadGroupsOfNotificationDisabledNew(this));
        int count = 0;
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            count += muted.contains(conversation.conversationId()) ? 0 : conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Badges of the Message and Mine tabs; a count of 0 or less shows none, above 99 "99+".
     */
    @Subscribe(sticky = true)
    public void onUnreadCount(UnreadCountEvent event) {
        messageTab.setNumText(formatBadgeCount(event.getMessageCount()));
        mineTab.setNumText(formatBadgeCount(event.getMineCount()));
    }

    @Subscribe
    public void onTabChange(TabChangeEvent event) {
        if (!TextUtils.isEmpty(event.getTag())) {
            setCurTab(event.getTag());
        }
    }

    private String formatBadgeCount(int count) {
        if (count <= 0) {
            return "";
        }
        return count > 99 ? "99+" : String.valueOf(count);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareIntentHandler.onActivityResult(requestCode, resultCode, data);
        if (restored && requestCode == ShareIntentHandler.REQUEST_CODE_995 && resultCode == RESULT_OK) {
            shareIntentHandler.dispatchViewIntent(); // the login the link waited for came back to a rebuilt screen
        }
        // The Home tab's AppLauncher asks for a login through this activity; its tile waits there.
        Fragment home = getSupportFragmentManager().findFragmentByTag(TAB_HOME);
        if (requestCode == HomeTabFragment.REQUEST_APP_LOGIN && home != null) {
            home.onActivityResult(requestCode, resultCode, data);
        }
        if (WalletLauncher.isScanResultOk(requestCode, resultCode, data)) {
            String code = data.getStringExtra("CaptureIsbn");
            // a browser names its schemes in lower case; QR codes often hold HTTP:// in capitals
            startActivity(StringUtils3.isUrl(code) ? new Intent(Intent.ACTION_VIEW, Uri.parse(code).normalizeScheme())
                    : new Intent(this, CaptureISBNLoading.class).putExtra("CaptureIsbn", code));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        EMClient.getInstance().chatManager().removeMessageListener(this);
        unbindService(accountConnection);
        super.onDestroy();
    }
}
