/*
 * Shows a dialog with a fixed layout of three text actions and routes taps on all of them to one
 * listener passed in through Builder, so that listener must tell the actions apart by view id.
 */
package com.elnoren.email.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.email.R;

public class ActionSheet extends Dialog {

    private View.OnClickListener clickListener;

    ActionSheet(Context context, Builder builder) {
        super(context, R.style.mark_dialog_style);
        clickListener = builder.clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindClickListeners, since findViewById looks the three
        // views up in it.
        setContentView(R.layout.mark_dialog_layout);
        bindClickListeners();
    }

    private void bindClickListeners() {
        TextView markStar = (TextView) findViewById(R.id.tv_mark_star);
        TextView unReadMark = (TextView) findViewById(R.id.tv_mark_read);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        // With a null listener the dialog still shows, but none of the three views responds to
        // taps.
        if (clickListener != null) {
            markStar.setOnClickListener(clickListener);
            unReadMark.setOnClickListener(clickListener);
            cancel.setOnClickListener(clickListener);
        }
    }

    public static class Builder {

        private Context context;
        private View.OnClickListener clickListener;

        Builder(Context context, View.OnClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;
        }

        public ActionSheet build() {
            return new ActionSheet(context, this);
        }
    }
}
