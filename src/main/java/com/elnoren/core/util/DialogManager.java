package com.elnoren.core.util;

import android.app.Dialog;
import android.widget.PopupWindow;

import java.util.HashSet;
import java.util.Set;

public class DialogManager {
    public static final int OVERLAY_REQUEST_CODE = 7003;
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static DialogManager instance = new DialogManager();

    protected final Set<Dialog> dialogs;
    protected final Set<PopupWindow> popupWindows;

    private DialogManager() {
        dialogs = new HashSet<Dialog>();
        popupWindows = new HashSet<PopupWindow>();
    }

    public static DialogManager getInstance() {
        return instance;
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<Dialog> getDialogs() {
        return dialogs;
    }

    public Set<PopupWindow> getPopupWindows() {
        return popupWindows;
    }

    /**
     * Keeps the dialog in the set of dialogs, which ProjectorService2 draws while they show.
     */
    public void addDialog(Dialog dialog) {
        dialogs.add(dialog);
    }

    /**
     * Same as addDialog.
     */
    public void add(Dialog dialog) {
        addDialog(dialog);
    }

    /**
     * Same as addDialog.
     */
    public void register(Dialog dialog) {
        addDialog(dialog);
    }

    /**
     * Shows the dialog unless it already shows, and keeps it like addDialog.
     */
    public void showDialog(Dialog dialog) {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        addDialog(dialog);
    }

    /**
     * Keeps the popup window in the set of popup windows, which ProjectorService2 draws while
     * they show.
     */
    public void addPopupWindow(PopupWindow popupWindow) {
        popupWindows.add(popupWindow);
    }

    /**
     * Same as addPopupWindow.
     */
    public void addDialog(PopupWindow popupWindow) {
        addPopupWindow(popupWindow);
    }

    /**
     * Same as addPopupWindow.
     */
    public void add(PopupWindow popupWindow) {
        addPopupWindow(popupWindow);
    }

    /**
     * Same as addPopupWindow.
     */
    public void register(PopupWindow popupWindow) {
        addPopupWindow(popupWindow);
    }

    /**
     * Same as addPopupWindow.
     */
    public void addWindow(PopupWindow popupWindow) {
        addPopupWindow(popupWindow);
    }

    /**
     * Same as addPopupWindow.
     */
    public void addPopup(PopupWindow popupWindow) {
        addPopupWindow(popupWindow);
    }

    /**
     * DialogUtil calls this after each dialog is shown. It does nothing here.
     */
    public void onDialogShown(Dialog dialog) {

    }

    public void onPopupShown(PopupWindow popupWindow) {

    }
}
