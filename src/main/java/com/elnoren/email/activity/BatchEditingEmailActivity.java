/*
 * Lets the user pick messages in one mail folder and star, mark read or delete them as a batch
 * over IMAP. The list is first filled from the local MailDao store by LoadTask. Pull-to-refresh
 * and load-more reach the server through mailService inside ThreadUtils.executeSingle runnables.
 * Their results come back to the UI thread as messages to MessageHandler, which chains saveMails,
 * loadNextPage and finishRefresh. Batch actions report to OperationHandler, which updates local
 * rows, stores failed operations in FailedQueueDao, broadcasts the touched UIDs and closes the
 * screen; isIdle keeps a refresh and a load-more from overlapping, and operation picks the path
 * loadMessages takes.
 */
package com.elnoren.email.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.adapter.EmailListAdapter;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.FailedQueueDao;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.pulltorefrsh.library.PullToRefreshSwipeMenuListView;
import com.elnoren.email.service.ImapMailService;
import com.elnoren.email.service.MailParser;
import com.elnoren.email.utils.ActionSheet;
import com.elnoren.email.utils.AsyncTaskBase;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.DialogUtils;
import com.elnoren.email.utils.LogUtils2;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.StringUtils2;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.view.ActionDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.mail.Flags;

/**
 * Serves as the click listener for the mark and delete buttons and for the action-sheet items. It
 * is also the refresh and load-more listener of the pull-to-refresh list.
 */
