/*
 * Adds a resource described by the page to the logged-in user's own resources unless it is already
 * there, then echoes the call JSON back to the page with a status field. Class-catalog resources,
 * whose cataid equals ResourceConverter.CATA_CLAZZ, go through CourseResourceDao for both the
 * existence check and the insert, and all others go through ResourceStore.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.db.CourseResourceDao;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅页面给出的资源（cataid、key、cataName、content）到“我的”资源，结果交给页面：{"cataid","key","status":1}。
 */
@ApiInfo(name = "CLIENT_SUBSCRIBE_RES")
public class SubscribeResExecutor extends BaseJsProtocalExecutor {

    public SubscribeResExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    String cataid = json.optString("cataid");
    String key = json.optString("key");
    UserInfo user = LoginSession.getInstance(activity).getUser();
    ResourceStore store = ResourceStore.getInstance(activity);
    CourseResourceDao courses = CourseResourceDao.getInstance(activity);
    boolean clazz = StringUtils3.isEqual(cataid, ResourceConverter.CATA_CLAZZ);
    // Repeated calls do no harm: an item already present for this owner, cataid and key is not
    // inserted again.
    if (!(clazz ? courses.existsByKey(user.getId(), cataid, key) : store.exists(user.getId(), cataid, key))) {
        Resource resource = new Resource();
        resource.setOwner(user.getId());
        resource.setUnitId(user.getUnitId());
        resource.setCataid(cataid);
        resource.setCataName(json.optString("cataName"));
        resource.setKey(key);
        resource.setContent(json.optString("content"));
        resource.setCfid(-1);
        resource.setOrder(clazz ? courses.lastNormalOrder(user.getId()) : store.nextOrder());
        if (clazz) {
            courses.insertResource(resource);
        } else {
            store.insert(resource);
        }
    }
    // The status is checked again after the insert rather than assumed, so 1 means the item is
    // present now and 0 means it is not. The whole input JSON, including cataid and key, goes back
    // to the page with it.
    json.put("status", (clazz ? courses.existsByKey(user.getId(), cataid, key) : store.exists(user.getId(), cataid, key)) ? 1 : 0);
    triggerEvent(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
