/*
 * A dialog whose only content is an indeterminate ProgressBar centred in a LinearLayout, built in
 * code with no layout resource.
 */
package com.elnoren.mobile.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER);
        root.addView(new ProgressBar(context));
        setContentView(root);
    }
}
