/*
 * Downloads group lists from a URL and parses group JSON into TList, TDataList and Response
 * objects. Three public fetch methods all go through fetchGroupsWithMode. It reads the top-level
 * result code, then passes the body to parseGroupPage or parseGroupList according to the mode.
 * parseGroupPage can also move folder entries into a list the caller supplies. parseGroupDetail
 * works on an already-fetched string and returns one group.
 */
package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取课程数据
 */
public class GroupParser {
    /**
     * 获取班级数据列表，分页接口
     */
    public static TDataList<Group> fetchGroups(String url, Context context) {
        // Passes no folder collector, so folder entries stay in the returned list as ordinary
        // groups.
        return fetchGroupsInFolders(url, context, null);
    }

    /**
     * 查询班级，返回班级与班级文件夹
     * @param folders 用于收集解析出的文件夹，为null时不收集文件夹
     */
    public static TDataList<Group> fetchGroupsInFolders(String url, Context context, List<GroupFolder> folders) {
        // Page layout: paging fields sit at the top level and the group array under data.
        return fetchGroupsWithMode(url, context, folders, MODE_FOLDER);
    }

    /**
     * 获取班级数据列表，解析data中的list字段
     */
    public static TDataList<Group> fetchGroupList(String url, Context context) {
        // List layout: paging fields and the list array are read from inside the data object.
        return fetchGroupsWithMode(url, context, null, MODE_PLAIN);
    }

    /**
     * Only MODE_PLAIN is tested below; any other value, MODE_FOLDER included, takes the page path.
     */
    private static final int MODE_FOLDER = 1;
    private static final int MODE_PLAIN = 2;

    /**
     * @param folders null means folders are not collected
     * @param mode    documents mode MODE_FOLDER and MODE_PLAIN
     */
    public static TDataList<Group> fetchGroupsWithMode(String url, Context context, List<GroupFolder> folders, int mode) {
        // Every return leaves a non-null TList with a non-null list, so callers can read
        // getData().getList() without null checks; on failure errorMsg holds the reason.
        TDataList<Group> response = new TDataList<Group>();
        try {
            if (StringUtils3.isEmpty(url)) {
                response.setErrorMsg("url为空");
                response.setData(new TList<Group>());
                response.getData().setList(new ArrayList<Group>());
                return response;
            }

            String result = NetworkUtils2.getResponse(url);
            // An empty body counts as a failure, and getErrorMessage chooses the text according to
            // whether the network is up.
            if (StringUtils3.isEmpty(result)) {
                response.setErrorMsg(getErrorMessage(context));
                response.setData(new TList<Group>());
                response.getData().setList(new ArrayList<Group>());
                return response;
            }
            JSONObject jsonObject = new JSONObject(result);
            // optInt gives 0 for a missing or non-numeric result, so such a body goes to the error
            // branch; the code is stored before branching so callers see it on failure too.
            int re = jsonObject.optInt("result");
            response.setResult(re);
            TList<Group> data = null;
            if (re == 1) {
                if (mode == MODE_PLAIN) {
                    data = parseGroupList(jsonObject.optString("data"));
                } else {
                    // Passes the whole body because the page parser reads paging fields from the
                    // top level; folders, if non-null, are filled as a side effect.
                    data = parseGroupPage(folders, result);
                }
                // Either parser may return null, or a TList whose list was never set when its JSON
                // fails; both become an empty list here.
                if (data == null) {
                    data = new TList<Group>();
                }
                if (data.getList() == null) {
                    data.setList(new ArrayList<Group>());
                }
                response.setData(data);
            } else {
                String errorMsg = jsonObject.optString("errorMsg");
                // A blank or missing server message falls back to the generic data-error text.
                if (StringUtils3.isBlank(errorMsg)) {
                    errorMsg = context.getString(R.string.exception_data_get_error);
                }
                response.setErrorMsg(errorMsg);
                response.setData(new TList<Group>());
                response.getData().setList(new ArrayList<Group>());
            }

        } catch (Exception e) {
            // Also catches runtime failures from the parsers, such as a non-numeric folder id in
            // Long.parseLong, and turns them into an empty list with a message.
            response.setErrorMsg(ActivityUtils.getErrorMessage(context, e));
            response.setData(new TList<Group>());
            response.getData().setList(new ArrayList<Group>());
            e.printStackTrace();
        }
        return response;
    }

