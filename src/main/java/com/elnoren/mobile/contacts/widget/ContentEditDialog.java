/*
 * Modal dialog with an optional title, a text field with a clear icon, and OK and Cancel buttons,
 * whose resources are looked up by name through ResourceUtil. Constructors run initViews, which
 * sets the content layout and wires both buttons to one shared click handler. Callers then chain
 * showTitle, setOkButton, setCancelButton and setContentHint before show, and read the typed text
 * with getContent. A button click calls its stored listener, if any, and then dismisses the
 * dialog, and show also registers the dialog with DialogManager.
 */
package com.elnoren.mobile.contacts.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.StringUtil;

public class ContentEditDialog extends Dialog {
    private Context context;
    private LinearLayout contentLayout;
    private EditText contentEdit;
    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    private android.content.DialogInterface.OnClickListener okListener;
    private android.content.DialogInterface.OnClickListener cancelListener;
    private ImageView clearButton;

    /**
     * This constructor passes no theme, so the customer_dialog style is not applied here.
     */
    public ContentEditDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    public ContentEditDialog(Context context) {
        // Resolves the customer_dialog style by name and uses it as the dialog theme.
        super(context, ResourceUtil.getResourceId(context, "style", "customer_dialog"));
        this.context = context;
        initViews();
    }

    @Override
    public void show() {
        // Registration comes after super.show(), and every call to show passes this dialog to
        // addDialog again.
        super.show();
        DialogManager.getInstance().addDialog(this);
    }

    private void initViews() {
        // The content view must be set before the findViewById lookups below, which would
        // otherwise return null.
        super.setContentView(ResourceUtil.getResourceId(context, "layout", "persongroup_dialog"));

        titleView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "tvTitle"));
        cancelButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "btnCancel"));
        okButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "btnOk"));
        contentLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(context, "id", "vContent"));
        contentEdit = (EditText) findViewById(ResourceUtil.getResourceId(context, "id", "etContent"));
        clearButton = (ImageView) findViewById(ResourceUtil.getResourceId(context, "id", "ivDel"));
        // One handler serves both buttons and tells them apart by view identity.
        ButtonClickListener listener = new ButtonClickListener();
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers afterTextChanged, which hides the clear icon again.
                contentEdit.setText("");
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so typing only spaces keeps the clear icon
                // hidden.
                if (StringUtil.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Sets the title text, makes the title view visible and returns this for chaining.
     */
    public ContentEditDialog showTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ContentEditDialog showTitle(int titleId) {
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ContentEditDialog setOkButton(String text, android.content.DialogInterface.OnClickListener listener) {
        // applyOkButton uses the text whenever it is non-null, so the 0 passed here is not read
        // for non-null text.
        return applyOkButton(text, 0, listener);
    }

    public ContentEditDialog setOkButton(int textId, android.content.DialogInterface.OnClickListener listener) {
        return applyOkButton(null, textId, listener);
    }

    /**
     * Makes the OK button visible, labels it from text when non-null and otherwise from the
     * resource id, and stores the listener that ButtonClickListener calls; with a null listener a
     * click still dismisses the dialog.
     */
    private ContentEditDialog applyOkButton(String text, int textId, android.content.DialogInterface.OnClickListener listener) {
        okButton.setVisibility(View.VISIBLE);
        if (text != null) {
            okButton.setText(text);
        } else {
            okButton.setText(textId);
        }
        okListener = listener;
        return this;
    }

    public ContentEditDialog setCancelButton(String text, android.content.DialogInterface.OnClickListener listener) {
        return applyCancelButton(text, 0, listener);
    }

    public ContentEditDialog setCancelButton(int textId, android.content.DialogInterface.OnClickListener listener) {
        return applyCancelButton(null, textId, listener);
    }

    /**
     * Same as applyOkButton for the cancel button; its listener later receives BUTTON_NEGATIVE.
     */
    private ContentEditDialog applyCancelButton(String text, int textId, android.content.DialogInterface.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        if (text != null) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText(textId);
        }
        cancelListener = listener;
        return this;
    }

    public ContentEditDialog setContentHint(String hint) {
        // An empty hint keeps the layout's own hint, and the field is made visible either way.
        if (!StringUtil.isEmpty(hint)) {
            contentEdit.setHint(hint);
        }
        contentEdit.setVisibility(View.VISIBLE);
        return this;
    }

    public String getContent() {
        // Returns the raw text without trimming, so leading and trailing spaces reach the caller.
        return contentEdit.getText().toString();
    }

    /**
     * Runs the stored listener first and dismisses afterwards; clicks on any other view do
     * nothing.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.equals(okButton)) {
                if (okListener != null) {
                    okListener.onClick(ContentEditDialog.this, Dialog.BUTTON_POSITIVE);
                }
                ContentEditDialog.this.dismiss();
            } else if (v.equals(cancelButton)) {
                if (cancelListener != null) {
                    cancelListener.onClick(ContentEditDialog.this, Dialog.BUTTON_NEGATIVE);
                }
                ContentEditDialog.this.dismiss();
            }
        }
    }
}
