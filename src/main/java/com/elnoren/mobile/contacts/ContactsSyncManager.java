/*
 * Pulls the department list and the department member list from the server into local DAO caches.
 * Every sync runs as an AsyncTask on one static executor shared by all instances. syncPersons
 * decides whether a full sync is needed and, if so, calls syncDepartments. syncDepartments
 * replaces the cached departments, fetches members incrementally using a stored md5 code, and
 * reports the final TMsg to the optional callback. The "contactVersion" preference and the code
 * stored under DEPT_MD5_KEY carry state between runs.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.contacts.bean.CataPersons;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.contacts.dao.DepartmentDao;
import com.elnoren.mobile.util.FastJsonParser;
import com.elnoren.mobile.util.PreferenceUtil;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;

/**
 * 通讯录同步（从服务器拉取数据到本地）管理类
 */
public class ContactsSyncManager {

    /**
     * Preference key for the mcode returned by the last successful member fetch, sent back on the
     * next request unless the sync is forced.
     */
    public static final String DEPT_MD5_KEY = "sp_key_dept_md5";
    private static Executor EXECUTOR = ChatExecutors.newExecutor(1, 1, 3);

    private Context context;
    private DepartmentDao deptCache;
    private ContactPersonInfoDao personCache;

    public ContactsSyncManager(Context context) {
        this.context = context;
        this.deptCache = DepartmentDao.getInstance(context);
        this.personCache = ContactPersonInfoDao.getInstance(context);
    }

    /**
     * Only decides; when a sync is needed it queues a second task on the same executor instead of
     * doing the work itself.
     */
    public void syncPersons() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // 本地没有联系人或通讯录版本为0时，重新同步通讯录
                List<ContactPersonInfo> persons = personCache.getNonDeletedPersons();
                int contactVersion = PreferenceUtil.getInt2(context, "contactVersion", 0);
                // For example, with 50 cached persons but contactVersion still 0, a sync is
                // queued; once a department fetch has succeeded the version is 1, and a non-empty
                // cache skips the sync.
                if (persons == null || persons.isEmpty() || contactVersion == 0) {
                    syncDepartments(null);
                }
                return null;
            }
        };
        task.executeOnExecutor(EXECUTOR);
    }

    public void syncDepartments(TaskCallback callback) {
        syncDepartments(false, callback);
    }

    /**
     * @param forceSync 为true时不使用本地保存的md5
     */
    public void syncDepartments(boolean forceSync, TaskCallback callback) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // Stays empty when forceSync is true, so the member request carries no stored
                // code.
                String mCode = ""; // 增量更新时的md5
                // 获取部门通讯录
                ContactListFetcher fetcher = new ContactListFetcher<>(context);
                TMsgList<ContactsDepartmentInfo> deptResult = fetcher
                        .fetchList(ApiUrls.getDepartmentsUrl(context), ContactsDepartmentInfo.class);

                List<ContactsDepartmentInfo> deptList = null;
                // deptList stays null unless the main department request succeeds; fetchList never
                // returns null, so calling getResult here cannot fail on null.
                if (deptResult.getResult() == 1) {
                    List<ContactsDepartmentInfo> temp = deptResult.getMsg();
                    deptList = new ArrayList<>();
                    if (temp != null) {
                        deptList.addAll(temp);
                    }
                }

                // 获取自定义部门通讯录
                if (deptList != null) {
                    TMsgList<ContactsDepartmentInfo> customDeptResult = fetcher
                            .fetchList(ApiUrls.getCustomDepartmentsUrl(context), ContactsDepartmentInfo.class);
                    if (customDeptResult.getResult() == 1) {
                        List<ContactsDepartmentInfo> temp = customDeptResult.getMsg();
                        if (temp != null) {
                            deptList.addAll(temp);
                        }
                    }
                    // The department cache is cleared and refilled in full, then contactVersion is
                    // set to 1, which lets syncPersons skip later syncs while persons are cached.
                    deptCache.deleteAll();
                    deptCache.insertAll(deptList);
                    PreferenceUtil.putInt2(context, "contactVersion", 1);
                }
                if (!forceSync) {
                    mCode = PreferenceUtil.getString3(context, DEPT_MD5_KEY, "");
                }

                // 获取部门成员详情
                String route = ApiUrls.getDepartmentPersonsUrl(context, null, null, mCode);
                TMsg<CataPersons> result;
                try {
                    result = NetworkUtils2.fetch(route, false,
                            60*1000, new NetworkUtils2.EntityHandler<TMsg<CataPersons>>() {
                        @Override
                        public TMsg<CataPersons> handle(int statusCode, HttpEntity entity) {
                            if (statusCode == 1) {
                                return FastJsonParser.parseEntity(
                                        entity,
                                        TMsg.class,
                                        CataPersons.class);
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                // A failed or unparsed response is turned into an error TMsg, so the callback
                // never receives null from this task.
                if (result == null) {
                    result = TMsg.generateErrorResult(context, null,
                            context.getString(R.string.exception_json_syntax));
                } else if (result.getResult() == 1) {
                    // The new mcode is saved before the cache is rewritten, and local contacts and
                    // friends are deleted even when the message body is null.
                    PreferenceUtil.putValue(context, DEPT_MD5_KEY, result.getMcode());
                    CataPersons cataPersons = result.getMsg();
                    personCache.deleteContactsAndFriends();
                    if (cataPersons != null) {
                    	// updateCata runs before getAllUserList, whose list is then inserted into
                    	// the person cache.
                    	cataPersons.updateCata();
                        List<ContactPersonInfo> persons = cataPersons.getAllUserList();
                        personCache.insertContactsOrFriends(persons);
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                if (callback != null) {
                    callback.onPostExecute(o);
                }
            }
        };
        task.executeOnExecutor(EXECUTOR);
    }

}
