/*
 * A header view that inflates its layout into itself and shows a count of unfinished jobs in a
 * text view. When there is nothing to count, it hides its whole content block. The constructor
 * finds both views, and setJobCount and the visibility methods rely on them being found.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class KnowledgeHeaderView extends RelativeLayout {
    private View contentView;
    private TextView jobCountText;

    public KnowledgeHeaderView(Context context) {
        this(context, null);
    }

    public KnowledgeHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.course_knowledge_header, this);

        contentView = findViewById(com.gartetor.core.R.id.content_view);
        jobCountText = findViewById(R.id.tv_job_unfinish_count);
    }

    public void hideContent() {
        if (contentView.getVisibility() != GONE) {
            contentView.setVisibility(GONE);
        }
    }

    /**
     * A positive count is written as decimal text, so 3 becomes "3". Zero or a negative count
     * hides the content instead of showing "0". A later positive count only updates the text and
     * does not show the content again, so callers call showContent themselves after a hide.
     */
    public void setJobCount(int count) {
        if (count > 0) {
            jobCountText.setText(count + "");
        } else {
            hideContent();
        }
    }

    public void showContent() {
        if (contentView.getVisibility() != VISIBLE) {
            contentView.setVisibility(VISIBLE);
        }
    }
}
