/*
 * Builds and shows AlertDialogs: plain messages with one button that cancels, and confirmations
 * whose buttons report to a DialogCallback. Button texts and the default title are found by
 * resource name through ResourceUtil. Each builder passes through applyDefaultButtons or
 * applyCallbackButtons, and every dialog goes through showDialog, which offsets the window, shows
 * it and then notifies DialogManager.
 */
package com.elnoren.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elnoren.core.ResourceUtil;

public final class DialogUtil {

    /**
     * Private, so the class offers only its static methods.
     */
    private DialogUtil() {
        super();
    }

    public static void showMessage(Context context, int msgId) {
        // The default title is looked up by name on every call rather than referenced as a
        // generated id.
        int titleId = ResourceUtil.getResourceId(context, "string", "dialog_alert_title");
        DialogUtil.showTitledMessage(context, titleId, msgId);
    }

    public static void showTitledMessage(Context context, int titleId,
                                         int messageId) {
        DialogUtil.showDialog(applyDefaultButtons(context,
            new AlertDialog.Builder(context)).setTitle(titleId).setMessage(
            messageId).create());
    }

    public static void showMessage(Context context, CharSequence message) {
        // Passes a null title, so the dialog is built without title text.
        DialogUtil.showTitledMessage(context, null, message);
    }

    public static void showTitledMessage(Context context,
                                         CharSequence title, CharSequence message) {
        DialogUtil.showDialog(applyDefaultButtons(context,
            new AlertDialog.Builder(context)).setTitle(title)
            .setMessage(message).create());
    }

    public static void showConfirm(Context context, int message,
                                   DialogCallback callback) {
        int titleResourceId = ResourceUtil.getResourceId(context, "string", "dialog_alert_title");
        // Same title lookup as showMessage, then the int overload below builds the dialog.
        DialogUtil.showConfirm(context, titleResourceId, message, callback);
    }

    public static void showConfirm(Context context, int title, int message,
                                   DialogCallback callback) {
        DialogUtil.showDialog(applyCallbackButtons(context,
                new AlertDialog.Builder(context), callback).setTitle(title)
                .setMessage(message).create());

    }

    public static void showConfirm(Context context, CharSequence message,
                                   DialogCallback callback) {
        DialogUtil.showConfirm(context, null, message, callback);
    }

    public static void showConfirm(Context context, CharSequence title,
                                   CharSequence message, DialogCallback callback) {
        DialogUtil.showDialog(applyCallbackButtons(context,
                new AlertDialog.Builder(context), callback).setTitle(title)
                .setMessage(message).create());
    }

    private static AlertDialog.Builder applyDefaultButtons(Context context, AlertDialog.Builder builder) {
        int yesResourceId = ResourceUtil.getResourceId(context, "string", "yes");

        // Not cancelable, so the back key cannot close a plain message; only the yes button closes
        // it, by cancelling.
        builder.setCancelable(false).setPositiveButton(yesResourceId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return builder;
    }

    private static AlertDialog.Builder applyCallbackButtons(Context context, AlertDialog.Builder builder,
                                                final DialogCallback callback) {
        int yesResourceId = ResourceUtil.getResourceId(context, "string", "yes");
        int cancelResourceId = ResourceUtil.getResourceId(context, "string", "cancel");

        // Yes goes to onConfirm. The cancel button does not call the callback itself:
        // dialog.cancel fires the cancel listener set below, so a cancel click and any other
        // cancellation both reach onCancel2.
        builder.setPositiveButton(yesResourceId,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm(dialog);
                    }
                })
                .setNegativeButton(cancelResourceId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel2(dialog);
                    }
                });

        return builder;
    }

    private static void showDialog(AlertDialog dialog) {
        // 对话框整体上移显示
        dialog.getWindow().getAttributes().y = -100;
        dialog.show();
        // DialogManager is told only after show has been called.
        DialogManager.getInstance().onDialogShown(dialog);
    }


    /**
     * Only onConfirm is abstract, so a caller that ignores cancellation needs to write just one
     * method.
     */
    public static abstract class DialogCallback {
        /**
         * 用户的确认操作： 点了OK按钮
         *
         * @param dialog 对应的dialog
         */
        public abstract void onConfirm(DialogInterface dialog);

        /**
         * 用户的取消操作：点了取消按钮或dialog被取消
         * <p/>
         * 默认行为是关闭dialog
         *
         * @param dialog dialog
         */
        public void onCancel2(DialogInterface dialog) {
            if (dialog != null) {
                dialog.cancel();
            }
        }
    }
}
