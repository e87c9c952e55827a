/*
 * Footer view that inflates its layout into itself and lets callers hide or show the inner content
 * view while the footer itself stays attached.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class SubjectChapterFooterView extends RelativeLayout {

    private View contentView;

    public SubjectChapterFooterView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this with attachToRoot true makes the inflated layout the child content of this
        // view.
        View view = inflater.inflate(R.layout.add_subject_chapter_footer, this, true);
        contentView = view.findViewById(R.id.content_view);
    }

    public void hide() {
        contentView.setVisibility(GONE);
    }

    public void show() {
        contentView.setVisibility(VISIBLE);
    }

}
