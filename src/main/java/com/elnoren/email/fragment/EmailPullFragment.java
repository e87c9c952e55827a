/*
 * Shows one mail folder's messages in a pull-to-refresh list with swipe menus, keeping the local
 * mail store in step with the IMAP server and applying per-row actions. A refresh restarts a
 * loader whose background pass lists the folder's server UIDs, drops those hidden by queued failed
 * operations, prunes stored mails not in that list, and fetches new or unsynced messages. Results
 * travel through UiHandler messages (remote_msg_completed, then save_msg_completed, then
 * db_load_completed) before onLoadComplete redraws the list and starts envelope parsing. Row
 * actions (read, unread, move, delete) run on a pool thread, post their completion to
 * ActionHandler before the server call, and record a FailedQueueInfo on failure. The emails,
 * pageIndex, loadedUids and folderName fields are shared by background threads and the UI thread
 * without locking.
 */
package com.elnoren.email.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.activity.ChooseFolderActivity;
import com.elnoren.email.activity.EmailDetailActivity;
import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.adapter.EmailAdapter;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.account.CurrentUserCache;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.FailedQueueDao;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.enums.SwipeMenuType;
import com.elnoren.email.pulltorefrsh.library.PullToRefreshSwipeMenuListView;
import com.elnoren.email.pulltorefrsh.library.refresh.interfaces.OnRefreshListener;
import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;
import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenuItem;
import com.elnoren.email.pulltorefrsh.library.swipemenu.interfaces.SwipeListener;
import com.elnoren.email.pulltorefrsh.library.swipemenu.interfaces.SwipeMenuCreator;
import com.elnoren.email.pulltorefrsh.library.swipemenu.interfaces.SwipeMenuItemClickListener;
import com.elnoren.email.service.ImapMailService;
import com.elnoren.email.service.MailParser;
import com.elnoren.email.utils.AsyncTaskBase;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.DialogUtils;
import com.elnoren.email.utils.EmailSession;
import com.elnoren.email.utils.LogUtils2;
import com.elnoren.email.utils.PrefUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.StringUtils2;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.view.ActionDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.mail.Flags;

/**
 * Pull-down gestures arrive through OnRefreshListener.onRefresh and pull-up gestures through
 * onLoadMore; both feed the loader that LoaderCallbacks creates and tears down.
 */
public class EmailPullFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, OnRefreshListener {
    /**
     * Argument key for the folder name given to newInstance. The value is also compared with the
     * preference names of the starred and unread boxes, and unlike folderName it never changes
     * after creation, so code that must know which box is shown reads it instead.
     */
    public static final String TYPE_ARG = "type";

    private static final String TAG = "EmailPullFragment.class";

    private Activity hostActivity;
    /**
     * Index of the row last acted on through a swipe button or the move chooser. ActionHandler's
     * completion and failure messages remove or update the row at this index, so it only stays
     * correct while no other change shifts the list first; each use checks it against
     * emails.size().
     */
    private int selectedPosition;
    private PrefUtils spConfig;
    private MailDao mailStore;
    protected EmailAdapter adapter;
    private PullToRefreshSwipeMenuListView listView;
    private ImageView toTopButton;
    /**
     * List that backs the adapter. loadFolderEmails replaces it with a new list object,
     * db_load_completed clears and refills it, and db_load_page_completed appends to it.
     */
    private List<Email> emails = new ArrayList<>();
    /**
     * One page read from the store by LoadMoreTask. It is cleared at the start of each page read
     * and handed to the UI as the message object itself, not as a copy.
     */
    private List<Email> pageEmails = new ArrayList<Email>();

    /**
     * Gate that keeps a second refresh or load-more from starting while one is running. onRefresh
     * and onLoadMore set it false; onLoadComplete, remote_msg_error and an empty
     * remote_msg_completed set it back to true. Envelope parsing also runs only while it is true.
     */
    private boolean canLoad = true;
    private boolean footerShown = true;
    /**
     * Whether an older page may still exist on the server. It is set true only when the last UID
     * batch held exactly PAGE_SIZE entries, and it decides whether the footer is shown and whether
     * loadMoreIfNeeded pages further.
     */
    private boolean hasMore = true;
    /**
     * Result of the latest load or page. After each onLoadComplete, ParseEnvelopesRunnable scans
     * it for mails that are still envelope-only.
     */
    private List<Email> pendingEmails = new ArrayList<Email>();
    /**
     * Chooses the path of the next loader pass: LOADMORE pages older UIDs backwards through
     * loadNextPageFromStore, and REFRESH looks for new or unsynced mail.
     */
    private OPERATION operation =OPERATION.REFRESH;
    /**
     * Starts as the TYPE_ARG value. markReadAt, markUnreadAt, deleteAt, markAllRead,
     * onActivityResult and a row click in the unread box reassign it to the inbox name, and every
     * later load and action in this instance then uses that name.
     */
    private String folderName;
    /**
     * 当前页码
     */
    private int pageIndex;
    private static final int LOADER_ID = 4369;
    /**
     * Created in initViews; in the shown code its IMAP calls are made only from loader, pool or
     * executor threads, never from the UI thread.
     */
    private ImapMailService emailService;
    /**
     * Both handlers are built with the no-argument Handler constructor in setupList, which runs on
     * the main thread during onCreateView, so their messages are handled on the main thread.
     */
    private UiHandler loadHandler;
    private ActionHandler actionHandler;
    /**
     * Server UIDs of the folder from the last loader pass, after removal of those hidden by the
     * failed queue. The field is null until the first pass; computeBatchUids and
     * loadNextPageFromStore read pages from the end of this array.
     */
    private long[] loadedUids;
    /**
     * Checked by ParseEnvelopesRunnable before each mail, so setting it stops envelope parsing
     * between two messages.
     */
    private boolean paused;
    /**
     * Dispatches on the broadcast action. For action_update_single_email the row is reloaded only
     * when the intent's refreshType extra is also action_update_single_email, because
     * applySingleAction matches on that extra, not on the action.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_detail_refrsh_list".equals(action)) {
                handleSingleRefreshIntent(intent);
            } else if ("action_batch_refrsh_list".equals(action)) {
                handleBatchRefreshIntent(intent);
            } else if ("action_all_no_read".equals(action)) {
                markAllRead();
            } else if ("action_reply_refresh_list".equals(action) && listsFolderOf(intent)) {
                markReplied("action_reply_refresh_list",intent.getStringExtra("uid"));
            } else if("action_update_single_email".equals(action)){
                handleSingleRefreshIntent(intent);
            } else if("action_refresh_draft_list".equals(action)){
                LogUtils2.e(TAG,"exec refresh draft list");
                reloadList();
            }
        }
    };
    /**
     * Set by loadMoreIfNeeded so that an automatic load-more reaching the end shows no "no more
     * email" toast; UiHandler resets it after that end case.
     */
    private boolean loadingSilently;
    /**
     * Kept in a field so the dialog's own click listener can dismiss it.
     */
    private ActionDialog optionDialog;
    /**
     * While true, refreshItemById drops the row refreshes that follow envelope parsing;
     * setAccountSwitching sets it.
     */
    boolean ignoreUpdates;
    protected ProgressDialog progressDialog;
    private TextView emptyTipView;

    /**
     * Needs a non-empty batch type, a non-empty UID list and a matching folder; an unknown batch
     * type is ignored without touching the list.
     */
    private void handleBatchRefreshIntent(Intent intent) {
        String refreshType = intent.getStringExtra("refreshTypeBatchCall");
        ArrayList<String> refreshUids = intent.getStringArrayListExtra("messageUidList");
        if (StringUtils2.isEmpty(refreshType) || CollectionUtils.isEmpty(refreshUids) || !listsFolderOf(intent)) {
            return;
        }
        if (refreshType.equals("action_batch_marked")) {
            applyBatchAction("action_batch_marked", refreshUids);
        } else if (refreshType.equals("action_batch_deleted")) {
            applyBatchAction("action_batch_deleted", refreshUids);
        } else if (refreshType.equals("action_batch_read")) {
            applyBatchAction("action_batch_read", refreshUids);
        }
    }

    /**
     * Needs both a refresh type and a UID, plus a matching folder, before the list is touched.
     */
    private void handleSingleRefreshIntent(Intent intent) {
        String refreshType = intent.getStringExtra("refreshType");
        String refreshUid = intent.getStringExtra("messageUid");
        if (StringUtils2.isEmpty(refreshType) || TextUtils.isEmpty(refreshUid)) {
            return;
        }
        if (!listsFolderOf(intent)) {
            return;
        }
        applySingleAction(refreshType, refreshUid);
    }

    private boolean listsFolderOf(Intent intent) {
        // a mail of another folder may bear the same UID or number; the starred and unread boxes list inbox mail
        String listed = folderName.equals(spConfig.getString("sp_star_folder_name")) || folderName.equals(spConfig.getString("sp_no_read_folder_name"))
                ? spConfig.getString("sp_inbox_folder_name") : folderName;
        // For example, in the starred box an intent whose folderName extra equals the inbox name
        // is accepted, while one naming the sent folder is not. An intent without the extra is
        // accepted in every view.
        return !intent.hasExtra("folderName") || listed.equals(intent.getStringExtra("folderName"));
    }

