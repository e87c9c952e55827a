package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.elnoren.mobile.group.topic.ReplyEditorFragment;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.common.GsonHelper;
import com.gartetor.common.ImageItem;
import com.gartetor.util.NetworkUtils2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes a reply to a group topic. Started by TopicBodyFragment with an "args" bundle holding the
 * "topic", and for an answer to a reply its "floorReply" (the first-level reply it goes under) and
 * "replyTo" (the second-level reply answered, if any). On success the screen ends with
 * RESULT_OK and the reply as the server stored it under "reply"; a refused reply keeps the text in
 * the editor and shows the server's message. An unsent reply is kept as a draft (GroupTopicReplyDao,
 * per topic and per reply answered) and comes back when the editor opens again for the same reply.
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
        draftId = String.valueOf(replyTo != null ? replyTo.getId() : floorReply != null ? floorReply.getId() : 0);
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
        String uid = LoginSession.getInstance(this).getUid();
        String url = floorReply == null ? ApiUrls.getTopicReplyUrl(uid, topic.getId(), content)
                : ApiUrls.getTopicFloorReplyUrl(uid, topic.getId(), floorReply.getId(),
                        replyTo == null ? "" : String.valueOf(replyTo.getId()), content);
        new AsyncLoader() {
            private String errorMsg;

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    JSONObject json = new JSONObject(NetworkUtils2.getContent((String) params[0]));
                    if (json.optInt("result") == 1) {
                        return GsonHelper.getGson().fromJson(json.optJSONObject("data").toString(), TopicReply.class);
                    }
                    errorMsg = json.optString("errorMsg");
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
        }.execute(url);
    }

    /** The camera's result (ReplyEditorFragment.REQUEST_CAMERA, started through this screen) goes on to the editor. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ReplyEditorFragment.REQUEST_CAMERA) {
            getSupportFragmentManager().findFragmentById(R.id.flReplyEditor).onActivityResult(requestCode, resultCode, data);
        }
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
