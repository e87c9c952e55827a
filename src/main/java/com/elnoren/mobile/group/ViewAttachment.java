/*
 * Shows one attachment by picking a type-specific view from its numeric attachment type and
 * hosting it as the only child of this vertical LinearLayout. Unknown types, and type 19 when
 * switched off, get a notice row built in code instead. The same class is also the base of those
 * type-specific views: each child is itself a ViewAttachment, and the host reads the child's
 * protected contentView to save and swap its background. The origin (from), the background switch
 * and the long-click listener are kept in fields and pushed to the current child, so they may be
 * set before or after setAttachment. getContainer repeats the type dispatch to reach the child's
 * inner container.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AudioAttachmentView;
import com.elnoren.mobile.attachment.DocumentAttachmentView;
import com.elnoren.mobile.attachment.ImageAttachmentView;
import com.elnoren.mobile.attachment.NoteAttachmentView;
import com.elnoren.mobile.attachment.ShareAttachmentView;
import com.elnoren.mobile.attachment.WebAttachmentView;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.widget.ChatAttachmentView;
import com.elnoren.mobile.chat.widget.ChatCourseAttachmentView;
import com.elnoren.mobile.chat.widget.ChatMessageAttachmentView;
import com.elnoren.mobile.chat.widget.ChatVoteAttachmentView;
import com.elnoren.mobile.chat.widget.GroupChatAttachmentView;
import com.elnoren.mobile.chat.widget.RedPacketAttachmentView;
import com.elnoren.mobile.chat.widget.RedPacketChatAttachmentView;
import com.elnoren.mobile.clouddisk.CloudDiskAttachmentView;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.fanya.FanyaAttachmentView;
import com.elnoren.mobile.group.widget.GroupMissionAttachmentView;
import com.elnoren.mobile.main.branch.BranchAttachmentView;
import com.elnoren.mobile.note.widget.NoteBookAttachmentView;
import com.elnoren.mobile.note.widget.RemindAttachmentView;
import com.elnoren.mobile.note.widget.VideoAttachmentView;
import com.elnoren.mobile.note.widget.VoiceAttachmentView;
import com.elnoren.mobile.notify.widget.NoticeAttachmentView;
import com.elnoren.mobile.opencourse.CourseInfoAttachmentView;
import com.elnoren.mobile.resource.ResourceAttachmentView;
import com.elnoren.mobile.settings.SettingsAttachmentView;
import com.gartetor.AppConfig;

/**
 * 附件View容器。
 * 包含ViewAttachment dataView，显示实际附件。
 */
public class ViewAttachment extends LinearLayout {

    /**
     * Last attachment passed to setAttachment, including null; getContentView dispatches on its
     * type.
     */
    private Attachment attachment;
    /**
     * Remembered so that each newly attached child gets the same setting.
     */
    private boolean backgroundEnabled = true; // 背景是否显示
    protected View contentView;// 指attachmentView容器。
    /**
     * Origin code pushed to the child and compared with Constants.FROM_CHAT to choose
     * chat-specific views and layout.
     */
    protected int from;
    public ViewAttachment dataView;// 指实际内容容器，即上面某个xxxattachmentview；
    /**
     * Captured from the child before any change, so turning the background back on restores the
     * original drawable.
     */
    protected Drawable background;// xxxattachmentview容器父类的背景。
    /**
     * Kept so the listener also reaches children created after it is set.
     */
    protected OnContentLongClickListener contentLongClickListener;

    public interface OnContentLongClickListener {
        void onContentLongClick();
    }

    public ViewAttachment(Context context) {
        super(context);
        init();
    }

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Children stack vertically; both constructors share this.
     */
    private void init() {
        setOrientation(VERTICAL);
    }

    public void setFrom(int from) {
        this.from = from;
        // Keeps the current child in step. setAttachment also applies from to new children, so the
        // order of calls does not matter.
        if (dataView != null)
            dataView.setFrom(from);
    }

    /**
     * 设置附件内容
     *
     * @param attachment 附件对象
     */
    public void setAttachment(Attachment attachment, boolean picIsClickable) {
        setAttachment(attachment, picIsClickable, 0);
    }
    
