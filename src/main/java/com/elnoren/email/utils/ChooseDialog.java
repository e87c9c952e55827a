/*
 * Builds its rows in code when the dialog is created: an unclickable title showing the address,
 * then three clickable rows that all call the one listener taken from the Builder. The Builder
 * only holds the listener and address; the package-private constructor copies both, so a later
 * setAddress on the Builder does not reach a dialog already built.
 */
package com.elnoren.email.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.email.R;

/**
 * Bottom sheet for an email address: the address as title, then copy, write mail and cancel. All
 * rows share one listener, which must switch on the view id (tv_email_copy, tv_email_write,
 * tv_cancel).
 */
public class ChooseDialog extends Dialog {
    private View.OnClickListener clickListener;
    private String address;

    ChooseDialog(Context context, Builder builder) {
        super(context, R.style.mark_dialog_style);
        this.clickListener = builder.listener;
        this.address = builder.address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which is why it runs ahead of
        // building the rows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Opaque white behind all the rows.
        root.setBackgroundColor(0xffffffff);
        // The address row gets no listener, so tapping it does nothing; a null address shows an
        // empty row.
        root.addView(row(R.id.tv_address, address, false));
        root.addView(row(R.id.tv_email_copy, "复制邮件地址", true));
        root.addView(row(R.id.tv_email_write, "写邮件", true));
        // Only the cancel label comes from resources; the other two labels are literals.
        root.addView(row(R.id.tv_cancel, getContext().getString(R.string.cancel), true));
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView row(int id, String text, boolean clickable) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // 14 dp converted to pixels for this screen: at a density of 2.0 that is 28 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getContext().getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        // A null listener leaves every row unclickable.
        if (clickable && clickListener != null) {
            view.setOnClickListener(clickListener);
        }
        return view;
    }

    public static class Builder {
        private Context context;
        private View.OnClickListener listener;
        private String address;

        /**
         * Package-private, so only code in this package can create a Builder.
         */
        Builder(Context context, View.OnClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }
    }
}
