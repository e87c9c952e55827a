/*
 * Turns JSON text from web-app pages and server replies into app objects: viewer and share
 * settings, books, upload listings with paging, class lists and a catalog result code. Every
 * method is static and keeps no state. fetchCatalogInfo and parseUploadResult first fetch text
 * through NetworkUtils2.getContent, while the others parse a string they are given. Most parsers
 * log or drop JSONException and return a default, an empty object or null instead of throwing, so
 * callers must check what each one returns on bad input.
 */
package com.elnoren.mobile.webapp;

import android.text.TextUtils;

import com.elnoren.core.util.StringUtil;
import com.elnoren.document.Book;
import com.elnoren.mobile.fanya.ClazzInfo;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.video.document.PageInfo2;
import com.gartetor.scholarship.document.NPCatalogInfo;
import com.gartetor.util.HashUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webApp界面相关数据解析器
 * 
 */
public class WebAppJsonParser {

    /**
     * 请求目录信息接口并返回结果码
     */
    public static int fetchCatalogInfo(NPCatalogInfo info) {
        // The caller gets -1 when the fetch returns nothing or the reply is not valid JSON. In
        // both cases the preset failure message set on the next line stays in info.
        int returnCode = -1;
        info.setDate("网络连接失败，请稍后重试");
        String jsonString = NetworkUtils2.getContent(info.getUrl());

        if (StringUtil.isEmpty(jsonString)) {
            return returnCode;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing "result" also reads as -1. Only a code below 1 replaces the preset message
            // with the server's errorMsg, which is empty text if that key is absent.
            returnCode = jsonObject.optInt("result", -1);
            if (returnCode < 1) {
                info.setDate(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnCode;
    }

    /**
     * Copies the paging keys allCount, page, pageSize and pageCount into pageInfo. A missing key
     * sets 0.
     */
    private static void fillPageInfo(PageInfo2 pageInfo, JSONObject msgJson) {
        pageInfo.setCount(msgJson.optInt("allCount"));
        pageInfo.setCurrentPage(msgJson.optInt("page"));
        pageInfo.setNumPerPage(msgJson.optInt("pageSize"));
        pageInfo.setTotalPage(msgJson.optInt("pageCount"));
    }

    /**
     * 
     * 解析WebViewerParams参数
     */
    public static WebViewerParams parseWebViewerParams(String jsonContent) {
        // Created before parsing, so malformed JSON still returns a non-null params object with no
        // title or url set.
        WebViewerParams viewerParams = new WebViewerParams();
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            viewerParams.setTitle(jsonObject.optString("title"));
            viewerParams.setUrl(jsonObject.optString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return viewerParams;
    }

    /**
     * 
     * 解析 回退地址
     */
    public static String parseBackUrl(String json) {
        String b = "";
        // Any exception, including invalid JSON, is caught and leaves the empty string as the
        // result. A missing backurl key also yields empty text.
        try {
            JSONObject jsonObject = new JSONObject(json);

            b = jsonObject.optString("backurl");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    public static WebViewerParams parseViewerParams(String jsonContent) {
        if (TextUtils.isEmpty(jsonContent)) {
            return null;
        }
        // Unlike parseWebViewerParams, this returns null both for empty input and for malformed
        // JSON. The object is created only after the JSONObject constructor succeeds, and the
        // exception is dropped without logging.
        WebViewerParams viewerParams = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            viewerParams = new WebViewerParams();
            viewerParams.setCheckLogin(jsonObject.optInt("checkLogin"));
            viewerParams.setLoadType(jsonObject.optInt("loadType"));
            viewerParams.setTitle(jsonObject.optString("title"));
            // The page address comes from webUrl here, not from url.
            viewerParams.setUrl(jsonObject.optString("webUrl"));
            viewerParams.setAccountType(jsonObject.optInt("loginId"));
            // postData becomes null when the key is absent or not an object, because toQueryString
            // returns null for null input.
            viewerParams.setPostData(toQueryString(jsonObject.optJSONObject("postData")));
            // A missing toolbarType defaults to 2, and any value of 0 or above is copied into
            // useClientTool. So a missing key gives useClientTool 2, while a negative value leaves
            // useClientTool at whatever WebViewerParams holds by default.
            viewerParams.setToolbarType(jsonObject.optInt("toolbarType", 2));
            if (viewerParams.getToolbarType() >= 0) {
                viewerParams.setUseClientTool(viewerParams.getToolbarType());
            }
            //下载离线包相关
            int isOffline = jsonObject.optInt("isOffline", 0);
            viewerParams.setIsOffline(isOffline);
        } catch (JSONException e) {
        }
        return viewerParams;
    }

    /**
     * Flattens one level of a JSON object into key=value pairs joined by &, in the order the key
     * iterator gives. Empty keys are skipped, and values are written in their string form without
     * URL encoding. For example, {"a":1,"b":"x"} gives a=1&b=x, an empty object gives an empty
     * string, and null gives null.
     */
    public static String toQueryString(JSONObject param) {
        if (param == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        final Iterator<String> paramKeys = param.keys();
        String key;
        Object value;
        while (paramKeys.hasNext()) {
            key = paramKeys.next();
            if (StringUtils3.isEmpty(key)) {
                continue;
            }
            value = param.opt(key);
            if (value == null) {
                // hasNext is checked after the current key is taken, so the & separator is added
                // only when another key remains.
                if (paramKeys.hasNext()) {
                    sb.append(key + "=&");
                } else {
                    sb.append(key + "=");
                }
            } else {
                if (paramKeys.hasNext()) {
                    sb.append(key + "=" + value + "&");
                } else {
                    sb.append(key + "=" + value);
                }
            }
        }
        return sb.toString();
    }

    public static WebViewerParams parseShareParams(String content) {
        // Empty content gives null, and malformed JSON gives a params object with nothing set. The
        // share type is stored as loadType.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        WebViewerParams params = new WebViewerParams();
        try {
            JSONObject jsonObject = new JSONObject(content);

            params.setUrl(jsonObject.optString("url"));
            params.setImgUrl(jsonObject.optString("imgUrl"));
            params.setLoadType(jsonObject.optInt("type"));
            params.setContent(jsonObject.optString("content"));
            params.setTitle(jsonObject.optString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public static Book parseBook(String json) {
        // book stays null if json does not parse, because the Book is created only after the
        // JSONObject constructor succeeds.
        Book book = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            book = new Book();
            String type = jsonObject.optString("type");
            // The variable names do not match their keys. uniqueID is kept in title and later
            // becomes ssid, and bookName is kept in pageInfo and becomes book.title.
            String title = jsonObject.optString("uniqueID");
            String remoteUrl = jsonObject.optString("remoteUrl");
            String pageInfo = jsonObject.optString("bookName");
            String message = jsonObject.optString("message");
            String coverUrl = jsonObject.optString("coverUrl");
            int specifyPage = jsonObject.optInt("specifyPage", -1);
            if (type != null) {
                if (type.contains("/path")) {
                    type = type.replace("/path", "");
                    //将URL由HTTP改为BOOK协议
                    if (StringUtils3.isUrl(remoteUrl)) {
                        remoteUrl = remoteUrl.replaceFirst("http://", "book://");
                    }
                }
                book.bookType = Book.getBookType("." + type);
            }
            book.cover = coverUrl;
            book.title = pageInfo;
            book.bookProtocol = remoteUrl;

            book.startPage = specifyPage;
            book.ssid = TextUtils.isEmpty(title) ? HashUtils.hash(remoteUrl) : title;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return book;
    }

    public static PageInfo2 parseUploadResult(String jsonString, List<UploadFileInfo> courseInfoList) {
        // The argument is passed to NetworkUtils2.getContent, just as fetchCatalogInfo passes its
        // url, and the returned text is what gets parsed. A null reply returns null.
        jsonString = NetworkUtils2.getContent(jsonString);
        if (jsonString == null) {
            return null;
        }
        PageInfo2 pageInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A result of 0 leaves the list untouched and returns totalPage 0. A missing result
            // also reads as 0.
            int result = jsonObject.optInt("result");
            pageInfo = new PageInfo2();
            if (result == 0) {
                pageInfo.setTotalPage(0);
                return pageInfo;
            }
            jsonObject = jsonObject.optJSONObject("msg");
            if (jsonObject == null) {
                pageInfo.setTotalPage(0);
                return pageInfo;
            }
            JSONArray JsonArray = jsonObject.optJSONArray("results");
            JSONObject itemJSON = null;
            // If "msg" is missing, a page with totalPage 0 is returned; if "results" is missing,
            // no items are added.
            for (int i = 0; JsonArray != null && i < JsonArray.length(); i++) {
                // Items are appended to the caller's list, which is not cleared first.
                // getJSONObject throws for a non-object entry, and the catch then returns pageInfo
                // with the items added so far and the paging fields unset.
                itemJSON = JsonArray.getJSONObject(i);
                UploadFileInfo item = new UploadFileInfo();
                item.setTitle(itemJSON.optString("showname"));
                item.setAutor(itemJSON.optString("author"));
                item.setUploadTime(itemJSON.optLong("inserttime"));
                courseInfoList.add(item);
            }
            // The paging keys here are totalCount, pageCount, cpage and pageSize, which differ
            // from those read by fillPageInfo.
            pageInfo.setCount(jsonObject.optInt("totalCount"));
            pageInfo.setTotalPage(jsonObject.optInt("pageCount"));
            pageInfo.setCurrentPage(jsonObject.optInt("cpage"));
            pageInfo.setNumPerPage(jsonObject.optInt("pageSize"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pageInfo;
    }

    /**
     * Returns an empty list when the JSON is malformed. A missing "clazzList" also gives an
     * empty list.
     */
    public static ArrayList<ClazzInfo> parseClazzList(String json) {
        ArrayList<ClazzInfo> result = new ArrayList<ClazzInfo>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray clazz = jsonObject.optJSONArray("clazzList");
            // Entries become ClazzInfo objects in array order. Each field is empty text when its
            // key is absent.
            for (int i = 0; clazz != null && i < clazz.length(); i++) {
                JSONObject cla = clazz.optJSONObject(i);
                ClazzInfo info = new ClazzInfo();
                info.setClazzID(cla.optString("clazzID"));
                info.setClazzBBSid(cla.optString("clazzBBSid"));
                info.setClazzName(cla.optString("clazzName"));
                info.setClazzWebUrl(cla.optString("clazzWebUrl"));
                result.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
