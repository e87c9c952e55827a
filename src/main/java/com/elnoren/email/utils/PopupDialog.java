/*
 * Shows a dialog with a title, one text field and cancel and confirm buttons, configured through a
 * Builder whose values the constructor copies. onCreate inflates the layout, and initViews applies
 * those values and attaches the shared click listener and the text watcher.
 */
package com.elnoren.email.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.email.R;

public class PopupDialog extends Dialog {

    private String title;
    private String cancelText;
    private String confirmText;
    private TextWatcher textWatcher;
    private String defaultName;
    private View.OnClickListener listener;

    /**
     * Copies every builder value once, so later builder changes do not reach a dialog that is
     * already built.
     */
    PopupDialog(Context context, Builder builder) {
        super(context, R.style.dialog_style);
        title = builder.title;
        cancelText = builder.cancelText;
        confirmText = builder.confirmText;
        listener = builder.listener;
        textWatcher = builder.textWatcher;
        defaultName = builder.defaultName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_folder_dialog);
        initViews();
    }

    private void initViews() {
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        EditText etDialog = findViewById(R.id.et_folder_name);
        TextView tvCancel = findViewById(R.id.tv_cancel);

        tvTitle.setText(title);
        // Button texts replace the layout's own only when non-empty, so a null or empty value
        // keeps the layout text.
        if (!TextUtils.isEmpty(confirmText))
            tvConfirm.setText(confirmText);

        if (!TextUtils.isEmpty(cancelText))
            tvCancel.setText(cancelText);

        // Prefilling puts the cursor after the text, so typing appends to it; e.g. defaultName
        // "Inbox" gives selection 5.
        if (!TextUtils.isEmpty(defaultName)) {
            etDialog.setText(defaultName);
            etDialog.setSelection(defaultName.length());
        }
        etDialog.addTextChangedListener(textWatcher);

        // Cancel and confirm share one listener, which must tell them apart by view id; the dialog
        // does not dismiss itself on either tap.
        if (listener != null) {
            tvCancel.setOnClickListener(listener);
            tvConfirm.setOnClickListener(listener);
        }

    }

    /**
     * Setters return the builder for chaining; the constructor and setters are package-private, so
     * these dialogs are built from this package only.
     */
    public static class Builder {
        private String title;
        private String cancelText;
        private String confirmText;
        private TextWatcher textWatcher;
        private String defaultName;

        private Context context;
        private View.OnClickListener listener;

        Builder(Context context, View.OnClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        Builder setTextWatcher(TextWatcher textWatcher) {
            this.textWatcher = textWatcher;
            return this;
        }


        Builder setDefaultName(String defaultName) {
            this.defaultName = defaultName;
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

        public PopupDialog build() {
            return new PopupDialog(context, this);
        }
    }
}
