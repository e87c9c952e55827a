/*
 * Builds a dialog entirely in code, with no window title: a padded vertical column holds the title
 * text, the message text and a horizontal button bar. Every setter returns the dialog, so calls
 * can be chained. Each button setter appends a new button to the bar, in the order the setters are
 * called. Calling the same setter twice adds a second button rather than replacing the first.
 */
package com.elnoren.mobile.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The new-version dialog: a title, the update notes and up to three buttons (positive, negative,
 * neutral). A button runs its listener and does not close the dialog by itself, so the listener
 * decides (a forced update keeps the dialog open).
 */
public class UpdateDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout buttonBar;

    public UpdateDialog(Context context) {
        super(context);
        // This must run before setContentView. Once content has been added, Android refuses window
        // feature requests and throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels for the padding. At density 2.0 this gives 32 px; the cast
        // truncates, so density 1.33 gives 21 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        root.addView(titleView);
        messageView = new TextView(context);
        root.addView(messageView);
        buttonBar = new LinearLayout(context);
        root.addView(buttonBar);
        setContentView(root);
    }

    public UpdateDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    public UpdateDialog setMessageText(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public UpdateDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        addButton(text, DialogInterface.BUTTON_POSITIVE, listener);
        return this;
    }

    public UpdateDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        addButton(text, DialogInterface.BUTTON_NEGATIVE, listener);
        return this;
    }

    public UpdateDialog setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        addButton(text, DialogInterface.BUTTON_NEUTRAL, listener);
        return this;
    }

    /**
     * which is the DialogInterface constant of the button, and it is passed back to the listener.
     * One listener can therefore serve every button by switching on it.
     */
    private void addButton(String text, final int which, final DialogInterface.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves the button inert, and the dialog stays open.
                if (listener != null) {
                    listener.onClick(UpdateDialog.this, which);
                }
            }
        });
        // Width 0 with weight 1 makes the buttons share the bar equally: with three buttons, each
        // takes a third.
        buttonBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
