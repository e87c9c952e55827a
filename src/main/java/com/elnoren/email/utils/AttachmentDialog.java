/*
 * Shows an attachment action dialog with open, share, write-with and cancel entries. A Builder
 * supplies one click listener, the dialog inflates its layout in onCreate, and initViews wires
 * that listener to all four entries.
 */
package com.elnoren.email.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.email.R;

public class AttachmentDialog extends Dialog {

    private View.OnClickListener clickListener;

    /**
     * Only the listener is copied from the builder; the context goes straight to the Dialog
     * together with its style.
     */
    AttachmentDialog(Context context, Builder builder) {
        super(context, R.style.mark_dialog_style);
        this.clickListener = builder.listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attach_click_layout);
        initViews();
    }

    private void initViews() {
        TextView tv_open = findViewById(R.id.tv_open_file);
        TextView tv_email = findViewById(R.id.tv_share_file);
        TextView tv_edit = findViewById(R.id.tv_write_with_file);
        TextView tv_cancel = findViewById(R.id.tv_cancel);

        // One listener serves all four entries, so it must tell them apart by view id; with a null
        // listener even cancel gets no handler.
        if (clickListener != null) {
            tv_open.setOnClickListener(clickListener);
            tv_email.setOnClickListener(clickListener);
            tv_edit.setOnClickListener(clickListener);
            tv_cancel.setOnClickListener(clickListener);
        }
    }

    public static class Builder {
        private Context context;
        private View.OnClickListener listener;

        Builder(Context context, View.OnClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public AttachmentDialog build() {
            return new AttachmentDialog(context, this);
        }
    }
}