    private static String getErrorMessage(Context context) {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            return context.getString(R.string.exception_data_get_error);
        } else {
            return context.getString(R.string.message_no_network);
        }
    }

    private static String describeException(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return "服务响应超时";
        } else if (e instanceof ConnectTimeoutException) {
            return "服务请求超时";
        } else {
            return "请求数据异常";
        }
    }

    /**
     * 解析班级分页数据
     */
    public static TList<Group> parseGroupPage(List<GroupFolder> folders, String json) {
        // Stays null when json is empty or the JSON fails to parse.
        TList<Group> result = null;
        if (!StringUtils3.isEmpty(json)) {
            try {
                result = new TList<Group>();
                JSONObject jsonObject = new JSONObject(json);
                result.setAllCount(jsonObject.optInt("allCount"));
                result.setPage(jsonObject.optInt("page"));
                result.setPageCount(jsonObject.optInt("pageCount"));
                result.setPageSize(jsonObject.optInt("pageSize"));
                // A null from JsonUtils becomes an empty list, so the folder loop and setList
                // never see null.
                List<Group> list = JsonUtils.parseList(jsonObject.optString("data"), Group.class);
                if (list == null) {
                    list = new ArrayList<Group>();
                }

                if (folders != null) {
                    List<GroupFolder> groupFolders = new ArrayList<GroupFolder>();
                    // The i-- after each removal keeps the element that slides into slot i from
                    // being skipped: with [A, F, B] and F a folder, F goes at i=1, i drops to 0,
                    // and the loop checks B at 1.
                    for (int i = 0; i < list.size(); i++) {
                        Group group = list.get(i);
                        if (group.getIsFolder() == 1) {  // 文件夹
                            // Long.parseLong throws NumberFormatException for a non-numeric id;
                            // only JSONException is caught here, so it reaches the caller.
                            GroupFolder groupFolder = new GroupFolder(Long.parseLong(group.getId()), group.getIsFolder(), group.getName(), group.getSort(), group.getList());
                            groupFolders.add(groupFolder);
                            list.remove(group);
                            i--;
                        }
                    }
                    if (groupFolders != null) {
                        // Appends, so entries already in the caller's list are kept.
                        folders.addAll(groupFolders);
                    }
                }
                result.setList(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 解析班级列表数据
     */
    public static TList<Group> parseGroupList(String json) {
        TList<Group> result = null;
        if (!StringUtils3.isEmpty(json)) {
            try {
                // The TList exists before parsing, so malformed JSON returns it with no list
                // instead of null.
                result = new TList<Group>();
                JSONObject jsonObject = new JSONObject(json);
                result.setAllCount(jsonObject.optInt("allCount"));
                result.setPage(jsonObject.optInt("page"));
                result.setPageCount(jsonObject.optInt("pageCount"));
                result.setPageSize(jsonObject.optInt("pageSize"));
                // Expects the already-extracted data object, with the array under list and no
                // folder handling.
                List<Group> list = JsonUtils.parseList(jsonObject.optString("list"), Group.class);
                if (list == null) {
                    list = new ArrayList<Group>();
                }
                result.setList(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 班级详细信息解析
     */
    public static Response<Group> parseGroupDetail(String result) {
        // Null only for empty input; if data is missing the Response comes back with result set
        // but no group.
        Response<Group> response = new Response<Group>();
        if (StringUtils3.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);

            int re = jsonObject.optInt("result");
            response.setResult(re == 1 ? true : false);
            if (re == 1) {
                // If "data" is absent or not an object, the next line throws a
                // JSONException, which the catch below handles.
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                Group group = new Group();
                group.setBbsid(dataJsonObject.optString("bbsid"));
                group.setName(dataJsonObject.optString("name"));
                group.setId(dataJsonObject.optString("id"));
                group.setMem_count(dataJsonObject.optInt("allMemCount"));
                group.setLogo_img(GsonHelper.getInstance().fromJson(dataJsonObject.optString("logo_img"), GroupImage.class));
                group.setPhotoList(JsonUtils.parseList(dataJsonObject.optString("photoList"), String.class));

                // On success the message comes from msg, and on failure from errorMsg.
                response.setMsg(jsonObject.optString("msg"));
                response.setData(group);
            } else {
                response.setMsg(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

}
