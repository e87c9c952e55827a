/*
 * A full-screen, focusable popup that offers two end-of-class options and a cancel button.
 * showPopup inflates the layout, shows it centred over the given view and hands it to
 * DialogManager. It then wires each option button to the matching OptionListener method, followed
 * by a dismiss. Call setListener before the user can tap an option, because both option handlers
 * call the listener without checking it for null.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;

public class EndClassPopup {

    private Context context;

    private OptionListener listener;

    /**
     * Receives the user's choice; each method is called on the UI thread just before the popup
     * closes.
     */
    public interface OptionListener {
        void onOptionTwo();

        void onOptionThree();
    }

    public EndClassPopup(Context context) {
        this.context = context;
    }

    public void showPopup(View view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.end_class_popwindow_view, null);
        // The fourth argument makes the window focusable, so it takes key and touch input while
        // shown; MATCH_PARENT in both directions lets the container view fill the screen.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A non-null background drawable is what lets the window react to back presses and outside
        // touches; transparent keeps the page behind visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(com.elnoren.email.R.style.popup_window);
        // Tapping anywhere on the outer container closes the popup, which works as a
        // tap-outside-to-dismiss even though outside touches are turned off.
        contentView.findViewById(com.elnoren.email.R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        DialogManager.getInstance().add(popupWindow);

        Button option2 = (Button) contentView.findViewById(R.id.btn_option2);
        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told first and the window closed afterwards, so the handler
                // still runs while the popup is on screen.
                listener.onOptionTwo();
                popupWindow.dismiss();
            }
        });
        Button option3 = (Button) contentView.findViewById(R.id.btn_option3);
        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOptionThree();
                popupWindow.dismiss();
            }
        });

        // 取消
        Button btncancel = (Button) contentView.findViewById(com.elnoren.video.R.id.btn_cancel);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }
}
