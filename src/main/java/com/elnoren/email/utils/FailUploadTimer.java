/*
 * Replays queued offline mail actions (delete, move, read or unread, star or unstar) against the
 * IMAP server every 20 minutes. A java.util.Timer thread loads the queue from FailedQueueDao,
 * performs each entry through ImapMailService and posts one result message per entry to
 * FailUploadHandler, which runs on the thread that built this object. On success the handler logs
 * a count; on failure it updates the entry's attempt count and time before passing it to
 * removeFailedQueue. The failedQueue field is shared: the timer thread fills it and the handler
 * indexes it with the position carried in arg1. Call start once, then stop to end the schedule.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.FailedQueueDao;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.service.ImapMailService;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.Flags;

public class FailUploadTimer {

    private static final String TAG = "FailUploadTimer.class";
    /**
     * Base unit of one second; start multiplies it to get the period.
     */
    private static final long delayMs = 1000L;
    private Context context;
    private ImapMailService mailService;
    private Timer timer;
    private TimerTask task;
    private List<FailedQueueInfo> failedQueue;

    private FailedQueueDao failedQueueDao;
    private FailUploadHandler handler;

    /**
     * Message codes used only between the timer task and FailUploadHandler; each action has one
     * success and one failure code.
     */
    private static final int MSG_MOVE_SUCCESS    = 0;
    private static final int MSG_MOVE_FAILURE    = 1;
    private static final int MSG_DELETE_SUCCESS  = 3;
    private static final int MSG_DELETE_FAILURE  = 4;
    private static final int MSG_READ_SUCCESS    = 5;
    private static final int MSG_READ_FAILURE    = 6;
    private static final int MSG_STAR_SUCCESS    = 7;
    private static final int MSG_STAR_FAILURE    = 8;

    public FailUploadTimer(Context cx) {
        context = cx;
        failedQueueDao = new FailedQueueDao(context);

        // The no-argument Handler constructor binds to the current thread's Looper, so this object
        // must be built on a thread that has one, and results are handled there rather than on the
        // timer thread.
        handler = new FailUploadHandler(this);
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread and reloads the full queue each period.
                failedQueue = failedQueueDao.queryAllFailedQueues();
                LogUtils2.log(TAG, "执行失败队列");
                // Without a mail session nothing is replayed, and the queue stays as it is until a
                // later run.
                if (!CollectionUtils.isEmpty(failedQueue) && AppConfig.mailSession != null) {
                    mailService = ImapMailService.create(context);
                    for (int i = 0; i < failedQueue.size(); i++) {
                        FailedQueueInfo item = failedQueue.get(i);
                        if (item != null) {
                            if (item.getOptType() == FailedOptionType.DELETE.getType()) {
                                try {
                                    // Long.valueOf sits inside the try, so a non-numeric UID
                                    // becomes a failure message rather than ending the run.
                                    mailService.setMessageFlagByUid(item.getOptParam1(), Long.valueOf(item.getMsgUid()), Flags.Flag.DELETED);
                                    Message message = handler.obtainMessage(MSG_DELETE_SUCCESS);
                                    message.obj = item.getMsgUid();
                                    // arg1 carries the queue index so the handler can find the
                                    // same entry on failure.
                                    message.arg1 = i;
                                    message.sendToTarget();
                                } catch (Exception e) {
                                    LogUtils2.log(TAG, Log.getStackTraceString(e));
                                    Message message = handler.obtainMessage(MSG_DELETE_FAILURE);
                                    message.obj = item.getMsgUid();
                                    message.arg1 = i;
                                    message.sendToTarget();
                                }
                            } else if (item.getOptType() == FailedOptionType.MOVE.getType()) {
                                try {
                                    // optParam2 is the third argument to moveMessageByUid and is
                                    // the same value EmailPollUtil compares with the inbox name.
                                    mailService.moveMessageByUid(item.getOptParam1(), Long.valueOf(item.getMsgUid()),
                                            item.getOptParam2());
                                    Message message = handler.obtainMessage(MSG_MOVE_SUCCESS);
                                    message.obj = item.getMsgUid();
                                    message.arg1 = i;
                                    message.sendToTarget();
                                } catch (Exception e) {
                                    LogUtils2.log(TAG, Log.getStackTraceString(e));
                                    Message message = handler.obtainMessage(MSG_MOVE_FAILURE);
                                    message.obj = item.getMsgUid();
                                    message.arg1 = i;
                                    message.sendToTarget();
                                }
                            } else if (item.getOptType() == FailedOptionType.READ.getType()) {
                                // Type 1 sets SEEN and type 0 clears it through markUnreadByUid;
                                // any other value makes no server call yet is still reported as a
                                // success, and arg2 carries the type along.
                                int type = item.getType();
                                try {
                                    if (type == 1) {
                                        mailService.setMessageFlagByUid(item.getOptParam1(), Long.valueOf(item.getMsgUid()), Flags.Flag.SEEN);
                                    } else if (type == 0) {
                                        mailService.markUnreadByUid(item.getOptParam1(), Long.valueOf(item.getMsgUid()));
                                    }
                                    Message message = handler.obtainMessage(MSG_READ_SUCCESS);
                                    message.obj = item.getMsgUid();
                                    message.arg1 = i;
                                    message.arg2 = type;
                                    message.sendToTarget();
                                } catch (Exception e) {
                                    LogUtils2.log(TAG, Log.getStackTraceString(e));
                                    Message message = handler.obtainMessage(MSG_READ_FAILURE);
                                    message.obj = item.getMsgUid();
                                    message.arg1 = i;
                                    message.arg2 = type;
                                    message.sendToTarget();
                                }
                            } else if (item.getOptType() == FailedOptionType.STAR.getType()) {
                                // Same scheme as READ, with FLAGGED set for 1 and unflagByUid for
                                // 0.
                                int type = item.getType();
                                try {
                                    if (type == 1) {
                                        mailService.setMessageFlagByUid(item.getOptParam1(), Long.valueOf(item.getMsgUid()), Flags.Flag.FLAGGED);
                                    } else if (type == 0) {
                                        mailService.unflagByUid(item.getOptParam1(), Long.valueOf(item.getMsgUid()));
                                    }
                                    Message message = handler.obtainMessage(MSG_STAR_SUCCESS);
                                    message.obj = item.getMsgUid();
                                    message.arg1 = i;
                                    message.arg2 = type;
                                    message.sendToTarget();
                                } catch (Exception e) {
                                    LogUtils2.log(TAG, Log.getStackTraceString(e));
                                    Message message = handler.obtainMessage(MSG_STAR_FAILURE);
                                    message.obj = item.getMsgUid();
                                    message.arg1 = i;
                                    message.arg2 = type;
                                    message.sendToTarget();
                                }
                            }
                        }
                    }
                }
            }
        };

        // The Timer is created here but only scheduled in start.
        timer = new Timer();
    }


    public void start() {
        if (timer != null) {
            // The first run is immediate; the period is 1000 ms * 60 * 20 = 1,200,000 ms. A
            // TimerTask can be scheduled only once, so a second start throws
            // IllegalStateException.
            timer.scheduleAtFixedRate(task, 0, delayMs * 60 * 20); //20min
        }
    }

    public void stop() {
        if (timer != null) {
            // Cancelling the Timer discards its schedule; with the fields nulled, a later start
            // does nothing, so a new FailUploadTimer is needed to resume.
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private static class FailUploadHandler extends Handler {

        /**
         * Weak so pending messages do not keep the timer object alive; messages arriving after it
         * is collected are dropped.
         */
        WeakReference<FailUploadTimer> failUploadTimerWeakReference;

        private FailUploadHandler(FailUploadTimer fu) {
            failUploadTimerWeakReference = new WeakReference<>(fu);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FailUploadTimer fu = failUploadTimerWeakReference.get();
            if (fu != null) {
                // Every message carries the entry's UID string in obj and its queue position in
                // arg1.
                String uid = (String) msg.obj;
                FailedQueueInfo item;
                int position = msg.arg1;
                switch (msg.what) {
                    case MSG_MOVE_SUCCESS:
                        // Success only queries countFailedQueueByAccount with the UID and logs the
                        // result; the entry itself is not touched here.
                        int moveDelete = fu.failedQueueDao.countFailedQueueByAccount(String.valueOf(uid));
                        LogUtils2.log(TAG, "moveDelete = " + moveDelete);
                        break;
                    case MSG_MOVE_FAILURE:
                        // Failure looks the entry up by position in failedQueue, so that list must
                        // still be the one this run posted from.
                        item = fu.failedQueue.get(position);
                        // The attempt count and time are set on the in-memory entry before it is
                        // handed to removeFailedQueue.
                        item.setOptCount(item.getOptCount() + 1);
                        item.setLastOptTime(System.currentTimeMillis());
                        fu.failedQueueDao.removeFailedQueue(item);
                        break;
                    case MSG_DELETE_SUCCESS:
                        int delete = fu.failedQueueDao.countFailedQueueByAccount(String.valueOf(uid));
                        LogUtils2.log(TAG, "delete = " + delete);
                        break;
                    case MSG_DELETE_FAILURE:
                        // Same failure handling as MSG_MOVE_FAILURE.
                        item = fu.failedQueue.get(position);
                        item.setOptCount(item.getOptCount() + 1);
                        item.setLastOptTime(System.currentTimeMillis());
                        fu.failedQueueDao.removeFailedQueue(item);
                        break;
                    case MSG_READ_SUCCESS:
                        int readIsDelete = fu.failedQueueDao.countFailedQueueByAccount(String.valueOf(uid));
                        LogUtils2.log(TAG, "readIsDelete = " + readIsDelete);
                        break;
                    case MSG_READ_FAILURE:
                        item = fu.failedQueue.get(position);
                        item.setOptCount(item.getOptCount() + 1);
                        item.setLastOptTime(System.currentTimeMillis());
                        fu.failedQueueDao.removeFailedQueue(item);
                        break;
                    case MSG_STAR_SUCCESS:
                        int starIsDelete = fu.failedQueueDao.countFailedQueueByAccount(String.valueOf(uid));
                        LogUtils2.log(TAG, "starIsDelete = " + starIsDelete);
                        break;
                    case MSG_STAR_FAILURE:
                        item = fu.failedQueue.get(position);
                        item.setOptCount(item.getOptCount() + 1);
                        item.setLastOptTime(System.currentTimeMillis());
                        fu.failedQueueDao.removeFailedQueue(item);
                        break;
                }
            }
        }
    }
}
