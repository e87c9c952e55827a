package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.common.GsonHelper;
import com.gartetor.common.ImageItem;
import com.gartetor.util.NetworkUtils2;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes a reply to a group topic. Started by TopicBodyFragment with an "args" bundle holding the
 * "topic", and for an answer to a reply its "floorReply" (the first-level reply it goes under) and
 * "replyTo" (the second-level reply answered, if any). The reply's pictures picked on this phone are
 * uploaded first and go out with those already on the server as its img_data. On success the screen ends with
 * RESULT_OK and the reply as the server stored it under "reply"; a refused reply keeps the text in
 * the editor and shows the server's message. An unsent reply is kept as a draft (GroupTopicReplyDao,
 * per user, topic and reply answered) and comes back when the editor opens again for the same reply.
 */
public class TopicReplyEditorActivity extends BaseReplyEditorActivity {

    private Topic topic;
    private TopicReply replyTo;
    private TopicReply floorReply;
    private String draftId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        topic = args.getParcelable("topic");
        replyTo = args.getParcelable("replyTo");
        floorReply = args.getParcelable("floorReply");
        Bundle editorArgs = new Bundle();
        editorArgs.putInt("replyType", 1);
        editorArgs.putBoolean("showTitle", false);
        // The signed-in user's draft: the next user on this phone does not get it.
        draftId = LoginSession.getInstance(this).getUid() + ":"
                + (replyTo != null ? replyTo.getId() : floorReply != null ? floorReply.getId() : 0);
        Map<String, String> draft = GroupTopicReplyDao.getInstance(this, String.valueOf(topic.getId())).findByGroupId(draftId);
        if (draft != null) {
            editorArgs.putString("content", draft.get("replyContent"));
            editorArgs.putParcelableArrayList("imageList", new ArrayList<>(parseImageItems(draft.get("images"))));
        }
        createTopicFragment(editorArgs);
    }

    @Override
    protected void onReplySubmitted(int r, String title, String content, List<AtToInfo> at,
                                    List<ImageItem> imgList, List<Attachment> resList) {
        findContentView();
        final String uid = LoginSession.getInstance(this).getUid();
        final String text = content;
        final List<ImageItem> images = new ArrayList<>(imgList);
        new AsyncLoader() {
            private String errorMsg;

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    String imgData = GsonHelper.getGson().toJson(uploadImages(images));
                    String url = floorReply == null ? ApiUrls.getTopicReplyUrl(uid, topic.getId(), text, imgData)
                            : ApiUrls.getTopicFloorReplyUrl(uid, topic.getId(), floorReply.getId(),
                                    replyTo == null ? "" : String.valueOf(replyTo.getId()), text, imgData);
                    JSONObject json = new JSONObject(NetworkUtils2.getContent(url));
                    if (json.optInt("result") == 1) {
                        return GsonHelper.getGson().fromJson(json.optJSONObject("data").toString(), TopicReply.class);
                    }
                    errorMsg = json.optString("errorMsg");
                } catch (IllegalStateException e) {
                    LogUtils.e(e.toString(), e);
                    errorMsg = e.getMessage();
                } catch (Exception e) {
                    LogUtils.e(e.toString(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                hideLoading();
                if (result == null) {
                    onPublishFailed(errorMsg == null || errorMsg.isEmpty() ? "回复失败" : errorMsg);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("reply", (TopicReply) result);
                setResult(RESULT_OK, data);
                finish();
                // finish() kept the sent text as a draft; a sent reply leaves none.
                GroupTopicReplyDao.getInstance(TopicReplyEditorActivity.this, String.valueOf(topic.getId())).delete(draftId);
            }
        }.execute();
    }

    /**
     * The pictures as TopicImages with their addresses: one picked on this phone is uploaded to
     * AppUrls.UPLOAD_URL first and takes the address the server answers; one from the server keeps
     * its own. Runs off the main thread; throws when an upload is refused.
     */
    public static List<TopicImage> uploadImages(List<ImageItem> imgList) throws Exception {
        List<TopicImage> images = new ArrayList<>();
        for (ImageItem item : imgList) {
            TopicImage image = new TopicImage();
            image.setImgUrl(item.getImgUrl());
            if (!item.isFromServer()) {
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
                entity.addPart("file", new FileBody(new File(item.getImagePath())));
                JSONObject json = new JSONObject(NetworkUtils2.post(AppUrls.UPLOAD_URL, entity));
                if (json.optInt("result") != 1) {
                    throw new IllegalStateException(json.optString("errorMsg"));
                }
                image.setImgUrl(json.optString("url"));
            }
            images.add(image);
        }
        return images;
    }

    @Override
    protected void onDraftSaved(String title, String replyContent, List<ImageItem> localImgList) {
        GroupTopicReplyDao drafts = GroupTopicReplyDao.getInstance(this, String.valueOf(topic.getId()));
        if (replyContent.isEmpty() && localImgList.isEmpty()) {
            drafts.delete(draftId);
            return;
        }
        List<String> paths = new ArrayList<>();
        for (ImageItem item : localImgList) {
            paths.add(item.isFromServer() ? item.getImgUrl() : item.getImagePath());
        }
        drafts.save(draftId, replyContent, "", GsonHelper.getGson().toJson(paths));
    }
}
