/*
 * Keeps local bookmarks of course chapters in a database on behalf of the web page. handleCall
 * builds a Bookmark from the payload on every call, then queries, inserts or deletes it by id,
 * depending on "type". Writes are preceded by a login check. The page hears back through
 * triggerJs, where status 2 means bookmarked and 1 means not bookmarked. Successful writes also
 * send a broadcast.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bookmark.Bookmark;
import com.elnoren.mobile.bookmark.LocalBookmarkJson;
import com.elnoren.mobile.bookmark.db.BookmarkDbHelper;
import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.ToastUtils;
import com.gartetor.ui.WebClient;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_RES_BOOKMARK")
public class ResBookmarkProtocol extends BaseJsProtocalExecutor {

    /**
     * Created once in the constructor and used for every query, insert and delete.
     */
    private BookmarkDbHelper bookmarkDao;

    public ResBookmarkProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        bookmarkDao = new BookmarkDbHelper(activity);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            Bookmark bookmark = buildBookmark(jsonObject);
            // A missing type reads as 0, a query. Types other than 0, 1 and 2 do nothing, although
            // the bookmark has already been built by then.
            int type = jsonObject.optInt("type");
            if (type == 0) {//查询
                queryLocalBookmark(bookmark.getId());
            } else if (type == 1) {//添加
                addLocalBookmark(bookmark);
            } else if (type == 2) {//取消收藏
                deleteLocalBookmark(bookmark.getId());//本地删除收藏
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private Bookmark buildBookmark(JSONObject jsonObject) {
        String courseId = jsonObject.optString("courseId");
        String chapterId = jsonObject.optString("chapterId");
        String courseName = jsonObject.optString("courseName");
        String chapterName = jsonObject.optString("chapterName");
        String content = jsonObject.optString("content");
        String imageUrl = jsonObject.optString("cover");
        String author = jsonObject.optString("author");
        LocalBookmarkJson localBookmarkJson = new LocalBookmarkJson();
        localBookmarkJson.setAuthor(author);
        localBookmarkJson.setCover(imageUrl);
        // Only author and cover go into the JSON info blob; the other values are set on the
        // bookmark directly.
        String jsonInfo = GsonHelper.getInstance().toJson(localBookmarkJson);
        long cuttentTime = System.currentTimeMillis();
        String puid = LoginSession.getInstance(activity).getPuid3();
        Bookmark bookmark = new Bookmark();
        bookmark.setChapterId(chapterId);
        bookmark.setChapterName(chapterName);
        bookmark.setCourseId(courseId);
        bookmark.setCourseName(courseName);
        bookmark.setContent(content);
        bookmark.setInsertTime(cuttentTime);
        bookmark.setPuid(puid);
        // The id is the course id and the chapter id joined with no separator; for example, course
        // "12" and chapter "345" give "12345".
        bookmark.setId(courseId + chapterId);
        bookmark.setJsonInfo(jsonInfo);
        String specialUrl = "file://" + DownloadPaths.courseDir + courseId
                + File.separator + "index.html";
        bookmark.setSpecialUrl(specialUrl);
        String chapterUrl;
        // The static flag in ZhuantiTurnPageExecutor picks the path. When it is false, the chapter
        // page sits under the course folder and the type is 3. When it is true, the page sits
        // under the shared chapter folder and the type is 4.
        if(!ZhuantiTurnPageExecutor.isNetSpecial){
            chapterUrl = "file://" + DownloadPaths.courseDir + courseId +
                    File.separator + "chapters" +
                    File.separator + chapterId +
                    File.separator + "course_detail.html";
            bookmark.setType(3);
        }else{
            chapterUrl = "file://" + DownloadPaths.chapterDir +
                    chapterId + File.separator + "course_detail.html";
            bookmark.setType(4);
        }

        bookmark.setChapterUrl(chapterUrl);
        return bookmark;
    }

    private void deleteLocalBookmark(String id) {
        // If the callback starts a login, this delete is dropped and the page gets no answer.
        if (accountCallback != null && accountCallback.startLoginIfNeeded(activity, 0, 0)) return;
        int delete = bookmarkDao.deleteById(id);
        if (delete > 0) {
            ToastUtils.show(activity, activity.getString(R.string.bookmark_local_delete_success));
            // Status 1 tells the page the item is no longer bookmarked, with the same meaning it
            // has in queryLocalBookmark.
            triggerJs(getProtocolName(), "{\"status\":" + 1 + "}");
            notifyBookmarkChanged();
        } else {
            ToastUtils.show(activity, activity.getString(R.string.bookmark_local_delete_error));
        }
    }

    private void addLocalBookmark(Bookmark bookmark) {
        if (accountCallback != null && accountCallback.startLoginIfNeeded(activity, 0, 0)) return;
        long insert = bookmarkDao.insertBookmark(bookmark);
        // A return of 0 or less counts as failure, and only the error toast is shown.
        if (insert > 0) {
            ToastUtils.show(activity, activity.getString(R.string.bookmark_local_add_success));
            triggerJs(getProtocolName(), "{\"status\":" + 2 + "}");
            notifyBookmarkChanged();
        } else {
            ToastUtils.show(activity, activity.getString(R.string.bookmark_local_add_error));
        }
    }

    private void queryLocalBookmark(String bookmarkId) {
        // A query needs no login, and it always answers the page.
        Bookmark bookmark = bookmarkDao.getBookmarkById(bookmarkId);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\"status\":");
        if (bookmark != null) {//已收藏
            stringBuilder.append(2).append("}");
        } else {//未收藏
            stringBuilder.append(1).append("}");
        }
        triggerJs(getProtocolName(), stringBuilder.toString());
    }

    public void notifyBookmarkChanged() {
            // Sends a broadcast with this action string so that any receiver registered for it can
            // reload its bookmark data.
            Intent intent = new Intent("com.elnoren.mobile.bookmark.BookmarkListFragment.OnReflsuLocalMarkDataReceiver");
            activity.sendBroadcast(intent);
    }

    @Override
    public void release(){
        super.release();
    }
}
