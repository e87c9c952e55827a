/*
 * A footer for a mission list that switches between three display modes. In unfold mode the
 * content area forwards clicks to a registered listener. Hint mode and tip mode both show the
 * end-of-list marker and remove the click handler; they differ only in whether the hint shows.
 * Each mode method sets the visibility of the content, the marker and the unfold label, and the
 * last two also set the hint, so the most recent mode call decides the layout. hideContent and
 * hideTipAndUnfold collapse parts of it without changing the mode's click handling.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class MissionFooterView extends RelativeLayout {
    /**
     * Read when a click arrives, not when the handler is attached, so it can be set or replaced
     * before or after showUnfoldMode. While it is null, clicks do nothing.
     */
    private FooterClickListener footerClickListener;

    public interface FooterClickListener {
        void onFooterClick();
    }

    private View contentView;
    private View tipListEndView;
    private View unfoldMissionView;
    private View hintView;

    public MissionFooterView(Context context) {
        this(context, null);
    }

    public MissionFooterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MissionFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.course_mission_footer, this);

        contentView = findViewById(com.gartetor.core.R.id.content_view);
        tipListEndView = findViewById(R.id.view_tip_list_end);
        unfoldMissionView = findViewById(R.id.tv_un_fold_mission);
        hintView = findViewById(com.elnoren.email.R.id.tv_hint);
    }

    public void hideContent() {
        if (contentView.getVisibility() != GONE) {
            contentView.setVisibility(GONE);
        }
    }

    public void hideTipListEnd() {
        tipListEndView.setVisibility(GONE);
    }

    /**
     * The hint view keeps whatever visibility the previous mode left it with.
     */
    public void showUnfoldMode() {
        contentView.setVisibility(VISIBLE);
        tipListEndView.setVisibility(GONE);
        unfoldMissionView.setVisibility(VISIBLE);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerClickListener != null) {
                    footerClickListener.onFooterClick();
                }
            }
        });
    }


    public void showHintMode() {
        contentView.setVisibility(VISIBLE);
        tipListEndView.setVisibility(VISIBLE);
        unfoldMissionView.setVisibility(GONE);
        hintView.setVisibility(VISIBLE);
        // Clearing the click listener stops taps in hint mode from reaching a footer listener set
        // up by an earlier unfold mode.
        contentView.setOnClickListener(null);
    }


    public void showTipMode() {
        contentView.setVisibility(VISIBLE);
        tipListEndView.setVisibility(VISIBLE);
        unfoldMissionView.setVisibility(GONE);
        hintView.setVisibility(GONE);
        contentView.setOnClickListener(null);
    }

    /**
     * Unlike hideContent, this leaves the content area and the hint as they are and hides just the
     * marker and the unfold label.
     */
    public void hideTipAndUnfold() {
        tipListEndView.setVisibility(GONE);
        unfoldMissionView.setVisibility(GONE);
    }

    public void showContent() {
        if (contentView.getVisibility() != VISIBLE) {
            contentView.setVisibility(VISIBLE);
        }
    }

    public void setFooterClickListener(FooterClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }
}
