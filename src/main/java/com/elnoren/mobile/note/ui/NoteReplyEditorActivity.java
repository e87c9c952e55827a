/*
 * Note-specific reply editor built on BaseReplyEditorActivity. It takes the note from the
 * "noteInfo" parcelable, keys the draft by note cid, builds the URL for a note reply or a floor
 * reply, links an attached red packet to the new reply, and opens the web editor. initData returns
 * false when no note is present. attachRedPacket and getReplyUrl both dereference noteInfo, so
 * they rely on initData having succeeded.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.RedpacketAttchResult;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.PostDataTask;
import com.gartetor.task.TaskCallback2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复编辑页面
 */
public class NoteReplyEditorActivity extends BaseReplyEditorActivity {

    private NoteInfo noteInfo;

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // savedInstanceState is dereferenced without a null check, so the base class must always
        // pass a bundle here.
        noteInfo = savedInstanceState.getParcelable("noteInfo");
        replyType = Constants.CODE_1;
        if (noteInfo != null) {
            // One draft per note: a note with cid "abc" stores its draft under "note_abc".
            draftKey = "note_" + noteInfo.getCid();
            return true;
        }
        return false;
    }

    @Override
    protected void attachRedPacket(AttRedPacket attRedPacket, ReplyResult replyResult) {
        // Ties the red packet to the note through sid and name, and to the reply just created
        // through sid3 (its reply id) and name3 (its text).
        RedPaperParam red = new RedPaperParam();
        red.setSid(noteInfo.getCid());
        red.setName(noteInfo.getNoteTitle(this));
        red.setStype("7");
        red.setSid3("" + replyResult.getReplyId());
        red.setName3(replyResult.getUpdateText());

        try {
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("id", attRedPacket.getId());
            obj.put("attachs", GsonHelper.getInstance().toJson(red));
            array.put(obj);

            // The array always holds the one object built above, so this check always passes.
            if (array.length() > 0) {
                String uri = ApiUrls.getRedpacketAttachUrl();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("redpacketAttach", array.toString()));
                PostDataTask<RedpacketAttchResult> task = new PostDataTask<RedpacketAttchResult>(
                        this, uri, params, RedpacketAttchResult.class,
                        new TaskCallback2() {
                        });
                // The callback is empty, so the server's response to the attach request is not
                // acted on; the task runs on the executor supplied by the base class.
                task.executeOnExecutor(executor, new String[0]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getReplyUrl() {
        List<Attachment> attachments = new ArrayList<Attachment>();
        // Created once and kept, so later calls on this activity send the same identifier; only
        // note replies include it in the URL.
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        // A floor reply targets the floor's id, and a note reply targets the note cid. In both
        // cases a missing replyTo is sent as an empty string.
        if (isFloorReply()) {
            if (replyTo != null) {
                return ApiUrls.getFloorReplyUrl(user.getPuid(), floorReply.getId() + "", replyTo.getId() + "", content);
            } else {
                return ApiUrls.getFloorReplyUrl(user.getPuid(), floorReply.getId() + "", "", content);
            }
        } else {
            if (replyTo != null) {
                return ApiUrls.getNoteReplyUrl(user.getPuid(),
                        noteInfo.getCid(), String.valueOf(replyTo.getId()),
                        content, uuid.toString());
            } else {
                return ApiUrls.getNoteReplyUrl(user.getPuid(),
                        noteInfo.getCid(), "", content,
                        uuid.toString());
            }
        }
    }

    @Override
    protected void onAttachmentsChanged(List<Attachment> attachList) {

    }

    @Override
    protected void openWebEditor() {
        launchWebEditor();
    }

    private void launchWebEditor() {
        // The editor is not opened while live state is active; a conflict toast is shown instead.
        if (LiveStateManager.isActive()) {
            LiveStateManager.showConflictToast(this);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getWebEditorUrl(this, 2));
        params.setUseClientTool(1);
        Intent it = new Intent(this, WebAppViewerActivity.class);
        it.putExtra("webViewerParams", params);
        // The editor's result comes back through onActivityResult with request code 65512.
        startActivityForResult(it, 65512);
    }
}
