/*
 * Keeps one app-wide manager that starts note sync tasks on a shared executor and avoids
 * overlapping runs. EventBus start and finish events maintain the syncing flag and the last sync
 * time. A request made during a sync sets a pending flag, and the finish event then starts one
 * more sync. An optional Timer starts a sync periodically when the manager has been idle long
 * enough and a network is available, and commit requests are forwarded by type to
 * NoteCommitManager.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.holder.LongHolder;
import com.elnoren.mobile.note.holder.SyncFinishEvent;
import com.elnoren.mobile.note.sync.NoteCommitManager;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.task.TaskCallback;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 笔记同步管理器
 */

public class NoteSyncManager {

    /**
     * Created lazily without locking, and it keeps the application context so no Activity is
     * retained.
     */
    private static NoteSyncManager instance;

    private static Executor executor = ChatExecutors.getExecutor();

    private Timer timer;

    private Handler handler = new Handler();

    private Context context;

    private boolean syncing = false;

    private long lastSyncTime;

    /**
     * Minimum time since lastSyncTime before the timer may start a sync.
     */
    private long idleThreshold = 2 * 60 * 1000; //2min

    private long syncPeriod = 10 * 60 * 1000; //10min

    private boolean autoSyncEnabled = false;

    private boolean pendingSync = false;

    private NoteSyncManager(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    public static NoteSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    @Subscribe
    public synchronized void onSyncStart(LongHolder holder) {
        syncing = true;
        lastSyncTime = holder.getValue();
    }

    @Subscribe
    public synchronized void onSyncFinish(SyncFinishEvent event) {
        syncing = false;
        // Several requests made during one sync collapse into a single follow-up sync.
        if (pendingSync) {
            doSync();
        }
    }

    public void setAutoSync(boolean autoSync) {
        if (autoSyncEnabled != autoSync) {
            autoSyncEnabled = autoSync;
            if (autoSync) {
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Locks the same monitor as the synchronized methods, so the idle check
                        // and the sync start cannot interleave with the sync events.
                        synchronized (NoteSyncManager.this) {
                            if (!syncing && System.currentTimeMillis() - lastSyncTime > idleThreshold && NetworkUtils2.isNetworkAvailable(context)) {
                                doSync();
                            }
                        }
                    }
                };
                // The first check runs after 1000 ms and then every syncPeriod, so setSyncPeriod
                // only affects timers created later.
                timer.schedule(timerTask, 1000, syncPeriod);
            } else {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }
    }

    public void setSyncPeriod(long syncPeriod) {
        this.syncPeriod = syncPeriod;
    }

    public void requestSync() {
        requestSyncIfAllowed(true);
    }

    public synchronized void requestSyncIfAllowed(boolean wifiNeeded) {
        LoginSession session = LoginSession.getInstance(context);
        // Without a logged-in user id there is no sync and no pending flag.
        if (TextUtils.isEmpty(session.getUid())) {
            return;
        }
        // A false argument does nothing further.
        if (wifiNeeded) {
            if (syncing) {
                pendingSync = true;
            } else {
                doSync();
            }
        }
    }

    public void uploadPending(String type, String cid) {
        dispatchCommit("", type, cid);
    }

    public void dispatchCommit(String taskId, String type, String cid) {
        // Types other than these two are ignored.
        if ("type_commit_note".equals(type)) {
            NoteCommitManager.getInstance(context).commitNote(cid, null);
        } else if ("type_commit_notebook".equals(type)) {
            NoteCommitManager.getInstance(context).commitNoteBook(cid, null);
        }
    }

    private void doSync() {
        startSync((String[]) null);
    }

    private void startSync(String[] uploadIds) {
        // Cleared before launching, so a request that arrives during this run can set it again.
        pendingSync = false;
        NoteSyncTask syncTask = new NoteSyncTask(context);
        if (uploadIds != null) {
            syncTask.executeOnExecutor(executor, uploadIds);
        } else {
            syncTask.executeOnExecutor(executor, new String[0]);
        }
    }

    public void uploadNotes(TaskCallback callback) {
        // A different NoteSyncTask class from the sync package, carrying the caller's callback.
        // This method neither checks nor changes the syncing and pending flags.
        com.elnoren.mobile.note.sync.NoteSyncTask syncTask = new com.elnoren.mobile.note.sync.NoteSyncTask(context);
        syncTask.setCallback(callback);
        syncTask.executeOnExecutor(executor, new Void[0]);
    }
}
