/*
 * Shows the app's dialogs and keeps a shared list of each dialog it shows, so they can be pruned
 * or closed together. Each show method builds its dialog, shows it, then adds it to the list. init
 * drops the ones no longer showing, and dismissAll closes the rest and empties the list. Every
 * access to the list is synchronized on the class.
 */
package com.elnoren.email.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import com.elnoren.email.view.ActionDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DialogUtils {
    private DialogUtils() {
    }

    /**
     * The instance is created on the first getInstance call; every other method here is static and
     * never uses it.
     */
    private static class SingletonHolder {
        static DialogUtils INSTANCE = new DialogUtils();
    }

    public static DialogUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** Dialogs shown through this class, so dismissAll can close them. */
    private static final List<Dialog> shownDialogs = new ArrayList<>();

    /**
     * A registered dialog stays in the list after it closes, until init or dismissAll removes it.
     */
    private static synchronized void register(Dialog dialog) {
        shownDialogs.add(dialog);
    }

    /**
     * Forgets the dialogs that are no longer showing.
     */
    public static synchronized void init() {
        Iterator<Dialog> iterator = shownDialogs.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isShowing()) {
                iterator.remove();
            }
        }
    }

    /**
     * Dismisses every dialog shown through this class that is still showing.
     */
    public static synchronized void dismissAll() {
        for (Dialog dialog : shownDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // The list is emptied after the loop so nothing is removed while it is being iterated.
        shownDialogs.clear();
    }

    /**
     * The parameter names do not describe where each value lands; rightButtonColor, for one,
     * becomes the confirm-button text, not a colour.
     */
    public static Dialog showDialogWithButtons(Context context, View.OnClickListener onClickListener, String editText, String rightButtonText, String rightButtonColor, String titleName) {
        // Callers pass the title, the cancel text, the confirm text and the question, in that order.
        SwitchUserDialog.Builder builder = new SwitchUserDialog.Builder(context, onClickListener).setConfirmText(rightButtonColor)
                .setContent(titleName).setTitle(editText).setCancelText(rightButtonText);
        SwitchUserDialog switchUserDialog = new SwitchUserDialog(context, builder);
        switchUserDialog.show();
        register(switchUserDialog);
        return switchUserDialog;

    }

    public static Dialog showBottomDialog(Context context, View.OnClickListener onClickListener) {
        ActionSheet.Builder builder = new ActionSheet.Builder(context, onClickListener);
        ActionSheet dialog = new ActionSheet(context, builder);
        // Gravity is set only when the dialog has a window, and before show, so the sheet opens
        // anchored at the bottom centre.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        dialog.show();
        register(dialog);
        return dialog;
    }

    public static Dialog showBottomTitleDialog(Context context, View.OnClickListener onClickListener, String titleAddress) {
        ChooseDialog.Builder builder = new ChooseDialog.Builder(context, onClickListener).setAddress(titleAddress);
        ChooseDialog dialog = new ChooseDialog(context, builder);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        dialog.show();
        register(dialog);
        return dialog;
    }

    public static Dialog showEditDialog(Context context, View.OnClickListener onClickListener,
                                        String titleAddress, String newPassword, TextWatcher textWatcher) {
        PopupDialog dialog = new PopupDialog.Builder(context, onClickListener)
                .setTitle(titleAddress)
                .setDefaultName(newPassword).setTextWatcher(textWatcher)
                .build();
        dialog.show();
        register(dialog);
        return dialog;
    }

    public static Dialog showCustomDialog(Context context, View.OnClickListener onClickListener) {
        ActionDialog dialog = new ActionDialog.Builder(context, onClickListener).build();
        dialog.show();
        register(dialog);
        return dialog;
    }

    public static Dialog showBottomMenuDialog(Context context, View.OnClickListener onClickListener) {
        AttachmentDialog.Builder builder = new AttachmentDialog.Builder(context, onClickListener);
        AttachmentDialog dialog = new AttachmentDialog(context, builder);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        dialog.show();
        register(dialog);
        return dialog;
    }

    public static ProgressDialog showProgressDialog(Context context, String content) {
        ProgressDialog dialog = new ProgressDialog(context);
        // String.valueOf turns a null content into the text "null" rather than passing null on.
        dialog.setMessage(String.valueOf(content));
        dialog.show();
        // Progress dialogs are registered as well, so dismissAll closes them with the rest.
        register(dialog);
        return dialog;
    }
}
