/*
 * Runs one inbox poll as a chain of background steps: list the server UIDs, drop those with a
 * pending offline delete or a move out of the inbox, keep those above the locally stored UID,
 * fetch and save those mails, then call fetchMailsCheckReply on the same UIDs. Each step runs
 * through ThreadUtils.executeSingle and reports by message to PollHandler, which runs on the poll
 * thread's own Looper and starts the next step. The newUids field carries the filtered UIDs from
 * the first step to the later ones. An empty result or any exception quits the Looper, which ends
 * the poll thread.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.email.account.CurrentUserCache;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.FailedQueueDao;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.service.ImapMailService;
import com.elnoren.email.service.MailParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EmailPollUtil implements Runnable {

    private static final String TAG = "EmailPollUtil.class";
    private PollHandler handler;
    private Context context;
    private PrefUtils preferences;
    private String inboxFolderName;
    /**
     * Filtered UIDs from the first step; PollHandler sets them and reads them again once saving
     * finishes, so the reply check covers the same set.
     */
    private long[] newUids;

    public EmailPollUtil(Context context) {
        this.context = context;
        preferences = new PrefUtils(this.context, "spConfigInfo");
        // The inbox folder name is read once per instance and used by every step of this poll.
        inboxFolderName = preferences.getString("sp_inbox_folder_name");
    }

    public void startPoll() {
        // A thread of its own: a pool thread whose Looper was quit could not prepare another.
        new Thread(this, TAG).start();
    }

    @Override
    public void run() {
        LogUtils2.log(TAG, "start email poll ok");
        // The poll thread gets its own Looper so PollHandler's steps run in order on it; loop
        // returns once the flow ends and the looper is quit, ending this thread.
        Looper.prepare();
        // Must follow Looper.prepare, because the no-argument Handler constructor binds to the
        // calling thread's Looper and throws if it has none; it must also exist before
        // loadPendingUids, whose task posts to it.
        handler = new EmailPollUtil.PollHandler(this);
        loadPendingUids();
        Looper.loop();
    }

    private void loadPendingUids() {
        Runnable uidsTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception here, from listing, the queue query or filtering, lands in the
                    // catch below and ends the poll.
                    List<Long> uids = ImapMailService.create(context).listUids(inboxFolderName);
                    FailedQueueDao failedQueueDao = new FailedQueueDao(context);

                    List<FailedQueueInfo> failedQueueInfos = failedQueueDao.queryAllFailedQueues();
                    // A queued DELETE hides the UID outright; a queued MOVE hides it only when
                    // optParam2 is not the inbox name. Example: a MOVE entry for UID 42 to another
                    // folder turns server UIDs [40, 42, 45] into [40, 45].
                    if (!CollectionUtils.isEmpty(failedQueueInfos) && !CollectionUtils.isEmpty(uids)) {
                        for (FailedQueueInfo item : failedQueueInfos) {
                            // Walks backwards so remove(i) cannot shift entries not yet visited;
                            // the break stops at the first match for each queue entry.
                            for (int i = uids.size() - 1; i >= 0; i--) {
                                long uid = uids.get(i);
                                // Queue UIDs are strings, so the long is compared as text.
                                if (String.valueOf(uid).equalsIgnoreCase(item.getMsgUid())) {
                                    if (item.getOptType() == FailedOptionType.DELETE.getType()) {
                                        uids.remove(i);
                                        break;
                                    } else if (item.getOptType() == FailedOptionType.MOVE.getType()) {
                                        if (!item.getOptParam2().equalsIgnoreCase(inboxFolderName)) {
                                            uids.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //服务器离线动作队列，新邮件列表过滤
                    long[] uidTemp = new long[uids.size()];
                    for (int j = 0; j < uids.size(); j++) {
                        uidTemp[j] = uids.get(j);
                    }
                    // May be null when no local token is stored or the lookup fails; PollHandler
                    // treats null like an empty array and ends the flow.
                    long uidsNoRepeat[] = filterNewUids(uidTemp);
                    Message message = handler.obtainMessage(AppConfig.MSG_POLL_UIDS_LOADED);
                    message.obj = uidsNoRepeat;
                    message.sendToTarget();
                } catch (Exception e) {
                    LogUtils2.log(TAG, Log.getStackTraceString(e));
                    // Quitting the poll thread's Looper from this worker ends the flow; no step
                    // message is sent.
                    handler.getLooper().quit();
                }
            }
        };
        ThreadUtils.executeSingle(uidsTask);
    }

    private long[] filterNewUids(long[] uids) {
        List<Long> newUids = new ArrayList<Long>();
        long[] newUidsArray = null;
        try {
            MailDao mailDao = new MailDao(context);
            // The stored token for the inbox serves as the lower bound: only server UIDs strictly
            // above it count as new.
            String localMinUid = mailDao.getAccountToken(inboxFolderName);
            newUidsArray = filterUidsAbove(localMinUid, uids, newUids);
        } catch (Exception e) {
            LogUtils2.log(TAG, Log.getStackTraceString(e));
        }
        return newUidsArray;
    }

    private long[] filterUidsAbove(String uidString, long[] uids, List<Long> newUids) {
        long[] newUidsArray = null;
        // An empty token yields null, not an empty array. Example: token "100" and UIDs [98, 101,
        // 105] give [101, 105]; a non-numeric token throws NumberFormatException, which
        // filterNewUids catches.
        if (!TextUtils.isEmpty(uidString)) {
            long localMinUid = Long.parseLong(uidString);
            if (uids != null && uids.length != 0) {
                for (long uid : uids) {
                    if (uid > localMinUid) {
                        newUids.add(uid);
                    }
                }
            }
            // Reached with a non-empty token even when uids is null or empty, giving a zero-length
            // array.
            newUidsArray = new long[newUids.size()];
            for (int j = 0; j < newUids.size(); j++) {
                newUidsArray[j] = newUids.get(j);
            }
        }
        return newUidsArray;
    }

    private void fetchMailsByUid(final long[] uids) {
        Runnable fetchMailsTask = new Runnable() {
            @Override
            public void run() {
                try {
                    List<MailParser> mails = ImapMailService.create(context).fetchMailsByUid(inboxFolderName, uids);
                    Message message = handler.obtainMessage(AppConfig.MSG_POLL_MAILS_FETCHED);
                    message.obj = mails;
                    message.sendToTarget();
                } catch (Exception e) {
                    LogUtils2.log(TAG, Log.getStackTraceString(e));
                    handler.getLooper().quit();
                }
            }
        };
        ThreadUtils.executeSingle(fetchMailsTask);
    }

    private void saveMails(final List<MailParser> mails) {
        Runnable storeMailsTask = new Runnable() {
            @Override
            public void run() {
                try {
                    MailDao mailDao = new MailDao(context);
                    // A save failure quits the Looper, so the reply check only runs after the
                    // mails were saved.
                    mailDao.saveMails(mails, inboxFolderName);
                    Message message = handler.obtainMessage(AppConfig.MSG_POLL_MAILS_SAVED);
                    message.sendToTarget();
                } catch (Exception e) {
                    LogUtils2.log(TAG, Log.getStackTraceString(e));
                    handler.getLooper().quit();
                }
            }
        };

        ThreadUtils.executeSingle(storeMailsTask);
    }

    private void fetchAndStoreMails(final long[] uids) {
        Runnable fetchAndStoreMailsTask = new Runnable() {
            @Override
            public void run() {
                try {
                    List<MailParser> mails = ImapMailService.create(context).fetchMailsCheckReply(inboxFolderName, uids);

//                wash mails which is not in this folder
                    if (!CollectionUtils.isEmpty(mails)) {
                        MailDao mailDao = new MailDao(context);
                        mailDao.deleteMails(mails, inboxFolderName, uids);
                        mails.get(0).close(); // one folder and connection for all of them
                    }

                    // Sent even for an empty or null list; the handler ends the flow either way.
                    Message message = handler.obtainMessage(AppConfig.MSG_POLL_MAILS_CHECKED);
                    message.obj = mails;
                    message.sendToTarget();
                } catch (Exception e) {
                    LogUtils2.log(TAG, Log.getStackTraceString(e));
                    handler.getLooper().quit();
                }
            }
        };
        ThreadUtils.executeSingle(fetchAndStoreMailsTask);
    }

    /**
     * Static with a weak reference so queued messages do not keep the EmailPollUtil reachable;
     * once it has been collected, messages are ignored.
     */
    private static class PollHandler extends Handler {

        WeakReference<EmailPollUtil> emailPollUtilWeakReference;

        PollHandler(EmailPollUtil mail) {
            emailPollUtilWeakReference = new WeakReference<>(mail);
        }

        @Override
        public void handleMessage(Message msg) {
            final EmailPollUtil mail = emailPollUtilWeakReference.get();
            if (mail != null) {
                if (msg.what == AppConfig.MSG_POLL_UIDS_LOADED) {
                    // Stored on the instance so the MSG_POLL_MAILS_SAVED step can reuse the same
                    // UIDs.
                    mail.newUids = (long[]) msg.obj;
                    if (mail.newUids != null && mail.newUids.length > 0) {
                        mail.fetchMailsByUid(mail.newUids);
                    } else {
                        // Having no new mail still refreshes the current user delegate before
                        // quitting.
                        CurrentUserCache.getInstance().refreshDelegate();
                        LogUtils2.log(TAG, "No New Data,The Flow Is Finish");
                        getLooper().quit();
                    }
                } else if (msg.what == AppConfig.MSG_POLL_MAILS_FETCHED) {
                    List<MailParser> mails = (List<MailParser>) msg.obj;
                    // An empty fetch result ends the flow without saving or refreshing.
                    if (!CollectionUtils.isEmpty(mails)) {
                        mail.saveMails(mails);
                    } else {
                        getLooper().quit();
                    }
                } else if (msg.what == AppConfig.MSG_POLL_MAILS_SAVED) {
                    // newUids was already non-empty at the first step, since that is the only path
                    // that reaches saving.
                    if (mail.newUids != null && mail.newUids.length > 0) {
                        mail.fetchAndStoreMails(mail.newUids);
                    } else {
                        getLooper().quit();
                    }
                } else if (msg.what == AppConfig.MSG_POLL_MAILS_CHECKED) {
                    LogUtils2.log(TAG, "Get New Data And Flow Is Finish");
                    CurrentUserCache.getInstance().refreshDelegate();
                    getLooper().quit();
                }
            }
            super.handleMessage(msg);
        }
    }
}
