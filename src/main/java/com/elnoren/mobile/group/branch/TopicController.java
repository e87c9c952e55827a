/*
 * Singleton hub for topic actions in a group: it opens the topic detail screen, sends status, top
 * and choice toggles and detail or folder loads to the server, and fans change events out to
 * registered listeners. Each network method checks the login session, builds a URL from ApiUrls,
 * calls the request listener synchronously, runs LoaderHelper.load on a new thread, lets
 * DataParser read the status when raw data came back, and posts the result through one shared
 * Handler. The notify methods call every registered listener directly on the caller's thread,
 * except notifyTopicStatusChanged, which posts to the Handler.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.AppFlags;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicFolderUnreadMessage;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.dao.TopicFolderUnreadDao;
import com.elnoren.mobile.group.topic.CourseGroupInfo;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TopicController {

    /**
     * Created eagerly when the class is initialised and returned by getInstance every time, though
     * the public constructor still lets callers make separate instances with their own listener
     * sets.
     */
    private static TopicController instance = new TopicController();

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, here the thread
     * that first initialises this class; every posted result callback runs on that thread, and
     * creation fails if that thread has no Looper.
     */
    private Handler handler = new Handler();

    /**
     * Topic ids with a status request in flight; updateTopicStatus ignores a second call for the
     * same id until the worker thread removes it after posting the notification.
     */
    private Set<Integer> pendingTopicIds = new HashSet<Integer>();

    /**
     * A HashSet, so a listener registered twice is held once and iteration order is unspecified;
     * listeners must not add or remove themselves from inside a callback, because the fail-fast
     * iterator would throw ConcurrentModificationException.
     */
    private Set<TopicEventListener> topicListeners = new HashSet<TopicEventListener>();

    /**
     * Listeners for per-group unread counts, fed only by notifyUnreadChanged.
     */
    private Set<UnreadChangeListener> unreadListeners = new HashSet<UnreadChangeListener>();

    /**
     * Callbacks broadcast by the notify methods; onTopicListStart and onTopicListEnd bracket a
     * list load through notifyListStart and notifyListEnd.
     */
    public interface TopicEventListener {

        public void onTopicChoiceChanged(Topic topic);

        public void onTopicFolderChanged(Topic topic);

        public void onTopicReplyChanged(Topic topic);

        public void onTopicRemoved(Topic topic);

        public void onTopicTopChanged(Topic topic);

        public void onTopicStatusChanged(int topicId, int status);

        public void onTopicListStart();

        public void onTopicListEnd();
    }

    /**
     * Per-request callbacks: onTopicRequest fires synchronously before the worker thread starts,
     * and onTopicResult fires later on the Handler thread with the loaded Result.
     */
    public interface TopicLoadListener {

        public void onTopicRequest(Topic topic);

        public void onTopicResult(Topic topic, Result result);
    }

    /**
     * Same two-phase contract as TopicLoadListener, used by loadFolderTopics.
     */
    public interface FolderLoadListener {

        public void onFolderRequest(TopicFolder folder);

        public void onFolderResult(TopicFolder folder, Result result);
    }

    public interface UnreadChangeListener {

        public void onUnreadChanged(String groupId, int unreadCount);
    }

    public TopicController() {
    }

    public static TopicController getInstance() {
        return instance;
    }

    /**
     * Passes request code 0, so the detail screen is launched without expecting a result.
     */
    public void openTopic(Activity activity, Group group, Topic topic, ArrayList<TopicFolder> folderList, CourseGroupInfo mCourseInfo) {
        startTopicActivity(activity, group, topic, folderList, 0, true,mCourseInfo);
    }

    /**
     * Packs the arguments into a Bundle stored under the extra "args", so TopicBodyActivity has to
     * read the same keys. A requestCode of 0 selects startActivity and any other value
     * startActivityForResult, which means 0 cannot serve as a real request code.
     */
    public void startTopicActivity(Activity activity,
                                   Group group,
                                   Topic topic,
                                   ArrayList<TopicFolder> folderList,
                                   int requestCode,
                                   boolean checkManyImage,
                                   CourseGroupInfo mCourseInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topic);
        bundle.putParcelable("groupInfo", group);
        bundle.putParcelable("courseGroupInfo", mCourseInfo);
        bundle.putParcelableArrayList("folderlist", folderList);
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        if (requestCode == 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private boolean isManyPicsWarningNeeded(Activity activity, Topic topic) {
        if (topic == null) {
            return false;
        }
        List<TopicImage> contentImgs = topic.getContent_imgs();
        return contentImgs != null
                && contentImgs.size() >= 9
                && !NetworkUtils2.isWifiConnected(activity)
                && NetworkUtils2.isNetworkConnected(activity)
                && AppFlags.showManyPicsWarning;
    }

    /**
     * Asks before opening a topic; confirming opens it with the given requestCode and no course
     * info, then sets the global AppFlags.showManyPicsWarning to false. The cancel button has no
     * listener.
     */
    public void showManyPicsDialog(final Activity activity,
                                   final Group group,
                                   final Topic topic,
                                   final ArrayList<TopicFolder> folderList,
                                   final int requestCode) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(activity.getString(R.string.topic_many_pics_dialog_message));

        dialog.setOkButton(activity.getString(R.string.topic_many_pics_dialog_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                startTopicActivity(activity, group, topic, folderList, requestCode, false,null);
                AppFlags.showManyPicsWarning = false;
            }
        }).setCancelButton(activity.getString(R.string.topic_many_pics_dialog_cancle),
                null);
        dialog.show();
    }

    /**
     * Sends a set request when status is 0 and a cancel request otherwise, then reports the
     * resulting status to topic listeners. Returns silently when not logged in or when a request
     * for the same topic is already pending.
     */
    public void updateTopicStatus(final Context context, final int topicId, final int status) {
        if (!LoginSession.getInstance(context).isLoggedIn()) {
            return;
        }
        UserInfo info = LoginSession.getInstance(context).getUser();
        if (pendingTopicIds.contains(Integer.valueOf(topicId))) {
            return;
        } else {
            pendingTopicIds.add(Integer.valueOf(topicId));
        }

        String url;
        if (status == 0) {
            url = ApiUrls.getTopicStatusSetUrl(topicId, info.getId());
        } else {
            url = ApiUrls.getTopicStatusCancelUrl(topicId, info.getId());
        }
        final String requestUrl = url;
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {

            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                Result result = loaderHelper.load(appContext, requestUrl);

                if (!StringUtils3.isEmpty(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                // On server success (status 1) the reported value flips: 0 becomes 1 and any other
                // value becomes 0; on failure the caller's original status is reported back
                // unchanged. Example: status 0 with a successful set reports 1, with a failed one
                // reports 0.
                int topicStatus = status;
                if (result.getStatus() == 1) {
                    if (status == 0) {
                        topicStatus = 1;
                    } else {
                        topicStatus = 0;
                    }
                }

                // The notification is only posted, not yet delivered, when the id is released, so
                // a new request for this topic can start before listeners have seen this result.
                notifyTopicStatusChanged(topicId, topicStatus);
                pendingTopicIds.remove(Integer.valueOf(topicId));
            }
        }).start();
    }

    /**
     * Unlike the other notify methods this posts to the Handler, so it can be called from the
     * worker thread in updateTopicStatus and listeners still run on the Handler's thread.
     */
    public void notifyTopicStatusChanged(final int topicId, final int status) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                Iterator<TopicEventListener> iter = topicListeners.iterator();
                while (iter.hasNext()) {
                    TopicEventListener listener = iter.next();
                    if (listener != null) {
                        listener.onTopicStatusChanged(topicId, status);
                    }
                }
            }
        });
    }

    /**
     * Fetches full topic detail for the current user. The group id is parsed as an int, so a
     * non-numeric id throws NumberFormatException on the caller's thread before any callback
     * fires.
     */
    public void loadTopicDetail(Context context, final Group group, final Topic topic, final TopicLoadListener listener) {
        if (!LoginSession.getInstance(context).isLoggedIn()) {
            return;
        }
        UserInfo info = LoginSession.getInstance(context).getUser();
        final Context appContext = context.getApplicationContext();
        final String url = ApiUrls.getTopicDetailUrl(info.getId(), Integer.parseInt(group.getId()), topic.getId());
        if (listener != null) {
            listener.onTopicRequest(topic);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                final Result result = loaderHelper.load(appContext, url);
                // DataParser runs only when raw data came back; an empty response reaches the
                // listener without that parsing.
                if (!StringUtils3.isEmpty(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTopicResult(topic, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Listeners run synchronously on the calling thread, not through the Handler.
     */
    public void notifyTopicTopChanged(Topic topic) {
        Iterator<TopicEventListener> iter = topicListeners.iterator();
        while (iter.hasNext()) {
            TopicEventListener listener = iter.next();
            if (listener != null) {
                listener.onTopicTopChanged(topic);
            }
        }
    }

    public void notifyTopicRemoved(Topic topic) {
        Iterator<TopicEventListener> iter = topicListeners.iterator();
        while (iter.hasNext()) {
            TopicEventListener listener = iter.next();
            if (listener != null) {
                listener.onTopicRemoved(topic);
            }
        }
    }

    /**
     * Toggles pinning from the topic's current top value: 0 sends a set-top request, anything else
     * a cancel. The Topic object is not modified here; the listener receives the same topic and
     * the raw Result.
     */
    public void setTopicTop(Context context, final Topic topic, final TopicLoadListener listener) {
        if (!LoginSession.getInstance(context).isLoggedIn()) {
            return;
        }
        UserInfo info = LoginSession.getInstance(context).getUser();
        final Context appContext = context.getApplicationContext();
        String url;
        if (topic.getTop() == 0) {
            url = ApiUrls.getTopicSetTopUrl(topic.getId(), info.getId());
        } else {
            url = ApiUrls.getTopicCancelTopUrl(topic.getId(), info.getId());
        }
        final String requestUrl = url;
        if (listener != null) {
            listener.onTopicRequest(topic);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                final Result result = loaderHelper.load(appContext, requestUrl);
                if (!StringUtils3.isEmpty(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTopicResult(topic, result);
                        }
                    }
                });
            }
        }).start();
    }

    public void notifyTopicChoiceChanged(Topic topic) {
        Iterator<TopicEventListener> iter = topicListeners.iterator();
        while (iter.hasNext()) {
            TopicEventListener listener = iter.next();
            if (listener != null) {
                listener.onTopicChoiceChanged(topic);
            }
        }
    }

    public void notifyTopicFolderChanged(Topic topic) {
        Iterator<TopicEventListener> iter = topicListeners.iterator();
        while (iter.hasNext()) {
            TopicEventListener listener = iter.next();
            if (listener != null) {
                listener.onTopicFolderChanged(topic);
            }
        }
    }

    /**
     * Same toggle pattern as setTopicTop, driven by getChoice(): 0 sets the choice flag and any
     * other value cancels it.
     */
    public void setTopicChoice(Context context, final Topic topic, final TopicLoadListener listener) {
        if (!LoginSession.getInstance(context).isLoggedIn()) {
            return;
        }
        UserInfo info = LoginSession.getInstance(context).getUser();
        final Context appContext = context.getApplicationContext();
        String url;
        if (topic.getChoice() == 0) {
            url = ApiUrls.getTopicSetChoiceUrl(topic.getId(), info.getId());
        } else {
            url = ApiUrls.getTopicCancelChoiceUrl(topic.getId(), info.getId());
        }
        final String requestUrl = url;
        if (listener != null) {
            listener.onTopicRequest(topic);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                final Result result = loaderHelper.load(appContext, requestUrl);
                if (!StringUtils3.isEmpty(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTopicResult(topic, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Dispatches onTopicFolderChanged, the same callback as notifyTopicFolderChanged, not
     * onTopicRemoved.
     */
    public void notifyTopicRemoved2(Topic topic) {
        Iterator<TopicEventListener> iter = topicListeners.iterator();
        while (iter.hasNext()) {
            TopicEventListener listener = iter.next();
            if (listener != null) {
                listener.onTopicFolderChanged(topic);
            }
        }
    }

    /**
     * Synchronous on the caller's thread, like every topic notify method except the status one.
     */
    public void notifyUnreadChanged(String groupId, int unreadCount) {
        Iterator<UnreadChangeListener> iter = unreadListeners.iterator();
        while (iter.hasNext()) {
            UnreadChangeListener listener = iter.next();
            if (listener != null) {
                listener.onUnreadChanged(groupId, unreadCount);
            }
        }
    }

    /**
     * Always requests page 1 of the folder's topics, with the folder id turned into a string by
     * concatenation. No user id is read here; the URL builder receives the context instead.
     */
    public void loadFolderTopics(Context context, String groupId, final TopicFolder folder, final FolderLoadListener listener) {
        if (!LoginSession.getInstance(context).isLoggedIn()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final String url = ApiUrls.getFolderTopicsUrl(context, groupId, "" + folder.getId(), 1);
        if (listener != null) {
            listener.onFolderRequest(folder);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                Result result = loaderHelper.load(appContext, url);
                if (!StringUtils3.isEmpty(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                final Result newResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFolderResult(folder, newResult);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the stored last update time for a folder from the per-user unread DAO; 0 means no
     * record exists for that folder.
     */
    public long getFolderLastUpdateTime(Context context, String folderId, String uid) {
        TopicFolderUnreadMessage unreadMessage =
                TopicFolderUnreadDao.getInstance(context, uid).findByFolderId(folderId);
        if (unreadMessage == null) {
            return 0;
        } else {
            return unreadMessage.getLastUpdateTime();
        }
    }

    /**
     * Builds a new record from the arguments alone, marking the folder's unread reminder as
     * cancelled at folderUpdateTime, and returns whatever saveMessage reports.
     */
    public boolean cancelUnreadRemind(Context context,
                                      String folderId,
                                      String groupId,
                                      String uid,
                                      long folderUpdateTime) {
        TopicFolderUnreadMessage unreadMessage = new TopicFolderUnreadMessage();
        unreadMessage.setFolderId(folderId);
        unreadMessage.setGroupId(groupId);
        unreadMessage.setUid(uid);
        unreadMessage.setLastUpdateTime(folderUpdateTime);
        unreadMessage.setCancelUnreadMsgRemind(true);
        return TopicFolderUnreadDao.getInstance(context, uid).saveMessage(unreadMessage);
    }

    public void notifyListStart() {
        Iterator<TopicEventListener> iter = topicListeners.iterator();
        while (iter.hasNext()) {
            TopicEventListener listener = iter.next();
            if (listener != null) {
                listener.onTopicListStart();
            }
        }
    }

    public void notifyListEnd() {
        Iterator<TopicEventListener> iter = topicListeners.iterator();
        while (iter.hasNext()) {
            TopicEventListener listener = iter.next();
            if (listener != null) {
                listener.onTopicListEnd();
            }
        }
    }

    /**
     * Listeners are held strongly until removed, so a screen that registers should unregister when
     * it goes away.
     */
    public void addTopicListener(TopicEventListener listener) {
        topicListeners.add(listener);
    }

    public void removeTopicListener(TopicEventListener listener) {
        topicListeners.remove(listener);
    }

    public void addUnreadListener(UnreadChangeListener listener) {
        unreadListeners.add(listener);
    }

    public void removeUnreadListener(UnreadChangeListener listener) {
        unreadListeners.remove(listener);
    }
}