    /**
     * Registered on the host activity in onActivityCreated and unregistered in onDestroy, so
     * updates reach the list from the first activity creation until the fragment is destroyed.
     */
    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_detail_refrsh_list");
        intentFilter.addAction("action_batch_refrsh_list");
        intentFilter.addAction("action_all_no_read");
        intentFilter.addAction("action_reply_refresh_list");
        intentFilter.addAction("action_refresh_draft_list");
        intentFilter.addAction("action_update_single_email");
        host().registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_detail_refrsh_list");
        intentFilter.addAction("action_batch_refrsh_list");
        intentFilter.addAction("action_all_no_read");
        intentFilter.addAction("action_reply_refresh_list");
        intentFilter.addAction("action_refresh_draft_list");
        host().unregisterReceiver(refreshReceiver);
    }

    /**
     * The activity is stored only when onAttach receives an EmailPullHomeActivity; under any other
     * host this returns null.
     */
    public Activity host() {
        return hostActivity;
    }

    public boolean isEmailListEmpty() {
        return CollectionUtils.isEmpty(emails);
    }

    /**
     * Reads the next page from the local store off the UI thread. A non-empty page is posted to
     * the list after 500 ms; an empty page calls reloadList, and because onLoadMore has set
     * operation to LOADMORE, the loader then fetches older mail from the server.
     */
    private static class LoadMoreTask extends AsyncTaskBase {
        private WeakReference<EmailPullFragment> fragmentRef;

        @Override
        public void onResult(Object result) {
            // A failed or empty read returns null, which reaches showPageResult; there only
            // pageEmails is checked, so null is handled like an empty page.
            showPageResult((List<Email>) result);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return loadPageInBackground((Void[]) params);
        }

        private LoadMoreTask(EmailPullFragment context) {
            super();
            fragmentRef = new WeakReference<EmailPullFragment>(context);
        }

        public void showPageResult(final List<Email> result) {
            final EmailPullFragment ctx = fragmentRef.get();
            if (ctx.host().isFinishing()) {
                return;
            }

            // pageEmails, not the returned result, decides the branch, because the background step
            // copies a non-empty result into it.
            if (ctx.pageEmails.size() > 0) {
                ctx.footerShown = true;
                ctx.loadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ctx.sendPagedResult();
                    }
                }, 500);
            } else {
                ctx.footerShown = false;
                // Nothing older is stored locally, so a loader pass in LOADMORE mode fetches the
                // next UIDs from the server.
                ctx.reloadList();
            }
        }

        protected List<Email> loadPageInBackground(Void... params) {
            EmailPullFragment ctx = fragmentRef.get();
            if (ctx.host().isFinishing())
                return null;
            // Integer division gives the number of full pages already listed: with a page size of
            // 20, 45 listed mails give pageIndex 2.
            ctx.pageIndex = ctx.emails.size() / AppConfig.PAGE_SIZE;

            List<Email> result = null;
            try {
                // Reads the next stored page using the current list size as the offset. pageEmails
                // is cleared before the query, so a failing query leaves no page to append.
                ctx.pageEmails.clear();
                result = ctx.mailStore.queryEmailsPage(ctx.folderName, ctx.emails.size());
                if (!CollectionUtils.isEmpty(result)) {
                    ctx.pageEmails.addAll(result);
                }
                LogUtils2.d(TAG, "pageListSize=== " + ctx.pageEmails.size());
            } catch (Exception e1) {
                LogUtils2.e(TAG, Log.getStackTraceString(e1));
                // showError posts remote_msg_error, which reopens canLoad and stops the spinners.
                // The task still returns null afterwards, so showPageResult also calls reloadList.
                ctx.showError("");
            }

            return result;
        }
    }

    /**
     * Runs on the UI thread after db_load_completed or db_load_page_completed. It rebinds the
     * adapter, ends both pull indicators, sets the footer from hasMore, reopens canLoad and then
     * starts envelope parsing for the newly loaded mails.
     */
    private void onLoadComplete() {
        try {
            adapter.setEmails(emails);
            adapter.notifyDataSetChanged();
            listView.stopRefresh();
            listView.stopLoadMore();
            if (hasMore) {//有更多 footer 存在
                // The footer is removed before it is added so the list never holds it twice.
                listView.removeFooterView(listView.getmFooterView());
                listView.addFooterView(listView.getmFooterView());
            } else {
                // With no older mail left, the footer is dropped.
                footerShown = true;
                listView.removeFooterView(listView.getmFooterView());
            }
            canLoad = true;
            hideLoading();
            parseEnvelopes();
        } catch (Exception e1) {
            // Any failure while redrawing is logged and then posted as remote_msg_error, which
            // still reopens canLoad.
            LogUtils2.e(TAG, "refreshAllMsg err== " + Log.getStackTraceString(e1));
            showError(e1.getLocalizedMessage());
        }
    }

    /**
     * Picks the next older batch of server UIDs, counting back from the end of loadedUids by the
     * number of mails already listed. For example, with 50 server UIDs, 20 listed mails, an empty
     * page and a page size of 20, size is 30 and indices 29 down to 10 are taken. With size 5,
     * indices 4 to 0 are taken and hasMore becomes false.
     */
    private void loadNextPageFromStore() {
        long uids[];
        int size = loadedUids.length - emails.size() + pageEmails.size();
        List<Long> batches = new ArrayList<Long>();

        // The lower bound is clamped at 0, so near the start of the array the batch is shorter
        // than a page rather than indexing below zero.
        for (int i = size - 1; i >= (size - AppConfig.PAGE_SIZE < 0 ? 0 : size - AppConfig.PAGE_SIZE); i--) {
            batches.add(loadedUids[i]);
        }
        LogUtils2.d(TAG, "maiTAg== " + size);
        uids = new long[batches.size()];
        for (int i = 0, n = batches.size(); i < n; i++) {
            uids[i] = batches.get(i);
        }
        // At most PAGE_SIZE UIDs are taken, so the modulo test is true only for a full batch, and
        // only a full batch leaves paging open.
        hasMore = (uids.length > 0 && uids.length % AppConfig.PAGE_SIZE == 0);
        fetchNewMail(uids);
    }

    /**
     * Applies one batch result from another screen to the listed rows. Each UID is matched
     * case-insensitively against every row; after a removal the inner scan breaks so a shifted
     * index is not read again. Starring does not break, so every row with that UID is starred.
     */
    private void applyBatchAction(String actionType, ArrayList<String> refreshList) {
        if (CollectionUtils.isEmpty(emails)) {
            return;
        }
        if (CollectionUtils.isEmpty(refreshList)) {
            return;
        }
        for (int i = 0; i < refreshList.size(); i++) {
            for (int j = 0; j < emails.size(); j++) {
                if (emails.get(j).getMsgUID().equalsIgnoreCase(refreshList.get(i))) {
                    if (actionType.equals("action_batch_marked")) {
                        emails.get(j).setStar(true);
                    } else if (actionType.equals("action_batch_deleted")) {
                        emails.remove(j);
                        break;
                    } else if (actionType.equals("action_batch_read")) {
                        emails.get(j).setSeen(true);
                        // The read state is also written to the store, with the same argument 1
                        // that markEmailRead passes.
                        mailStore.updateMailFolder(emails.get(j), 1);
                        // TYPE_ARG is compared here, not folderName, because folderName may
                        // already have been rewritten to the inbox name.
                        if (spConfig.getString("sp_no_read_folder_name").equals(getArguments().getString(TYPE_ARG))) {
                            emails.remove(j); // a mail read leaves the unread box
                            break;
                        }
                    }
                }
            }
        }
        adapter.setEmails(emails);
        adapter.notifyDataSetChanged();
        // Read-state changes call CurrentUserCache.refreshDelegate, as every other read path in
        // this class does. Deletions can leave fewer than a page of rows, so loadMoreIfNeeded may
        // top the list up.
        if (actionType.equals("action_batch_read")) {
            CurrentUserCache.getInstance().refreshDelegate();
        } else if (actionType.equals("action_batch_deleted")) {
            loadMoreIfNeeded();
        }
    }

    /**
     * Applies one single-mail change to every listed row whose UID matches case-insensitively.
     * Rows with an empty UID are skipped, and after each removal i is decremented so the element
     * that moves into slot i is still checked.
     */
    private void applySingleAction(String actionType, String refreshUid) {
        if (CollectionUtils.isEmpty(emails)) {
            return;
        }
        for (int i = 0; i < emails.size(); i++) {
            Email email = emails.get(i);
            if (!TextUtils.isEmpty(email.getMsgUID()) && email.getMsgUID().equalsIgnoreCase(refreshUid)) {
                // a mail read leaves the unread box, one unstarred the starred box (the box's name is its argument: folderName turns to the inbox)
                if (actionType.equals("action_refrsh_read") && spConfig.getString("sp_no_read_folder_name").equals(getArguments().getString(TYPE_ARG))
                        || actionType.equals("action_refrsh_unmarked") && spConfig.getString("sp_star_folder_name").equals(getArguments().getString(TYPE_ARG))) {
                    emails.remove(i);
                    i--;
                } else if (actionType.equals("action_refrsh_marked")) {
                    emails.get(i).setStar(true);
                } else if (actionType.equals("action_refrsh_unmarked")) {
                    emails.get(i).setStar(false);
                } else if (actionType.equals("action_refrsh_deleted")) {
                    emails.remove(i);
                    i--;
                } else if (actionType.equals("action_refrsh_read")) {
                    emails.get(i).setSeen(true);
                    CurrentUserCache.getInstance().refreshDelegate();
                } else if (actionType.equals("action_reply_refresh_list")) {
                    emails.get(i).setReplysign(true);
                }else if(actionType.equals("action_update_single_email")){
                    // The row is replaced asynchronously; the list redraw below runs first with
                    // the old row, and refreshEmailAt updates that single view later.
                    refreshEmailAt(i,refreshUid);
                }
            }
        }
        adapter.setEmails(emails);
        adapter.notifyDataSetChanged();
        // Only a deletion can shrink the list here apart from the box removals, and only it
        // triggers an automatic page load.
        if (actionType.equals("action_refrsh_deleted")) {
            loadMoreIfNeeded();
        }
    }

    /**
     * Reloads one email by UID off the UI thread and replaces it in place. The position is checked
     * again on the UI thread, because the list may have shrunk in the meantime (a mail read leaves
     * the unread box): the row must still hold that mail.
     */
    private void refreshEmailAt(final int position, final String refreshUid){
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try{
                    // the starred box lists inbox mail, so the mail is read from the inbox
                    final Email email=mailStore.getEmailByUid(Long.valueOf(refreshUid),folderName.equals(spConfig.getString("sp_star_folder_name"))
                            ? spConfig.getString("sp_inbox_folder_name") : folderName);
                    host().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(position<=emails.size()-1&&refreshUid.equalsIgnoreCase(emails.get(position).getMsgUID())){
                                emails.set(position,email);
                                adapter.updateEmailView(position,email);
                            }
                        }
                    });
                }catch (Exception e){
                    LogUtils2.e(TAG,Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Called for each message_saved after an envelope is parsed. Rows are matched by message ID,
     * not UID, and reloaded only while on screen; the + 1 shifts from list data index to view
     * position, the same header offset that itemClickListener subtracts.
     */
    private void refreshItemById(String refreshId) {
        if (ignoreUpdates) {
            return;
        }
        if (CollectionUtils.isEmpty(emails)) {
            return;
        }
        int position = -1;
        for (int i = 0; i < emails.size(); i++) {
            Email email = emails.get(i);
            if (email.getMessageId().equals(refreshId)) {
                position = i;
                break;
            }
        }
        if (adapter != null) {
            try {
                // Only a row that is currently visible is reloaded, so off-screen rows pick up the
                // saved data at the next full load.
                if (position >= 0 && position + 1 >= listView.getFirstVisiblePosition() && position + 1 <= listView.getLastVisiblePosition()) {
                    reloadEmailAt(position, refreshId);
                }
            } catch (Exception e) {
                LogUtils2.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Reloads one mail by message ID on the executor and replaces it on the UI thread. The UI step
     * checks only that the index is still in range before replacing the row.
     */
    private void reloadEmailAt(final int position, final String uid) {
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    final Email email = mailStore.queryEmailById(uid);
                    host().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (position <= emails.size() - 1) {
                                emails.set(position, email);
                                adapter.updateEmailView(position,email);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils2.e(TAG, Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Runs on the loader thread. In REFRESH mode it tries, in order: UIDs newer than the stored
     * top UID, then the newest page of UIDs not yet in the store, then a plain store reload when
     * the server folder is empty, and otherwise notifyLoadEmpty so the spinners stop and canLoad
     * reopens.
     */
    private void loadNextBatch() {
        long nextUids[];
        if (operation == OPERATION.LOADMORE) {
            loadNextPageFromStore();
        } else {
            nextUids = computeNextUids(loadedUids);
            if (nextUids != null && nextUids.length > 0) {
                fetchNewMail(nextUids);

            } else {
                nextUids = computeBatchUids(loadedUids);
                if (nextUids != null && nextUids.length > 0) {
                    fetchNewMail(nextUids);
                } else if (loadedUids != null && loadedUids.length == 0) {
                    reloadFromDb(); // the folder emptied on the server lists none of its stored mails
                } else {
                    notifyLoadEmpty();
                }
            }
        }
    }

    /**
     * restartLoader discards any loader with this ID and creates a new one through onCreateLoader,
     * whose onStartLoading forces a load. It serves pull refresh, the first load, an empty local
     * page and the draft broadcast.
     */
    private void reloadList() {
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    /**
     * After a load, fetches full details from the server for each envelope-only mail in
     * pendingEmails, saves them and posts message_saved with the message ID so the visible row
     * refreshes. The candidates are first copied into a local list, and the whole run is skipped
     * when canLoad is false at that moment.
     */
    private static class ParseEnvelopesRunnable implements Runnable {
        private WeakReference<EmailPullFragment> fragmentRef;

        private ParseEnvelopesRunnable(EmailPullFragment fragment) {
            fragmentRef = new WeakReference<EmailPullFragment>(fragment);
        }

        @Override
        public void run() {
            final EmailPullFragment fg = fragmentRef.get();
            if (fg == null) {
                return;
            }
            List<Email> emailList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(fg.pendingEmails)) {
                for (Email email : fg.pendingEmails) {
                    if (email != null && email.isEnvelope()) {
                        emailList.add(email);
                    }
                }
            }
            if (emailList.size() == 0) {
                return;
            }
            if (fg.canLoad) {
                for (Email e : emailList) {
                    try {
                        // paused is checked before each mail, so a pause stops the loop between
                        // two server fetches but not during one.
                        if (fg.paused) {
                            return;
                        }
                        MailParser parser = fg.emailService.fetchMailDetails(fg.folderName, Long.valueOf(e.getMsgUID()));
                        fg.mailStore.saveMailWithId(parser, fg.folderName, Long.valueOf(e.getMsgUID()));
                        Message msg = fg.actionHandler.obtainMessage(AppConfig.message_saved);
                        // The message ID is read before parser.close, which comes after the
                        // message is sent.
                        msg.obj = parser.getMessageID();
                        msg.sendToTarget();
                        parser.close();
                    } catch (Exception es) {
                        LogUtils2.e("receive_msg", "parse Email and getMailDetail== " + Log.getStackTraceString(es));
                        fg.showError(es.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * Queued through ThreadUtils.executeSingle, the same entry used for server fetches, store
     * saves and reloads in this class.
     */
    private void parseEnvelopes() {
        ThreadUtils.executeSingle(new ParseEnvelopesRunnable(this));
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Handles the outcomes of row actions on the main thread. Each action posts its completion
     * before the server call, so a server failure adds a second message for the same mail: the
     * completion has already changed the row, and the failure branch persists a FailedQueueInfo so
     * the change can be retried. Every message ends with hideLoading.
     */
    private static class ActionHandler extends Handler {
        WeakReference<EmailPullFragment> fragmentRef;

        ActionHandler(EmailPullFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EmailPullFragment fg = fragmentRef.get();
            if (fg == null) {
                return;
            }
            if (msg.what == AppConfig.message_saved) {//解析完成，更新UI
                String refreshId = (String) msg.obj;
                fg.refreshItemById(refreshId);
            } else if (msg.what == AppConfig.message_delete_failed) {

                FailedQueueInfo failedQueueInfo = (FailedQueueInfo) msg.obj;
                FailedQueueDao queueDao = new FailedQueueDao(fg.getActivity());
                // The record is stored under folderName as it is now, which is the inbox name if a
                // starred or unread view has been rewritten.
                queueDao.insertFailedQueue(failedQueueInfo, fg.folderName);

                // message_delete_completed has removed the row already
                fg.adapter.notifyDataSetChanged();
                LogUtils2.e(TAG, "delete failed");
                fg.loadMoreIfNeeded();
            } else if (msg.what == AppConfig.message_delete_completed) {
                // The bounds check only keeps the removal inside the list; it relies on
                // selectedPosition still pointing at the acted-on mail.
                if (fg.selectedPosition <= fg.emails.size() - 1) {
                    fg.emails.remove(fg.selectedPosition);
                }
                fg.adapter.notifyDataSetChanged();
                fg.loadMoreIfNeeded();
            } else if (msg.what == AppConfig.move_failed) {
                LogUtils2.e(TAG, "move failed");
                // Outside the inbox, com.elnoren.email.refresh.fragment is broadcast; this
                // fragment does not register for that action itself.
                if(!fg.folderName.equalsIgnoreCase(AppConfig.inboxFolderName)){
                    fg.sendRefreshBroadcast();
                }
                FailedQueueInfo failedQueueInfo = (FailedQueueInfo) msg.obj;
                FailedQueueDao queueDao = new FailedQueueDao(fg.getActivity());
                queueDao.insertFailedQueue(failedQueueInfo, fg.folderName);
                // move_completed has removed the row already
                fg.adapter.notifyDataSetChanged();
                fg.loadMoreIfNeeded();
            } else if (msg.what == AppConfig.move_completed) {
                if (fg.selectedPosition <= fg.emails.size() - 1) {
                    fg.emails.remove(fg.selectedPosition);
                }
                fg.adapter.notifyDataSetChanged();
                if(!fg.folderName.equalsIgnoreCase(AppConfig.inboxFolderName)){
                    fg.sendRefreshBroadcast();
                }
                fg.loadMoreIfNeeded();
            } else if (msg.what == AppConfig.job_hasseen_failed) {
                LogUtils2.e(TAG, "have seen failed");
                FailedQueueInfo failedQueueInfo = (FailedQueueInfo) msg.obj;
                FailedQueueDao queueDao = new FailedQueueDao(fg.host());
                queueDao.insertFailedQueue(failedQueueInfo, fg.folderName);
                // Unlike the other failure branches, this one also checks that the row at
                // selectedPosition still carries the failed mail's UID before marking it seen, so
                // a shifted list is left alone.
                if (fg.selectedPosition <= fg.emails.size() - 1
                        && TextUtils.equals(failedQueueInfo.getMsgUid(), fg.emails.get(fg.selectedPosition).getMsgUID())) {
                    fg.emails.get(fg.selectedPosition).setSeen(true);
                }
                CurrentUserCache.getInstance().refreshDelegate();
            } else if (msg.what == AppConfig.job_hasseen_completed) {
                // In the unread box, selected through TYPE_ARG, a successfully read mail is
                // removed; in any other view it stays and is flagged seen.
                if (fg.selectedPosition <= fg.emails.size() - 1
                        && fg.spConfig.getString("sp_no_read_folder_name").equals(fg.getArguments().getString(TYPE_ARG))) {
                    fg.emails.remove(fg.selectedPosition); // a mail read leaves the unread box
                } else if (fg.selectedPosition <= fg.emails.size() - 1) {
                    fg.emails.get(fg.selectedPosition).setSeen(true);
                }
                fg.adapter.notifyDataSetChanged();
                CurrentUserCache.getInstance().refreshDelegate();
            } else if (msg.what == AppConfig.job_clearseen_failed) {
                LogUtils2.e(TAG, "seen failed");
                FailedQueueInfo failedQueueInfo = (FailedQueueInfo) msg.obj;
                FailedQueueDao queueDao = new FailedQueueDao(fg.host());
                queueDao.insertFailedQueue(failedQueueInfo, fg.folderName);

                // On a failed unread the row is still left unread, matching what the completion
                // already showed, while the queued record retries the server change.
                if (fg.selectedPosition <= fg.emails.size() - 1) {
                    fg.emails.get(fg.selectedPosition).setSeen(false);
                }
                CurrentUserCache.getInstance().refreshDelegate();
                fg.adapter.notifyDataSetChanged();
            } else if (msg.what == AppConfig.job_clearseen_completed) {
                if (fg.selectedPosition <= fg.emails.size() - 1) {
                    fg.emails.get(fg.selectedPosition).setSeen(false);
                }
                CurrentUserCache.getInstance().refreshDelegate();
                fg.adapter.notifyDataSetChanged();
            } else if (msg.what == AppConfig.job_markallhasseen_completed) {
                // Both the success and failure paths post this message. arg1 equal to 0 carries
                // the failed-operation records that need to be queued. After marking, the unread
                // box's list is emptied and a load-more is attempted.
                for (Email e : fg.emails) {
                    // These store writes run on the main thread, and they run before arg1 is
                    // checked, so both the completion post and the failure post mark every listed
                    // mail read locally.
                    fg.mailStore.updateMailFolder(e, 1);

                }
                for (int i = 0; i < fg.emails.size(); i++) {
                    fg.emails.get(i).setSeen(true);
                }
                // After a server failure this handler runs twice for one markAllRead call: first
                // with arg1 1 from the completion post, then with arg1 0 carrying the failure
                // records.
                if (msg.arg1 == 0) {
                    List<FailedQueueInfo> failedInfos = (List<FailedQueueInfo>) msg.obj;
                    if (!CollectionUtils.isEmpty(failedInfos)) {
                        FailedQueueDao queueDao = new FailedQueueDao(fg.host());
                        if (!CollectionUtils.isEmpty(failedInfos)) {
                            for (FailedQueueInfo failedQueueInfo : failedInfos) {
                                if (failedQueueInfo != null) {
                                    queueDao.insertFailedQueue(failedQueueInfo, fg.folderName);
                                }
                            }
                        }
                    }
                }
                CurrentUserCache.getInstance().refreshDelegate();
                // In the unread box the list is emptied, so loadMoreIfNeeded finds it empty and
                // starts no page load.
                if (fg.spConfig.getString("sp_no_read_folder_name").equals(fg.getArguments().getString(TYPE_ARG))) {
                    fg.emails.clear(); // read mails leave the unread box
                }
                fg.adapter.setEmails(fg.emails);
                fg.adapter.notifyDataSetChanged();
                fg.loadMoreIfNeeded();
            }
            fg.hideLoading();
        }
    }

    /**
     * Drives the load pipeline on the main thread. A server fetch arrives as remote_msg_completed
     * and is saved off-thread; save_msg_completed triggers a store reload; db_load_completed
     * replaces the list; db_load_page_completed appends a page or replaces the list;
     * remote_msg_error only reopens canLoad and stops the indicators.
     */
    private static class UiHandler extends Handler {
        WeakReference<EmailPullFragment> fragmentRef;

        UiHandler(EmailPullFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EmailPullFragment fg = fragmentRef.get();
            if (fg == null) {
                return;
            }
            if (msg.what == AppConfig.remote_msg_completed) {
                List<MailParser> mailParserList = (List<MailParser>) msg.obj;
                if (!CollectionUtils.isEmpty(mailParserList)) {
                    fg.saveMailAsync(mailParserList);
                } else {
                    fg.canLoad = true;
                    fg.footerShown = true;
                    fg.listView.stopRefresh();
                    fg.listView.stopLoadMore();
                    if (fg.operation == OPERATION.LOADMORE) {
                        if (!fg.hasMore) {
                            fg.listView.removeFooterView(fg.listView.getmFooterView());
                            if (!fg.loadingSilently) {
                                ToastUtils.showToast(fg.host(), ResourceUtils.getString5(fg.host(), R.string.email_no_more_email));
                            }
                            fg.loadingSilently = false;
                        }
                    }
                }
            } else if (msg.what == AppConfig.save_msg_completed) {
                fg.reloadFromDb();
            } else if (msg.what == AppConfig.db_load_completed) {
                List<Email> loaded = (List<Email>) msg.obj;
                // The list is cleared before filling, so a null or empty reload leaves an empty
                // list and the empty-tip view shows.
                fg.emails.clear();
                if (!CollectionUtils.isEmpty(loaded)) {
                    fg.emails.addAll(loaded);
                }
                fg.footerShown = true;
                LogUtils2.d(TAG, "getMailData and saveMailData flow is finish.");
                fg.onLoadComplete();
            } else if (msg.what == AppConfig.remote_msg_error) {
                fg.canLoad = true;
                fg.hideLoading();
                fg.listView.stopRefresh();
                fg.listView.stopLoadMore();
            } else if (msg.what == AppConfig.db_load_page_completed) {
                // pendingEmails takes the page even when it is empty. Because sendPagedResult
                // passes pageEmails itself, pendingEmails and pageEmails are then the same list
                // object.
                fg.pendingEmails = (List<Email>) msg.obj;
                if (!CollectionUtils.isEmpty(fg.pendingEmails)) {
                    // arg1 0 replaces the list and any other value appends; sendPagedResult sets
                    // 1, so its pages are appended.
                    if (msg.arg1 == 0) {
                        fg.emails.clear();
                    }
                    fg.emails.addAll(fg.pendingEmails);
                }
                fg.onLoadComplete();
            }
        }
    }

    private void saveMailAsync(List<MailParser> mailParserList) {
        ThreadUtils.executeSingle(new SaveMailRunnable(this, mailParserList));
    }

    /**
     * The reload runs on the executor and reports back as db_load_completed.
     */
    private void reloadFromDb() {
        ThreadUtils.executeSingle(new ReloadRunnable(this));
    }

    /**
     * Posts the stored page as an append. The list object is handed over as it is, so clearing
     * pageEmails later also clears what pendingEmails holds.
     */
    private void sendPagedResult() {
        Message msg = loadHandler.obtainMessage(AppConfig.db_load_page_completed);
        msg.arg1 = 1;
        msg.obj = pageEmails;
        msg.sendToTarget();
    }

    /**
     * Reuses the error message so that a pass with nothing to fetch still reopens canLoad and
     * stops both pull indicators.
     */
    private void notifyLoadEmpty() {
        Message msg = loadHandler.obtainMessage(AppConfig.remote_msg_error);
        msg.sendToTarget();
    }

    /**
     * Only posts to loadHandler, so it can be called from any thread; the UI-side handling runs on
     * the main thread.
     */
    private void showError(String message) {
        Message msg = loadHandler.obtainMessage(AppConfig.remote_msg_error);
        msg.obj = message;
        msg.sendToTarget();
    }

    /**
     * REFRESH looks for new mail at the top; LOADMORE pages older mail at the bottom.
     */
    public enum OPERATION {
        REFRESH, LOADMORE
    }

    /**
     * Saves fetched messages into the store for the folder. save_msg_completed is posted even
     * after a save error, so the list still reloads from the store and the load completes through
     * onLoadComplete.
     */
    private static class SaveMailRunnable implements Runnable {
        private WeakReference<EmailPullFragment> fragmentRef;
        private List<MailParser> mails;

        private SaveMailRunnable(EmailPullFragment fragment, List<MailParser> mails) {
            fragmentRef = new WeakReference<EmailPullFragment>(fragment);
            this.mails = mails;
        }

        @Override
        public void run() {
            EmailPullFragment fg = fragmentRef.get();
            try {
                fg.mailStore.saveMails(mails, fg.folderName);
            } catch (Exception e) {
                LogUtils2.e(TAG, Log.getStackTraceString(e));
            }
            fg.loadHandler.obtainMessage(AppConfig.save_msg_completed).sendToTarget();
        }
    }

    /**
     * Reloads the folder's stored mails and posts them as db_load_completed, which replaces the
     * whole list.
     */
    private static class ReloadRunnable implements Runnable {
        private WeakReference<EmailPullFragment> fragmentRef;

        private ReloadRunnable(EmailPullFragment fragment) {
            fragmentRef = new WeakReference<EmailPullFragment>(fragment);
        }

        @Override
        public void run() {
            EmailPullFragment fg = fragmentRef.get();
            try {
                fg.pendingEmails.clear();
                // pageIndex is incremented before the query, so a value of 2 set by LoadMoreTask
                // is passed as 3; each reload raises it by one.
                fg.pendingEmails = fg.mailStore.queryEmailsByFolder(fg.folderName, ++fg.pageIndex, true);
                Message msg = fg.loadHandler.obtainMessage(AppConfig.db_load_completed);
                msg.obj = fg.pendingEmails;
                msg.sendToTarget();
            } catch (Exception e) {
                LogUtils2.e(TAG, Log.getStackTraceString(e));
                fg.showError(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns the loaded UIDs above the folder's stored top UID, which is read from
     * getAccountToken and parsed as a number. For example, a token "120" with server UIDs 118, 121
     * and 125 gives 121 and 125. It returns null when nothing is listed or the token is empty, and
     * an empty array when no UID is newer; loadNextBatch treats both as nothing new.
     */
    private long[] computeNextUids(long[] loadedUids) {
        List<Long> uidList = new ArrayList<Long>();
        String token;
        long topUid = 0;
        long uids[] = null;
        try {
            if (!CollectionUtils.isEmpty(emails)) {
                token = mailStore.getAccountToken(folderName);
            } else {
                return null;
            }
            if (!TextUtils.isEmpty(token)) {
                topUid = Long.parseLong(token);
                if (loadedUids != null && loadedUids.length != 0)
                    for (long uid : loadedUids) {
                        if (uid > topUid) {
                            uidList.add(uid);
                        }
                    }

                uids = new long[uidList.size()];
                for (int i = 0, size = uidList.size(); i < size; i++) {
                    uids[i] = uidList.get(i);
                }
            }
        } catch (Exception es) {
            LogUtils2.e(TAG, Log.getStackTraceString(es));
            // emails is non-empty here, because the try block returns before any call that can
            // throw when the list is empty; the first listed row's UID serves as the top UID
            // instead.
            token = emails.get(0).getMsgUID();
            if (!TextUtils.isEmpty(token)) {
                topUid = Long.parseLong(token);
                if (loadedUids != null && loadedUids.length != 0)
                    for (long uid : loadedUids) {
                        if (uid > topUid) {
                            uidList.add(uid);
                        }
                    }

                uids = new long[uidList.size()];
                for (int i = 0, size = uidList.size(); i < size; i++) {
                    uids[i] = uidList.get(i);
                }
            }
        }
        return uids;
    }

    /**
     * Takes up to PAGE_SIZE UIDs from the end of loadedUids, last entry first, sets hasMore from
     * whether the batch was full, then keeps only the UIDs that filterUnsynced leaves. hasMore is
     * decided before that filter, so a full batch whose UIDs are all filtered out still leaves
     * hasMore true while returning an empty array.
     */
    private long[] computeBatchUids(long[] loadedUids) {
        List<Long> uidList = new ArrayList<Long>();
        long uids[] = null;

        if (loadedUids != null && loadedUids.length != 0) {
            // The loop runs backwards from the last index and stops at index 0 or once a page is
            // collected; with 7 UIDs and a page size of 20 it takes all 7 and hasMore becomes
            // false.
            for (int i = loadedUids.length - 1, size = (loadedUids.length); i < size && i >= 0 && uidList.size() < AppConfig.PAGE_SIZE; i--) {
                uidList.add(loadedUids[i]);
            }
        }
        uids = new long[uidList.size()];
        for (int i = 0, size = uidList.size(); i < size; i++) {
            uids[i] = uidList.get(i);
        }

        if (uids.length > 0) {
            hasMore = (uids.length % AppConfig.PAGE_SIZE == 0);
            uids = filterUnsynced(uidList);
        } else {
            hasMore = false;
        }
        return uids;
    }

    /**
     * Drops every UID for which mailStore.updateMailFlag returns true, and returns the rest in
     * their list order. The iterator's remove keeps the scan valid while the list shrinks.
     */
    private long[] filterUnsynced(List<Long> uidList) {
        if (!CollectionUtils.isEmpty(uidList)) {
            for (Iterator<Long> iter = uidList.iterator(); iter.hasNext(); ) {
                Long uid = iter.next();
                if (mailStore.updateMailFlag(String.valueOf(uid), folderName)) {
                    iter.remove();
                }
            }
        }
        long[] uids = new long[uidList.size()];
        for (int i = 0; i < uidList.size(); i++) {
            uids[i] = uidList.get(i);
        }
        return uids;
    }

    /**
     * Fetches the given UIDs from the server on the executor. The result is posted as
     * remote_msg_completed even when empty, which is the case that ends a load without a store
     * reload.
     */
    private void fetchNewMail(final long[] uids) {
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MailParser> mailList = emailService.fetchMailsByUid(folderName, uids);
                    Message message = loadHandler.obtainMessage(AppConfig.remote_msg_completed);
                    message.obj = mailList;
                    message.sendToTarget();
                } catch (Exception e) {
                    // A fetch failure goes out as remote_msg_error, so canLoad reopens and the
                    // indicators stop.
                    showError("getNewMailMsg err==" + Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Compares UIDs with equals, so case must match, unlike applySingleAction's equalsIgnoreCase.
     * The action check is repeated inside the loop, so any other action type leaves every row
     * unchanged and only redraws the list.
     */
    private void markReplied(String actionType, String uid) {
        if (CollectionUtils.isEmpty(emails)) {
            return;
        }
        for (int i = 0; i < emails.size(); i++) {
            if(uid.equals(emails.get(i).getMsgUID())&&actionType.equals("action_reply_refresh_list")){
                emails.get(i).setReplysign(true);
            }
        }
        adapter.setEmails(emails);
        adapter.notifyDataSetChanged();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean hasMoreEmails() {
        return hasMore;
    }

    /**
     * While the account is being switched, row refreshes for the old account's mails are ignored.
     */
    public void setAccountSwitching(boolean switching) {
        ignoreUpdates = switching;
    }

    /**
     * The folder name is stored as an argument, so onCreate can read it into folderName after the
     * framework recreates the fragment.
     */
    public static EmailPullFragment newInstance(String folderType) {
        EmailPullFragment fragment = new EmailPullFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_ARG, folderType);
        fragment.setArguments(args);
        return fragment;
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    /**
     * The second argument picks the title: the READ type gives "标为未读" (mark unread), the UNREAD
     * type gives "标为已读" (mark read), and any other value leaves the button untitled. Widths are
     * given in dp and converted to pixels.
     */
    public void buildSwipeButton(SwipeMenu menu, int messageNumAddIflag) {
        SwipeMenuItem signReadButton = new SwipeMenuItem(host().getApplicationContext());
        signReadButton.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
        signReadButton.setWidth(dpToPx(90));
        if (messageNumAddIflag == SwipeMenuType.READ.getType()) {
            signReadButton.setTitle("标为未读");
        } else if (messageNumAddIflag == SwipeMenuType.UNREAD.getType()) {
            signReadButton.setTitle("标为已读");
        }
        signReadButton.setTitleSize(18);
        signReadButton.setTitleColor(Color.WHITE);
        menu.addMenuItem(signReadButton);

    }

    public void buildMoveButton(SwipeMenu menu) {
        SwipeMenuItem moveButton = new SwipeMenuItem(host().getApplicationContext());
        moveButton.setBackground(new ColorDrawable(Color.parseColor("#65a5e5")));
        moveButton.setWidth(dpToPx(70));
        moveButton.setTitle("移动");
        moveButton.setTitleSize(18);
        moveButton.setTitleColor(Color.WHITE);
        menu.addMenuItem(moveButton);
    }

    public void buildDeleteButton(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(host().getApplicationContext());
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        deleteItem.setWidth(dpToPx(70));
        deleteItem.setTitleSize(18);
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle("删除");
        menu.addMenuItem(deleteItem);
    }

    /**
     * The delete runs only on the confirm button; both buttons dismiss the dialog held in
     * optionDialog.
     */
    private void confirmDelete(final int position) {
        optionDialog = (ActionDialog) DialogUtils.showCustomDialog(host(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.tv_cancel) {
                    optionDialog.dismiss();
                } else if (view.getId() == R.id.tv_confirm) {
                    optionDialog.dismiss();
                    deleteAt(position);
                }
            }
        });
    }

    /**
     * Builds the full menu for ordinary folders: a read-state toggle for view types 0 and 1, then
     * move, then delete. The click listener's index follows the order in which items are added in
     * create, so index 0 is the toggle, 1 is move and 2 is delete.
     */
    private void setupDefaultSwipeMenus() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                switch (menu.getViewType()) {
                    case 0:
                        buildSwipeButton(menu, 1);
                        break;
                    case 1:
                        buildSwipeButton(menu, 0);
                        break;
                    default:
                        break;
                }
                buildMoveButton(menu);
                buildDeleteButton(menu);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(int position, SwipeMenu menu, int index) {
                if (index == 0) {
                    // The action is chosen by the row's view type, not by the button's title.
                    if (menu.getViewType() == SwipeMenuType.UNREAD.getType()) {
                        markUnreadAt(position);
                    } else if (menu.getViewType() == SwipeMenuType.READ.getType()) {
                        markReadAt(position);
                    }
                } else if (1 == index) {
                    chooseMoveFolder(position);
                } else if (2 == index) {
                    confirmDelete(position);
                }
            }
        });

        // set SwipeListener
        listView.setOnSwipeListener(new SwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });


    }

    /**
     * Sent folders get move and delete only, so the indexes shift down by one compared with the
     * default menu.
     */
    private void setupSentSwipeMenus() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                buildMoveButton(menu);
                buildDeleteButton(menu);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(int position, SwipeMenu menu, int index) {
                if (index == 0) {
                    chooseMoveFolder(position);
                } else if (1 == index) {
                    confirmDelete(position);
                }
            }
        });

        // set SwipeListener
        listView.setOnSwipeListener(new SwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }


    /**
     * Drafts get only a delete button, which is therefore at index 0.
     */
    private void setupDraftSwipeMenus() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                buildDeleteButton(menu);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(int position, SwipeMenu menu, int index) {
                if (index == 0) {
                    confirmDelete(position);
                }
            }
        });

    }


    /**
     * The pixel value is truncated: 90 dp at density 1.5 gives 135 px, and at density 2.0 gives
     * 180 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }



    /**
     * In the starred or unread box, folderName is rewritten to the inbox name before the server
     * call, because these boxes list inbox mail; the rewrite stays for every later load and action
     * in this instance.
     */
    public void markReadAt(int position) {
        this.selectedPosition = position;
        if (folderName.equals(spConfig.getString("sp_star_folder_name"))) {
            folderName = spConfig.getString("sp_inbox_folder_name");
        } else if (folderName.equals(spConfig.getString("sp_no_read_folder_name"))) {
            folderName = spConfig.getString("sp_inbox_folder_name");
        }
        markEmailRead(emails.get(position), folderName, actionHandler);
    }

    public void markUnreadAt(int position) {
        this.selectedPosition = position;
        if (folderName.equals(spConfig.getString("sp_star_folder_name"))) {
            folderName = spConfig.getString("sp_inbox_folder_name");
        } else if (folderName.equals(spConfig.getString("sp_no_read_folder_name"))) {
            folderName = spConfig.getString("sp_inbox_folder_name");
        }
        markEmailUnread(emails.get(position), folderName, actionHandler);
    }

    /**
     * Marks every listed mail read on the server. The spinner shows only when there is something
     * to mark, and a snapshot of the list is kept so that failure records can be built even after
     * the handler has changed emails.
     */
    public void markAllRead() {
        if (!CollectionUtils.isEmpty(emails)) {
            showLoading(R.string.xlistview_header_hint_loading);
        } else {
            return;
        }
        final List<Email> marked = new ArrayList<>(emails);
        ThreadUtils.executeOnPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // The UID array is filled before the completion is posted, so the handler
                    // emptying the unread box cannot change which UIDs are sent to the server.
                    long uids[] = new long[emails.size()];
                    for (int i = 0; i < emails.size(); i++) {
                        uids[i] = Long.valueOf(emails.get(i).getMsgUID());
                    }

                    Message msg = actionHandler.obtainMessage(AppConfig.job_markallhasseen_completed);
                    msg.arg1 = 1;
                    msg.sendToTarget();
                    // The inbox name is applied only after the completion post, just before the
                    // server call, since the starred and unread boxes list inbox mail.
                    if (folderName.equals(spConfig.getString("sp_star_folder_name")) || folderName.equals(spConfig.getString("sp_no_read_folder_name"))) {
                        folderName = spConfig.getString("sp_inbox_folder_name");
                    }
                    emailService.setMessagesFlagByUid(folderName, uids, Flags.Flag.SEEN);
                } catch (Exception e) {
                    LogUtils2.e(TAG, "批量标记已读失败== " + Log.getStackTraceString(e));
                    List<FailedQueueInfo> failedQueueInfos = new ArrayList<>();
                    // One READ record per mail in the snapshot, each with type 1 and the folder as
                    // the first parameter, so every mail is queued for retry on a failure.
                    if (!CollectionUtils.isEmpty(marked)) {
                        for (int i = 0; i <marked.size(); i++) {
                            Email mailItem=marked.get(i);
                            FailedQueueInfo readFailedInfo = buildFailedInfo(mailItem, FailedOptionType.READ.getType());
                            readFailedInfo.setOptParam1(folderName);
                            readFailedInfo.setType(1);
                            readFailedInfo.setFailTime(System.currentTimeMillis());
                            failedQueueInfos.add(readFailedInfo);
                        }
                    }
                    Message msg = actionHandler.obtainMessage(AppConfig.job_markallhasseen_completed);
                    msg.obj = failedQueueInfos;
                    msg.arg1 = 0;
                    msg.sendToTarget();
                }
            }
        });
    }

    /**
     * The chooser is told the real folder of the mail: the inbox for the starred and unread boxes.
     * Its answer comes back through onActivityResult with request code 0.
     */
    public void chooseMoveFolder(int position) {
        this.selectedPosition = position;
        Intent intent = new Intent(host(), ChooseFolderActivity.class);
        // the starred and unread boxes list inbox mail, so the inbox is where it is
        boolean inboxView = folderName.equals(spConfig.getString("sp_star_folder_name"))
                || folderName.equals(spConfig.getString("sp_no_read_folder_name"));
        intent.putExtra("emailType", inboxView ? spConfig.getString("sp_inbox_folder_name") : folderName);
        intent.putExtra("Position", position);
        startActivityForResult(intent, 0);
    }

    /**
     * Deletion from the starred or unread box acts on the inbox copy, so folderName is rewritten
     * before the background call.
     */
    public void deleteAt(int position) {
        this.selectedPosition = position;
        if (folderName.equals(spConfig.getString("sp_star_folder_name"))) {
            folderName = spConfig.getString("sp_inbox_folder_name");
        } else if (folderName.equals(spConfig.getString("sp_no_read_folder_name"))) {
            folderName = spConfig.getString("sp_inbox_folder_name");
        }
        deleteEmail(folderName, emails.get(position), actionHandler);
    }

    /**
     * Fills the fields every failure record shares; the retry counter starts at 0 and the
     * attachment flag is stored as 1 or 0. Callers add the folder parameters.
     */
    private FailedQueueInfo buildFailedInfo(Email item, int optType) {
        FailedQueueInfo failedInfo = new FailedQueueInfo();
        failedInfo.setFailTime(System.currentTimeMillis());
        failedInfo.setOptCount(0);
        failedInfo.setMsgId(item.getMessageId());
        failedInfo.setMsgUid(item.getMsgUID());
        failedInfo.setIsHasAttach(item.isHasAttachment() ? 1 : 0);
        failedInfo.setOptType(optType);
        return failedInfo;
    }

    /**
     * Writes the read state to the store, posts the completion and then flags the mail SEEN on the
     * server. An exception from any of these posts job_hasseen_failed with a READ record of type 1
     * and "flagSeen"; its folder is the folderName field, not the currentFolder parameter.
     */
    public void markEmailRead(final Email itemEmail, final String currentFolder, final Handler actionHandler) {
        ThreadUtils.executeOnPool(new Runnable() {
            @Override
            public void run() {
                try {
                    mailStore.updateMailFolder(itemEmail, 1);
                    actionHandler.obtainMessage(AppConfig.job_hasseen_completed).sendToTarget();
                    emailService.setMessageFlagByUid(currentFolder, Long.valueOf(itemEmail.getMsgUID()), Flags.Flag.SEEN); // numbers shift once a mail above is deleted
                } catch (Exception e) {
                    FailedQueueInfo readFailedInfo = buildFailedInfo(itemEmail, FailedOptionType.READ.getType());
                    readFailedInfo.setOptParam1(folderName);
                    readFailedInfo.setOptParam2("flagSeen");
                    readFailedInfo.setType(1);
                    Message failedMsg = actionHandler.obtainMessage(AppConfig.job_hasseen_failed);
                    failedMsg.obj = readFailedInfo;
                    failedMsg.sendToTarget();
                }
            }
        });
    }

    /**
     * Mirrors markEmailRead for unread: store value 0, job_clearseen_completed, then the server
     * call. A failure posts a READ record of type 0 with "ClearFlagSeen".
     */
    public void markEmailUnread(final Email itemEmail, final String currentFolder, final Handler actionHandler) {
        ThreadUtils.executeOnPool(new Runnable() {
            @Override
            public void run() {
                try {
                    mailStore.updateMailFolder(itemEmail, 0);
                    actionHandler.obtainMessage(AppConfig.job_clearseen_completed).sendToTarget();
                    emailService.markUnreadByUid(currentFolder, Long.valueOf(itemEmail.getMsgUID()));
                } catch (Exception e) {
                    FailedQueueInfo unReadFailedInfo = buildFailedInfo(itemEmail, FailedOptionType.READ.getType());
                    unReadFailedInfo.setOptParam1(folderName);
                    unReadFailedInfo.setOptParam2("ClearFlagSeen");
                    unReadFailedInfo.setType(0);
                    Message markMsgFailed = actionHandler.obtainMessage(AppConfig.job_clearseen_failed);
                    markMsgFailed.obj = unReadFailedInfo;
                    markMsgFailed.sendToTarget();
                }
            }
        });
    }

    /**
     * Completion is posted before the server move. A later failure posts move_failed, which
     * queues the move and leaves the list as the completion left it.
     */
    public void moveEmail(final String currentFolder, final Email itemMail, final String targetFolder, final Handler actionHandler) {
        ThreadUtils.executeOnPool(new Runnable() {
            @Override
            public void run() {
                try {
                    mailStore.hasMailsInFolder(itemMail.getMailID());
                    Message message=actionHandler.obtainMessage(AppConfig.move_completed);
                    message.obj=itemMail.getMailID();
                    message.sendToTarget();
                    emailService.moveMessageByUid(currentFolder, Long.valueOf(itemMail.getMsgUID()), targetFolder);
                } catch (Exception e) {
                    // The record keeps source and target folder; loadFailedUids later hides this
                    // UID from the source folder because the target differs.
                    FailedQueueInfo moveFailedInfo = buildFailedInfo(itemMail, FailedOptionType.MOVE.getType());
                    moveFailedInfo.setOptParam1(currentFolder);
                    moveFailedInfo.setOptParam2(targetFolder);
                    moveFailedInfo.setFailTime(System.currentTimeMillis());
                    Message moveMsgFailed = actionHandler.obtainMessage(AppConfig.move_failed);
                    moveMsgFailed.obj = moveFailedInfo;
                    moveMsgFailed.sendToTarget();
                }
            }
        });
    }

    /**
     * In the trash folder, named by sp_delete_folder_name, the mail is flagged DELETED on the
     * server; in any other folder it is moved to AppConfig.deleteFolderName. Either way the row is
     * removed through message_delete_completed before the server call.
     */
    public void deleteEmail(final String currentFolder, final Email itemEmail, final Handler actionHandler) {
        ThreadUtils.executeOnPool(new Runnable() {
            @Override
            public void run() {

                try {
                    if (currentFolder.equals(spConfig.getString("sp_delete_folder_name"))) {
                        mailStore.hasMailsInFolder(itemEmail.getMailID());
                        Message message=actionHandler.obtainMessage(AppConfig.message_delete_completed);
                        message.obj=itemEmail.getMailID();
                        message.sendToTarget();
                        emailService.setMessageFlagByUid(currentFolder, Long.valueOf(itemEmail.getMsgUID()), Flags.Flag.DELETED);
                    } else {
                        mailStore.hasMailsInFolder(itemEmail.getMailID());
                        Message message=actionHandler.obtainMessage(AppConfig.message_delete_completed);
                        message.obj=itemEmail.getMailID();
                        message.sendToTarget();
                        emailService.moveMessageByUid(currentFolder, Long.valueOf(itemEmail.getMsgUID()), AppConfig.deleteFolderName);
                    }
                } catch (Exception e) {
                    FailedQueueInfo deleteFailedInfo = null;
                    // A failure in the trash is queued as DELETE and one elsewhere as a MOVE to
                    // the trash, so loadFailedUids hides the UID on the next refresh in both
                    // cases.
                    if (currentFolder.equals(spConfig.getString("sp_delete_folder_name"))) {
                        deleteFailedInfo = buildFailedInfo(itemEmail, FailedOptionType.DELETE.getType());
                        deleteFailedInfo.setFailTime(System.currentTimeMillis());
                        deleteFailedInfo.setOptParam1(AppConfig.deleteFolderName);
                    } else {
                        deleteFailedInfo = buildFailedInfo(itemEmail, FailedOptionType.MOVE.getType());
                        deleteFailedInfo.setOptParam1(currentFolder);
                        deleteFailedInfo.setFailTime(System.currentTimeMillis());
                        deleteFailedInfo.setOptParam2(AppConfig.deleteFolderName);
                    }
                    LogUtils2.e(TAG, "delete email" + Log.getStackTraceString(e));
                    Message deleteMsgFailed = actionHandler.obtainMessage(AppConfig.message_delete_failed);
                    deleteMsgFailed.obj = deleteFailedInfo;
                    deleteMsgFailed.sendToTarget();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // hostActivity stays null under any other host activity, and host() then returns null.
        if (activity instanceof EmailPullHomeActivity)
            this.hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (spConfig == null) {
            // The preferences file holds the names of the special folders; host() is already set
            // because onAttach runs before onCreate.
            spConfig = new PrefUtils(host(), "spConfigInfo");
        }
        if (args != null) {
            // With no arguments, folderName stays null.
            folderName = args.getString(TYPE_ARG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent; setupList, reached from here, starts loading
        // before the view is returned.
        View view = LayoutInflater.from(host()).inflate(R.layout.fragment_email_base, null);
        initViews(view);
        setupList();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerRefreshReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Clears the support Fragment's private mChildFragmentManager field by reflection
            // after the view is destroyed. A missing field or a denied access is rethrown as a
            // RuntimeException.
            Field childFragmentField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentField.setAccessible(true);
            childFragmentField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, while host() still returns the
        // activity it was registered on.
        unregisterRefreshReceiver();
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initViews(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.box_data_lv);
        emptyTipView = (TextView) view.findViewById(R.id.noDataTip_tv);
        listView.setEmptyView(emptyTipView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // The store and the IMAP service are created here, so they exist only from onCreateView
        // on; the background loads started in setupList depend on them.
        mailStore = new MailDao(host());
        toTopButton = (ImageView) view.findViewById(R.id.to_top_imageview);
        // The back-to-top button hides itself and scrolls smoothly to the first item.
        emailService = ImapMailService.create(host());
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTopButton.setVisibility(View.GONE);
                listView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * The handlers are created before loadFolderEmails because loading posts to them. The adapter
     * is built on the current emails list, and loadFolderEmails later rebinds it only when its
     * query returns mail.
     */
    private void setupList() {
        actionHandler = new ActionHandler(this);
        loadHandler = new UiHandler(this);
        adapter = new EmailAdapter(host(), this.emails, folderName);
        listView.removeFooterView(listView.getmFooterView());
        listView.setAdapter(adapter);
        //点击查看邮件详情
        listView.setOnItemClickListener(itemClickListener);
        //点击移动 删除 标记未读
        setupDefaultSwipeMenus();
        // setMenuCreator and the click listener are replaced here for drafts and sent mail, so the
        // default menu remains only for other folders; the sent-folder name is compared ignoring
        // case, the drafts name exactly.
        if (folderName.equals(spConfig.getString("sp_draft_folder_name"))) {
            setupDraftSwipeMenus();
        } else if (folderName.equalsIgnoreCase(spConfig.getString("sp_sent_folder_name"))) {
            setupSentSwipeMenus();
        }
        loadFolderEmails();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The button appears once the bottom visible position passes three pages: with a
                // page size of 20, first item 50 plus 12 visible rows gives 62, above 60.
                if (firstVisibleItem + visibleItemCount > 3 * AppConfig.PAGE_SIZE && totalItemCount > 0 && emails.size() > 0) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else {
                    toTopButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * While a load is running, a pull only stops the indicators. Otherwise the footer is restored
     * if paging is open, the mode becomes REFRESH and the loader is restarted.
     */
    @Override
    public void onRefresh() {
        if (!canLoad) {
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        if (hasMore) {
            listView.removeFooterView(listView.getmFooterView());
            listView.addFooterView(listView.getmFooterView());
        }
        operation = OPERATION.REFRESH;
        canLoad = false;
        reloadList();
    }

    /**
     * Nothing is paged from an empty list or while a load runs; otherwise canLoad closes and the
     * store page read starts.
     */
    @Override
    public void onLoadMore() {
        if (emails == null || emails.size() == 0)
            return;
        if (!canLoad) {
            return;
        }
        canLoad = false;
        operation = OPERATION.LOADMORE;
        new LoadMoreTask(this).execute(new Void[0]);
    }

    /**
     * 加载文件夹中的邮件 包括草稿箱 已发送 标记 未读的邮件
     */
    private void loadFolderEmails() {

        try {

            // The star preference branch loads starred inbox mail and the unread preference branch
            // unread mail (MailDao's two query names are crossed). Both turn off pulling and paging,
            // because the list is a fixed filtered view of the inbox.
            if (folderName.equals(spConfig.getString("sp_star_folder_name"))) {
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(false);
                hasMore = false;
                listView.removeFooterView(listView.getmFooterView());
                // The query result replaces the emails field with a new list object; the adapter
                // still holds the previous list until setEmails below.
                emails = mailStore.queryUnreadEmails(spConfig.getString("sp_inbox_folder_name"));
            } else if (folderName.equals(spConfig.getString("sp_no_read_folder_name"))) {
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(false);
                hasMore = false;
                listView.removeFooterView(listView.getmFooterView());
                emails = mailStore.queryStarredEmails(spConfig.getString("sp_inbox_folder_name"));
            } else {
                emails = mailStore.queryEmailsByFolder(folderName, 0, false);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, Log.getStackTraceString(e));
        }
        // The spinner shows only when nothing is stored yet; for example, an empty drafts folder
        // shows it, while an empty AppConfig.SILENT_FOLDER that is not the inbox does not.
        if (!CollectionUtils.isEmpty(emails)) {
            adapter.setEmails(emails);
            adapter.notifyDataSetChanged();
            if (hasMore) {
                listView.removeFooterView(listView.getmFooterView());
                listView.addFooterView(listView.getmFooterView());
            } else {
                listView.removeFooterView(listView.getmFooterView());
            }
        } else if (!folderName.equals(AppConfig.SILENT_FOLDER) && !folderName.equals(spConfig.getString("sp_inbox_folder_name"))) {
            showLoading(R.string.xlistview_header_hint_loading);
        } else if (folderName.equals(spConfig.getString("sp_inbox_folder_name"))) {
            showLoading(R.string.xlistview_header_hint_loading);
        }


        // The starred box stays a store-only view and starts no loader pass; the unread box still
        // runs one with folderName set to its own name.
        if (!folderName.equals(spConfig.getString("sp_star_folder_name"))) {
            reloadList();
        }
    }

    /**
     * View position 0 is the header row, so a row at position p is emails[p - 1]. The click
     * adjusts the reply icon, fills EmailSession with the mail, its folder, its UID and the UIDs
     * of every listed mail, then opens the detail screen with request code 1.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0)
                return;
            if (adapter.getCount() > 0) {
                if (((Email) adapter.getItem(position - 1)).isReplysign()) {
                    view.findViewById(R.id.receiver_iv_blue).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.receiver_iv_blue).setVisibility(View.INVISIBLE);
                }
                EmailSession session = EmailSession.getInstance();
                Intent intent = new Intent(host(), EmailDetailActivity.class);
                session.setSelectedIndex(-1);
                if (folderName.equals(spConfig.getString("sp_draft_folder_name"))) {
                    session.setSelectedIndex(0);
                } else if (folderName.equals(spConfig.getString("sp_no_read_folder_name"))) {
                    // The unread box lists inbox mail, so folderName is rewritten to the inbox
                    // name before it is passed on; the rewrite stays for later actions in this
                    // instance.
                    folderName = spConfig.getString("sp_inbox_folder_name");
                }

                ArrayList<String> msgUids = new ArrayList<>();
                for (int i = 0; i < emails.size(); i++) {
                    msgUids.add(String.valueOf(emails.get(i).getMsgUID()));
                }
                session.setEmail(emails.get(position - 1));
                session.setSubject(folderName);
                session.setBody(emails.get(position - 1).getMsgUID());
                session.setRecipients(msgUids);
                session.setPosition(position - 1);
                startActivityForResult(intent, 1);
            }
            hideLoading();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a folder chosen in ChooseFolderActivity (request 0, result 1) moves the mail; an
        // index no longer in the list returns without moving.
        if (requestCode == 0 && resultCode == 1) {
            if (folderName.equals(spConfig.getString("sp_star_folder_name"))) {
                folderName = spConfig.getString("sp_inbox_folder_name");
            } else if (folderName.equals(spConfig.getString("sp_no_read_folder_name"))) {
                folderName = spConfig.getString("sp_inbox_folder_name");
            }
            if (selectedPosition < 0 || selectedPosition > emails.size() - 1)
                return;
            moveEmail(folderName, emails.get(selectedPosition), data.getStringExtra("folderInfo"), actionHandler);
        }
    }

    private void sendRefreshBroadcast() {
        // The broadcast is sent only while the fragment is added, when getActivity is set.
        if (isAdded()) {
            Intent intent = new Intent("com.elnoren.email.refresh.fragment");
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Tops up a list that fell below one page after a removal, without a toast. For example, with
     * a page size of 20, a delete leaving 19 rows loads the next page if hasMore is true; an empty
     * list is left as it is.
     */
    private void loadMoreIfNeeded() {
        if (!CollectionUtils.isEmpty(emails) && emails.size() < AppConfig.PAGE_SIZE) {
            if (hasMore) {
                loadingSilently = true;
                onLoadMore();
            }
        }
    }

    /**
     * Runs one refresh pass on the loader thread. Results travel through the handlers, so
     * loadInBackground always returns null, and onLoadFinished destroys the loader so the next
     * reloadList builds a fresh one.
     */
    private static class EmailLoader extends AsyncTaskLoader {
        private WeakReference<EmailPullFragment> fragmentRef;

        private EmailLoader(Context context, EmailPullFragment fragment) {
            super(context);
            fragmentRef = new WeakReference<EmailPullFragment>(fragment);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // forceLoad runs a new pass on every start, as no result is cached.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            super.onStopLoading();
            cancelLoad();
        }

        @Override
        public Object loadInBackground() {
            EmailPullFragment ctx = fragmentRef.get();
            if (ctx.host().isFinishing()) {
                return null;
            }

            try {
                // loadedUids is set first because syncSelectedUids and loadNextBatch both read it.
                ctx.loadedUids = ctx.loadFailedUids();
                ctx.syncSelectedUids();
                ctx.loadNextBatch();
            } catch (Exception e) {
                LogUtils2.e(TAG, Log.getStackTraceString(e));
                ctx.showError(e.getLocalizedMessage());
            }
            return null;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new EmailLoader(host(), this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Destroying the loader after each pass means nothing is redelivered when the fragment
        // restarts.
        getLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Returns every server UID in this folder except those whose queued failed operation, queued
     * from this folder, means the message should no longer show here. A queued delete always hides the UID. A queued move
     * hides it only when the move target is a different folder. Each failed entry removes at most
     * one matching UID. The scan runs from the end so removal by index does not skip elements.
     */
    private long[] loadFailedUids() throws Exception {
        // A failure here propagates to loadInBackground, which reports it through showError and
        // skips the rest of the pass.
        List<Long> uidList = emailService.listUids(folderName);
        FailedQueueDao queueDao = new FailedQueueDao(getActivity());
        List<FailedQueueInfo> failedQueues = queueDao.queryAllFailedQueues();
        if (!CollectionUtils.isEmpty(failedQueues)) {
            if (!CollectionUtils.isEmpty(uidList)) {
                for (FailedQueueInfo failedMsg : failedQueues) {
                    for (int i = uidList.size() - 1; i >= 0; i--) {
                        if (String.valueOf(uidList.get(i)).equalsIgnoreCase(failedMsg.getMsgUid())
                                && folderName.equalsIgnoreCase(failedMsg.getOptParam1())) { // UIDs are per folder
                            if (failedMsg.getOptType() == FailedOptionType.DELETE.getType()) {
                                uidList.remove(i);
                                break;
                            } else if (failedMsg.getOptType() == FailedOptionType.MOVE.getType()) {
                                // A queued move back into this same folder leaves the UID listed.
                                if (!failedMsg.getOptParam2().equalsIgnoreCase(folderName)) {
                                    uidList.remove(i);
                                    break;
                                }
                            }
                        }
                    }

                }
            }
        }
        long[] uids = new long[uidList.size()];
        for (int i = 0; i < uidList.size(); i++) {
            uids[i] = uidList.get(i);
        }
        return uids;
    }

    /**
     * Builds a quoted, comma-separated list of the current server UIDs for the mail store, for
     * example UIDs 5 and 9 give '5','9'. An empty array (no mail left on the server) passes ''
     * so the folder's stored mails all go, and the trailing comma trim never runs on an empty builder.
     */
    private void syncSelectedUids() throws Exception {
        if (loadedUids != null && loadedUids.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (long uid : loadedUids) {
                builder.append("'");
                builder.append(uid);
                builder.append("'");
                builder.append(",");
            }
            // The text up to the last comma is kept; for UIDs 5 and 9 the builder holds '5','9',
            // and the trim drops the final comma.
            String msgIds = builder.toString().substring(0, builder.toString().lastIndexOf(","));
            mailStore.deleteMailByMsgId(msgIds, folderName);
        } else if (loadedUids != null) { // none left on the server: no stored mail of the folder stays
            mailStore.deleteMailByMsgId("''", folderName);
        }
    }
}
