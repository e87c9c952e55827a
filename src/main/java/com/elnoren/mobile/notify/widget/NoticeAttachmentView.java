/*
 * Renders a notice attachment as a card with an icon, title, content line and a two-color source
 * label, and opens the notice body when the user's own card is clicked. setAttachment accepts only
 * type-8 attachments that carry a notice and hides the card otherwise; it then calls setData to
 * fill the views and sets the listeners. initView and findViews run from the constructors and are
 * overridable, so subclasses can swap the layout but keep the same view references. resizeImageUrl
 * rewrites image URLs to a size derived from 68 and the rw/rh query parameters.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeManager;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通知
 */
public class NoticeAttachmentView extends ViewAttachment {

    protected LayoutInflater inflater;
    protected ImageView iconView;
    protected TextView titleView;
    /**
     * Main text line; protected so subclasses can fill it with their own fallback rules.
     */
    protected TextView contentView3;
    private TextView groupView;
    private TextView tagView;
    protected Context context;

    /**
     * Card container whose background init switches for night mode; subclasses read it too.
     */
    protected View rlContainer;

    public View getRlcontainer() {
        return rlContainer;
    }

    public NoticeAttachmentView(Context context) {
        super(context);
        initView(context);
    }

    public NoticeAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Called from both constructors, so it runs before any subclass field initializers; an
     * overriding version must set context and inflater itself.
     */
    protected void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.view_attachment_topic, null);
        contentView.setMinimumHeight(DisplayUtils.dpToPx(context, 70));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        findViews(contentView);
    }

    protected void findViews(View contentView) {
        iconView = (ImageView) contentView.findViewById(R.id.ivImage);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        contentView3 = (TextView) contentView.findViewById(R.id.tvContent);
        groupView = (TextView)contentView.findViewById(R.id.tvGroup);
        // Looked up on this whole view rather than on the inflated content, so it is found in
        // whichever child holds it.
        tagView = (TextView)findViewById(R.id.tv_tag);
        rlContainer = contentView.findViewById(R.id.rlcontainer);
    }

    @Override
    public void setAttachment(Attachment attachment, boolean isMySelf) {
        // A rejected bind also clears the listeners, so a reused view cannot open a notice from
        // its previous binding.
        if (null == attachment || attachment.getAttachmentType() != 8||attachment.getAtt_notice()==null) {
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            if (groupView != null){
                groupView.setOnClickListener(null);
                groupView.setOnLongClickListener(null);
            }
            return;
        }

        final NoticeInfo notice = attachment.getAtt_notice();
        contentView.setVisibility(View.VISIBLE);
        setData(notice);

        // Click and long-click listeners are attached only for the user's own item; for other
        // items, listeners set by an earlier bind are cleared.
        contentView.setOnClickListener(null);
        contentView.setOnLongClickListener(null);
        if(isMySelf) {
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
                    intent.putExtra("noticeId", notice.getId());
                    // The source code passed to the body screen depends on the notice tag;
                    // untagged notices send only the second extra.
                    if ("topicDiscuss".equals(notice.getTag())) {
                        intent.putExtra(Constants.EXTRA_FROM, Constants.CODE_25);
                    } else if ("homework".equals(notice.getTag())) {
                        intent.putExtra(Constants.EXTRA_FROM, Constants.CODE_24);
                        // The class id is added only when hosted in CourseChatActivity, and it is
                        // read from that activity's static course field, so it reflects whichever
                        // course was last set there.
                        if (getContext() instanceof CourseChatActivity) {
                            CourseChatActivity context = (CourseChatActivity) getContext();
                            intent.putExtra("clazzId", CourseChatActivity.course.classid);
                        }
                    }
                    intent.putExtra(Constants.EXTRA_FROM2, Constants.CODE_21);
                    getContext().startActivity(intent);
                }
            });
            contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (contentLongClickListener != null) {
                        contentLongClickListener.onContentLongClick();
                    }
                    // Returning true consumes the long press so no click follows it, even when no
                    // listener is set.
                    return true;
                }
            });

        }
    }

    /**
     * Reapplies night-mode resources to the container and both text lines; callers invoke it
     * separately from binding.
     */
    public void init() {
        rlContainer.setBackgroundResource(NightModeManager.getNightResourceId(context,R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeManager.getNightColor(context,R.color.textcolor_black));
        contentView3.setTextColor(NightModeManager.getNightColor(context,R.color.CommentTextColor2));
    }

    /**
     * Defaults to the generic notice label, and only the two known tags map to other labels.
     */
    public String getTypeLabel(NoticeInfo notice) {
        String typeText = "通知";
        if ("topicDiscuss".equals(notice.getTag())) {
            typeText = "写话题";
        } else if ("homework".equals(notice.getTag())) {
            typeText = "作业";
        }
        return typeText;
    }

    protected void setData(NoticeInfo notice) {

        if (notice.getImgs() != null && !notice.getImgs().isEmpty()) {
            resizeImageUrl(notice.getImgs().get(0).getImgUrl());
        }
        // The icon is always shown, chosen by the same tag rules as getTypeLabel.
        iconView.setVisibility(View.VISIBLE);
        if ("topicDiscuss".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.ic_topic_discuss);
        } else if ("homework".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.ic_homework);
        } else {
            iconView.setImageResource(R.drawable.icon_att_notice);
        }

        if (StringUtils3.isEmpty(notice.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(notice.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
        if (StringUtils3.isEmpty(notice.getContent())) {
            contentView3.setVisibility(View.GONE);
        } else {
            contentView3.setText(notice.getContent());
            contentView3.setVisibility(View.VISIBLE);
        }

        // A notice with images but no title or content shows a fixed image label as its title.
        if (notice.getImgs() != null && !notice.getImgs().isEmpty() && StringUtils3.isEmpty(notice.getTitle()) && StringUtils3.isEmpty(notice.getContent())) {
            titleView.setText("图片");
            titleView.setVisibility(View.VISIBLE);
        }

        groupView.setVisibility(View.VISIBLE);
        String groupText = "来自-"+getTypeLabel(notice);
        SpannableString ss = new SpannableString(groupText);
        // The prefix is colored grey and the rest blue, split at the prefix length; with a
        // 3-character prefix and a 2-character label, the blue span covers indices 3 to 5.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),0,"来自-".length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")),"来自-".length(),groupText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupView.setText(ss);

        // When icon, title and content are all hidden, the type label becomes the title; otherwise
        // the tag view is hidden.
        if (iconView.getVisibility() == View.GONE && titleView.getVisibility() == View.GONE && contentView3.getVisibility() == View.GONE) {
            titleView.setText(getTypeLabel(notice));
            titleView.setVisibility(View.VISIBLE);
        }else {
            tagView.setVisibility(View.GONE);
        }

        // Line limits are reset first because a reused view may keep the single-line limit from an
        // earlier bind.
        titleView.setMaxLines(Integer.MAX_VALUE);
        contentView3.setMaxLines(Integer.MAX_VALUE);
        // Title plus content gives one line each with small grey content. Content alone gives
        // larger, dark content. Any other case gives small grey content.
        if (titleView.getVisibility() == View.VISIBLE && contentView3.getVisibility() == View.VISIBLE) {
            titleView.setMaxLines(1);
            contentView3.setMaxLines(1);
            contentView3.setTextSize(12);
            contentView3.setTextColor(Color.parseColor("#999999"));
        }else if (titleView.getVisibility() == View.GONE && contentView3.getVisibility() == View.VISIBLE){
            contentView3.setTextSize(14);
            contentView3.setTextColor(Color.parseColor("#333333"));
        }else{
            contentView3.setTextSize(12);
            contentView3.setTextColor(Color.parseColor("#999999"));
        }

    }

    /**
     * Returns the URL unchanged when it is empty or contains neither marker.
     */
    private String resizeImageUrl(String imageUrl) {
        // The target width is the pixel value DisplayUtils gives for 68, and the height starts
        // equal to it, giving a square when the size parameters are missing.
        int expectImgWidth = DisplayUtils.dpToPx(context, 68);
        int expectImgHeight = expectImgWidth;

        if (!StringUtils3.isEmpty(imageUrl)) {
            int rw = 0;
            int rh = 0;
            // A malformed parameter is logged and skipped, and values parsed before the failure
            // are kept, so if only rh fails the height stays square.
            try {
                String rwStr = NetworkUtils2.getUrlParameter(imageUrl, "rw");
                if (!StringUtils3.isEmpty(rwStr)) {
                    rw = Integer.parseInt(rwStr);
                }
                String rhStr = NetworkUtils2.getUrlParameter(imageUrl, "rh");
                if (!StringUtils3.isEmpty(rhStr)) {
                    rh = Integer.parseInt(rhStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (rw != 0 && rh != 0) {
                // Keeps the source aspect ratio using integer arithmetic; for a width of 204 with
                // rw=400 and rh=300, 300*204/400 gives 153.
                expectImgHeight = Math.round(rh * expectImgWidth / rw);
            }

            if (imageUrl.contains("origin")) {
                // Every occurrence of the marker becomes the size token, for example 204_153Q50.
                imageUrl = imageUrl.replace("origin", expectImgWidth + "_" + expectImgHeight + "Q50");
            } else if (imageUrl.contains("star3")) {
                // Only the first width_height token is replaced, where both numbers have at least
                // two digits and don't start with zero. The match also takes any run of c, f or |
                // characters after it, then any run of Q, 5 or 0 characters.
                Matcher matcher = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*").matcher(imageUrl);
                imageUrl = matcher.replaceFirst(expectImgWidth + "_" + expectImgHeight + "Q50");
            }
        }
        return imageUrl;
    }
}
