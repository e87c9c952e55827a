/*
 * Shows a full-screen popup with two end-live options and a cancel button, then reports which
 * option was picked. The popup is focusable, has a transparent background and is registered with
 * DialogManager after it is shown. Tapping option 2 or option 3 calls handleChoice with 1 or 0 and
 * then dismisses the popup; cancel and taps on the container only dismiss it. handleChoice sends
 * the end request for the stream in the LiveParams given at construction, posts a NumberHolder(1)
 * event and then calls the callback.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.NumberHolder;

import org.greenrobot.eventbus.EventBus;

public class LiveEndPopup {

    /**
     * These values are passed unchanged as the last argument of LiveStatusTracker.endLive;
     * CHOICE_NONE skips that request entirely.
     */
    public static final int CHOICE_NONE = -1;
    public static final int CHOICE_OPTION3 = 0;
    public static final int CHOICE_OPTION2 = 1;

    private Context context;
    private LiveParams params;

    public LiveEndPopup(Context context, LiveParams params) {
        this.context = context;
        this.params = params;
    }

    public void showOptions(View parent, Callback callback) {
        showOptionsWithDismiss(parent, callback, null);
    }

    public void showOptionsWithDismiss(View parent, Callback callback, PopupWindow.OnDismissListener dismissListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.pw_end_live_options, null);
        // The final true makes the window focusable, so it takes touch and key input while it is
        // shown.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);

        // A tap on the container dismisses the popup without calling handleChoice, so neither the
        // event nor the callback fires.
        view.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        DialogManager.getInstance().register(popupWindow);

        Button option2Button = (Button)view.findViewById(R.id.btn_option2);
        option2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The literal 1 equals CHOICE_OPTION2. The choice is handled before dismiss, so
                // the dismiss listener runs after the end request has already started.
                handleChoice(1, callback);
                popupWindow.dismiss();
            }
        });


        Button option3Button = (Button)view.findViewById(R.id.btn_option3);
        option3Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleChoice(0, callback);
                popupWindow.dismiss();
            }
        });


        Button cancelButton = (Button)view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void handleChoice(int choice, Callback callback) {
        if (choice != CHOICE_NONE) {

            // A tracker built with a null listener does not register with LiveStatusManager; here
            // it only starts the background end request.
            LiveStatusTracker liveStatusTracker = new LiveStatusTracker(context, null);
            liveStatusTracker.endLive(params.getStreamName(), params.getVdoid(), choice);
        }
        // The event and the callback also run for CHOICE_NONE; only the network request is
        // skipped.
        EventBus.getDefault().post(new NumberHolder(1));
        if (callback != null) {
            callback.onFinished();
        }
    }

    public interface Callback {
        void onFinished();
    }
}
