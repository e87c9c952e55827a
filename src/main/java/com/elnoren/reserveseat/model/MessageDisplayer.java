package com.elnoren.reserveseat.model;

import android.content.Context;

/**
 * Shows a message handed over by the seat reservation module; what "showing" means is up to the
 * implementation (WebAppOpener opens the message as a URL).
 */
public interface MessageDisplayer {

    void showMessage(Context context, String title, String message);
}
