package com.elnoren.fanya.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.model.Area;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.fanya.common.model.JsonBeanParser;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;
import com.gartetor.util.NetworkUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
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
     * that account's user JSON, so it is read from there. Without one, the user that AccountStore's
     * user file already holds (LoginSession.login wrote it).
     */
    public static User getUser(String sessionJson, Context context) {
        if (TextUtils.isEmpty(sessionJson)) {
            return AccountStore.readUserFile(context);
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
     * 我的课程 (teacher: 我教的课程, 否则: 我所在班级的课程)，每门课程带它的班级；没有回复时为 null
     */
    public static ArrayList<Course> getCourses(Context context, boolean teacher) {
        String url = String.format(ApiUrls.getCoursesUrl(), NetworkUtils2.encode(AccountStore.getUserId(context)),
                teacher ? "1" : "3");
        ArrayList<Course> courses = new JsonBeanParser<Course>(Course.class).parseList(getJson(url));
        if (courses != null) {
            for (Course course : courses) {
                for (Clazz clazz : course.clazzList) {
                    clazz.course = course;
                    clazz.courseid = course.id;
                }
            }
        }
        return courses;
    }

    /**
     * 课程的章节，每章的 childList 是它的小节；没有回复时为 null
     */
    public static ArrayList<Knowledge> getKnowledges(String courseId) {
        JSONObject json = getJson(String.format(ApiUrls.getKnowledgesUrl(), NetworkUtils2.encode(courseId)));
        ArrayList<Knowledge> chapters = new JsonBeanParser<Knowledge>(Knowledge.class).parseList(json);
        if (chapters != null) {
            for (Knowledge chapter : chapters) {
                ArrayList<Knowledge> sections = new JsonBeanParser<Knowledge>(Knowledge.class)
                        .parseListAt(chapter.getJsonData(), "childList");
                if (sections != null) {
                    for (Knowledge section : sections) {
                        section.parentKnowledge = chapter;
                    }
                    chapter.childList = sections;
                }
            }
        }
        return chapters;
    }

    /**
     * 一个讨论及其回复；没有回复时为 null
     */
    public static Discuss getDiscuss(Context context, String discussId, DiscussListener listener) {
        JSONObject json = getJson(String.format(ApiUrls.getDiscussDetailUrl(), NetworkUtils2.encode(discussId)));
        if (json == null || !checkResponse(json, context, true, listener)) {
            return null;
        }
        return new JsonBeanParser<Discuss>(Discuss.class).parseObject(json);
    }

    /**
     * 发表讨论；knowledgeIds 可为空。成功时为 true
     */
    public static boolean addDiscuss(Context context, String clazzId, String courseId, List<String> knowledgeIds,
                                     String title, String content) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("clazzid", clazzId));
        params.add(new BasicNameValuePair("courseid", courseId));
        params.add(new BasicNameValuePair("knowledgeids", knowledgeIds == null ? "" : TextUtils.join(",", knowledgeIds)));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("content", TextUtils.htmlEncode(content).replace("\n", "<br>")));
        params.add(new BasicNameValuePair("uid", AccountStore.getUserId(context)));
        return isSuccess(NetworkUtils2.post(ApiUrls.getAddDiscussUrl(), params));
    }

    /**
     * 回复讨论，replyId 为空时回复讨论本身。成功时为 true
     */
    public static boolean replyDiscuss(Context context, String discussId, String replyId, String content) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("discussid", discussId));
        params.add(new BasicNameValuePair("replyid", replyId == null ? "" : replyId));
        params.add(new BasicNameValuePair("content", TextUtils.htmlEncode(content).replace("\n", "<br>")));
        params.add(new BasicNameValuePair("uid", AccountStore.getUserId(context)));
        return isSuccess(NetworkUtils2.post(ApiUrls.getReplyDiscussUrl(), params));
    }

    /**
     * Adds the accounts (one a line) to the class clazzId of the course as memberType members.
     * Returns the reply ({"result": 1, "msg": ...}), null without one.
     */
    public static JSONObject addClazzMembers(String courseId, String clazzId, int memberType, String names) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("courseid", courseId));
        params.add(new BasicNameValuePair("clazzid", clazzId));
        params.add(new BasicNameValuePair("membertype", String.valueOf(memberType)));
        params.add(new BasicNameValuePair("names", names));
        String response = NetworkUtils2.post(ApiUrls.getAddMemberUrl(), params);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * {"result": 1} is success.
     */
    private static boolean isSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            return new JSONObject(response).optInt("result") == 1;
        } catch (JSONException e) {
            return false;
        }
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
