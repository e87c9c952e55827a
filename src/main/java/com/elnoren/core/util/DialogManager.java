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
     * DialogUtil calls this after each dialog is shown. It does nothing here.
     */
    public void onDialogShown(Dialog dialog) {

    }

    public void onPopupShown(PopupWindow popupWindow) {

    }
}
