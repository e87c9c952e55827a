/*
 * Follows the status of a set of live streams for one screen and reports changes to a
 * StatusListener. It also runs one-off status requests, end-live requests and live sharing. Stream
 * ids come from addLiveIds or from live attachments. LiveStatusManager holds the shared statuses
 * and pushes them back through updateStatuses. Updates are copied and posted to the handler, where
 * the tracker keeps only the ids it tracks and notifies the listener once for each batch that
 * changed something. resume and pause add the tracker to the manager and remove it, and release
 * also drops the listener and all ids.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Handler;

import com.elnoren.fanya.common.model.LiveStatus;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.forward.ForwardLauncher;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LiveStatusTracker {

    /**
     * fetchLiveStatus reports this status whenever the request fails or returns no status.
     */
    public static final int DEFAULT_LIVE_STATUS = 3856; // 0xf10

    private Context context;

    private StatusListener listener;

    /**
     * The handler is created without a Looper argument, so it posts to the thread that constructs
     * the tracker; that thread must have a Looper.
     */
    private Handler handler = new Handler();

    private Set<LiveId> liveIds = new HashSet<>();

    /**
     * Holds the last status seen for each tracked id and is used to tell whether a new batch
     * changes anything.
     */
    private Map<LiveId, LiveStatus> statusMap = new HashMap<>();

    public LiveStatusTracker(Context context, StatusListener listener) {
        this.context = context;
        this.listener = listener;
        // Only a tracker with a listener registers at construction; one built with null, as in
        // LiveEndPopup, stays out of the manager.
        if (this.listener != null) {
            LiveStatusManager.getInstance().addListener(this);
        }
    }

    public Context getContext() {
        return context;
    }

    public Set<LiveId> getLiveIds() {
        return liveIds;
    }

    /**
     * A null or empty list returns early without asking the manager to refresh.
     */
    public void addLiveIds(List<LiveId> liveIds) {
        if (liveIds == null || liveIds.isEmpty()) {
            return;
        }
        this.liveIds.addAll(liveIds);
        LiveStatusManager.getInstance().refresh();
    }

    public void addLiveIdsFromAttachments(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        // The attachments are copied first, so the loop runs over a snapshot of the list.
        List<Attachment> attachmentList = new ArrayList<>();
        attachmentList.addAll(attachments);
        List<LiveId> liveIds = new ArrayList<>();
        for (Attachment attachment : attachmentList) {
            AttChatCourse courseInfo = attachment.getAtt_chat_course();
            if (courseInfo == null) {
                continue;
            }
            if (courseInfo.getType() != 4) {
                // 非直播附件
                continue;
            }
            LiveParams liveParams = courseInfo.getLiveParams();
            if (liveParams == null) {
                continue;
            }
            if (StringUtils3.isEmpty(liveParams.getStreamName())) {
                continue;
            }
            // An id is made only for a type 4 attachment that has LiveParams and a non-empty
            // stream name; the vdoid is copied as it is, even when empty.
            LiveId liveId = new LiveId();
            liveId.setStreamName(liveParams.getStreamName());
            liveId.setVdoid(liveParams.getVdoid());
            liveIds.add(liveId);
        }
        addLiveIds(liveIds);
    }

    public LiveStatus getStatus(LiveId liveId) {
        return LiveStatusManager.getInstance().getStatus(liveId);
    }

    public LiveStatus getStatusByStream(String streamName, String vdoid) {
        return LiveStatusManager.getInstance().findStatus(streamName, vdoid);
    }

    /**
     * Adds the id here and pushes the status to the shared manager, which may then call
     * updateStatuses.
     */
    public void track(LiveId liveId, LiveStatus liveStatus) {
        liveIds.add(liveId);
        LiveStatusManager.getInstance().updateStatus(liveId, liveStatus);
    }

    /**
     * Called by LiveStatusManager on its handler's thread; the map is copied first so the caller
     * can reuse or clear it right after.
     */
    public void updateStatuses(Map<LiveId, LiveStatus> statusMap) {
        // Without a listener, or once the activity is finishing, the batch is dropped before
        // anything is copied.
        if (listener == null) {
            return;
        }
        if (ActivityUtils.isFinishing(context)) {
            return;
        }

        final Map<LiveId, LiveStatus> copy = new HashMap<>();
        copy.putAll(statusMap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // These checks run again on the handler's thread, because the activity may finish,
                // or release may clear the ids, between the post and the run.
                if (ActivityUtils.isFinishing(context)) {
                    return;
                }
                if (liveIds.isEmpty()) {
                    return;
                }
                boolean changed = false;
                Set<Map.Entry<LiveId, LiveStatus>> entrySet = copy.entrySet();
                for (Map.Entry<LiveId, LiveStatus> entry : entrySet) {
                    LiveId liveId = entry.getKey();
                    LiveStatus liveStatus = entry.getValue();
                    // Ids in the batch that this tracker does not track are ignored. A status
                    // counts as changed when there is no earlier one or equalsStatus returns
                    // false; so a first batch with any tracked id always notifies.
                    if (liveIds.contains(liveId)) {
                        LiveStatus lastStatus = LiveStatusTracker.this.statusMap.get(liveId);
                        if (lastStatus == null || !lastStatus.equalsStatus(liveStatus)) {
                            changed = true;
                        }
                        LiveStatusTracker.this.statusMap.put(liveId, liveStatus);
                    }
                }
                copy.clear();
                // The listener is read again here because release may have set it to null after
                // the post.
                if (changed && listener != null) {
                    listener.onStatusChanged();
                }
            }
        });
    }

    /**
     * Lets only one fetchLiveStatus request run at a time. A call made while one is pending
     * returns at once, and its listener is never called.
     */
    private boolean requesting;

    public void fetchLiveStatus(final String streamName, final String vdoid, final LiveStatusListener statusListener) {
        if (requesting) {
            return;
        }
        requesting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.getLiveStatusUrl(streamName, vdoid);
                Map<String, Integer> statusMapTemp = null;
                try {
                    String result = NetworkUtils2.requestString(url);
                    Logger.d("Live Response Live Status : result = " + result);
                    // An empty body, or a missing livestatus field, returns early; the finally
                    // block still fills in the default status.
                    if (StringUtils3.isEmpty(result)) {
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(result);
                    String liveStatusJson = jsonObject.optString("livestatus");
                    if (StringUtils3.isEmpty(liveStatusJson)) {
                        return;
                    }

                    // A livestatus that is not a number throws NumberFormatException, which is
                    // caught below, so it also ends with the default status.
                    int status = Integer.parseInt(liveStatusJson);
                    statusMapTemp = new HashMap<>();
                    statusMapTemp.put(streamName, status);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // requesting is cleared before the result is posted, so a new fetch can start
                    // before this listener runs.
                    requesting = false;
                    if (statusMapTemp == null) {
                        statusMapTemp = new HashMap<>();
                        statusMapTemp.put(streamName, DEFAULT_LIVE_STATUS);
                    }
                    final Map<String, Integer> resultMap = statusMapTemp;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The map always holds exactly one entry, keyed by the stream name, so
                            // reading only the first entry is enough.
                            Map.Entry<String, Integer> entry = resultMap.entrySet().iterator().next();
                            statusListener.onStatusChanged(entry.getKey(), entry.getValue());
                        }
                    });
                }
            }
        }).start();
    }

    public void endLive(final String streamName, final String vdoid, final int choice) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The status 4 and the caller's choice are sent on a new thread. The response
                    // is only logged and any failure is only printed; nothing is reported back to
                    // the caller.
                    String url = ApiUrls.getUpdateLiveStatusUrl(streamName, vdoid, 4, choice);
                    String result = NetworkUtils2.requestString(url);
                    Logger.d("Live Response End Live : result = " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void shareLive(Context context, LiveParams liveParams, String message) {

        if (context == null || liveParams == null) {
            return;
        }
        Attachment attachment = ForwardLauncher.createLiveAttachment(liveParams, message);
        SourceData sourceData = new SourceData();
        // The forward flow receives source type 9 together with the live attachment built from the
        // params and the message.
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);

        ForwardLauncher.forward(context, sourceData);
    }

    private boolean paused;

    /**
     * resume registers the tracker whether or not it has a listener; updateStatuses then drops
     * batches while the listener is null.
     */
    public void resume() {
        paused = false;
        LiveStatusManager.getInstance().addListener(this);
    }

    public void pause() {
        paused = true;
        LiveStatusManager.getInstance().removeListener(this);
    }

    /**
     * The handler is kept after release. Runs that were already posted see the cleared ids, or the
     * null listener, and return without notifying.
     */
    public void release() {
        paused = false;
        LiveStatusManager.getInstance().removeListener(this);
        this.listener = null;
        this.liveIds.clear();
        this.statusMap.clear();
    }

    public boolean isPaused() {
        return paused;
    }

    public interface StatusListener {
        void onStatusChanged();
    }
}
