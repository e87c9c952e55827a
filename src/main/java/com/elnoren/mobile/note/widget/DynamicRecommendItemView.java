/*
 * Either setDynamicRecommendInfo overload fills the rows and decides the join button. The
 * DynamicRecommend overload keeps the recommended group, if there is one, for the button. The
 * DynamicDataInfo overload clears the group and hides the button. The button's click listener
 * reads group at click time, so whichever overload ran last decides what gets joined.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicSubject;
import com.gartetor.util.DisplayUtils;

/**
 * A recommendation in a dynamic list: its title and text, and for a recommended group a join
 * button that goes to the JoinGroupListener.
 */
public class DynamicRecommendItemView extends LinearLayout {

    private TextView titleView;
    private TextView contentView;
    private Button joinButton;

    /**
     * Null unless the last fill came from a recommendation with a group; the join button acts only
     * when it is non-null.
     */
    private DynamicGroup group;
    private JoinGroupListener joinGroupListener;
    private String titleType;

    public DynamicRecommendItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DisplayUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView);
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(contentView);
        joinButton = new Button(context);
        joinButton.setText("加入");
        joinButton.setVisibility(GONE);
        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (joinGroupListener != null && group != null) {
                    joinGroupListener.onJoinGroup(group);
                }
            }
        });
        addView(joinButton);
    }

    public void setDynamicRecommendInfo(DynamicRecommend recommend) {
        group = recommend.getDynamicGroup();
        // A group's name is shown in place of the recommendation title.
        titleView.setText(group != null ? group.getName() : recommend.getTitle());
        contentView.setText(recommend.getContent());
        joinButton.setVisibility(group != null ? VISIBLE : GONE);
    }

    public void setDynamicRecommendInfo(DynamicDataInfo info) {
        // Cleared so that a reused view cannot still join the group from an earlier
        // recommendation.
        group = null;
        DynamicSubject subject = info.getData();
        // A missing subject leaves both the title and the text empty.
        titleView.setText(subject != null ? subject.getResTitle() : null);
        contentView.setText(subject != null ? subject.getSummary() : null);
        joinButton.setVisibility(GONE);
    }

    public void setJoinGroupListener(JoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    public void setTitle_type(String titleType) {
        this.titleType = titleType;
    }

    public interface JoinGroupListener {
        void onJoinGroup(DynamicGroup group);
    }
}
