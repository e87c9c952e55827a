/*
 * Builds the request addresses of the back end as strings, and in fetchByDxid also fetches one
 * reply itself. Each address starts from getServer, which reads the base from a system property
 * and strips trailing slashes. Most methods pass a path and alternating name/value arguments to
 * url, which encodes the values. The methods that use their Context read the signed-in user's uid,
 * puid or unit id from LoginSession, so they need a session for that Context. Lists of
 * NameValuePair from buildNameValuePairs go into an address through appendPairs, and sign appends
 * its time stamp and digest to whatever address it is given, so it must run after all parameters
 * are added.
 */
package com.elnoren.mobile;

import android.content.Context;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Addresses of the app's web back end.
 * <p>
 * Every address starts with the one server setting, {@link #getServer()}: the system property
 * {@value #SERVER_PROPERTY}, by default {@value #DEFAULT_SERVER} (this machine). The other URL
 * classes of the app (AppUrls, ...) build on it too. Paths are grouped by area (/apis/login,
 * /apis/group, /apis/note, ...); query parameters carry the values the callers pass, under the
 * names the callers give them.
 */
public class ApiUrls {

    /** Name of the system property that holds the server's base address. */
    public static final String SERVER_PROPERTY = "elnoren.server.url";

    /** Base address used when the property is not set: a server on this machine. */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8088";

    /**
     * The base address of the back end, without a trailing slash.
     */
    public static String getServer() {
        // The property is read on every call, so a value set later affects the next address built;
        // when it is unset, DEFAULT_SERVER is used.
        String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    /**
     * server + path + "?" + the name/value pairs, values URL-encoded; a null value is sent empty.
     */
    static String url(String path, Object... nameValues) {
        // The path is appended as given, so callers pass paths that start with "/".
        StringBuilder sb = new StringBuilder(getServer()).append(path);
        // Arguments are read two at a time, and an odd last argument has no value and is skipped.
        // Names go in unchanged and only values are encoded. Example:
        // url("/apis/cloud/folderList", "path", "/a b", "token", null) gives the server plus
        // "/apis/cloud/folderList?path=%2Fa+b&token=". With no pairs, the result is the server
        // plus the path, with no '?'.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            // The first pair opens the query with '?' and later pairs join with '&'. Because of
            // this, a path passed here should not carry a query of its own.
            sb.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=');
            Object value = nameValues[i + 1];
            // String.valueOf turns numbers and booleans into text, so int 2 is sent as "2" and a
            // long or double as its Java text.
            sb.append(value == null ? "" : encode(String.valueOf(value)));
        }
        return sb.toString();
    }

    /**
     * This is form-style UTF-8 encoding: a space becomes "+", and reserved characters such as '&',
     * '=', '/' and ':' become %XX escapes, so a value stays one parameter. UTF-8 is a charset
     * every Java runtime must support, so the fallback that returns the raw text is not reached in
     * practice.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String appendPairs(String url, List<NameValuePair> args) {
        StringBuilder sb = new StringBuilder(url);
        for (NameValuePair pair : args) {
            // Looks for '?' in the text built so far, so the first pair opens the query only if
            // the base address has none. Example: ".../userLogin" with pairs a=1 and b=2 gives
            // ".../userLogin?a=1&b=2". Names are not encoded, and a null value is sent empty.
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(pair.getName()).append('=')
                    .append(pair.getValue() == null ? "" : encode(pair.getValue()));
        }
        return sb.toString();
    }

    // ---- the signed-in user ----

    public static String getUid(Context context) {
        // Reads the uid from LoginSession.getInstance(context) on every call, so the result
        // follows whoever is signed in at that moment.
        return LoginSession.getInstance(context).getUid();
    }

    /**
     * Returns exactly getUid(context).
     */
    public static String getUserId(Context context) {
        return getUid(context);
    }

    /** Id under which the user is known to the chat service: the same uid. */
    public static String getChatUserId(Context context) {
        return getUid(context);
    }

    /**
     * The puid comes from the session's user object, not from the uid; the note addresses send it
     * as "puid".
     */
    public static String getPuid(Context context) {
        return LoginSession.getInstance(context).getUser().getPuid();
    }

    /**
     * Returns exactly getPuid(context).
     */
    public static String getCurrentPuid(Context context) {
        return getPuid(context);
    }

    /**
     * The unit id comes from the session's user object and is sent under the name "fid" in the
     * message, contacts and content-center addresses.
     */
    private static String unitId(Context context) {
        return LoginSession.getInstance(context).getUser().getUnitId();
    }

    // ---- base addresses and helpers ----

    public static String getBaseUrl(Context context) {
        return getServer() + "/apis";
    }

    /**
     * The Context is not used; the result is the same as getServer().
     */
    public static String getServerUrl(Context context) {
        return getServer();
    }

    /**
     * Appends a request signature (time stamp and MD5 of address and time) to the address.
     */
    public static String sign(String url) {
        // The time is the current epoch time in milliseconds, as decimal text.
        String time = String.valueOf(System.currentTimeMillis());
        // The digest input is the address as passed in, followed directly by the time with no
        // separator. Any parameter added to the address after signing is therefore not covered by
        // the digest.
        String enc = md5(url + time);
        // Uses '?' if the address has no query yet and '&' otherwise, so "x?a=1" becomes
        // "x?a=1&time=T&enc=D".
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "time=" + time + "&enc=" + enc;
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            // The text is hashed as UTF-8 bytes. Each of the 16 digest bytes becomes two lowercase
            // hex digits, which gives 32 characters. The mask b & 0xff turns a negative byte such
            // as -1 into 255, printed as "ff".
            for (byte b : digest.digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If the MD5 algorithm or the charset is missing, the caller gets an unchecked
            // IllegalStateException instead of an unsigned or partly signed address.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the same list as buildNameValuePairs, returned under the List type.
     */
    public static List<NameValuePair> buildParams(String[] names, Object[] values) {
        return buildNameValuePairs(names, values);
    }

    public static ArrayList<NameValuePair> buildNameValuePairs(String[] names, Object[] values) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Pairs are made only up to the shorter array, so three names with two values give two
        // pairs and the third name is dropped. A null value becomes "", and any other value
        // becomes its String.valueOf text.
        for (int i = 0; i < names.length && i < values.length; i++) {
            pairs.add(new BasicNameValuePair(names[i], values[i] == null ? "" : String.valueOf(values[i])));
        }
        return pairs;
    }

    /**
     * Fetches the message body of a resource by its dxid; the reply text, or null on failure.
     */
    public static String fetchByDxid(String dxid) {
        // Declared outside the try so that finally can disconnect it whether the read succeeds,
        // returns early or throws.
        HttpURLConnection conn = null;
        try {
            // The dxid is encoded by url, and a null dxid is sent as an empty value.
            conn = (HttpURLConnection) new URL(url("/apis/message/dxid", "dxid", dxid)).openConnection();
            // Limits connecting and each read to 30 seconds. A timeout throws, and the catch below
            // turns it into null.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any status other than 200, including other 2xx codes, returns null without reading
            // the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads 8 KB at a time until the end of the stream, holding the whole body in memory
            // before it is decoded.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A bad address, an I/O error and a timeout all end here as a printed stack trace and
            // a null result, so the caller cannot tell these cases apart from a non-200 reply.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // ---- start, login and account ----

    public static String getDoodleUrl() {
        return url("/apis/doodle");
    }

    /**
     * The given pairs go into the query of /apis/login/userLogin, with their values encoded by
     * appendPairs.
     */
    public static String buildLoginUrl(List<NameValuePair> args) {
        return appendPairs(url("/apis/login/userLogin"), args);
    }

    /**
     * Unit login: the unit id is sent as "fid", the password as "pwd" and the account type as
     * "loginType"; status is sent as the int given.
     */
    public static String getLoginUrl(UnitInfo unitInfo, UserInfo userInfo, int status) {
        return url("/apis/login/unitLogin", "fid", unitInfo.getId(), "uname", userInfo.getName(),
                "pwd", userInfo.getPassword(), "loginType", userInfo.getAccountType(), "status", status);
    }

    /**
     * Passport login by name and password alone, with no unit id.
     */
    public static String getLoginUrl(String name, String password, int status) {
        return url("/apis/login/passportLogin", "uname", name, "pwd", password, "status", status);
    }

    /**
     * Third-party login with the query string of a login link, passed on as it came.
     */
    public static String getThirdPartyLoginUrl(String params) {
        // The params are appended raw, without encoding, so they must already form a valid query
        // string. A null or "" params value leaves just the path.
        return url("/apis/login/thirdParty") + (params == null || params.isEmpty() ? "" : "?" + params);
    }

    public static String buildUpdateUrl(List<NameValuePair> args) {
        // As with buildLoginUrl, every update field goes into the query through appendPairs.
        return appendPairs(url("/apis/user/update"), args);
    }

    public static String getUploadUrl(String puid) {
        return url("/apis/user/uploadPhoto", "puid", puid);
    }

    /**
     * All five values are strings and are sent as given, so mustBind travels as whatever text the
     * caller passes.
     */
    public static String getValidInviteCodeUrl(String uid, String code, String loginId, String type, String mustBind) {
        return url("/apis/login/validInviteCode", "uid", uid, "code", code, "loginId", loginId, "type", type,
                "mustBind", mustBind);
    }

    /**
     * Here loginId is an int, unlike the String loginId of getValidInviteCodeUrl; both end up as
     * text in the query.
     */
    public static String getCompleteInviteInfoUrl(String uid, String code, String field, String value, int loginId) {
        return url("/apis/login/completeInviteInfo", "uid", uid, "code", code, "field", field, "value", value,
                "loginId", loginId);
    }

    public static String getQuitInviteCodeUrl(String uid) {
        return url("/apis/login/quitInviteCode", "uid", uid);
    }

    public static String getPrivacyListUrl(String uid, String code, String types) {
        return url("/apis/user/privacyList", "uid", uid, "code", code, "types", types);
    }

    /**
     * The long code is sent as its decimal text.
     */
    public static String getSetPrivacyUrl(String uid, long code) {
        return url("/apis/user/setPrivacy", "uid", uid, "code", code);
    }

    public static String getPersonInfoUrl() {
        return url("/apis/user/personInfo");
    }

    public static String getCityListUrl() {
        return url("/apis/unit/cityList");
    }

    public static String getUnitListUrl(String cityId, String pid) {
        // A null cityId or pid is still sent, as an empty value.
        return url("/apis/unit/unitList", "cityId", cityId, "pid", pid);
    }

    public static String getApkUpdateUrl(String appCode) {
        return url("/apis/app/update", "appCode", appCode);
    }

    public static String getWalletUrl() {
        return url("/apis/wallet");
    }

    public static String getInviteUserListUrl(String puid, int page, int pageSize) {
        // Paging is sent as page and pageSize, the pattern most list addresses here follow.
        return url("/apis/user/inviteUserList", "puid", puid, "page", page, "pageSize", pageSize);
    }

    public static String getAddClientUrl(String uid, String puid, String unitId, String clientType, String clientToken) {
        // The unit id is sent as "fid" and the client token as "token".
        return url("/apis/push/addClient", "uid", uid, "puid", puid, "fid", unitId, "clientType", clientType, "token", clientToken);
    }

    public static String getCancelClientUrl(String uid, String puid, String unitId, String clientType, String clientToken) {
        // Takes the same parameters as getAddClientUrl, for the cancelClient endpoint.
        return url("/apis/push/cancelClient", "uid", uid, "puid", puid, "fid", unitId, "clientType", clientType, "token", clientToken);
    }

    // ---- messages and notices ----

    public static String getMessageUrl(Context context, String id) {
        // The signed-in uid is added from the session; the caller passes only the message id.
        return url("/apis/message/get", "uid", getUid(context), "id", id);
    }

    public static String getMessageBodyUrl(String unitId, String id) {
        // The caller passes the unit id here. The Context overload below reads it from the session
        // instead and also sends androidId.
        return url("/apis/message/body", "fid", unitId, "id", id);
    }

    public static String getMessageBodyUrl(Context context, String id, String androidId) {
        return url("/apis/message/body", "fid", unitId(context), "id", id, "androidId", androidId);
    }

    public static String getMessageCategoryUrl(Context context) {
        // Sends both the session uid and the unit id.
        return url("/apis/message/categories", "uid", getUid(context), "fid", unitId(context));
    }

    public static String getMessageListUrl(Context context, String speciesId, String extendParam, String keyword, int page, int pageSize) {
        // Any null filter, such as keyword or extendParam, is sent as an empty value rather than
        // left out.
        return url("/apis/message/list", "uid", getUid(context), "speciesId", speciesId, "extendParam", extendParam,
                "keyword", keyword, "page", page, "pageSize", pageSize);
    }

    public static String getSendAuthUrl(Context context) {
        return url("/apis/notice/sendAuth", "uid", getUid(context));
    }

    /** POST: sends a notice (title, content, uid and the receivers' ids as form fields). */
    public static String getSendNoticeUrl() {
        return url("/apis/notice/send");
    }

    public static String getNoticePraiseUrl(Context context, String noticeId, int offset, int count, int type) {
        // This notice list pages with offset and count, unlike the page and pageSize of the other
        // notice lists.
        return url("/apis/notice/praiseUsers", "uid", getUid(context), "noticeId", noticeId, "offset", offset, "count", count, "type", type);
    }

    public static String getNoticeReadersUrl(Context context, String noticeId, boolean read, String keyword, int page, int pageSize) {
        // The boolean read is sent as 1 for true and 0 for false.
        return url("/apis/notice/readers", "uid", getUid(context), "noticeId", noticeId, "read", read ? 1 : 0,
                "keyword", keyword, "page", page, "pageSize", pageSize);
    }

    public static String getPraiseUsersUrl(Context context, String noticeId, int page, int pageSize, int startPage) {
        // startPage is sent along with page and pageSize.
        return url("/apis/notice/praiseUserList", "uid", getUid(context), "noticeId", noticeId, "page", page,
                "pageSize", pageSize, "startPage", startPage);
    }

    // ---- contacts, chat and conversation folders ----

    public static String getDepartmentsUrl(Context context) {
        return url("/apis/contacts/departments", "uid", getUid(context), "fid", unitId(context));
    }

    public static String getCustomDepartmentsUrl(Context context) {
        // Takes the same session values as getDepartmentsUrl, for the customDepartments endpoint.
        return url("/apis/contacts/customDepartments", "uid", getUid(context), "fid", unitId(context));
    }

    public static String getDepartmentPersonsUrl(Context context, String deptId, String lastTime, String code) {
        // lastTime and code are passed through as text, and a null value gives an empty parameter.
        return url("/apis/contacts/departmentPersons", "uid", getUid(context), "fid", unitId(context),
                "deptId", deptId, "lastTime", lastTime, "code", code);
    }

    public static String getContactSearchUrl(String keyword, int page, int pageSize) {
        return url("/apis/contacts/search", "keyword", keyword, "page", page, "pageSize", pageSize);
    }

    public static String getFollowListUrl(int followType, int groupId, String puid, String uid, int page, int pageSize) {
        // All six values are sent under their own names, and the ints are sent as decimal text.
        return url("/apis/contacts/followList", "followType", followType, "groupId", groupId, "puid", puid,
                "uid", uid, "page", page, "pageSize", pageSize);
    }

    public static String getUserFlowerUrl(String apiEntry) {
        // apiEntry is appended to the path unencoded, so it must be a valid path segment; for
        // example, "list" gives "/apis/flower/list".
        return url("/apis/flower/" + apiEntry);
    }

    public static String getGroupChatsUrl(Context context) {
        return url("/apis/chat/groupChats", "uid", getUid(context));
    }

    public static String getAllGroupChatsUrl(Context context) {
        // Same as getGroupChatsUrl, but for the allGroupChats endpoint.
        return url("/apis/chat/allGroupChats", "uid", getUid(context));
    }

    /** listPic: the members' picture addresses, sent comma-separated. */
    public static String getChatGroupUrl(String groupId, String groupName, List<String> listPic) {
        // The list is joined before encoding, so the commas are sent as %2C. A null list and an
        // empty list are both sent as an empty value.
        return url("/apis/chat/group", "groupId", groupId, "groupName", groupName,
                "listPic", listPic == null ? null : String.join(",", listPic));
    }

    public static String getSyncFoldersUrl(Context context) {
        return url("/apis/chat/folders", "uid", getUid(context));
    }

    public static String getDeleteFolderUrl(Context context, String id) {
        return url("/apis/chat/deleteFolder", "uid", getUid(context), "id", id);
    }

    public static String getMoveConversationsUrl(Context context, String folderId, String cids, int cType) {
        // cids goes as one string, as given, and the int cType is sent under the lowercase name
        // "ctype".
        return url("/apis/chat/moveConversations", "uid", getUid(context), "folderId", folderId, "cids", cids, "ctype", cType);
    }

    public static String getRemoveConversationUrl(String folderId, String cid, int cType) {
        return url("/apis/chat/removeConversation", "folderId", folderId, "cid", cid, "ctype", cType);
    }

    public static String getMissionStatusUrl(String missionId, String uid, String page, String pageSize) {
        // page and pageSize are strings here and are passed on as text.
        return url("/apis/chat/missionStatus", "missionId", missionId, "uid", uid, "page", page, "pageSize", pageSize);
    }

    // ---- groups and topics ----

    public static String getAddedGroupListUrl(String uid, String myUid) {
        return url("/apis/group/addedList", "uid", uid, "myUid", myUid);
    }

    public static String getGroupActionListUrl(String uid, int page, int pageSize) {
        return url("/apis/group/actions", "uid", uid, "page", page, "pageSize", pageSize);
    }

    public static String getJoinGroupUrl(String uid, String groupId, String bbsid, String reason) {
        // reason is free text, so encoding keeps spaces and '&' from splitting the query.
        return url("/apis/group/join", "uid", uid, "groupId", groupId, "bbsid", bbsid, "reason", reason);
    }

    public static String getCateGroupListUrl(String uid, String cateName, int ispublic, int page, int pageSize) {
        // ispublic is sent as the int given.
        return url("/apis/group/cateGroups", "uid", uid, "cateName", cateName, "ispublic", ispublic, "page", page,
                "pageSize", pageSize);
    }

    public static String getGroupInviteUrl() {
        return url("/apis/group/invite");
    }

    public static String getFolderTopicsUrl(Context context, String groupId, String folderId, int page) {
        return url("/apis/group/folderTopics", "uid", getUid(context), "groupId", groupId, "folderId", folderId, "page", page);
    }

    /** The group's topic folders at its top level, as folder resources. */
    public static String getTopicFoldersUrl(String groupId) {
        return url("/apis/group/topicFolders", "groupId", groupId);
    }

    public static String createFolderUrl(Context context, String groupId, String name, int parentId) {
        // The group-folder version sends the parent id as "pid" to createFolder.
        return url("/apis/group/createFolder", "uid", getUid(context), "groupId", groupId, "name", name, "pid", parentId);
    }

    public static String createFolderUrl(String uid, String name) {
        // Personal folders use a separate createMyFolder endpoint; this top-level version sends no
        // "pid".
        return url("/apis/group/createMyFolder", "uid", uid, "name", name);
    }

    public static String createSubFolderUrl(String uid, String name, String parentId) {
        // This uses the same endpoint as the top-level version above, and the only difference is
        // the added "pid".
        return url("/apis/group/createMyFolder", "uid", uid, "name", name, "pid", parentId);
    }

    public static String renameFolderUrl(Context context, String folderId, String name, String groupId) {
        // Group folders are renamed through renameFolder with the group id, while the overload
        // below renames a personal folder through renameMyFolder.
        return url("/apis/group/renameFolder", "uid", getUid(context), "folderId", folderId, "name", name, "groupId", groupId);
    }

    public static String renameFolderUrl(String uid, String folderId, String name) {
        return url("/apis/group/renameMyFolder", "uid", uid, "folderId", folderId, "name", name);
    }

    public static String renameResourceFolderUrl() {
        // Returns the bare address with no query parameters.
        return url("/apis/group/renameResourceFolder");
    }

    public static String uploadFolderUrl() {
        return url("/apis/group/uploadFolder");
    }

    public static String getResourceCountUrl(String groupId, String bbsid, String uid, int type) {
        return url("/apis/group/resourceCount", "groupId", groupId, "bbsid", bbsid, "uid", uid, "type", type);
    }

    public static String getTopicDetailUrl(String uid, int groupId, int topicId) {
        // groupId and topicId are ints and are sent as decimal text.
        return url("/apis/group/topic", "uid", uid, "groupId", groupId, "topicId", topicId);
    }

    public static String getTopicReaderListUrl(Context context, String topicId, int page, int pageSize) {
        return url("/apis/group/topicReaders", "uid", getUid(context), "topicId", topicId, "page", page, "pageSize", pageSize);
    }

    /** imgData: the topic's pictures, a JSON array of TopicImage (imgUrl), or null for none. */
    public static String getSaveTopicUrl(String uid, String groupId, String bbsid, String topicId, String title,
                                         String content, String imgData) {
        // imgData is sent as "img_data"; the brackets and quotes of its JSON become %XX escapes
        // when encoded.
        return url("/apis/group/topic/save", "uid", uid, "groupId", groupId, "bbsid", bbsid, "topicId", topicId,
                "title", title, "content", content, "img_data", imgData);
    }

    public static String getTopicSetTopUrl(int topicId, String uid) {
        // Each set/cancel pair below differs only in the last path segment, and all of them send
        // topicId and uid.
        return url("/apis/group/topic/setTop", "topicId", topicId, "uid", uid);
    }

    public static String getTopicCancelTopUrl(int topicId, String uid) {
        return url("/apis/group/topic/cancelTop", "topicId", topicId, "uid", uid);
    }

    public static String getTopicSetChoiceUrl(int topicId, String uid) {
        return url("/apis/group/topic/setChoice", "topicId", topicId, "uid", uid);
    }

    public static String getTopicCancelChoiceUrl(int topicId, String uid) {
        return url("/apis/group/topic/cancelChoice", "topicId", topicId, "uid", uid);
    }

    public static String getTopicStatusSetUrl(int topicId, String uid) {
        return url("/apis/group/topic/setStatus", "topicId", topicId, "uid", uid);
    }

    public static String getTopicStatusCancelUrl(int topicId, String uid) {
        return url("/apis/group/topic/cancelStatus", "topicId", topicId, "uid", uid);
    }

    public static String getPraiseUsersUrl(int topicId, int page, int pageSize, int pageIndex) {
        // The topic praise list sends pageIndex in addition to page and pageSize.
        return url("/apis/group/topic/praiseUsers", "topicId", topicId, "page", page, "pageSize", pageSize, "pageIndex", pageIndex);
    }

    public static String getTopicReplyListUrl(String uid, int topicId, int page, int pageSize) {
        return url("/apis/group/topic/replies", "uid", uid, "topicId", topicId, "page", page, "pageSize", pageSize);
    }

    /** imgData: the reply's pictures, a JSON array of TopicImage (imgUrl), or null for none. */
    public static String getTopicReplyUrl(String uid, int topicId, String content, String imgData) {
        return url("/apis/group/topic/reply", "uid", uid, "topicId", topicId, "content", content, "img_data", imgData);
    }

    /** An answer under the floor reply floorId; replyId names the answer replied to, or is "" for the floor. */
    public static String getTopicFloorReplyUrl(String uid, int topicId, int floorId, String replyId, String content,
                                               String imgData) {
        // This uses the same endpoint as getTopicReplyUrl, with floorId and replyId added. A
        // replyId of "" is still sent, as "replyId=".
        return url("/apis/group/topic/reply", "uid", uid, "topicId", topicId, "content", content,
                "floorId", floorId, "replyId", replyId, "img_data", imgData);
    }

    public static String getTopicDeleteReplyUrl(String uid, int topicId, int replyId) {
        return url("/apis/group/topic/deleteReply", "uid", uid, "topicId", topicId, "replyId", replyId);
    }

    public static String getTopicPraiseUrl(String uid, int topicId, int praise) {
        // praise is sent as the int given.
        return url("/apis/group/topic/praise", "uid", uid, "topicId", topicId, "praise", praise);
    }

    public static String getPraiseUrl(String puid, int praiseType) {
        // praiseType is sent under the name "type".
        return url("/apis/praise", "puid", puid, "type", praiseType);
    }

    public static String getRewardUsersUrl(String uid, String category, String targetId, int page, int pageSize) {
        return url("/apis/reward/users", "uid", uid, "category", category, "targetId", targetId, "page", page, "pageSize", pageSize);
    }

    public static String getForwardUrl(String uid, int type) {
        return url("/apis/forward", "uid", uid, "type", type);
    }

    public static String getRedPacketAttachUrl() {
        return url("/apis/redpacket/attach");
    }

    public static String getRedpacketAttachUrl() {
        // Returns exactly getRedPacketAttachUrl().
        return getRedPacketAttachUrl();
    }

    public static String getRedPacketDetailUrl(String packetId, int showOpen) {
        // packetId is sent as "id", and showOpen as the int given.
        return url("/apis/redpacket/detail", "id", packetId, "showOpen", showOpen);
    }

    public static String getOpenRedPacketUrl(String packetId) {
        return url("/apis/redpacket/open", "id", packetId);
    }

    // ---- notes ----

    public static String getNoteBookUrl(Context context, String type) {
        return url("/apis/note/notebooks", "puid", getPuid(context), "type", type);
    }

    public static String getNoteBookByTypeUrl(Context context, String type) {
        return url("/apis/note/notebooksByType", "puid", getPuid(context), "type", type);
    }

    public static String getNoteBookListUrl(Context context, String lastUpdateTime, String page, String pageSize) {
        // lastUpdateTime, page and pageSize are strings and are passed on as text.
        return url("/apis/note/notebookList", "puid", getPuid(context), "lastUpdateTime", lastUpdateTime,
                "page", page, "pageSize", pageSize);
    }

    public static String getNoteVersionsUrl(Context context, String lastSyncTime, String page, String pageSize) {
        return url("/apis/note/versions", "puid", getPuid(context), "lastSyncTime", lastSyncTime, "page", page, "pageSize", pageSize);
    }

    public static String getEditNoteBookUrl(Context context, String cid, String name, String pcid, int openedState, int top,
                                            double sort, boolean editable, String friendsGroupIds, String circleGroupIds,
                                            int version, String introduce) {
        // editable becomes editStatus 2 when true and 0 when false. sort, a double, is sent as
        // Java's default text, so 1.5 becomes "1.5" and 2 becomes "2.0".
        return url("/apis/note/editNotebook", "puid", getPuid(context), "cid", cid, "name", name, "pcid", pcid,
                "openedState", openedState, "top", top, "sort", sort, "editStatus", editable ? 2 : 0,
                "friendsGroupIds", friendsGroupIds, "circleGroupIds", circleGroupIds, "version", version, "introduce", introduce);
    }

    public static String getUpdateNotebookUrl(Context context, String cid, String name, String pcid, int openedState, int top,
                                              double sort, boolean editable, String friendsGroupIds, String circleGroupIds,
                                              int version, String introduce) {
        // Takes the same parameters and mappings as getEditNoteBookUrl, for the updateNotebook
        // endpoint.
        return url("/apis/note/updateNotebook", "puid", getPuid(context), "cid", cid, "name", name, "pcid", pcid,
                "openedState", openedState, "top", top, "sort", sort, "editStatus", editable ? 2 : 0,
                "friendsGroupIds", friendsGroupIds, "circleGroupIds", circleGroupIds, "version", version, "introduce", introduce);
    }

    public static String getNoteReplyUrl(String puid, String noteCid, String replyToId, String content, String uuid) {
        // noteCid is sent as "cid" and replyToId as "replyId".
        return url("/apis/note/reply", "puid", puid, "cid", noteCid, "replyId", replyToId, "content", content, "uuid", uuid);
    }

    public static String getFloorReplyUrl(String puid, String floorId, String replyToId, String content) {
        return url("/apis/note/floorReply", "puid", puid, "floorId", floorId, "replyId", replyToId, "content", content);
    }

    /** Praises the note (praise 1) or takes the praise back (praise 0). */
    public static String getNotePraiseUrl(Context context, String noteId, int praise) {
        return url("/apis/note/praise", "puid", getPuid(context), "cid", noteId, "praise", praise);
    }

    public static String getNotePraiseUserUrl(String noteId, int page, int pageSize) {
        // Note praisers come from two endpoints: this one uses praiseUsers, and getPraiseUsersUrl
        // below uses praiseUserList.
        return url("/apis/note/praiseUsers", "noteId", noteId, "page", page, "pageSize", pageSize);
    }

    public static String getPraiseUsersUrl(String noteId, int page, int pageSize) {
        return url("/apis/note/praiseUserList", "noteId", noteId, "page", page, "pageSize", pageSize);
    }

    public static String getNoteDetailUrl(Context context, String cid) {
        return url("/apis/note/detail", "puid", getPuid(context), "cid", cid);
    }

    public static String getCommitNoteUrl(Context context) {
        // The session puid is the only value in the query.
        return url("/apis/note/commit", "puid", getPuid(context));
    }

    public static String getShareNoteListUrl(Context context, String noteBookCid, String keyword, int page, int pageSize) {
        return url("/apis/note/shareList", "puid", getPuid(context), "notebookCid", noteBookCid, "keyword", keyword,
                "page", page, "pageSize", pageSize);
    }

    public static String getDynamicSearchUrl(Context context, String keyword, int order, int page, int pageSize) {
        return url("/apis/note/dynamicSearch", "puid", getPuid(context), "keyword", keyword, "order", order,
                "page", page, "pageSize", pageSize);
    }

    public static String getReadUsersUrl(Context context, String noteId, int page, int pageSize) {
        return url("/apis/note/readUsers", "puid", getPuid(context), "noteId", noteId, "page", page, "pageSize", pageSize);
    }

    public static String getWebEditorUrl(Context context, int type) {
        return url("/apis/note/webEditor", "puid", getPuid(context), "type", type);
    }

    // ---- attachments, files and cloud disk ----

    public static String getAttachmentListUrl(String id) {
        return url("/apis/attachment/list", "id", id);
    }

    public static String getAttachmentPageUrl(String listUrl, int page) {
        // Adds the page number to an address that may already have a query, so "x?id=5" becomes
        // "x?id=5&page=2" and "x" becomes "x?page=2".
        return listUrl + (listUrl.indexOf('?') < 0 ? "?" : "&") + "page=" + page;
    }

    public static String getAudioDownloadUrl(String objectId) {
        return url("/apis/file/audio", "objectId", objectId);
    }

    public static String getConvertAudioUrl(String fileId) {
        return url("/apis/file/convertAudio", "fileId", fileId);
    }

    public static String getFileUrlApi(String crc) {
        return url("/apis/file/url", "crc", crc);
    }

    public static String getFileUrlByCrc(String crc) {
        return url("/apis/file/byCrc", "crc", crc);
    }

    public static String getWebFileSelectUrl() {
        return url("/apis/file/webSelect");
    }

    public static String getResourceSelectUrl() {
        return url("/apis/resource/select");
    }

    public static String getCloudTokenUrl(String puid) {
        return url("/apis/cloud/token", "puid", puid);
    }

    public static String getFolderListUrl(String parentPath, String token) {
        // parentPath is sent as "path" and its slashes are encoded, so "/docs" becomes "%2Fdocs".
        return url("/apis/cloud/folderList", "path", parentPath, "token", token);
    }

    public static String getCloudResUrl() {
        // This and the next cloud addresses have no query parameters.
        return url("/apis/cloud/res");
    }

    public static String getCloudCreateFolderUrl() {
        return url("/apis/cloud/createFolder");
    }

    public static String getCloudRenameUrl() {
        return url("/apis/cloud/rename");
    }

    public static String getCopyFileUrl() {
        return url("/apis/cloud/copy");
    }

    public static String getMoveFileUrl() {
        return url("/apis/cloud/move");
    }

    // ---- resources, subscriptions and content center ----

    public static String getResourceListUrl(String puid, String keyword) {
        return url("/apis/resource/list", "puid", puid, "keyword", keyword);
    }

    public static String getCreateFolderUrl() {
        return url("/apis/resource/createFolder");
    }

    public static String getEditFolderUrl() {
        return url("/apis/resource/editFolder");
    }

    public static String addResourceUrl(String owner, String cataId, String key, String cfid, int sourceType) {
        // cataId is sent as lowercase "cataid", as in the other resource and subscription
        // addresses.
        return url("/apis/resource/add", "owner", owner, "cataid", cataId, "key", key, "cfid", cfid, "sourceType", sourceType);
    }

    public static String deleteResourceUrl(String owner, String key, String cataId) {
        return url("/apis/resource/delete", "owner", owner, "key", key, "cataid", cataId);
    }

    public static String deleteCollectionUrl(String key, String cataId) {
        return url("/apis/resource/deleteCollection", "key", key, "cataid", cataId);
    }

    public static String addBookUrl(Context context, String bookId) {
        return url("/apis/resource/addBook", "uid", getUid(context), "bookId", bookId);
    }

    public static String deleteBookUrl(Context context, String cataId, String bookId) {
        return url("/apis/resource/deleteBook", "uid", getUid(context), "cataid", cataId, "bookId", bookId);
    }

    public static String addSiteUrl(Context context, int sourceType, String dxid, String cataId) {
        // The session uid is added, and the int sourceType is sent as decimal text.
        return url("/apis/resource/addSite", "uid", getUid(context), "sourceType", sourceType, "dxid", dxid, "cataid", cataId);
    }

    public static String deleteSiteUrl(Context context, int sourceType, String dxid, String cataId) {
        return url("/apis/resource/deleteSite", "uid", getUid(context), "sourceType", sourceType, "dxid", dxid, "cataid", cataId);
    }

    public static String getAddResourceUrl(Context context, int type, String uuid, String cataId) {
        return url("/apis/subscription/addResource", "uid", getUid(context), "type", type, "uuid", uuid, "cataid", cataId);
    }

    public static String getRemoveResourceUrl(Context context, int type, String uuid, String cataId) {
        return url("/apis/subscription/removeResource", "uid", getUid(context), "type", type, "uuid", uuid, "cataid", cataId);
    }

    public static String getAddNewsUrl(Context context, String uuid) {
        return url("/apis/subscription/addNews", "uid", getUid(context), "uuid", uuid);
    }

    public static String getRemoveNewsUrl(Context context, String cataId, String uuid) {
        return url("/apis/subscription/removeNews", "uid", getUid(context), "cataid", cataId, "uuid", uuid);
    }

    public static String getCloudSubscriptionUrl(Context context, int type) {
        // The int type chooses which subscriptions are listed and is sent as decimal text.
        return url("/apis/subscription/list", "uid", getUid(context), "type", type);
    }

    public static String getMarketFolderUrl(Context context, long folderId) {
        // folderId, a long, is sent as decimal text.
        return url("/apis/subscription/marketFolder", "uid", getUid(context), "folderId", folderId);
    }

    public static String getRssMarketUrl() {
        return url("/apis/subscription/rssMarket");
    }

    public static String getContentCenterUrl(Context context) {
        return url("/apis/content/center", "uid", getUid(context), "fid", unitId(context));
    }

    public static String getCataUrl(Context context, String cataUrl) {
        // cataUrl is itself an address, so encoding escapes its ':', '/', '?' and '&' to keep it a
        // single value.
        return url("/apis/content/cata", "uid", getUid(context), "url", cataUrl);
    }

    public static String getCataListUrl(int type) {
        return url("/apis/content/cataList", "type", type);
    }

    public static String getChannelListUrl(String cataId, int type, int page) {
        return url("/apis/content/channelList", "cataid", cataId, "type", type, "page", page);
    }

    public static String getAreaListUrl(int type) {
        return url("/apis/content/areaList", "type", type);
    }

    public static String getChannelUrl(String areaId, int type, int page) {
        return url("/apis/content/channel", "areaId", areaId, "type", type, "page", page);
    }

    public static String getNewspaperUrl(int type) {
        return url("/apis/content/newspapers", "type", type);
    }

    public static String getSearchUrl(String keyword, int page) {
        return url("/apis/content/search", "keyword", keyword, "page", page);
    }

    /** The keyword comes URL-encoded already (HomeSearchActivity encodes it), so it is not encoded again. */
    public static String getHomeSearchUrl(String keyword) {
        // url adds no '?' when it is given no pairs, so this '?' opens the query.
        return url("/apis/home/search") + "?keyword=" + keyword;
    }

    // ---- courses, subjects and scores ----

    public static String getClazzCourseUrl(Context context, String puid) {
        return url("/apis/course/clazzCourses", "uid", getUid(context), "puid", puid);
    }

    public static String getCourseChapterUrl(String courseId) {
        return url("/apis/course/chapters", "courseId", courseId);
    }

    public static String getChapterListUrl(String specialId) {
        return url("/apis/subject/chapters", "specialId", specialId);
    }

    public static String getAddChapterUrl() {
        return url("/apis/subject/addChapter");
    }

    public static String getAddScoreUrl() {
        return url("/apis/score/add");
    }

    public static String getStaticDataUrl() {
        return url("/apis/score/staticData");
    }

    // ---- live ----

    public static String getLiveStatusUrl() {
        // Without arguments, this gives the same status endpoint with no query.
        return url("/apis/live/status");
    }

    public static String getLiveStatusUrl(String streamName, String liveId) {
        // liveId is sent under the name "vdoid".
        return url("/apis/live/status", "streamName", streamName, "vdoid", liveId);
    }

    public static String getUpdateLiveStatusUrl(String streamName, String vdoid, int status, int choice) {
        // status and choice are sent as the ints given.
        return url("/apis/live/updateStatus", "streamName", streamName, "vdoid", vdoid, "status", status, "choice", choice);
    }

    public static String getLiveChatUrl(String streamName, String puid, String vdoid) {
        return url("/apis/live/chat", "streamName", streamName, "puid", puid, "vdoid", vdoid);
    }

    public static String getLiveCourseWareUrl(String streamName) {
        return url("/apis/live/courseWare", "streamName", streamName);
    }

    public static String getLiveReplayUrl(String streamName) {
        // Like the other live addresses, this one identifies the stream by streamName.
        return url("/apis/live/replay", "streamName", streamName);
    }
}
