/*
 * Shows a confirmation dialog with a title, a message and cancel and confirm buttons. The Builder
 * gathers the texts and one click listener, the constructor copies them, and onCreate inflates the
 * layout before initViews applies them.
 */
package com.elnoren.email.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.email.R;

public class SwitchUserDialog extends Dialog {
    private String title;
    private String cancelText;
    private String confirmText;
    private String content;
    private View.OnClickListener listener;

    SwitchUserDialog(Context context, Builder builder) {
        super(context, R.style.dialog_style);
        this.title = builder.title;
        this.cancelText = builder.cancelText;
        this.confirmText = builder.confirmText;
        this.content = builder.content;
        this.listener = builder.listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_user_dialog);
        initViews();
    }

    private void initViews() {
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_confirm = findViewById(R.id.tv_confirm);
        TextView tv_content = findViewById(R.id.tv_content);
        TextView tv_cancel = findViewById(R.id.tv_cancel);

        // All four texts are set unconditionally, so any value never given to the builder is
        // passed as null instead of keeping the layout's text, unlike PopupDialog's button texts.
        tv_title.setText(title);
        tv_confirm.setText(confirmText);
        tv_cancel.setText(cancelText);
        tv_content.setText(content);

        // Both buttons share one listener, which must tell them apart by view id; nothing here
        // dismisses the dialog on a tap, and with a null listener neither button responds.
        if (listener != null) {
            tv_cancel.setOnClickListener(listener);
            tv_confirm.setOnClickListener(listener);
        }
    }

    public static class Builder {
        private String title;
        private String cancelText;
        private String confirmText;
        private String content;
        private Context context;
        private View.OnClickListener listener;

        /**
         * Context and listener are required up front; the setters return the builder so texts can
         * be chained before build.
         */
        Builder(Context context, View.OnClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        Builder setContent(String content) {
            this.content = content;
            return this;
        }

        Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public SwitchUserDialog build() {
            return new SwitchUserDialog(context, this);
        }
    }
}
