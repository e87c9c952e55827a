/*
 * Shows a chat attachment of type 21 as a course card with an image, the course name and a user
 * name, and hides itself for any other attachment. Both constructors keep the Context and call
 * init, which inflates the layout and caches the child views. setAttachment later fills those
 * views and applyTheme recolors them. A tap on a card bound with isSend true opens the course's
 * surl in WebAppViewerActivity, and a long tap forwards to the inherited contentLongClickListener.
 */
package com.elnoren.mobile.opencourse;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.main.NightModeManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

public class CourseInfoAttachmentView extends ViewAttachment {
    private GroupAvatar avatarView;
    private TextView titleView, classNameView,tagView;
    /**
     * Kept because init inflates the layout with it and the click handler starts the web activity
     * from it.
     */
    private Context context;
    private View rlContainer;

    public CourseInfoAttachmentView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CourseInfoAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    public void init() {
        // The layout is inflated with a null parent, so the root's XML layout params are dropped;
        // the explicit full-width, wrap-height params below take their place.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_attachment_courseinfo, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        avatarView = contentView.findViewById(R.id.ivImage);
        titleView = contentView.findViewById(R.id.tvTitle);
        tagView = contentView.findViewById(R.id.tvTag);
        classNameView = contentView.findViewById(R.id.tvClassName);

        rlContainer = contentView.findViewById(R.id.rlcontainer);
    }


    @Override
    public void setAttachment(Attachment att, boolean isSend) {
        // 21: course info attachment
        if (att == null || att.getAtt_lesson() == null || att.getAttachmentType() != 21) {
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        Att_CourseInfo info = att.getAtt_lesson();
        if (info == null) {
            return;
        }

        final String name = info.getName();
        String imageurl = info.getImageurl();
        final String uname = info.getUname();
        final String surl = info.getSurl();
        // A missing image URL falls back to the default group head drawable; only the URL branch
        // forces the avatar visible.
        if (imageurl == null) {
            avatarView.setImageResource(R.drawable.ic_group_head_item);
        } else {
            avatarView.setImage(imageurl);
            avatarView.setVisibility(View.VISIBLE);
        }
        // The name fills classNameView and uname fills titleView; a null value hides the matching
        // view instead of showing empty text.
        if (name == null) {
            classNameView.setVisibility(View.GONE);
        } else {
            classNameView.setText(name);
            classNameView.setVisibility(View.VISIBLE);
        }
        if (uname == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(uname);
            titleView.setVisibility(View.VISIBLE);
        }

        // Click and long-click handlers are set only when isSend is true; otherwise any listeners
        // from an earlier binding are cleared.
        if (isSend) {
            contentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // surl was captured when this card was bound, so a later setAttachment
                    // installs a new listener rather than changing what this one opens.
                    if (surl == null) {
                        return;
                    }
                    WebViewerParams params = new WebViewerParams();
                    params.setTitle("加入课程");
                    params.setUrl(surl);
                    params.setUseClientTool(1);
                    Intent intent1 = new Intent(context, WebAppViewerActivity.class);
                    intent1.putExtra("webViewerParams", params);
                    context.startActivity(intent1);
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (contentLongClickListener != null) {
                        contentLongClickListener.onContentLongClick();
                    }
                    // Returning true consumes the long press even when no contentLongClickListener
                    // is set, so no click is performed after it.
                    return true;
                }
            });
        } else {
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        }
    }

    public void applyTheme() {
        // Swaps the container background and both text colors for the variants NightModeManager
        // resolves; this relies on init having already cached these views.
        rlContainer.setBackgroundResource(NightModeManager.getNightResourceId(context,R.drawable.bg_circle_border_ff0099ff));
        classNameView.setTextColor(NightModeManager.getNightColor(context,R.color.textcolor_black));
        titleView.setTextColor(NightModeManager.getNightColor(context,R.color.CommentTextColor2));
    }
}
