/*
 * Custom header for a group screen that inflates a row of five labels plus the logo views and maps
 * a Group onto them. init measures the labels, spreads the remaining screen width evenly as left
 * margins, and registers this view as the click listener of each label. setGroupData shows or
 * hides the logo image according to the group's picture flag and image URL, and shows each label
 * according to GroupAuth flags. Clicks are forwarded to the GroupHeaderClickListener set through
 * setOnCateItemClickListener; while none is set, clicks are ignored.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupImage;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;

public class GroupHeaderView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    /**
     * 云盘
     */
    private TextView resourceText;

    /**
     * 成员
     */
    private TextView memberText;

    /**
     * 群聊
     */
    private TextView chatText;

    /**
     * 公告
     */
    private TextView announcementText;

    /**
     * 通知
     */
    private TextView noticeText;

    /**
     * 按钮布局
     */
    private View buttonsLayout;

    /**
     * 组logo
     */
    private ImageView logoImage;

    /**
     * 组logo的显示布局
     */
    private View logoImageLayout;

    /**
     * 默认显示的logo布局
     */
    private View defaultLogoLayout;

    /**
     * Receives label clicks; it stays null until setOnCateItemClickListener is called.
     */
    private GroupHeaderClickListener listener;

    /**
     * Callback for the header's button row, with one method for each of the five labels.
     */
    interface GroupHeaderClickListener {

        /**
         * 云盘按钮点击事件
         */
        void onResourceClick();

        /**
         * 成员按钮点击事件
         */
        void onMemberClick();

        /**
         * 公告点击事件
         */
        void onAnnouncementClick();

        /**
         * 群聊按钮点击事件
         */
        void onChatClick();

        /**
         * 通知按钮点击事件
         */
        void onNoticeClick();
    }

    public GroupHeaderView(Context context) {
        super(context);
        init(context);
    }

    public GroupHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Attached to this view, so the following findViewById calls search the inflated children.
        LayoutInflater.from(this.context).inflate(R.layout.view_topiclist_head, this, true);
        resourceText = (TextView) findViewById(R.id.tvResource);
        memberText = (TextView) findViewById(R.id.tvMember);
        announcementText = (TextView)findViewById(R.id.tvAnnouncement);
        noticeText = (TextView)findViewById(R.id.tvNotice);
        chatText = (TextView) findViewById(R.id.tvChat);
        buttonsLayout = findViewById(R.id.llBtns);
        logoImage = (ImageView) findViewById(R.id.ivGroupHead);
        logoImageLayout = findViewById(R.id.rlHeadImg);
        defaultLogoLayout = findViewById(R.id.rldefault);
        // Measures each label at its natural width and sums all five.
        int widthTotal = measureWidth(resourceText) + measureWidth(memberText) + measureWidth(announcementText)
                + measureWidth(noticeText) + measureWidth(chatText);
        int screenWidth = getScreenWidth();
        // The free width is split into five equal gaps. For example, a 1080 px screen with labels
        // totalling 600 px gives 96 px before each label, and integer division drops any
        // remainder. If the labels are wider than the screen, the margin is negative.
        int margin = (screenWidth - widthTotal) / 5;

        setItemMargin(resourceText, margin);
        setItemMargin(memberText, margin);
        setItemMargin(announcementText, margin);
        setItemMargin(noticeText, margin);
        setItemMargin(chatText, margin);
    }

    private void setItemMargin(TextView textView, int margin) {
        // New wrap-content params replace the ones from the layout, so only the computed left
        // margin is kept; the same call also registers the shared click handler.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        textView.setLayoutParams(params);
        textView.setOnClickListener(this);
    }

    public void setGroupData(Group group) {
        if (group == null) {
            return;
        }

        // When the join status is not 1 and the check flag is 1, the method returns without
        // changing any view.
        if (group.getStatus_join() != 1 && group.getIsCheck() == 1) {
            return;
        }
        // Both views are reset to visible first, because an earlier call may have hidden
        // logoImage.
        defaultLogoLayout.setVisibility(View.VISIBLE);
        logoImage.setVisibility(View.VISIBLE);
        // 显示logo
        // 动态加载图片
        if (showLogoImage(group)) {
            // A missing image object or an empty URL hides the image view, while logoImageLayout
            // stays visible.
            if (group.getLogo_img() == null || StringUtils3.isEmpty(group.getLogo_img().getImgUrl())) {
                logoImage.setVisibility(View.GONE);
            } else {
                int screenWidth = getScreenWidth();
                int headMaxHeight = DisplayUtils.dp2px(context, 146f);
                GroupImage logoImg = group.getLogo_img();
                String url = logoImg.getImgUrl();
                // 图片裁剪
                if (logoImg.getWidth() > screenWidth && logoImg.getHeight() > headMaxHeight) {
                    ActivityUtils.cropImage(url, screenWidth, headMaxHeight, 2);
                }
                ActivityUtils.loadImage(context, url, logoImage);
            }
        }
        // 按钮显示和隐藏
        GroupAuth groupAuth = group.getGroupAuth();
        // Without GroupAuth the button row keeps whatever visibility it had before.
        if (groupAuth == null) return;

        // The notice flag is not part of this check, so a group whose only enabled flag is notice
        // gets the whole row hidden.
        if (groupAuth.getShowAnnouncement() == 1 || groupAuth.getShowDataFolder() == 1
                || groupAuth.getShowCmem() == 1 || groupAuth.getShowGroupChat() == 1) {
            buttonsLayout.setVisibility(VISIBLE);
            if (groupAuth.getShowAnnouncement() == 1) {
                announcementText.setVisibility(VISIBLE);
            } else {
                announcementText.setVisibility(GONE);
            }

            if (groupAuth.getShowNotice() == 1) {
                noticeText.setVisibility(VISIBLE);
            } else {
                noticeText.setVisibility(GONE);
            }

            if (groupAuth.getShowDataFolder() == 1) {
                resourceText.setVisibility(VISIBLE);
            } else {
                resourceText.setVisibility(GONE);
            }

            if (groupAuth.getShowCmem() == 1) {
                memberText.setVisibility(VISIBLE);
            } else {
                memberText.setVisibility(GONE);
            }

            // The chat label needs both the permission flag and the group's own chat flag.
            if (groupAuth.getShowGroupChat() == 1 && group.getShowGroupChat() == 1) {
                chatText.setVisibility(VISIBLE);
            } else {
                chatText.setVisibility(GONE);
            }
        } else {
            // No checked button is allowed, so the whole row is hidden.
            buttonsLayout.setVisibility(GONE);
        }
    }

    /**
     * 是否显示group图片
     */
    private boolean showLogoImage(Group group) {
        boolean show = false;
        // Only a picture flag of exactly 1 shows the logo area; the method also applies that
        // visibility as a side effect.
        if (group.getShowPic() == 1) {
            show = true;
        }
        if (show) {
            logoImageLayout.setVisibility(View.VISIBLE);
        } else {
            logoImageLayout.setVisibility(View.GONE);
        }
        return show;
    }

    /**
     * 测量view的宽度
     */
    private int measureWidth(View view) {
        // Measuring with UNSPECIFIED in both directions lets the view report its natural size
        // regardless of parent constraints, so this works before layout has run.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return view.getMeasuredWidth();
    }

    /**
     * 获取屏幕的宽度
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    @Override
    public void onClick(View v) {
        if (v == resourceText) {
            if (listener != null) {
                listener.onResourceClick();
            }
        } else if (v == memberText) {
            if (listener != null ) {
                listener.onMemberClick();
            }
        } else if (v == announcementText) {
            if (listener != null) {
                listener.onAnnouncementClick();
            }
        } else if (v == noticeText) {
            if (listener != null) {
                listener.onNoticeClick();
            }
        } else if (v == chatText) {
            if (listener != null) {
                listener.onChatClick();
            }
        }
    }

    public void setOnCateItemClickListener(GroupHeaderClickListener listener) {
        this.listener = listener;
    }
}
