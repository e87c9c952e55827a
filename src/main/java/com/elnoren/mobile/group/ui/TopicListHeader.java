/*
 * Header for a group's topic list that shows a Group's name, member and topic counts, logo and a
 * join button. setData fills those views, and a tap on the join button is forwarded to
 * TopicListHeaderListener.onJoinClick when a listener is set. The inflated header swallows taps on
 * its other areas.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupHead;

public class TopicListHeader extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private View headerView;

    private GroupHead groupHead;

    private TextView groupNameText;

    private TextView memberCountText;

    private TextView topicCountText;

    private Button joinButton;

    private SpannableString spannableHint;

    private int headerHeight;

    /**
     * Set through setTopicListHeaderListener; it may stay null.
     */
    private TopicListHeaderListener listener;

    public interface TopicListHeaderListener {

        void onJoinClick();
    }

    public TopicListHeader(Context context) {
        super(context);
        init(context);
    }

    public TopicListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicListHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        headerView = LayoutInflater.from(context).inflate(
                R.layout.topic_list_header, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(headerView, params);
        // 拦截点击，避免传递到下层
        headerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
        bindViews(headerView);

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        headerHeight = getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(
                                this);
                    }
                });
    }

    private void bindViews(View view) {
        groupHead = (GroupHead) view.findViewById(R.id.ivGroup);
        groupNameText = (TextView) view.findViewById(R.id.tvGroup);
        memberCountText = (TextView) view.findViewById(R.id.tvGroupMembers);
        topicCountText = (TextView) view.findViewById(R.id.tvTopicNumber);
        joinButton = (Button) view.findViewById(R.id.btnJoin);
        joinButton.setOnClickListener(this);
    }

    public void setData(Group group) {
        // A null group leaves the previous values on screen.
        if (group == null) {
            return;
        }

        groupNameText.setText(group.getName());
        // The counts are turned into strings, because TextView.setText(int) would treat the number
        // as a string resource id.
        memberCountText.setText("" + group.getMem_count());
        topicCountText.setText("" + group.getTopic_Count());

        // Without a logo image the GroupHead gets the group's photo list; otherwise it loads the
        // logo's small-image URL.
        if (group.getLogo_img() == null) {
            groupHead.setPhotoList(group.getPhotoList());
        } else {
            groupHead.setUrl(group.getLogo_img().getLitimg());
        }
        // Join status 0 hides the join button; any other value shows it.
        if (group.getStatus_join() == 0) {
            joinButton.setVisibility(View.GONE);
        } else {
            joinButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The check by id means the header reacts only to the join button, and clicks are dropped
        // while no listener is set.
        if (v.getId() == R.id.btnJoin && listener != null) {
            listener.onJoinClick();
        }
    }

    public void setTopicListHeaderListener(TopicListHeaderListener l) {
        this.listener = l;
    }
}