public class BatchEditingEmailActivity extends SwipeToolbarActivity implements View.OnClickListener,
        com.elnoren.email.pulltorefrsh.library.refresh.interfaces.OnRefreshListener {
    private static final String TAG = "BatchEditingEmailActivity.class";
    private PullToRefreshSwipeMenuListView listView;

    private TextView markButton, deleteButton, selectAllButton;
    private EmailListAdapter adapter;
    /**
     * Rows currently given to the adapter. loadEmails, LoadTask, loadNextPage and MSG_MORE_MAILS
     * refill it. onLoadMore and loadMoreUids use its size to work out how far paging has gone.
     */
    private List<Email> emailList = new ArrayList<Email>();
    /**
     * Rows of the last local load-more page. loadMoreUids adds its size back when working out
     * where the next server page of UIDs starts.
     */
    private List<Email> loadMoreList = new ArrayList<Email>();

    /**
     * hasNextPage decides whether the list footer stays. It starts from the intent extra and is
     * recomputed from how many UIDs a server page yields.
     */
    private boolean loadFinished = true, hasNextPage = true;
    // 从服务器获取的邮件 UID 列表
    private long[] messageUids;
    /**
     * Both handlers hold the activity weakly. operationHandler receives the outcome of batch
     * actions and body fetches, and messageHandler drives the refresh and paging chain.
     */
    private OperationHandler operationHandler;
    private MessageHandler messageHandler;
    /**
     * pageIndex comes from the intent and is read only by LoadTask. pageNumber is set by
     * onLoadMore and pre-incremented by loadNextPage. firstVisiblePosition is restored on the list
     * after each local load.
     */
    private int pageIndex, pageNumber, firstVisiblePosition;
    protected ProgressDialog progressDialog;
    /**
     * Both start from the same extra. folderName is switched to the inbox for the star and unread
     * views, while fromEmailType keeps the value passed in, so loadEmails can still tell which
     * view was opened.
     */
    private String fromEmailType, folderName;
    /**
     * Extra keys shared with the screen that starts this one and with receivers of the refresh
     * broadcast.
     */
    public static final String LIST_FIRST_VISIBLE_POSITION = "list_first_visible_item_position";
    public static final String EMAIL_PAGE_INDEX = "email_page_index";
    public static final String HAVE_NEXT_PAGE = "have_next_page";
    public static final String REFRESH_TYPE_BATCH_CALL = "refreshTypeBatchCall";
    public static final String MESSAGE_UID_LIST = "messageUidList";
    /**
     * The page most recently loaded. updateEmailDetails fetches full bodies only for entries here
     * that are still envelopes.
     */
    private List<Email> pageEmails = new ArrayList<Email>();
    /**
     * False while a refresh or load-more is in flight. It is reset by finishRefresh, by MSG_ERROR
     * and by an empty MSG_NEW_MAILS.
     */
    private boolean isIdle = true;

    private ActionDialog operationDialog;

    /**
     * Read by loadMessages after UIDs are refreshed: LOADMORE takes the next older page of UIDs,
     * and anything else looks for newer UIDs first.
     */
    public enum OPERATION {
        REFRESH, LOADMORE; // 刷新 ，loadMore
    }

    /**
     * Set by onRefresh and onLoadMore just before their work starts.
     */
    private OPERATION operation = OPERATION.REFRESH;

    /**
     * Local mail database used for every page read, save, flag update and row replacement on this
     * screen.
     */
    private MailDao emailStore;
    private ActionSheet actionSheet;
    /**
     * IMAP access used for UID listing, fetching, flagging and moving. It is created in initView,
     * so it is ready before initData triggers any load.
     */
    private ImapMailService mailService;

    // 获取服务器上的 UID，去掉失败队列中已删除或已移走的邮件
    private long[] loadUidsExcludingFailed() throws Exception {
        // The folder's full UID list comes from the server. The rest of the method only removes
        // entries from it, using failed operations still waiting in the local queue.
        List<Long> list = mailService.listUids(folderName);
        FailedQueueDao failedQueueDao = new FailedQueueDao(this);
        List<FailedQueueInfo> unSyncList = failedQueueDao.queryAllFailedQueues();
        // With no queued failures, or no remote UIDs, the list is returned unchanged.
        if (!CollectionUtils.isEmpty(unSyncList) && !CollectionUtils.isEmpty(list)) {
            // 如果本地有一些删除了的失败的邮件需要删除，则从网上获取回来的邮件列表中去掉。
            for (FailedQueueInfo info : unSyncList) {
                // The inner scan runs from the end so that removing index i does not shift the
                // entries still to be checked. The break after a removal means each queued record
                // removes at most one UID.
                int size = list.size() - 1;
                for (int i = size; i >= 0; i--) {
                    if (String.valueOf(list.get(i)).equalsIgnoreCase(info.getMsgUid())
                            && folderName.equalsIgnoreCase(info.getOptParam1())) { // UIDs are per folder

                        // A pending DELETE means the mail is gone from the user's point of view,
                        // so its UID is hidden even though the server still lists it.
                        if (info.getOptType() == FailedOptionType.DELETE.getType()) {
                            // 如果是之前删除的邮件放邮件列表中去掉
                            list.remove(i);
                            break;
                        }
                        else if (info.getOptType() == FailedOptionType.MOVE.getType()) {
                            // 移动到其他邮件夹的邮件，也从列表中去掉
                            if (!info.getOptParam2().equalsIgnoreCase(folderName)) {
                                list.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Unboxes into a primitive array, in the same order as the server list.
        long[] arrays = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arrays[i] = list.get(i);
        }
        return arrays;
    }

    /**
     * Writes fetched mails into the local store off the UI thread. It then posts
     * MSG_LOAD_NEXT_PAGE even when saving threw, so the list is still reloaded from the store and
     * the refresh indicator is stopped.
     */
    private void saveMails(final List<MailParser> mails) {
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    emailStore.saveMails(mails, folderName);
                } catch (Exception e) {
                    LogUtils2.error(TAG, Log.getStackTraceString(e));
                }
                messageHandler.obtainMessage(AppConfig.MSG_LOAD_NEXT_PAGE).sendToTarget();
            }
        });
    }

    /**
     * Reads page pageNumber + 1 of the folder from the store; the increment happens before the
     * query and is kept. For example, onLoadMore with 40 rows and a page size of 20 sets
     * pageNumber to 2, so this query asks for page 3.
     */
    private void loadNextPage() {
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    pageEmails.clear();
                    pageEmails = emailStore.queryEmailsByFolder(folderName, ++pageNumber, true);

                    // emailList is replaced by that page's rows, not appended to. finishRefresh
                    // then hands it to the adapter once MSG_PAGE_LOADED reaches the UI thread.
                    emailList.clear();
                    if (!CollectionUtils.isEmpty(pageEmails)) emailList.addAll(pageEmails);

                    messageHandler.obtainMessage(AppConfig.MSG_PAGE_LOADED).sendToTarget();
                } catch (Exception e) {
                    LogUtils2.error(TAG, Log.getStackTraceString(e));
                    // The error reaches the UI thread as MSG_ERROR, which frees isIdle and stops
                    // the list indicators.
                    showError(e.getLocalizedMessage());
                }

            }
        });
    }

    /**
     * Server refresh chain, run in one background task: fetch the UIDs minus queued deletes and
     * moves, reconcile the local rows with them, then fetch whatever mails are missing.
     */
    private void refreshUids() {
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {

                    // Stored in the shared field because loadMoreUids later indexes into it for
                    // older pages.
                    messageUids = loadUidsExcludingFailed();
                    // 先在本地更新标为已删除的 数据
                    updateUidStatus();
                    loadMessages();
                } catch (Exception e) {
                    LogUtils2.error(TAG, Log.getStackTraceString(e));
                    showError(e.getLocalizedMessage());
                }
            }
        });
    }

    //本地更新 已经标为删除的数据
    private void updateUidStatus() throws Exception {
        // An empty server answer skips the local update entirely, so the cached rows stay as they
        // are.
        if (messageUids == null || messageUids.length <= 0) return;
        // Each UID is single-quoted and comma separated for the store call. For example, UIDs 5
        // and 9 build "'5','9',", and the substring below cuts the trailing comma to give
        // "'5','9'".
        StringBuilder builder = new StringBuilder();
        for (long messageUidI : messageUids) {
            builder.append("'" + messageUidI + "'");
            builder.append(",");
        }
        final String uidString = builder.toString().substring(0, builder.toString().lastIndexOf(","));
        // The store receives the quoted list together with the folder name.
        emailStore.deleteMailByMsgId(uidString, folderName);
    }

    /**
     * On refresh, UIDs newer than the stored token are fetched first. If there are none, the
     * newest page of UIDs is fetched, less those the store already has. If that is empty too, an
     * MSG_ERROR with no text ends the refresh without a toast.
     */
    private void loadMessages() {
        if (operation == OPERATION.LOADMORE) {
            loadMoreUids();
        }
        else {
            long[] uids;
            if ((uids = filterNewerUids(messageUids)) != null && uids.length > 0) {
                fetchMailsByUids(uids);
            } else if ((uids = takePageUids(messageUids)) != null && uids.length > 0) {
                fetchMailsByUids(uids);
            } else {
                // No text is attached, so MessageHandler resets state silently.
                sendEmptyError();
            }
        }

    }

    /**
     * Runs on the UI thread once a page has reached emailList. It rebuilds the adapter while
     * keeping the current selection, stops both pull indicators, frees isIdle, and only then
     * starts body fetches for envelope-only rows.
     */
    private void finishRefresh() {
        try {
            // 真正更新 数据
            setAdapterEmails(adapter.getSelectedEmails());
            listView.stopRefresh();
            listView.stopLoadMore();
            isIdle = true;

            updateEmailDetails();
        } catch (Exception e) {
            LogUtils2.error(TAG, "refreshAllMsg err== " + Log.getStackTraceString(e));
        }
    }

    // 从已加载的位置往前取一页 UID
    private void loadMoreUids() {
        long[] uids;
        // Counts back from the end of the UID array past the rows already shown. For example, with
        // 100 UIDs, 20 shown rows and an empty loadMoreList, start is 80, and with a page size of
        // 20 the loop takes indexes 79 down to 60, newest first.
        int start = messageUids.length - emailList.size() + loadMoreList.size();
        List<Long> list = new ArrayList<Long>();
        // The lower bound is clamped at 0, so a short remainder yields a partial page. A start of
        // 0 or less makes the loop run zero times.
        for (int i = start - 1; i >= (start - AppConfig.PAGE_SIZE > 0 ? start - AppConfig.PAGE_SIZE
                : 0); i--) {
            list.add(messageUids[i]);
        }

        uids = new long[list.size()];
        for (int i = 0, len = list.size(); i < len; i++) {
            uids[i] = list.get(i);
        }

        // The loop takes at most one page, so this is true only for a full page. A partial or
        // empty page marks the end, which MSG_NEW_MAILS uses to drop the footer.
        hasNextPage = (uids.length > 0 && uids.length % AppConfig.PAGE_SIZE == 0) ? true : false;
        fetchMailsByUids(uids);
    }

    // 找到本地与 从服务器获取过来的 uid 不同的 新数据的uid。
    private long[] filterNewerUids(long[] remoteUids) {
        long[] uids;
        List<Long> list = new ArrayList<Long>();
        // Only a list that already has rows can have newer mail. On an empty list this returns an
        // empty array, so loadMessages falls through to takePageUids.
        if (emailList.size() != 0) {
            // The folder's stored token is parsed as a number and used as the boundary, and only
            // remote UIDs strictly above it are kept. For example, token 120 with remote 118, 121
            // and 125 keeps 121 and 125. A non-numeric token throws NumberFormatException into
            // refreshUids' catch.
            long localNewestUid = Long.parseLong(emailStore.getAccountToken(folderName));
            if (remoteUids != null && remoteUids.length != 0) {
                for (long uid : remoteUids) {
                    if (uid > localNewestUid) list.add(uid);
                }
            }
        }

        uids = new long[list.size()];
        for (int i = 0, len = list.size(); i < len; i++) {
            uids[i] = list.get(i);
        }
        return uids;
    }

    // 获取从服务器上取第一页的 数据
    private long[] takePageUids(long[] newerUids) {
        List<Long> list = new ArrayList<Long>();
        if (newerUids != null && newerUids.length != 0) {
            // Takes at most one page from the end of the array, last entry first. For example, 45
            // UIDs with a page size of 20 yield indexes 44 down to 25.
            for (int len = newerUids.length, i = len - 1; i < len && i >= 0 && list.size() < AppConfig.PAGE_SIZE; i--) {
                list.add(newerUids[i]);
            }
        }

        long[] uids = new long[list.size()];
        for (int i = 0, len = list.size(); i < len; i++) {
            uids[i] = list.get(i);
        }
        if (uids.length > 0) {
            // hasNextPage is judged before the stored UIDs are removed, so a full page still
            // counts as "more available" even if every UID in it is then dropped.
            hasNextPage = (uids.length % AppConfig.PAGE_SIZE == 0) ? true : false;
            uids = removeCachedUids(list);
        }
        else {
            // No remote UIDs at all means no further page, and loadMessages will post an empty
            // error.
            hasNextPage = false;
        }

        return uids;
    }

    /**
     * Removes, in place from the caller's list, each UID for which emailStore.updateMailFlag
     * returns true, and returns the rest as an array. An empty or null list is not iterated; a
     * null list would fail at list.size() below.
     */
    private long[] removeCachedUids(List<Long> list) {
        if (!CollectionUtils.isEmpty(list)) {
            Iterator<Long> it = list.iterator();
            while (it.hasNext()) {
                Long uid = it.next();
                if (emailStore.updateMailFlag(String.valueOf(uid), folderName)) it.remove();
            }
        }

        long[] uids = new long[list.size()];
        for (int i = 0, len = list.size(); i < len; i++) {
            uids[i] = list.get(i);
        }

        return uids;
    }

    /**
     * Fetches the given UIDs on the background thread and posts the parsed mails as MSG_NEW_MAILS.
     * There an empty list ends the refresh, and a non-empty one goes through saveMails and
     * loadNextPage.
     */
    private void fetchMailsByUids(final long[] uids) {
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MailParser> list = mailService.fetchMailsByUid(folderName, uids);
                    Message msg = messageHandler.obtainMessage(AppConfig.MSG_NEW_MAILS);
                    msg.obj = list;
                    msg.sendToTarget();
                } catch (Exception e) {
                    LogUtils2.error(TAG, "getNewMailMsg err== " + Log.getStackTraceString(e));
                    showError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * The handlers must exist before initData, because loadEmails can start tasks that post to
     * them. The extras must be read before initData, because the adapter and loadEmails need
     * folderName and fromEmailType.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        operationHandler = new OperationHandler(this);
        messageHandler = new MessageHandler(this);
        initView();
        readIntentExtras();
        initData();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        folderName = intent.getStringExtra("fromEmailType");
        fromEmailType = intent.getStringExtra("fromEmailType");
        // Each extra falls back to the field's current value when the caller did not supply it.
        hasNextPage = intent.getBooleanExtra(HAVE_NEXT_PAGE, hasNextPage);
        pageIndex = intent.getIntExtra(EMAIL_PAGE_INDEX, pageIndex);
        firstVisiblePosition = intent.getIntExtra(LIST_FIRST_VISIBLE_POSITION,
                firstVisiblePosition);
        // Star and unread are views over the inbox, so server calls and the adapter use the inbox
        // folder name for them.
        if (folderName.equals(spConfig.getString("sp_star_folder_name"))
                || folderName.equals(spConfig.getString("sp_no_read_folder_name"))) {
            folderName = spConfig.getString("sp_inbox_folder_name");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_batch_edit_email;
    }

    @Override
    protected void initView() {

        // A single dialog is reused for every load and batch action. OperationHandler dismisses it
        // on each message it handles.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(ResourceUtils.getString5(this, R.string.xlistview_header_hint_loading));

        setBackClick();
        setPicVisible(false);
        setTitle(ResourceUtils.getString5(this, R.string.batch_editing));
        markButton = (TextView) findViewById(R.id.tv_mark);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        selectAllButton = (TextView) findViewById(R.id.tv_allSelect);
        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.box_data_lv);

        // Both pulls start enabled. loadEmails turns them off again for the star and unread views.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(this);
        markButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        mailService = ImapMailService.create(this);
        emailStore = new MailDao(this);
    }

    /**
     * The button's own label holds the state. If it shows the select-all text, every row is
     * selected and the label flips to cancel; otherwise every row is deselected and the label
     * flips back.
     */
    private void toggleSelectAll() {
        if (selectAllButton.getText().toString()
                .equals(ResourceUtils.getString5(this, R.string.select_page_all))) {
            adapter.selectAll();
            selectAllButton.setText(ResourceUtils.getString5(this, R.string.cancel_selected_all));
        }
        else {
            adapter.deselectAll();
            selectAllButton.setText(ResourceUtils.getString5(this, R.string.select_page_all));
        }
        updateActionButtons();
    }

    /**
     * Mark and delete are enabled, and coloured as active, only while at least one row is
     * selected. Before the adapter exists, nothing changes.
     */
    private void updateActionButtons() {
        if (adapter == null) {
            return;
        }
        List<Email> selectEmails = adapter.getSelectedEmails();
        if (!CollectionUtils.isEmpty(selectEmails)) {
            markButton.setEnabled(true);
            deleteButton.setEnabled(true);
            markButton.setTextColor(ResourceUtils.getColor3(this, R.color.white));// 文字颜色
            markButton.setBackgroundColor(ResourceUtils.getColor3(this, R.drawable.mark_bgcolor));
            deleteButton.setTextColor(ResourceUtils.getColor3(this, R.color.white));// 文字颜色
            deleteButton.setBackgroundColor(ResourceUtils
                    .getColor3(this, R.drawable.mark_delete_bgcolor));
        }
        else {
            markButton.setEnabled(false);
            deleteButton.setEnabled(false);
            markButton
                    .setTextColor(ResourceUtils.getColor3(this, R.drawable.mark_text_color));// 文字颜色
            markButton.setBackgroundColor(ResourceUtils.getColor3(this, R.color.mainBG));// 背景颜色
            deleteButton
                    .setTextColor(ResourceUtils.getColor3(this, R.drawable.mark_text_color));// 文字颜色
            deleteButton.setBackgroundColor(ResourceUtils.getColor3(this, R.color.mainBG));
        }
    }

    /**
     * The adapter is created before loadEmails, so the star and unread branches can fill it right
     * away.
     */
    @Override
    protected void initData() {
        adapter = new EmailListAdapter(BatchEditingEmailActivity.this, folderName);
        listView.setAdapter(adapter);
        loadEmails();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null || adapter.getCount() <= 0) {
                    return;
                }
                // Position 0 is ignored, and later positions map to adapter index position − 1.
                // For example, tapping position 3 toggles the third row (index 2).
                if (position == 0) {
                    return;
                }
                adapter.toggleSelect(position - 1);
                updateActionButtons();
            }
        });
    }

    /**
     * Delete asks for confirmation first. Only the confirm button starts deleteSelected, and
     * cancel just closes the dialog.
     */
    private void showActionDialog() {
        operationDialog = (ActionDialog) DialogUtils.showCustomDialog(BatchEditingEmailActivity.this,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.tv_cancel) {
                            operationDialog.dismiss();
                        }
                        else if (v.getId() == R.id.tv_confirm) {
                            operationDialog.dismiss();
                            deleteSelected();
                        }
                    }
                });
    }

    private void loadEmails() {
        try {
            // Star and unread views come from the local store only. Pull refresh and load-more are
            // disabled and the footer is removed, so no server paging runs for them.
            if (fromEmailType.equals(spConfig.getString("sp_star_folder_name"))) {
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(false);
                hasNextPage = false;
                listView.removeFooterView(listView.getmFooterView());
                // MailDao's names are crossed: queryUnreadEmails returns the starred mails (as in EmailPullFragment).
                emailList = emailStore.queryUnreadEmails(spConfig.getString("sp_inbox_folder_name"));
                if (adapter != null) {
                    setAdapterEmails(adapter.findSelectedEmails());
                    listView.setSelection(firstVisiblePosition);
                }

            }
            else if (fromEmailType.equals(spConfig.getString("sp_no_read_folder_name"))) {
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(false);
                hasNextPage = false;
                listView.removeFooterView(listView.getmFooterView());
                // Likewise, the unread view takes its rows from queryStarredEmails.
                emailList = emailStore.queryStarredEmails(spConfig.getString("sp_inbox_folder_name"));
                if (adapter != null) {
                    setAdapterEmails(adapter.findSelectedEmails());
                    listView.setSelection(firstVisiblePosition);
                }
            }
            else {
                // Any other folder shows the loading dialog and reads page pageIndex from the
                // store through LoadTask, keeping the footer only while another page is expected.
                if (!hasNextPage) listView.removeFooterView(listView.getmFooterView());

                showLoading(R.string.xlistview_header_hint_loading);

                new LoadTask(this).execute(new Void[0]);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, Log.getStackTraceString(e) + "no data");
        }
    }

    /**
     * Pushes emailList into the adapter, reapplies the given selection and syncs the select-all
     * label; the label reads cancel only when every row is selected. A null or empty emailList
     * leaves both the adapter and the label unchanged.
     */
    private void setAdapterEmails(List<Email> checkedEmails) {
        if (emailList != null && emailList.size() > 0 && adapter != null) {
            adapter.setItems(emailList);
            adapter.markSelected(checkedEmails);

            if (emailList.size() == adapter.getSelectedEmails().size()) {
                selectAllButton.setText(ResourceUtils.getString5(this, R.string.cancel_selected_all));
            }
            else {
                selectAllButton.setText(ResourceUtils.getString5(this, R.string.select_page_all));
            }
        }

    }

    /**
     * Finds the row by message ID and swaps in the store's fresh copy, both in emailList and in
     * the adapter. An ID not in the list leaves position at −1 and fails the visibility test, and
     * so does a row above the first visible list position.
     */
    private void updateEmailById(String messageID) {
        if (CollectionUtils.isEmpty(emailList)) return;
        int position = -1;
        for (int i = 0; i < emailList.size(); i++) {
            if (emailList.get(i).getMessageId().equals(messageID)) {
                position = i;
                break;
            }
        }

        if (position - listView.getFirstVisiblePosition() >= 0 && adapter != null) {
            try {
                Email email = emailStore.queryEmailById(messageID);
                emailList.set(position, email);
                adapter.replaceEmail(position, email);
            } catch (Exception e) {
                LogUtils2.error(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Collects the last page's rows that are still envelopes and, in one background task, fetches
     * each body, saves it under its UID and posts MSG_MAIL_DETAIL so the row is redrawn. A failure
     * on one mail is logged and the loop continues with the next.
     */
    private void updateEmailDetails() {
        final List<Email> emails = new ArrayList<Email>();
        if (pageEmails == null || pageEmails.size() == 0) return;
        for (Email emailI : pageEmails) {
            if (emailI.isEnvelope()) {
                emails.add(emailI);
            }
        }

        if (emails.size() == 0) return;

        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                for (Email email : emails) {
                    try {
                        MailParser mailMsg = mailService.fetchMailDetails(folderName,
                                Long.valueOf(email.getMsgUID()));
                        emailStore.saveMailWithId(mailMsg, folderName, Long.valueOf(email.getMsgUID()));
                        Message message = operationHandler
                                .obtainMessage(AppConfig.MSG_MAIL_DETAIL);
                        message.obj = mailMsg.getMessageID();
                        message.sendToTarget();
                        // Closed only after the message ID has been taken for the posted message.
                        mailMsg.close();
                    } catch (Exception e) {
                        LogUtils2.error(TAG, "getMailDetail== " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Broadcasts the operation type, the selected UIDs as strings (null rows skipped) and the
     * folder name. It must run before finish(), while the adapter still holds the selection.
     */
    private void sendRefreshBroadcast(String operateType) {
        Intent intent = new Intent("action_batch_refrsh_list");
        intent.putExtra(REFRESH_TYPE_BATCH_CALL, operateType);
        ArrayList<String> list = new ArrayList<String>();
        if (!CollectionUtils.isEmpty(adapter.getSelectedEmails())) {
            for (Email email : adapter.getSelectedEmails()) {
                if (email != null) list.add(email.getMsgUID());
            }
        }
        intent.putStringArrayListExtra(MESSAGE_UID_LIST, list);
        intent.putExtra("folderName", folderName); // UIDs are numbered per folder
        sendBroadcast(intent);
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // A pull while another load runs only stops the indicators; the running load continues.
        if (!isIdle) {
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }

        // Removing before adding keeps exactly one footer, even if it was still attached.
        if (hasNextPage) {
            listView.removeFooterView(listView.getmFooterView());
            listView.addFooterView(listView.getmFooterView());
        }
        operation = OPERATION.REFRESH;
        isIdle = false;
        refreshUids();
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        // With nothing shown there is no offset to page from.
        if (emailList == null || emailList.size() == 0) return;
        if (!isIdle) return;
        operation = OPERATION.LOADMORE;
        isIdle = false;
        // Whole pages already shown. For example, 45 rows with a page size of 20 gives 2.
        pageNumber = emailList.size() / AppConfig.PAGE_SIZE;
        // LoadMoreTask tries the local store first and turns to the server only when it finds
        // nothing.
        new LoadMoreTask(this).execute(new Void[0]);
    }

    /**
     * Can be called from any thread. MessageHandler frees isIdle, hides loading, stops the
     * indicators and toasts the text only when it is non-empty.
     */
    private void showError(String message) {
        Message msg = messageHandler.obtainMessage(AppConfig.MSG_ERROR);
        msg.obj = message;
        msg.sendToTarget();
    }

    private void sendEmptyError() {
        messageHandler.obtainMessage(AppConfig.MSG_ERROR).sendToTarget();
    }

    private void sendLoadMoreMessage() {
        Message msg = messageHandler.obtainMessage(AppConfig.MSG_MORE_MAILS);
        // arg1 = 1 makes MSG_MORE_MAILS append to emailList; 0 would clear it first.
        msg.arg1 = 1;
        msg.obj = loadMoreList;
        msg.sendToTarget();
    }

    /**
     * Compares views for the two bottom buttons and ids for the action-sheet items. The action
     * sheet is built with this activity as its listener, so its items land here too.
     */
    @Override
    public void onClick(View v) {
        if (v == markButton) {
            showMoreMenu();
        }
        else if (v == deleteButton) {
            showActionDialog();
        }
        else if (v.getId() == R.id.tv_mark_star) {
            markStarred();
        }
        else if (v.getId() == R.id.tv_mark_read) {
            markRead();
        }
        else if (v.getId() == R.id.tv_cancel) {
            actionSheet.dismiss();
        }
    }

    /**
     * Keeps the sheet so that its cancel item can dismiss it in onClick.
     */
    private void showMoreMenu() {
        actionSheet = (ActionSheet) DialogUtils.showBottomDialog(this, this);
    }

    /**
     * Does nothing before the adapter exists. With an empty selection it only shows a hint toast.
     */
    private void markStarred() {
        if (adapter == null) return;
        if (!CollectionUtils.isEmpty(adapter.getSelectedEmails())) {
            showLoading(R.string.xlistview_header_hint_loading);
            ThreadUtils.executeSingle(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The success message is sent only after setFlag returns. If setFlag
                        // fails, a single MSG_STAR_DONE carrying arg1 = 0 is sent instead.
                        mailService.setMessagesFlagByUid(folderName, getSelectedUids(), Flags.Flag.FLAGGED);
                        Message successMsg = operationHandler
                                .obtainMessage(AppConfig.MSG_STAR_DONE);
                        successMsg.arg1 = 1;
                        successMsg.sendToTarget();
                    } catch (Exception e) {
                        // The selection is read again here on the background thread. Each selected
                        // mail becomes a STAR record tied to the folder where starring started.
                        LogUtils2.error(TAG, "批量标星失败== " + Log.getStackTraceString(e));

                        List<FailedQueueInfo> failedQueueInfos = new ArrayList<FailedQueueInfo>();
                        if (!CollectionUtils.isEmpty(adapter.getSelectedEmails())) {
                            for (int i = 0; i < adapter.getSelectedEmails().size(); i++) {
                                Email email = adapter.getSelectedEmails().get(i);
                                FailedQueueInfo failedQueueInfo = buildFailedInfo(email,
                                        FailedOptionType.STAR.getType());
                                failedQueueInfo.setOptParam1(folderName);// optParam1：标星开始时的的邮件所在的邮件夹
                                // Marks the record as a flag operation, the same value markRead
                                // uses.
                                failedQueueInfo.setType(1);// Type表示“标星和标读”操作
                                failedQueueInfo.setFailTime(System.currentTimeMillis());
                                failedQueueInfos.add(failedQueueInfo);
                            }
                        }

                        Message failedMsg = operationHandler
                                .obtainMessage(AppConfig.MSG_STAR_DONE);
                        failedMsg.obj = failedQueueInfos;
                        failedMsg.arg1 = 0;// Failed
                        failedMsg.sendToTarget();
                    }
                }
            });
        }
        else {
            ToastUtils.showToastRes(this, R.string.batch_no_select_email_hint);
        }
    }

    /**
     * Same flow as markStarred, but with the SEEN flag, MSG_READ_DONE and READ records in the
     * failed queue.
     */
    private void markRead() {
        if (adapter == null) return;
        if (!CollectionUtils.isEmpty(adapter.getSelectedEmails())) {
            showLoading(R.string.xlistview_header_hint_loading);
            ThreadUtils.executeSingle(new Runnable() {
                @Override
                public void run() {
                    try {

                        // As with starring, success is reported after the server call. A failure
                        // sends a single MSG_READ_DONE carrying arg1 = 0 instead.
                        mailService.setMessagesFlagByUid(folderName, getSelectedUids(), Flags.Flag.SEEN);
                        Message successMag = operationHandler
                                .obtainMessage(AppConfig.MSG_READ_DONE);
                        successMag.arg1 = 1;
                        successMag.sendToTarget();

                    } catch (Exception e) {
                        LogUtils2.error(TAG, "批量标记已读失败== " + Log.getStackTraceString(e));

                        List<FailedQueueInfo> failedQueueInfos = new ArrayList<FailedQueueInfo>();

                        if (!CollectionUtils.isEmpty(adapter.getSelectedEmails())) {
                            for (int i = 0; i < adapter.getSelectedEmails().size(); i++) {
                                Email email = adapter.getSelectedEmails().get(i);
                                FailedQueueInfo failedQueueInfo = buildFailedInfo(email,
                                        FailedOptionType.READ.getType());
                                failedQueueInfo.setOptParam1(folderName);// optParam1：从读操作开始至失败结束，邮件所在的邮件夹
                                failedQueueInfo.setType(1);// 表示“标星和标读”操作

                                failedQueueInfo.setFailTime(System.currentTimeMillis());

                                failedQueueInfos.add(failedQueueInfo);
                            }
                        }
                        Message failedMsg = operationHandler
                                .obtainMessage(AppConfig.MSG_READ_DONE);
                        failedMsg.obj = failedQueueInfos;
                        failedMsg.arg1 = 0;// Failed
                        failedMsg.sendToTarget();
                    }
                }

            });

        }
        else {
            ToastUtils.showToastRes(this, R.string.batch_no_select_email_hint);
        }
    }

    /**
     * Parses each selected row's UID string. A non-numeric UID throws NumberFormatException, which
     * inside the batch runnables lands in their catch and becomes failed-queue records.
     */
    private long[] getSelectedUids() {
        List<Email> checkedEmails = adapter.getSelectedEmails();
        long[] uids = new long[checkedEmails.size()];
        for (int m = 0; m < checkedEmails.size(); m++) {
            uids[m] = Long.valueOf(checkedEmails.get(m).getMsgUID());
        }
        return uids;
    }

    /**
     * Fills the fields every failed-queue record shares. optCount starts at 0, and callers add the
     * folder parameters and the record type.
     */
    private FailedQueueInfo buildFailedInfo(Email email, int optType) {
        FailedQueueInfo failedQueueInfo = new FailedQueueInfo();
        failedQueueInfo.setFailTime(System.currentTimeMillis());
        failedQueueInfo.setOptCount(0);// 首次失败
        failedQueueInfo.setMsgId(email.getMessageId());
        failedQueueInfo.setMsgUid(email.getMsgUID());
        failedQueueInfo.setIsHasAttach((email.isHasAttachment() ? 1 : 0));
        failedQueueInfo.setOptType(optType);
        return failedQueueInfo;
    }

    private void deleteSelected() {
        if (adapter == null) return;
        if (!CollectionUtils.isEmpty(adapter.getSelectedEmails())) {
            showLoading(R.string.xlistview_header_hint_loading);
            ThreadUtils.executeSingle(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Inside the delete folder itself the mails get the DELETED flag. Anywhere
                        // else they are moved into AppConfig.deleteFolderName.
                        if (folderName.equals(spConfig.getString("sp_delete_folder_name"))) {
                            mailService.setMessagesFlagByUid(folderName, getSelectedUids(), Flags.Flag.DELETED);
                        }
                        else {
                            mailService
                                    .moveMessagesByUid(folderName, getSelectedUids(), AppConfig.deleteFolderName);
                        }
                        Message msg = operationHandler
                                .obtainMessage(AppConfig.MSG_DELETE_DONE);
                        msg.sendToTarget();
                    } catch (Exception e) {
                        LogUtils2.error(TAG, "批量删除失败== " + Log.getStackTraceString(e));

                        List<FailedQueueInfo> failedQueueInfos = new ArrayList<FailedQueueInfo>();
                        if (!CollectionUtils.isEmpty(adapter.getSelectedEmails())) {
                            for (int i = 0; i < adapter.getSelectedEmails().size(); i++) {
                                Email email = adapter.getSelectedEmails().get(i);
                                // The two record kinds match what loadUidsExcludingFailed looks
                                // for. A DELETE record carries the delete folder as optParam1,
                                // while a MOVE record carries the source folder as optParam1 and
                                // the delete folder as optParam2, so a later refresh of the source
                                // folder hides these UIDs.
                                if (folderName
                                        .equals(spConfig.getString("sp_delete_folder_name"))) {
                                    FailedQueueInfo failedQueueInfo = buildFailedInfo(email,
                                            FailedOptionType.DELETE.getType());
                                    failedQueueInfo.setFailTime(System.currentTimeMillis());
                                    failedQueueInfo.setOptParam1(AppConfig.deleteFolderName);
                                    failedQueueInfos.add(failedQueueInfo);
                                }
                                else {
                                    // 移动邮件到垃圾箱
                                    FailedQueueInfo failedQueueInfo = buildFailedInfo(email,
                                            FailedOptionType.MOVE.getType());
                                    failedQueueInfo.setOptParam1(folderName);// optParam1：移动开始时，邮件所在的邮件夹
                                    failedQueueInfo.setFailTime(System.currentTimeMillis());
                                    failedQueueInfo.setOptParam2(AppConfig.deleteFolderName);
                                    failedQueueInfos.add(failedQueueInfo);
                                }
                            }
                        }

                        // MSG_DELETE_FAILED stores these records, then still updates the rows
                        // locally, broadcasts and closes the screen.
                        Message failedMsg = operationHandler
                                .obtainMessage(AppConfig.MSG_DELETE_FAILED);
                        failedMsg.obj = failedQueueInfos;
                        failedMsg.sendToTarget();
                    }
                }
            });
        }
        else {
            ToastUtils.showToastRes(this, R.string.batch_no_select_email_hint);
        }
    }

    /**
     * Load-more reads from the local store first, starting after the rows already shown. When the
     * store has nothing more, it asks the server through refreshUids, which takes the LOADMORE
     * path set by onLoadMore.
     */
    private static class LoadMoreTask extends AsyncTaskBase {

        /**
         * Weak, so a pending task does not keep a closed activity alive.
         */
        private WeakReference<BatchEditingEmailActivity> activityRef;

        @Override
        public void onResult(Object result) {
            onEmailsLoaded((List<Email>) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadEmailsInBackground((Void[]) params);
        }

        private LoadMoreTask(BatchEditingEmailActivity activity) {
            this.activityRef = new WeakReference<BatchEditingEmailActivity>(activity);
        }

        protected List<Email> loadEmailsInBackground(Void... params) {
            BatchEditingEmailActivity activity = activityRef.get();
            if (activity.isFinishing()) {
                return null;
            }
            List<Email> list = null;
            try {
                // The current row count is used as the offset, so the page starts right after the
                // last shown row.
                list = activity.emailStore.queryEmailsPage(activity.folderName, activity.emailList.size());
            } catch (Exception e) {
                LogUtils2.error(TAG, Log.getStackTraceString(e));
                // An empty message stops the indicators without a toast.
                activity.showError("");
            }
            return list;
        }

        public void onEmailsLoaded(List<Email> list) {
            final BatchEditingEmailActivity activity = activityRef.get();
            if (activity.isFinishing()) return;
            activity.loadMoreList.clear();
            if (!CollectionUtils.isEmpty(list)) activity.loadMoreList.addAll(list);
            // A non-empty page is appended after a 500 ms delay through MSG_MORE_MAILS with arg1 =
            // 1.
            if (activity.loadMoreList.size() > 0) {
                activity.loadFinished = true;
                activity.messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.sendLoadMoreMessage();
                    }
                }, 500);
            }
            else {
                activity.loadFinished = false;
                // An empty local page falls back to the server.
                activity.refreshUids();
            }
        }
    }

    /**
     * Initial load of page pageIndex from the local store. The loading dialog is hidden once the
     * result is delivered.
     */
    private static class LoadTask extends AsyncTaskBase {
        private WeakReference<BatchEditingEmailActivity> activityRef;

        @Override
        public void onResult(Object result) {
            onEmailsLoaded((List<Email>) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadEmailsInBackground((Void[]) params);
        }

        private LoadTask(BatchEditingEmailActivity activity) {
            this.activityRef = new WeakReference<BatchEditingEmailActivity>(activity);
        }

        protected List<Email> loadEmailsInBackground(Void... params) {
            BatchEditingEmailActivity activity = activityRef.get();
            if (activity.isFinishing()) return null;

            try {
                return activity.emailStore.queryEmailsByFolder(activity.folderName, activity.pageIndex, true);
            } catch (Exception e) {
                LogUtils2.error(TAG, Log.getStackTraceString(e));
            }
            return null;
        }

        public void onEmailsLoaded(List<Email> list) {
            BatchEditingEmailActivity activity = activityRef.get();
            // A null or empty result leaves the list and the adapter untouched.
            if (!CollectionUtils.isEmpty(list) && !activity.isFinishing()) {
                activity.emailList.clear();
                activity.emailList.addAll(list);

                if (CollectionUtils.isEmpty(activity.emailList)) activity.refreshUids();

                if (activity.adapter != null) {
                    activity.setAdapterEmails(activity.adapter.findSelectedEmails());
                    // Restores the scroll position passed in by the caller.
                    activity.listView.setSelection(activity.firstVisiblePosition);
                }
            }

            // Runs for empty results too, so the dialog shown by loadEmails is always closed.
            activity.hideLoading();
        }
    }

    /**
     * Static, so it holds the activity only weakly. Every message is dropped once the activity has
     * been collected.
     */
    private static class MessageHandler extends Handler {

        WeakReference<BatchEditingEmailActivity> activityRef;

        MessageHandler(BatchEditingEmailActivity activity) {
            activityRef = new WeakReference<BatchEditingEmailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final BatchEditingEmailActivity activity = activityRef.get();
            if (activity == null) return;
            // A non-empty fetch is saved, which then chains to MSG_LOAD_NEXT_PAGE and
            // MSG_PAGE_LOADED. An empty fetch ends the cycle right here.
            if (msg.what == AppConfig.MSG_NEW_MAILS) {
                List<MailParser> mails = (List<MailParser>) msg.obj;

                if (mails.size() > 0) {
                    activity.saveMails(mails);
                }
                else {
                    activity.isIdle = true;
                    activity.loadFinished = true;
                    activity.listView.stopRefresh();
                    activity.listView.stopLoadMore();
                    // At the end of a load-more with no further page, the footer is removed and a
                    // "no more mail" toast is shown.
                    if (activity.operation == OPERATION.LOADMORE) {
                        if (!activity.hasNextPage) {
                            activity.listView.removeFooterView(activity.listView
                                    .getmFooterView());
                            ToastUtils.showToast(activity,
                                    ResourceUtils.getString5(activity, R.string.email_no_more_email));
                        }
                    }
                }
            }
            else if (msg.what == AppConfig.MSG_LOAD_NEXT_PAGE) {
                activity.loadNextPage();
            }
            else if (msg.what == AppConfig.MSG_PAGE_LOADED) {
                // The freshly read page is shown through finishRefresh, which also starts the body
                // fetches.
                activity.hideLoading();
                activity.loadFinished = true;
                activity.finishRefresh();
            }
            else if (msg.what == AppConfig.MSG_ERROR) {
                // Any error, including a silent one, frees isIdle so the next pull can run.
                activity.isIdle = true;
                activity.hideLoading();
                activity.listView.stopRefresh();
                activity.listView.stopLoadMore();

                String message = (String) msg.obj;
                if (!StringUtils2.isEmpty(message)) ToastUtils.showToast(activity, message);
            }
            else if (msg.what == AppConfig.MSG_MORE_MAILS) {
                // pageEmails is replaced here, so the finishRefresh below fetches bodies for these
                // rows.
                activity.pageEmails = (List<Email>) msg.obj;
                if (!CollectionUtils.isEmpty(activity.pageEmails)) {
                    if (msg.arg1 == 0) activity.emailList.clear();
                    activity.emailList.addAll(activity.pageEmails);
                }
                activity.finishRefresh();
            }
        }
    }

    /**
     * An inner class, so it reads the activity's fields directly. The weak reference is only
     * checked for null.
     */
    private class OperationHandler extends Handler {

        WeakReference<Activity> activityRef;

        OperationHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = activityRef.get();
            // The progress dialog is dismissed for every message, even before the null check.
            if (progressDialog != null) progressDialog.dismiss();

            if (activity == null) return;
            // Redraws the row whose full body was just saved by updateEmailDetails.
            if (msg.what == AppConfig.MSG_MAIL_DETAIL) {
                String messageID = (String) msg.obj;
                updateEmailById(messageID);
            }
            else if (msg.what == AppConfig.MSG_STAR_DONE) {
                // The same branch handles success (arg1 = 1) and failure (arg1 = 0): toast, local
                // update, failed records, broadcast and finish.
                ToastUtils.showToast(BatchEditingEmailActivity.this,
                        ResourceUtils.getString5(activity, R.string.email_operation_success));

                if (!CollectionUtils.isEmpty(adapter.getSelectedEmails())) {
                    for (Email email : adapter.getSelectedEmails()) {
                        // The local status of each selected mail is set with 1 whether or not the
                        // server call worked. On failure, the records in msg.obj are stored as
                        // well.
                        emailStore.updateMailStatus(email.getMailID(), 1);
                    }
                }

                int result = msg.arg1;
                if (result == 0) {
                    // Failed
                    List<FailedQueueInfo> failedQueueInfoList = (List<FailedQueueInfo>) msg.obj;
                    if (!CollectionUtils.isEmpty(failedQueueInfoList)) {
                        FailedQueueDao failedQueueDao = new FailedQueueDao(
                                BatchEditingEmailActivity.this);

                        if (!CollectionUtils.isEmpty(failedQueueInfoList)) {
                            for (FailedQueueInfo info : failedQueueInfoList) {
                                if (info != null) {
                                    // Each record is stored with the current folder name.
                                    failedQueueDao.insertFailedQueue(info, folderName);
                                }
                            }
                        }
                    }
                }
                sendRefreshBroadcast("action_batch_marked");
                hideLoading();
                // Each finished batch operation closes the screen.
                finish();
            }
            else if (msg.what == AppConfig.MSG_READ_DONE) {
                ToastUtils.showToast(BatchEditingEmailActivity.this,
                        ResourceUtils.getString5(activity, R.string.email_operation_success));

                if (!CollectionUtils.isEmpty(adapter.getSelectedEmails())) {
                    for (Email email : adapter.getSelectedEmails()) {
                        // Read marking updates each selected mail locally through updateMailFolder
                        // with 1, again regardless of the server result.
                        emailStore.updateMailFolder(email, 1);
                    }
                }

                int result = msg.arg1;
                if (result == 0) {
                    // Failed
                    List<FailedQueueInfo> failedQueueInfoList = (List<FailedQueueInfo>) msg.obj;
                    if (!CollectionUtils.isEmpty(failedQueueInfoList)) {
                        FailedQueueDao failedQueueDao = new FailedQueueDao(
                                BatchEditingEmailActivity.this);
                        if (!CollectionUtils.isEmpty(failedQueueInfoList)) {
                            for (FailedQueueInfo info : failedQueueInfoList) {
                                if (info != null) {
                                    failedQueueDao.insertFailedQueue(info, folderName);
                                }
                            }
                        }
                    }
                }
                hideLoading();

                // Broadcast after hiding the dialog but before finish(), while the selection can
                // still be read.
                sendRefreshBroadcast("action_batch_read");
                finish();
            }
            else if (msg.what == AppConfig.MSG_DELETE_DONE) {
                ToastUtils.showToast(BatchEditingEmailActivity.this,
                        ResourceUtils.getString5(activity, R.string.email_operation_success));

                if (!CollectionUtils.isEmpty(adapter.getSelectedEmails())) {
                    for (Email email : adapter.getSelectedEmails()) {
                        // Called once per selected mail with its mail ID, before the broadcast.
                        emailStore.hasMailsInFolder(email.getMailID());
                    }
                }
                sendRefreshBroadcast("action_batch_deleted");
                hideLoading();
                finish();
            }
            else if (msg.what == AppConfig.MSG_DELETE_FAILED) {
                List<FailedQueueInfo> failedQueueInfoList = (List<FailedQueueInfo>) msg.obj;
                // The records built in deleteSelected's catch are stored first. The selected rows
                // then get the same local handling as a successful delete.
                FailedQueueDao failedQueueDao = new FailedQueueDao(BatchEditingEmailActivity.this);

                if (!CollectionUtils.isEmpty(failedQueueInfoList)) {
                    for (FailedQueueInfo info : failedQueueInfoList) {
                        if (info != null) {
                            failedQueueDao.insertFailedQueue(info, folderName);
                        }
                    }
                }

                // 在本地删除已选中的邮件
                if (!CollectionUtils.isEmpty(adapter.getSelectedEmails())) {
                    for (Email email : adapter.getSelectedEmails()) {
                        emailStore.hasMailsInFolder(email.getMailID());
                    }
                }
                // The broadcast reports the same delete type as a success, so receivers update
                // their lists either way.
                sendRefreshBroadcast("action_batch_deleted");
                hideLoading();
                finish();
            }
        }
    }
}
