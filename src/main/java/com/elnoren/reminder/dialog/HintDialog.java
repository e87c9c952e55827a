/*
 * Builds and shows a one-message dialog as soon as it is constructed. The dialog has no system
 * title and a custom layout, and its cancel text closes it.
 */
package com.elnoren.reminder.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elnoren.reminder.R;

public class HintDialog implements View.OnClickListener {
    public Dialog dialog;
    public Activity activity;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;

    /**
     * The caller only constructs the object. The hint text is set and the dialog is shown before
     * the constructor returns.
     */
    public HintDialog(Activity activity, String hint) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hint);
        // Taps outside do not close it, so the cancel text is the intended way out.
        dialog.setCanceledOnTouchOutside(false);
        titleView= (TextView) dialog.findViewById(R.id.hint_dialog_title);
        contentView= (TextView) dialog.findViewById(R.id.hint_dialog_content);
        contentView.setText(hint);
        cancelView= (TextView) dialog.findViewById(R.id.hint_dialog_cancle);

        cancelView.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.hint_dialog_cancle) {
            dialog.dismiss();
        }
    }
}
