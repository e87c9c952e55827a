/*
 * Turns a message body into an opened screen, fetching the body only when it is not already
 * stored. loadMessage first looks up the body and the message category in the local
 * MessageCenterDao, and falls back to the profile's own category. A stored body is dispatched at
 * once. Otherwise a MessageBodyTask downloads it, and the downloaded body is dispatched and then
 * saved. dispatchBody picks a handler by the body's type id; each handler parses the body text,
 * mostly as JSON, and starts an activity from the held Context. The optional Callback is told when
 * loading ends, except when an Activity context is already finishing or destroyed as the download
 * returns.
 */
package com.elnoren.mobile.messagecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.weixin.WeiXinLoadingActivity;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperWebViewer;
import com.gartetor.task.TaskCallback2;
import com.gartetor.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher {
    public interface Callback {
        void onFinished();
    }

    /**
     * Used to start every target activity and to show every toast. When it is an Activity, a
     * downloaded result is dropped once that Activity is finishing or destroyed.
     */
    private Context context;
    private MessageCenterDao storage;
    /**
     * Set by each loadMessage call before any dispatch. Only the html and url handlers read it, to
     * title the viewer, so it must be resolved before dispatchBody runs.
     */
    private MessageCategory currentCategory;

    /**
     * Called once per loadMessage after the body is dispatched or an error toast is shown; it may
     * be null.
     */
    private Callback listener;

    public MessageDispatcher(Context context) {
        this.context = context;
        this.storage = new MessageCenterDao(context);
    }

    /**
     * Needs a logged-in user, because the user's unit id is read without a null check. The
     * category is resolved first, since the handlers for types 8 and 7 take their title from it.
     */
    public void loadMessage(MessageProfile profile) {
        UserInfo user = LoginSession.getInstance(context).getUser();
        MessageBody body = storage.queryBody(profile.getId());

        currentCategory = storage.queryCategory(profile.getCataid(), user.getUnitId());
        // A category missing from local storage falls back to the one carried by the profile; it
        // may still be null.
        if (currentCategory==null) {
            currentCategory = profile.getCategory();
        }

        // Stored path: everything runs synchronously, so the listener fires before loadMessage
        // returns.
        if (body != null) {
            dispatchBody(body);

            if (listener != null) {
                listener.onFinished();
            }
        } else {
            // Download path: dispatch, saving and the listener call all happen later, in
            // onPostExecute.
            MessageBodyTask bodyTask = new MessageBodyTask(context, user.getUnitId(), profile);
            bodyTask.setListener(new TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                        return; // left (Back) or turned while the body loaded: the screen made anew loads it itself
                    }
                    // The task yields a MessageBody on success and an error text otherwise. A null
                    // result shows a fixed toast instead.
                    if (result != null) {
                        if (result instanceof MessageBody) {
                            MessageBody cachableValue = (MessageBody) result;
                            dispatchBody(cachableValue);

                            // Saved only after it has been shown, so a later loadMessage for the
                            // same profile id finds it through queryBody and skips the download.
                            storage.insertBody(cachableValue);
                        } else {
                            String error = (String) result;
                            ToastUtils.showToast(context, error);
                        }
                    } else {
                        ToastUtils.showToast(context, "消息内容为空");
                    }

                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            });
            // The task takes all of its input from its constructor, so it runs with no arguments.
            bodyTask.execute(new String[0]);
        }
    }

    /**
     * Maps the body's type id to a handler; for example, id 8 goes to openHtmlContent. Ids 1 to 9
     * open a screen, id 10 opens nothing, and any other id falls through silently. An exception
     * from a handler, such as malformed JSON, becomes a loading_failed toast.
     */
    private void dispatchBody(MessageBody body) {
        int cataId = body.getTypeId();
        String content = body.getBody();

        // This toast does not end the method; the handler below still runs with the empty content.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(context, R.string.no_data);
        }

        try {
            if (cataId == 1) {
                openRssDetail(content);
            } else if (cataId == 3) {
                openBookDetail(content);
            } else if (cataId == 4) {
                openJournalDetail(content);
            } else if (cataId == 5) {
                openNewsPaper(content);
            } else if (cataId == 2) {
                openNewsPaperDetail(content);
            } else if (cataId == 6) {
                openOpdsBook(content);
            } else if (cataId == 8) {
                openHtmlContent(content);
            } else if (cataId == 7) {
                openUrlContent(content);
            } else if (cataId == 9) {
                openVideoList(content);
            } else if (cataId == 10) {
                doNothing(content);
            }
        } catch (Exception e) {
            ToastUtils.showToast(context, R.string.loading_failed);
        }
    }

    /**
     * Opens WebAppCommonViewer with a detail page address built from the siteID value and an
     * article id, with client tool mode 2. The parameters travel under the "webViewerParams"
     * extra.
     */
    private void openRssDetail(String content) throws JSONException {
        JSONObject detail = new JSONObject(content);
        String articleId = detail.optString("");
        String unitId = detail.optString("");
        String skey = detail.optString("siteID");
        String title = detail.optString("title");
        Intent intent = new Intent();
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        // The format order is siteID first, then the article id; swapping the arguments would swap
        // them in the query.
        params.setUrl(String.format("http://learn.example/webapp/scribe/detail?skey=%s&id=%s&stype=rss", skey, articleId));
        params.setUseClientTool(2);
        intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Goes through a loading activity rather than straight to a detail screen. The bundle uses
     * BookDetailActivity's keys plus a loading type of 1, which the loading activity reads.
     */
    private void openBookDetail(String content) throws JSONException {
        JSONObject detail = new JSONObject(content);
        String cid = detail.optString("", "");
        String dxNumber = detail.optString("dxNumber", "");
        String languageType = detail.optString("languageType", "");
        String cataid = detail.optString("", "");
        String publishdate = detail.optString("publishdate", "");
        String title = detail.optString("title", "");

        Bundle bundle = new Bundle();
        bundle.putCharSequence(BookDetailActivity.KEY_ID, cid);
        bundle.putCharSequence(BookDetailActivity.KEY_DX_NUMBER, dxNumber);
        // Only the exact value "0" marks Chinese; a missing languageType defaults to "" and gives
        // false.
        bundle.putBoolean(BookDetailActivity.KEY_LANGUAGE_CHINESE, languageType.equals("0"));
        bundle.putInt("_key_WeiXinLoading_type", 1);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, WeiXinLoadingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens JournalDetailActivity directly with type 3. The language flag uses a literal key
     * rather than a constant of that activity.
     */
    private void openJournalDetail(String content) throws JSONException {
        JSONObject detail = new JSONObject(content);
        String cid = detail.optString("", "");
        String dxNumber = detail.optString("dxNumber", "");
        String languageType = detail.optString("languageType", "");
        String cataid = detail.optString("", "");
        String publishdate = detail.optString("publishdate", "");
        String title = detail.optString("title", "");

        Bundle bundle = new Bundle();
        bundle.putCharSequence(JournalDetailActivity.KEY_ID, cid);
        bundle.putCharSequence(JournalDetailActivity.KEY_DX_NUMBER, dxNumber);
        bundle.putBoolean("JournalDetailActivity_lanuage_chinese", languageType.equals("0"));
        // The same language rule as for books applies: only "0" marks Chinese.
        bundle.putInt(JournalDetailActivity.KEY_TYPE, 0x3);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, JournalDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * The JSON address comes from AppUrls.NEWSPAPER_JSON_URL with dxNumber filled in first and
     * then the id. NewsPaperWebViewer reads it from the "jsonurl" extra, next to the title and
     * dxid.
     */
    private void openNewsPaper(String content) throws JSONException {
        JSONObject detail = new JSONObject(content);
        String cid = detail.optString("", "");
        String dxNumber = detail.optString("dxNumber", "");
        String languageType = detail.optString("languageType", "");
        String title = detail.optString("title", "");

        String url = String.format(AppUrls.NEWSPAPER_JSON_URL, dxNumber, cid);

        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("jsonurl", url);
        intent.putExtra("dxid", dxNumber);
        intent.setClass(context, NewsPaperWebViewer.class);
        context.startActivity(intent);
    }

    /**
     * Works like openRssDetail, but the dxid value fills the skey slot and the page type in the
     * query is np.
     */
    private void openNewsPaperDetail(String content) throws JSONException {
        JSONObject detail = new JSONObject(content);
        String dxNumber = detail.optString("dxid");
        String cid = detail.optString("");
        String cataid = detail.optString("");
        String title = detail.optString("title");
        Intent intent = new Intent();
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(String.format("http://learn.example/webapp/scribe/detail?skey=%s&id=%s&stype=np", dxNumber, cid));
        params.setUseClientTool(2);
        intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Copies the fields into a BookInfo for OpdsBookDetailActivity. The "downloadUrl" value goes
     * into bookPath, and any missing key becomes an empty string because optString defaults to "".
     */
    private void openOpdsBook(String content) throws JSONException {
        JSONObject detail = new JSONObject(content);
        BookInfo bookInfo = new BookInfo();

        bookInfo.setAuthor(detail.optString("author"));
        bookInfo.setBookCover(detail.optString("bookCover"));
        bookInfo.setBookPath(detail.optString("downloadUrl"));
        bookInfo.setCategory(detail.optString("category"));
        bookInfo.setDxid(detail.optString("dxid"));
        bookInfo.setIssued(detail.optString("issued"));
        bookInfo.setSummary(detail.optString("summary"));
        bookInfo.setTitle(detail.optString("title"));
        bookInfo.setFileType(detail.optString("fileType"));

        Intent intent = new Intent(context, OpdsBookDetailActivity.class);
        intent.putExtra("bookInfo", bookInfo);
        context.startActivity(intent);
    }

    /**
     * Shows the body's "content" value as inline HTML in WebAppViewerActivity with client tool
     * mode 1. A missing "content" gives empty HTML rather than an exception. With no category, no
     * title is set.
     */
    private void openHtmlContent(String content) throws JSONException {
        WebViewerParams params = new WebViewerParams();

        if (currentCategory != null) {
            params.setTitle(currentCategory.getName());
        }
        params.setUseClientTool(1);

        JSONObject detail = new JSONObject(content);
        params.setHtml(detail.has("content") ? detail.getString("content") : "");

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Same as openHtmlContent, except that the "content" value is loaded as a URL instead of as
     * HTML.
     */
    private void openUrlContent(String content) throws JSONException {
        WebViewerParams params = new WebViewerParams();

        if (currentCategory != null) {
            params.setTitle(currentCategory.getName());
        }
        params.setUseClientTool(1);

        JSONObject detail = new JSONObject(content);
        params.setUrl(detail.has("content") ? detail.getString("content") : "");

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * The content is not parsed here; the raw text goes to the player as "videoListString". This
     * handler therefore never reaches the loading_failed catch.
     */
    private void openVideoList(String content) {
        Intent intent = new Intent(context, SsvideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putInt("moduleId", 6);
        bundle.putString("from", "webapp");
        bundle.putString("videoListString", content);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Type 10 is accepted and opens nothing; loadMessage still notifies the listener afterwards.
     */
    private void doNothing(String content) {

    }

    public Callback getListener() {
        return listener;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }
}
