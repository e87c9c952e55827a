/*
 * Records resources a logged-in user opens as per-user rows in a local recent-resources table and
 * keeps that table trimmed. saveGroup and saveDownloadTask turn their input into a Resource,
 * saveResource serialises it to JSON inside a ResourceLog, and uploadResourceLog merges it with
 * any existing row on a background thread. updateResourceLog rewrites an existing row when its
 * star flag changes. Both background paths delete the old row, insert the new one, trim to
 * MAX_RECORDS and post ResourceRefresher.refresh() to the main handler. One shared instance is
 * reached through getInstance.
 */
package com.elnoren.mobile.sync;

import android.content.Context;
import android.os.Handler;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.ResourceRefresher;
import com.elnoren.mobile.resource.db.ResourceLogDao;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceLogUploader {

    /**
     * Cap passed to keepNormalLogs after each write.
     */
    public final static int MAX_RECORDS = 50;

    private static ResourceLogUploader instance = new ResourceLogUploader();

    /**
     * Created with the instance at class load, so it posts to the looper of the thread that first
     * loads this class.
     */
    private Handler mainHandler = new Handler();

    public static ResourceLogUploader getInstance() {
        return instance;
    }

    /**
     * 保存资源记录到本地数据库，并刷新最近列表
     */
    public void uploadResourceLog(final Context context, final ResourceLog resourceLog) {
        // Null cataid or key ends the call before the login check; empty cataid or resource JSON
        // is stopped by the check below.
        if (resourceLog.getCataid() == null
                || resourceLog.getKey() == null) {
            return;
        }
        if (context != null && LoginSession.getInstance(context).isLoggedIn()) {
            if (!StringUtils3.isEmpty(resourceLog.getCataid())
                    && !StringUtils3.isEmpty(resourceLog.getResourceJson())) {
                // This is the cataid saveGroup assigns when getIsFolder is nonzero, so those
                // groups never reach the table.
                if (StringUtils3.isEqual(resourceLog.getCataid(), "100000024")) {
                    //小组文件夹不记录
                    return;
                }
                // The worker thread holds the application context rather than the caller's.
                final Context appContext = context.getApplicationContext();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are matched on user id, cataid and key; an existing row passes on
                        // its star flag and raises the use count by one, e.g. 4 becomes 5.
                        ResourceLog oldRecord = ResourceLogDao.getInstance(appContext).findByKey(resourceLog.getUserId(),
                                resourceLog.getCataid(), resourceLog.getKey());
                        if (oldRecord != null) {
                            resourceLog.setTopSign(oldRecord.getTopSign());
                            // An unstarred row takes a new order number from prevOrderNumber on
                            // every use, while a starred row keeps its number.
                            if (oldRecord.getTopSign() == 0) {
                                //未标星
                                int orderNumber = ResourceLogDao.getInstance(appContext).prevOrderNumber(resourceLog.getUserId());
                                resourceLog.setOrderNumber(orderNumber);
                            } else {
                                resourceLog.setOrderNumber(oldRecord.getOrderNumber());
                            }
                            resourceLog.setRecordCount(oldRecord.getRecordCount() + 1);    //更新次数加一
                        } else {
                            //首次使用，默认未标星
                            resourceLog.setTopSign(0);
                            int orderNumber = ResourceLogDao.getInstance(appContext).prevOrderNumber(resourceLog.getUserId());
                            resourceLog.setOrderNumber(orderNumber);
                            // A first use starts unstarred with a count of 1.
                            resourceLog.setRecordCount(1);
                        }

                        if (oldRecord != null) {//删除旧纪录
                            ResourceLogDao.getInstance(appContext).deleteByKey(resourceLog.getUserId(),
                                    resourceLog.getCataid(), resourceLog.getKey());
                        }
                        //添加新记录
                        ResourceLogDao.getInstance(appContext).insertLog(resourceLog);

                        //删除超过数量的旧记录
                        ResourceLogDao.getInstance(appContext).keepNormalLogs(resourceLog.getUserId(), MAX_RECORDS);

                        // The refresh runs on mainHandler's thread only after the delete, insert
                        // and trim have finished.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ResourceRefresher.getInstance().refresh();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    public void uploadNoteBook(Context context, NoteBook log) {

    }

    /**
     * 资源保存到本地
     */
    public void saveResource(Context context, Resource resource) {
        // Requires a logged-in user, a resource, and a non-empty cataid and content.
        if (context != null && LoginSession.getInstance(context).isLoggedIn() && resource != null
                && !StringUtils3.isEmpty(resource.getCataid()) && !StringUtils3.isEmpty(resource.getContent())) {
            UserInfo userInfo = LoginSession.getInstance(context).getUser();
            ResourceLog resourceLog = new ResourceLog();
            resourceLog.setUserId(userInfo.getId());
            resourceLog.setCataid(resource.getCataid());
            resourceLog.setKey(resource.getKey());
            Resource parent = resource.getParent();
            // Parent and sub-resources are detached before serialising so the JSON holds only this
            // resource, and reattached on both the skip path and the normal path.
            List<Resource> subResourceList = resource.getSubResource();
            resource.setParent(null);
            resource.setSubResource(null);
            if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
                Object obj = resource.getContents();
                // For this cataid, classes whose comeFrom equals 2 are not logged. Parent and
                // sub-resources are restored before the return.
                if (obj instanceof Clazz && ((Clazz) obj).comeFrom == 2) {
                    resource.setParent(parent);
                    resource.setSubResource(subResourceList);
                    return;
                }
            }
            resourceLog.setResourceJson(GsonHelper.getInstance().toJson(resource));
            resource.setParent(parent);
            resource.setSubResource(subResourceList);
            // Set here, after serialising, just before the row is handed to uploadResourceLog.
            resourceLog.setUpdateTime(System.currentTimeMillis());
            uploadResourceLog(context, resourceLog);
        }
    }

    public void saveGroup(Context context, Group group) {
        if (context != null && group != null && LoginSession.getInstance(context).isLoggedIn()) {
            Resource resource = new Resource();
            // The cataid depends only on getIsFolder: 0 gives one value, anything else the value
            // uploadResourceLog skips.
            if (group.getIsFolder() == 0) {
                resource.setCataid("100000013");
            } else {
                resource.setCataid("100000024");
            }
            resource.setKey(group.getId());
            // Same detach-serialise-reattach pattern as saveResource, so the group's JSON leaves
            // out its parent and child list.
            Group parent = group.getParent();
            List<Group> groupList = group.getList();
            group.setParent(null);
            group.setList(null);
            resource.setContent(GsonHelper.getInstance().toJson(group));
            group.setParent(parent);
            group.setList(groupList);
            saveResource(context, resource);
        }
    }

    public void saveDownloadTask(Context context, DownloadTask task) {
        if (context != null && task != null && LoginSession.getInstance(context).isLoggedIn()) {
            String content = task.getContent();
            // Blank content is skipped; a JSON parse failure is printed and dropped, and a null
            // from ResourceParser.parse is stopped by saveResource's own null check.
            if (StringUtils3.isBlank(content)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(content);
                saveResource(context, ResourceParser.parse(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新置顶状态
     */
    public void updateResourceLog(final Context context, final ResourceLog resourceLog) {
        if (context != null && resourceLog != null && LoginSession.getInstance(context).isLoggedIn()) {
            final Context appContext = context.getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ResourceLog oldRecord = ResourceLogDao.getInstance(appContext).findByKey(resourceLog.getUserId(),
                            resourceLog.getCataid(), resourceLog.getKey());
                    // Nothing is written when no row exists for the key.
                    if (oldRecord == null) return;
                    // The use count is kept, so toggling the star does not count as a use.
                    resourceLog.setRecordCount(oldRecord.getRecordCount());
                    // The order number is refetched only when the flag changes: 0 to 1 takes
                    // nextOrderNumber, 1 to 0 takes prevOrderNumber; otherwise the caller's
                    // orderNumber is written back as given.
                    if (oldRecord.getTopSign() == 0) {
                        //未标星
                        if (resourceLog.getTopSign() == 1) {
                            //改为标星，重新取排序号
                            int orderNumber = ResourceLogDao.getInstance(appContext).nextOrderNumber(resourceLog.getUserId());
                            resourceLog.setOrderNumber(orderNumber);
                        }
                    } else {
                        if (resourceLog.getTopSign() == 0) {
                            //取消标星，重新取排序号
                            int orderNumber = ResourceLogDao.getInstance(appContext).prevOrderNumber(resourceLog.getUserId());
                            resourceLog.setOrderNumber(orderNumber);
                        }
                    }
                    //删除旧纪录
                    ResourceLogDao.getInstance(appContext).deleteByKey(resourceLog.getUserId(),
                            resourceLog.getCataid(), resourceLog.getKey());

                    //添加新记录
                    ResourceLogDao.getInstance(appContext).insertLog(resourceLog);

                    //删除超过数量的旧记录
                    ResourceLogDao.getInstance(appContext).keepNormalLogs(resourceLog.getUserId(), MAX_RECORDS);

                    // Refresh is posted only after the row has been rewritten and the table
                    // trimmed.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResourceRefresher.getInstance().refresh();
                        }
                    });
                }
            }).start();
        }
    }
}