    public void setAttachment(Attachment attachment, boolean picIsClickable, int carId) {
        // Old content is cleared before the null check, so a null attachment leaves this view
        // empty.
        removeAllViews();
        this.attachment = attachment;
        if(attachment == null){
            return;
        }
        // Reset so that an unmatched type falls through to the notice row below.
        dataView = null;
        LinearLayout.LayoutParams attachmentViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        String nonsupportTips = null;
        // Each type code maps to a child class. Several codes share one class (3 to 6, 10 and 11,
        // 28 and 29), and codes 15 and 30 inspect a nested object to choose. Any change here must
        // be mirrored in getContentView, whose casts assume the same mapping.
        int type = attachment.getAttachmentType();
        if(type == 1){
            dataView = new ImageAttachmentView(getContext());
        } else if (type == 2){
            dataView = new NoteAttachmentView(getContext());
        } else if (type == 3
                || type == 4
                || type == 5
                || type == 6) {
            Context context = getContext();
            dataView = new DocumentAttachmentView(context);
        } else if (type == 15) {
            AttChatCourse att_chat_course = attachment.getAtt_chat_course();
            // Type 15 uses the course view only when the nested chat-course object exists and has
            // type 4.
            if (att_chat_course != null && att_chat_course.getType() == 4) {
                dataView = new ChatCourseAttachmentView(getContext());
            } else {
                dataView = new ChatAttachmentView(getContext());
            }
        } else if (type == 8) {
            dataView = new NoticeAttachmentView(getContext());
        } else if (type == 10
                || type == 11) {
            dataView = new NoteBookAttachmentView(getContext());
        } else if (type == 16) {
            dataView = new AudioAttachmentView(getContext());
        } else if (type == 17) {
            dataView = new FanyaAttachmentView(getContext());
        } else if (type == 18) {
            dataView = new CloudDiskAttachmentView(getContext());
        } else if (type == 7) {
            dataView = new VideoAttachmentView(getContext());
        } else if (type == 19) {
            // Type 19 requires the AppConfig switch; otherwise it sets its own tip and shows the
            // notice row. carId is passed only to these two views.
            if (AppConfig.redPacketEnabled) {
                if (from == Constants.FROM_CHAT) {
                    dataView = new RedPacketChatAttachmentView(getContext(), carId);
                } else {
                    dataView = new RedPacketAttachmentView(getContext(), carId);
                }
            } else {
                nonsupportTips = "您的设备不支持该类型";
            }
        }else if (type == 20) {
            dataView = new BranchAttachmentView(getContext());
        }else if (type == 21) {
            dataView = new CourseInfoAttachmentView(getContext());
        }else if (type == 23) {
            dataView = new GroupChatAttachmentView(getContext());
        }else if (type == 22) {
            dataView = new ResourceAttachmentView(getContext());
        }else if (type == 24) {
            dataView = new SettingsAttachmentView(getContext());
        } else if (type == 25) {
            dataView = new WebAttachmentView(getContext());
        } else if (type == 26) {
            dataView = new VoiceAttachmentView(getContext());
        } else if (type == 27) {
            dataView = new RemindAttachmentView(getContext());
        } else if (type == 29 || type == 28) {
            dataView = new com.elnoren.mobile.note.widget.VideoAttachmentView(getContext());
        } else if (type == 30) {
            AttMission att_mission = attachment.getAtt_mission();
            // A missing mission object, or an atype other than 17 or 37, gets
            // GroupMissionAttachmentView.
            if (att_mission != null && att_mission.getAtype() == 17) {
                dataView = new ChatCourseAttachmentView(getContext());
            } else if (att_mission != null && att_mission.getAtype() == 37) {
                dataView = new GroupChatAttachmentView(getContext());
            } else {
                dataView = new GroupMissionAttachmentView(getContext());
            }
        } else if (type == 31) {
            dataView = new ChatMessageAttachmentView(getContext());
        } else if (type == 33) {
            dataView = new ChatVoteAttachmentView(getContext());
        } else if (type == 34) {
            dataView = new ShareAttachmentView(getContext());
        }
        // Order matters here. from is set before setAttachment so it is in place when the child
        // binds the attachment, and the background is captured before setBackgroundEnabled can
        // replace it. dataView.contentView is dereferenced, so every child class must assign
        // contentView in its constructor.
        if (dataView != null) {
            dataView.setFrom(from);
            background = dataView.contentView.getBackground();// 保存父类的背景
            setBackgroundEnabled(backgroundEnabled);
            addView(dataView, attachmentViewLayoutParams);
            dataView.setAttachment(attachment, picIsClickable);
            dataView.setOnContentLongClickListener(contentLongClickListener);
            return;
        }
        // Reached when no child matched or type 19 is switched off: a notice row with a 50 dp icon
        // and a text is built in code.
        LinearLayout llNoSupport = new LinearLayout(getContext());
        llNoSupport.setBackgroundResource(R.drawable.bg_circle_border_f4f5f6);
        llNoSupport.setGravity(Gravity.CENTER_VERTICAL);
        llNoSupport.setOrientation(LinearLayout.HORIZONTAL);
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(getContext(), 50f), DensityUtil.dpToPx(getContext(), 50f));
        lp.setMargins(DensityUtil.dpToPx(getContext(), 12f), DensityUtil.dpToPx(getContext(), 12f),
                0, DensityUtil.dpToPx(getContext(), 12f));
        imageView.setImageResource(R.drawable.icon_att_app_tag);
        llNoSupport.addView(imageView, lp);
        TextView textView = new TextView(getContext());
        // Without a specific tip, the default two-line text is shown.
        textView.setText(TextUtils.isEmpty(nonsupportTips) ?
                "您的设备不支持该类型，\n请升级客户端" : nonsupportTips);
        LinearLayout.LayoutParams tlp;
        // In chat, the icon is hidden, the row is white, and the margins are 6 dp instead of 12
        // dp.
        if (from == Constants.FROM_CHAT) {
            imageView.setVisibility(GONE);
            llNoSupport.setBackgroundColor(0xffffffff);
            tlp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tlp.setMargins(DensityUtil.dpToPx(getContext(), 6f), DensityUtil.dpToPx(getContext(), 6f),
                    DensityUtil.dpToPx(getContext(), 6f), DensityUtil.dpToPx(getContext(), 6f));
        } else {
            tlp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tlp.setMargins(DensityUtil.dpToPx(getContext(), 12f), DensityUtil.dpToPx(getContext(), 12f),
                    DensityUtil.dpToPx(getContext(), 12f), DensityUtil.dpToPx(getContext(), 12f));
        }
        // The same layout params, margins included, are used for the text inside the row and for
        // the row inside this view.
        llNoSupport.addView(textView, tlp);
        addView(llNoSupport, tlp);
    }

    public void setOnContentLongClickListener(OnContentLongClickListener contentLongClickListener) {
        this.contentLongClickListener = contentLongClickListener;
        // Forwarded to the current child. setAttachment also forwards it to new children, so it
        // may be set before or after.
        if (dataView != null) {
            dataView.setOnContentLongClickListener(contentLongClickListener);
        }
    }

    /**
     * Adopts a child that is already built. It does not change attachment or set the long-click
     * listener, so getContainer still dispatches on the previous attachment's type, and the
     * listener must be set again afterwards if needed.
     */
    public void setDataView(ViewAttachment viewAttachment) {
        if(viewAttachment==null){
            return;
        }
        removeAllViews();
        ViewGroup parentView=(ViewGroup)viewAttachment.getParent();
        //防止view被重复添加到不同的父View（ViewAttachment）中
        if(parentView!=null){
            // addView throws if the child still has a parent, so the child is detached first.
            // removeAllViews clears every child of that old parent, not only this one.
            parentView.removeAllViews();
        }
        dataView=viewAttachment;
        LinearLayout.LayoutParams attachmentViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dataView.setFrom(from);
        // Same order as in setAttachment: capture the background, reapply the setting, then add
        // the child.
        background = dataView.contentView.getBackground();// 保存父类的背景
        setBackgroundEnabled(backgroundEnabled);
        addView(dataView, attachmentViewLayoutParams);
    }

    public ViewAttachment getDataView() {
        return dataView;
    }

    /**
     * Returns the child's inner container by repeating setAttachment's dispatch and casting
     * dataView to the matching class. Returns null when nothing is attached, for type 19, and for
     * codes with no branch.
     */
    private View getContentView() {
        View contentView = null;
        if (attachment != null && dataView != null) {
            int type = attachment.getAttachmentType();
            if(type == 1){
                contentView = ((ImageAttachmentView)dataView).getRlcontainer();
            } else if (type == 2){
                contentView = ((NoteAttachmentView)dataView).getRlcontainer();
            } else if (type == 3
                    || type == 4
                    || type == 5
                    || type == 6) {
                contentView = ((DocumentAttachmentView)dataView).getRlcontainer();
            } else if (type == 15) {
                AttChatCourse att_chat_course = attachment.getAtt_chat_course();
                if (att_chat_course != null && att_chat_course.getType() == 4) {
                    contentView = ((ChatCourseAttachmentView)dataView).getRlcontainer();
                } else {
                    contentView = ((ChatAttachmentView)dataView).getRlcontainer();
                }
            } else if (type == 8) {
                contentView = ((NoticeAttachmentView)dataView).getRlcontainer();
            } else if (type == 10
                    || type == 11) {
                contentView = ((NoteBookAttachmentView)dataView).getRlcontainer();
            } else if (type == 16) {
                contentView = ((AudioAttachmentView)dataView).getRlcontainer();
            } else if (type == 17) {
                contentView = ((FanyaAttachmentView)dataView).getRlcontainer();
            } else if (type == 18) {
                contentView = ((CloudDiskAttachmentView)dataView).getRlcontainer();
            } else if (type == 7) {
                contentView = ((VideoAttachmentView)dataView).getRlcontainer();
            } else if (type == 19) {
                return null;
            }else if (type == 20) {
                contentView = ((BranchAttachmentView)dataView).getRlcontainer();
            }else if (type == 21) {
                contentView = ((CourseInfoAttachmentView)dataView).getRlcontainer();
            }else if (type == 23) {
                contentView = ((GroupChatAttachmentView)dataView).getRlcontainer();
            }else if (type == 22) {
                contentView = ((ResourceAttachmentView)dataView).getRlcontainer();
            }else if (type == 24) {
                contentView = ((SettingsAttachmentView)dataView).getRlcontainer();
            } else if (type == 25) {
                contentView = ((WebAttachmentView) dataView).getRlcontainer();
            } else if (type == 26) {
                contentView = ((VoiceAttachmentView) dataView).getRlcontainer();
            } else if (type == 27) {
                contentView = ((RemindAttachmentView) dataView).getRlcontainer();
            } else if (type == 29 || type == 28) {
                contentView = ((com.elnoren.mobile.note.widget.VideoAttachmentView) dataView).getRlcontainer();
            } else if (type == 30) {
                AttMission att_mission = attachment.getAtt_mission();
                if (att_mission != null && att_mission.getAtype() == 17) {
                    contentView = ((ChatCourseAttachmentView) dataView).getRlcontainer();
                } else if (att_mission != null && att_mission.getAtype() == 37) {
                    contentView = ((GroupChatAttachmentView) dataView).getRlcontainer();
                } else {
                    contentView = ((GroupMissionAttachmentView) dataView).getRlcontainer();
                }
            } else if (type == 31) {
                contentView = ((ChatMessageAttachmentView) dataView).getRlcontainer();
            } else if (type == 33) {
                contentView = ((ChatVoteAttachmentView) dataView).getRlcontainer();
            } else if (type == 34) {
                contentView = ((ShareAttachmentView) dataView).getRlcontainer();
            }
        }
        return contentView;
    }

    /**
     * Stores the flag first so later children also get it, then applies it now. A child whose
     * hasOwnBackground returns true keeps its own handling; otherwise true restores the captured
     * drawable and false makes the child's contentView transparent. Example: calling false, then
     * setAttachment, then true leaves the child transparent until the call with true restores its
     * original background.
     */
    public void setBackgroundEnabled(boolean enabled) {
        this.backgroundEnabled = enabled;
        if (dataView != null) {
            if (dataView.hasOwnBackground(enabled)) {
                return;
            }
            if (enabled) {
                dataView.contentView.setBackgroundDrawable(background);
            } else {
                dataView.contentView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Hook for child classes that manage their own background; the base returns false, so the host
     * swaps the background.
     */
    protected boolean hasOwnBackground(boolean backgroundEnabled) {
        return false;
    }

    /**
     * The box that holds this view's content; views that have an inner container return that.
     */
    public View getRlcontainer() {
        // For the host itself, this is its own contentView field, which nothing in this class
        // assigns, so it is null unless a subclass sets it.
        return contentView;
    }

    /**
     * Unlike getRlcontainer, this reaches the current child's container through the type dispatch.
     */
    public View getContainer() {
        return getContentView();
    }

    /**
     * Gives the same result as getDataView.
     */
    public ViewAttachment getViewAttachment() {
        return dataView;
    }

}
