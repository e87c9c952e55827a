/*
 * Receives callbacks from the reminder module and turns each into a native action. These actions
 * are forwarding a reminder; opening a topic, note or notice named inside a JSON attachment;
 * opening a live session; and showing chat content. The attachment and live entry points parse
 * their JSON first. They return silently on empty input or a null parse result, so the caller gets
 * no error signal.
 */
package com.elnoren.mobile.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.chat.util.ChatContentHelper;
import com.elnoren.mobile.forward.ForwardLauncher;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.reminder.bean.AttTopic;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveHelper;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.callback.RemindListener;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;

/**
 * 提醒内容跳转回原生界面的接口实现
 */
public class ReminderJumper implements RemindListener {

    @Override
    public void forwardRemind(Context context, RemindBean remindPublicInfo) {
        // 以提醒为来源打开转发
        SourceData sourceData = new SourceData();
        // Source type 27 is paired with the reminder set on the next line, and ForwardLauncher
        // receives both together.
        sourceData.setSourceType(27);
        sourceData.setReminder(remindPublicInfo);
        ForwardLauncher.start(context, sourceData);
    }


    @Override
    public void openAttachment(Context mContext, String attachmentString) {
        if (StringUtils3.isEmpty(attachmentString)) {
            return;
        }
        Attachment attachment = GsonHelper.getInstance().fromJson(attachmentString, Attachment.class);
        if (attachment == null) {
            return;
        }
        // Only attachment types 1, 2 and 8 lead anywhere. Any other type value falls through the
        // switch and nothing opens.
        switch (attachment.getAttachmentType()) {
            case 1:
                //话题
                openTopic(mContext, attachment.getAtt_topic());
                break;
            case 2:
                //笔记
                openNote(mContext, attachment.getAtt_note());

                break;
            case 8:
                //通知
                openNotice(mContext, attachment.getAtt_notice());

                break;

        }

    }

    /**
     * The JSON is parsed only to reject input that does not form LiveParams; the raw string, not
     * the parsed object, goes to the live screen. The reminder screens pass themselves as context.
     */
    @Override
    public void openLive(Context context, String liveInfoJson) {
        //直播接口
        LiveParams params = GsonHelper.getInstance().fromJson(liveInfoJson, LiveParams.class);
        if (params == null) {
            return;
        }
        LiveHelper.openLive((Activity) context, liveInfoJson, null);
    }


    @Override
    public void openChatContent(Context context, String magContent) {
        // Hands the raw content string straight to ChatContentHelper without any check here.
        ChatContentHelper.open(context, magContent);

    }


    //打开通知
    private void openNotice(Context mContext, NoticeInfo data) {
        if (data == null) {
            return;
        }
        // Only the notice id is passed on, in a Bundle under the key noticeId.
        Intent i = new Intent(mContext, NoticeBodyActivity.class);
        Bundle b = new Bundle();
        b.putInt("noticeId", data.getId());
        i.putExtras(b);
        mContext.startActivity(i);
    }


    //打开笔记
    private void openNote(Context mContext, AttNote noteData) {
        if (noteData == null) {
            return;
        }
        // The note screen receives the notebook cid, notebook name and note cid as separate extras
        // under these exact keys.
        Intent i = new Intent(mContext, ShowNoteActivity.class);
        i.putExtra("notebookCid",noteData.getNoteBookCid());
        i.putExtra("notebookName",noteData.getNoteBookName());
        i.putExtra("noteId",noteData.getCid());
        mContext.startActivity(i);
    }

    //打开话题
    private void openTopic(Context mContext, AttTopic topic) {
        if (topic == null) {
            return;
        }
        // The topic id and its group's id are the only values used. The two middle arguments to
        // TopicBodyFragment.start are passed as empty strings.
        int topicId = topic.getId();
        int groupId=topic.getAtt_group().getId();
        TopicBodyFragment.start(mContext,groupId,"","",topicId);
    }
}
