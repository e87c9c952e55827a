/*
 * A footer view that inflates its layout into itself and lets callers collapse or restore the
 * inner content block. Each visibility change is checked first, so repeated calls with the same
 * state do nothing.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class KnowledgeFooterView extends RelativeLayout {
    private View contentView;

    public KnowledgeFooterView(Context context) {
        this(context, null);
    }

    public KnowledgeFooterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.course_knowledge_footer, this);

        // The content id comes from a different resource class than the layout, so the layout must
        // contain a view with that id. If it does not, contentView stays null and both visibility
        // methods throw a NullPointerException.
        contentView = findViewById(com.gartetor.core.R.id.content_view);
    }

    public void hideContent() {
        if (contentView.getVisibility() != GONE) {
            contentView.setVisibility(GONE);
        }
    }

    public void showContent() {
        if (contentView.getVisibility() != VISIBLE) {
            contentView.setVisibility(VISIBLE);
        }
    }
}
