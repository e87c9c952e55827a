package com.elnoren.fanya.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.model.Area;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.fanya.common.model.JsonBeanParser;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;
import com.gartetor.util.NetworkUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls to the course platform. Every call runs on the caller's thread, so callers run them in
 * the background. A reply that asks for a verification code ({"error": ...,
 * "verify_png_path": ...}) is handed to the DiscussListener, which opens VerifyCodeActivity.
 */
public class ApiClient {

    /**
     * Request code VerifyCodeHelper starts VerifyCodeActivity with; a screen reloads when it comes
     * back RESULT_OK.
     */
    public static final int REQUEST_CODE_VERIFY = 26744;

    /**
     * Told when a reply asks for a verification code; refresh says whether the caller wants a
     * result back to reload.
     */
    public interface DiscussListener {
        void onNeedVerify(JSONObject data, boolean refresh);
    }

    /**
     * Returns false, after telling the listener, when the reply carries an "error"; true otherwise.
     */
    public static boolean checkResponse(JSONObject json, Context context, boolean refresh, DiscussListener listener) {
        if (json != null && !TextUtils.isEmpty(json.optString("error"))) {
            if (listener != null) {
                listener.onNeedVerify(json, refresh);
            }
            return false;
        }
        return true;
    }

    /**
     * Logs in to the course platform; the User has an empty userid when the platform refused.
     * Returns null when there is no reply.
     */
    public static User login(Context context, String username, String password, String schoolId, String verifyCode) {
        String url = String.format(ApiUrls.getLoginUrl(), NetworkUtils2.encode(username), NetworkUtils2.encode(password),
                NetworkUtils2.encode(schoolId), NetworkUtils2.encode(verifyCode));
        String response = NetworkUtils2.getString(url);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return parseUser(response, context);
    }

    /**
     * The user of the platform account that the app's login session holds; the session keeps
     * that account's user JSON, so it is read from there. Null without one.
     */
    public static User getUser(String sessionJson, Context context) {
        if (TextUtils.isEmpty(sessionJson)) {
            return null;
        }
        return parseUser(sessionJson, context);
    }

    /**
     * Reads the user JSON (uid, cxid, uname, realname, roleid, schoolid ...) that the login
     * returns and AccountStore keeps in its user file; jsonString keeps the text for saving.
     * Returns null when the text is not JSON.
     */
    public static User parseUser(String jsonString, Context context) {
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            return null;
        }
        User user = new User();
        user.jsonString = jsonString;
        user.userid = json.optString("uid");
        user.id = json.optString("cxid");
        user.username = json.optString("uname");
        user.name = json.optString("realname");
        user.email = json.optString("email");
        user.roleid = json.optString("roleid");
        user.schoolid = json.optString("schoolid");
        user.school = json.optString("schoolname");
        user.msg = json.optString("msg");
        if (!TextUtils.isEmpty(user.id)) {
            user.imageurl = String.format(ApiUrls.userPhotoUrl, user.id);
        }
        return user;
    }

    /**
     * 地区列表；没有回复时为 null
     */
    public static List<Area> getAreas() {
        return new JsonBeanParser<Area>(Area.class).parseList(getJson(ApiUrls.getAreasUrl()));
    }

    /**
     * 地区下的单位（联盟id为空时），或联盟下的单位；没有回复时为 null
     */
    public static ArrayList<Site> getSites(String areaId, String allianceId) {
        String url = String.format(ApiUrls.getSitesUrl(), NetworkUtils2.encode(areaId), NetworkUtils2.encode(allianceId));
        return new JsonBeanParser<Site>(Site.class).parseList(getJson(url));
    }

    /**
     * 班级的讨论，knowledgeId 为空时是全部讨论；没有回复或需要验证码时为 null
     */
    public static ArrayList<Discuss> getDiscusses(Context context, String clazzId, String knowledgeId, Course course,
                                                  boolean elitesOnly, DiscussListener listener) {
        String url = String.format(ApiUrls.getDiscussesUrl(), NetworkUtils2.encode(clazzId),
                knowledgeId == null ? "" : NetworkUtils2.encode(knowledgeId),
                course == null || course.id == null ? "" : NetworkUtils2.encode(course.id), elitesOnly ? 1 : 0);
        JSONObject json = getJson(url);
        if (json == null || !checkResponse(json, context, true, listener)) {
            return null;
        }
        return new JsonBeanParser<Discuss>(Discuss.class).parseList(json);
    }

    /**
     * The address of the current user's status settings ({"url": ...}); null without one.
     */
    public static String fetchUrl(Context context, DiscussListener listener) {
        String userId = AccountStore.getUserId(context);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        JSONObject json = getJson(String.format(ApiUrls.getStatusConfigUrl(), NetworkUtils2.encode(userId)));
        if (json == null || !checkResponse(json, context, false, listener)) {
            return null;
        }
        return json.optString("url", null);
    }

    /**
     * The status settings at url ({"value": ..., "locked": ..., "hidden": ...}); null without a
     * reply.
     */
    public static SettingsHolder fetchSettings(Context context, String url, DiscussListener listener) {
        JSONObject json = getJson(url);
        if (json == null || !checkResponse(json, context, false, listener)) {
            return null;
        }
        SettingsHolder holder = new SettingsHolder();
        holder.value = json.optString("value", null);
        holder.locked = json.optBoolean("locked");
        holder.hidden = json.optBoolean("hidden");
        return holder;
    }

    private static JSONObject getJson(String url) {
        String response = NetworkUtils2.getString(url);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
