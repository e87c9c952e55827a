/*
 * Turns JSON fetched from a URL into course or category objects plus paging data. Both public
 * methods fetch text with NetworkUtils2.fetchString and require a top-level "result" of 1. They
 * read paging numbers from the "msg" object through applyPaging and append one item per object in
 * msg's "list" array to the caller's list. The items go into the list the caller passes in, while
 * the return value carries only paging.
 */
package com.elnoren.mobile.opencourse;

import com.gartetor.util.NetworkUtils2;
import com.gartetor.document.NamedInfo;
import com.elnoren.video.document.PageInfo2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenCourseParser {

    /**
     * 解析课程列表
     */
    public static PageInfo2 parseCourseList(String url, List<OpenCourseRecommendInfo> courseList) {
        PageInfo2 pageInfo = null;
        String json = NetworkUtils2.fetchString(url);
        // A failed fetch gives null, which CourseLoadTask passes straight on to its listener.
        if (json == null) return null;
        pageInfo = new PageInfo2();
        try {
            JSONObject result = new JSONObject(json);
            int isSuccess = result.optInt("result", 0);
            // Any other "result" value, including a missing one that optInt turns into 0, returns
            // an empty PageInfo2 and adds no courses.
            if (isSuccess == 1) {
                JSONObject msgObj = result.getJSONObject("msg");
                applyPaging(pageInfo, msgObj);
                JSONArray contentArray = msgObj.getJSONArray("list");
                OpenCourseRecommendInfo note = null;
                for (int i = 0; i < contentArray.length(); i++) {
                    JSONObject objNote = contentArray.optJSONObject(i);
                    // optJSONObject yields null for entries that are not JSON objects, so those
                    // entries are skipped instead of ending the loop.
                    if (objNote == null) continue;
                    note = new OpenCourseRecommendInfo();
                    // optString returns "" and optInt returns 0 for absent keys, so a missing
                    // field does not throw.
                    note.setCollege(objNote.optString("college"));
                    note.setKeyword(objNote.optString("keyword"));
                    note.setLecturer(objNote.optString("lecturer"));
                    note.setLecturerCover(objNote.optString("lecturercover"));
                    note.setPeriod(objNote.optInt("period"));
                    note.setPosition(objNote.optString("position"));
                    note.setSearchtag(objNote.optString("searchtag"));
                    note.setSort(objNote.optString("sort"));
                    note.setSource(objNote.optString("source"));
                    note.setSummary(objNote.optString("summary"));
                    note.setVideobigcover(objNote.optString("videobigcover"));
                    note.setVideocover(objNote.optString("videocover"));
                    note.setVideoid(objNote.optInt("videoid"));
                    note.setVideoname(objNote.optString("videoname"));
                    note.setInstructors(objNote.optString("instructors"));
                    courseList.add(note);
                }
            }
        } catch (Exception e) {
            // Catching every Exception returns the PageInfo2 with whatever paging and courses were
            // set before the failure, whereas parseCategories returns null on a JSON error.
            e.printStackTrace();
        }
        return pageInfo;
    }

    private static void applyPaging(PageInfo2 pageInfo, JSONObject obj) {
        // Example: msg {"allCount":25,"page":2,"pageSize":10,"pageCount":3} sets count 25, current
        // page 2, 10 per page and 3 total pages; absent keys become 0.
        pageInfo.setCount(obj.optInt("allCount"));
        pageInfo.setCurrentPage(obj.optInt("page"));
        pageInfo.setNumPerPage(obj.optInt("pageSize"));
        pageInfo.setTotalPage(obj.optInt("pageCount"));
    }

    /**
     * 解析课程分类
     */
    public static PageInfo2 parseCategories(String url, List<NamedInfo> categoryList) {
        PageInfo2 pageInfo = null;
        String json = NetworkUtils2.fetchString(url);
        if (json == null) return null;
        pageInfo = new PageInfo2();
        try {
            JSONObject result = new JSONObject(json);
            int isSuccess = result.optInt("result", 0);
            if (isSuccess == 1) {
                JSONObject msgObj = result.getJSONObject("msg");
                applyPaging(pageInfo, msgObj);
                JSONArray contentArray = msgObj.getJSONArray("list");
                NamedInfo info = null;
                for (int i = 0; i < contentArray.length(); i++) {
                    JSONObject objNote = contentArray.optJSONObject(i);
                    if (objNote == null) continue;
                    info = new NamedInfo();
                    info.setName(objNote.optString("catename"));
                    info.setId(objNote.optInt("cataId"));
                    categoryList.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return pageInfo;
    }


}
