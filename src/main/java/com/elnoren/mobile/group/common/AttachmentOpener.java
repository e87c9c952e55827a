/*
 * Routes a tapped attachment to the screen that shows it, chosen by the mission's atype. Share
 * links open in a web viewer, notices open a notice body screen, live entries go through a
 * live-or-replay decision, and chat groups open in a web app viewer. openAttachment is the public
 * entry on a lazily created singleton, and it dispatches to private openers that each build an
 * Intent or a CustomerDialog from the Attachment and the given Context. The live path also reads
 * global state from LiveStateManager and LiveManager to avoid clashing with a session already
 * running.
 */
package com.elnoren.mobile.group.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.event.CourseSessionHolder;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveManager;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.fanya.common.model.LiveStatus;
import com.elnoren.mobile.live.MemberSearchFragment;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AttachmentOpener {
    public static final int TYPE_LINK = 2;
    public static final int TYPE_NOTICE = 34;
    public static final int TYPE_LIVE = 17;
    public static final int TYPE_CHAT_GROUP = 37;

    /**
     * Created on the first getInstance call. The class holds no per-call state, so every caller
     * shares this one instance.
     */
    private static AttachmentOpener instance;

    /**
     * Double-checked locking. The outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both passed the first check from each constructing an
     * instance.
     */
    public static AttachmentOpener getInstance() {
        if (instance == null) {
            synchronized (AttachmentOpener.class) {
                if (instance == null) {
                    instance = new AttachmentOpener();
                }
            }
        }
        return instance;
    }

    private AttachmentOpener() {
    }

    public void openAttachment(Context context, Attachment info) {
        // A null Context, Attachment or mission makes the call a no-op. So does any atype not
        // matched below, because the switch has no default branch.
        if (info == null || info.getAtt_mission() == null || context == null)
            return;
        final AttMission atMission = info.getAtt_mission();
        switch (atMission.getAtype()) {
            // Types 14, 23, TYPE_LINK and 4 all open as a share link; 14, 23 and 4 have no named
            // constant.
            case 14:
            case 23:
            case TYPE_LINK:
            case 4:
                openShareLink(atMission, context);
                break;
            case TYPE_NOTICE:
                openNotice(atMission, context);
                break;
            case TYPE_LIVE:
                openLiveReplay(info, context);
                break;
            case TYPE_CHAT_GROUP:
                openChatGroup(info, context);
                break;
        }
    }

    //打开讨论组
    private void openChatGroup(Attachment attachment, Context context) {
        // Builds a chat group URL from the group's id, name and list picture via ApiUrls, then
        // shows it in WebAppViewerActivity with the client tool flag set to 1. A missing chat
        // group object means nothing opens.
        AttChatGroup atChatGroup = attachment.getAtt_chat_group();
        if (atChatGroup == null) return;
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        String url = ApiUrls.getChatGroupUrl(atChatGroup.getGroupId(), atChatGroup.getGroupName(),
                atChatGroup.getListPic());
        params.setUrl(url);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    // 打开通知
    private void openNotice(AttMission atMission, Context context) {
        // A noticeId of 0 is treated as absent and nothing opens. Otherwise the id travels in a
        // Bundle under the key noticeId.
        int noticeId = atMission.getNoticeId();
        if (noticeId != 0) {
            Intent intent = new Intent(context, NoticeBodyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("noticeId", noticeId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    // 打开直播或直播回看
    private void openLiveReplay(Attachment info, final Context context) {
        // Chooses among replay, live start, conflict toasts and information dialogs. The first
        // split is on whether LiveStateManager reports an active session. Within each half, a
        // livestatus of 4 takes a separate branch from every other status.
        final AttChatCourse attChatCourse = info.getAtt_chat_course();
        if (attChatCourse == null) return;
        LiveStatus liveStatus = attChatCourse.getLiveStatus();
        // A course without a LiveStatus is handled as livestatus -1, so it falls into the non-4
        // branches rather than failing on null.
        if (liveStatus == null) {
            liveStatus = new LiveStatus();
            liveStatus.setLivestatus(-1);
        }
        HashMap<String, String> description = attChatCourse.getDescription();
        if (description == null) return;
        // The description map is serialized to JSON once here because both the replay and
        // live-start helpers take it as a string. No description means nothing opens.
        final String json = GsonHelper.getInstance().toJson(description);
        if (json == null) return;


        boolean isLiving = LiveStateManager.isActive();
        if (!isLiving) {
            if (liveStatus.getLivestatus() == 4) {//直播已结束
                // An ifreview of 1 shows an information-only dialog. Any other value goes on to
                // the reviewCount check.
                if (liveStatus.getIfreview() == 1) {//不允许回看
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitle("此直播不支持回看")
                            .setOkButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    // With reviewCount 1, replay goes through MemberSearchFragment using the JSON,
                    // and the m3u8 URL is only checked for presence. With any other count, the
                    // replay page is loaded by stream name in WebAppCommonViewer instead.
                    if (liveStatus.getReviewCount() == 1) {
                        String m3u8 = null;
                        // Checking both levels for null keeps m3u8 null when the params or their
                        // download URL are missing, and a null m3u8 then counts as empty below.
                        if (attChatCourse.getLiveParams() != null && attChatCourse.getLiveParams().getDownUrl() != null) {
                            m3u8 = attChatCourse.getLiveParams().getDownUrl().getM3u8Url();
                        }
                        if (StringUtils3.isEmpty(m3u8)) {
                            CustomerDialog dialog = new CustomerDialog(context);
                            dialog.setTitle("此直播不支持回看")
                                    .setOkButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                            dialog.show();
                        } else {
                            CustomerDialog dialog = new CustomerDialog(context);
                            dialog.setTitle(context.getString(R.string.live_reply))
                                    .setOkButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // Replay starts only from the OK button. Cancel just
                                            // dismisses.
                                            MemberSearchFragment.startLiveReplay(context, json, attChatCourse.getSubTitle());
                                        }
                                    })
                                    .setCancelButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                            dialog.show();
                        }
                    } else {
                        CustomerDialog dialog = new CustomerDialog(context);
                        dialog.setTitle(context.getString(R.string.live_reply))
                                .setOkButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Params are read when OK is tapped, not when the dialog
                                        // is built, and null params start nothing. The intent
                                        // carries Constants.EXTRA_LIVE_REPLAY under
                                        // Constants.EXTRA_KEY alongside the viewer params.
                                        LiveParams replayParams = attChatCourse.getLiveParams();
                                        if (replayParams != null) {
                                            String url = ApiUrls.getLiveReplayUrl(replayParams.getStreamName());
                                            WebViewerParams params = new WebViewerParams();
                                            params.setUrl(url);
                                            params.setToolbarType(attChatCourse.getToolbarType());
                                            Intent intent = new Intent(context, WebAppCommonViewer.class);
                                            intent.putExtra("webViewerParams", params);
                                            intent.putExtra(Constants.EXTRA_KEY, Constants.EXTRA_LIVE_REPLAY);
                                            context.startActivity(intent);
                                        }
                                    }
                                })
                                .setCancelButton(context.getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                }
            } else {//直播未结束
                // For a live whose status is not 4, the live's puid is turned into a String and
                // compared with the logged-in user's puid. For example, 1234 matches "1234".
                UserInfo userInfo = LoginSession.getInstance(context).getUser();
                LiveParams liveParams = attChatCourse.getLiveParams();
                // The first matching branch wins. ModeType 1 with the user's own puid shows one
                // dialog, livestatus 1 with the user's own puid shows another, and the live starts
                // only when neither holds.
                if (liveParams != null && liveParams.getModeType() == 1 && StringUtils3.isEqual(liveParams.getPuid() + "", userInfo.getPuid())) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitle("你正在其他设备开启直播");
                    dialog.setOkButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                } else if (liveParams != null && liveStatus.getLivestatus() == 1 && StringUtils3.isEqual(liveParams.getPuid() + "", userInfo.getPuid())) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitle("正在直播");
                    dialog.setOkButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Inside ChattingActivity, the request is posted on the default EventBus as a
                    // CourseSessionHolder instead of being started here. From any other Context,
                    // the live is started directly through MemberSearchFragment.
                    if (context instanceof ChattingActivity) {
                        CourseSessionHolder holder = new CourseSessionHolder(context, json, attChatCourse, liveStatus.getLivestatus());
                        EventBus.getDefault().post(holder);
                    } else {
                        MemberSearchFragment.startLive(context, json, attChatCourse.getSubTitle());
                    }
                }
            }
        } else {
            // When a session is already active, a target with livestatus 4 produces the conflict
            // toast. So does any active session whose live type is not 1.
            if (liveStatus.getLivestatus() == 4) {
                LiveStateManager.showConflictToast(context);
            } else if (LiveStateManager.getLiveType() == 1) {
                LiveParams liveParams = attChatCourse.getLiveParams();
                if (liveParams == null) return;
                // Equality uses LiveParams.equals against the params of the live currently
                // playing. A match only shows a dialog, while a mismatch asks the current live to
                // change to the new params and subtitle.
                if (liveParams.equals(LiveManager.getInstance().getCurrentLive().getLiveParams())) {//该直播已在观看中
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitle("此直播正在观看")
                            .setOkButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    // A LiveException from changeLive is logged under live_tag with its stack
                    // trace and reported to the user by toast.
                    try {
                        LiveManager.getInstance().getCurrentLive().changeLive(liveParams, attChatCourse.getSubTitle());
                    } catch (LiveException e) {
                        Log.e("live_tag", Log.getStackTraceString(e));
                        ToastUtils.showText(context, "切换直播失败");
                    }
                }
            } else {
                LiveStateManager.showConflictToast(context);
            }
        }
    }

    // 打开分享链接
    private void openShareLink(AttMission atMission, Context context) {
        // A blank share URL shows a toast and stops. Otherwise the mission's title and URL go to
        // WebAppCommonViewer with the client tool flag set to 1.
        if (StringUtils3.isBlank(atMission.getShareUrl())) {
            ToastUtils.showText(context, "活动链接不存在！");
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setTitle(atMission.getTitle());
        params.setUrl(atMission.getShareUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
