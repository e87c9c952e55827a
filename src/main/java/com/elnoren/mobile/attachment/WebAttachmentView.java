/*
 * Shows a web-page attachment as a round logo, a title and an optional summary, using a layout
 * that is inflated once in the constructor. updateView fills the view from the inherited
 * attachment and clears it for anything other than a type 25 attachment. In edit mode 1 a remove
 * button is shown. A tap on the whole view goes to the inherited click listener, with rapid taps
 * dropped. The logo URL is turned into a thumbnail request 68 dp wide, keeping the source aspect
 * ratio when the URL carries rw and rh values.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

/**
 * 网页附件视图
 */
public class WebAttachmentView extends AttachmentView {

    /**
     * 图标视图
     */
    private CircleImageView iconView;
    /**
     * 标题文本视图
     */
    private TextView titleView;
    /**
     * 描述文本视图
     */
    private TextView contentView;
    /**
     * 删除按钮
     */
    private ImageView removeButton;

    public WebAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public WebAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so the layout is inflated and the child views found
     * exactly once per instance.
     */
    public WebAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.attachment_view_web, this);
        // Must run after inflate, because the ids are looked up in the inflated children.
        initViews();
    }

    private void initViews() {
        iconView = (CircleImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void updateView() {
        // A null attachment or any other type clears the view instead of showing stale content.
        if (attachment == null || attachment.getAttachmentType() != 25) {
            clear();
            return;
        }

        // A type 25 attachment is expected to carry web data; a null here would throw on the next
        // line.
        AttWebPage attWeb = attachment.getAtt_web();
        // R.drawable.icon_att_weburl is passed as the default image for the logo.
        ActivityUtils.loadImage(getContext(), resolveThumbnailUrl(attWeb.getLogo()), iconView, R.drawable.icon_att_weburl);
        titleView.setText(attWeb.getTitle());
        String summary = attWeb.getContent();
        // An empty summary hides the row entirely rather than leaving a blank line.
        if (StringUtils3.isEmpty(summary)) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(summary);
            contentView.setVisibility(VISIBLE);
        }

        if (editMode == 1) {
            // 显示删除按钮
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAttachment();
                }
            });
            removeButton.setVisibility(VISIBLE);
        } else {
            removeButton.setVisibility(GONE);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped. itemClickListener must be set before the first
                // tap, since it is called without a null check.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // 触发附件点击事件
                itemClickListener.onAttachmentClick(attachment);
            }
        });
    }

    /**
     * Builds a thumbnail URL 68 dp wide. The height matches the width unless rw and rh give the
     * source size. For example, at 136 px wide with rw 700 and rh 500, 500*136/700 is 97 in
     * integer division. An empty URL is returned unchanged.
     */
    private String resolveThumbnailUrl(String thumbnailUrl) {
        String resultUrl = thumbnailUrl;
        if (!StringUtils3.isEmpty(thumbnailUrl)) {
            int width = DisplayUtils.dp2px(getContext(), 68.0F);
            int height = width;
            int rawWidth = 0, rawHeight = 0;
            try {
                String q = NetworkUtils2.getQueryParameter(thumbnailUrl, "rw");
                if (!StringUtils3.isEmpty(q)) {
                    // A value that does not parse jumps to the catch block, so any dimension not
                    // yet read stays 0 and the thumbnail stays square.
                    rawWidth = Integer.parseInt(q);
                }
                q = NetworkUtils2.getQueryParameter(thumbnailUrl, "rh");
                if (!StringUtils3.isEmpty(q)) {
                    rawHeight = Integer.parseInt(q);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rawWidth != 0 && rawHeight != 0) {
                // The integer division truncates before Math.round sees the value, so the round
                // has nothing left to round.
                height = Math.round(rawHeight * width / rawWidth);
            }

            resultUrl = ActivityUtils.getThumbnailUrl(thumbnailUrl, width, height, 1);
        }

        return resultUrl;
    }
}
