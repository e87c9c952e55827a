package com.elnoren.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts a title string and a message string, one under the other.
 */
public class BizToast {

    private BizToast() {
    }

    public static void toast(Context context, int titleRes, int messageRes) {
        String text = context.getString(titleRes) + "\n" + context.getString(messageRes);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
