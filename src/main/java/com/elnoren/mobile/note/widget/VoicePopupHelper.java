/*
 * Builds the popup that offers recording a voice note, choosing a voice file or cancelling.
 * createPopupWindow inflates the layout, forwards the record and file taps to the
 * OnVoiceActionListener, and makes cancel dismiss the window. Callers show the returned
 * PopupWindow themselves.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;

public class VoicePopupHelper {

    private Context context;
    private OnVoiceActionListener listener;
    private View container;

    /**
     * Each call builds a new window and replaces the stored context and container.
     */
    public PopupWindow createPopupWindow(Context ctx) {
        context = ctx;

        View popupView = LayoutInflater.from(ctx).inflate(R.layout.show_voice_popwindow_view, null);

        container = popupView.findViewById(R.id.container);

        final TextView tvReocrdVoice = (TextView) ViewUtils.findView(container, R.id.tvRecordVoice);
        final TextView tvVoiceFile = (TextView) ViewUtils.findView(container, R.id.tvVoiceFile);
        final TextView tvCancel = (TextView) ViewUtils.findView(container, R.id.tvCancel);

        tvReocrdVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setListener may come before or after the
                // window is built; with none set the tap does nothing.
                if (listener != null) {
                    listener.onRecordClick();
                }
            }
        });
        tvVoiceFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFileClick();
                }
            }
        });

        // The window covers the whole screen.
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(popupView);
        // A background drawable is set so outside touches can dismiss the window, which older
        // PopupWindow versions only do when a background exists; focusable lets the back key close
        // it too.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        onReset();
        return popupWindow;
    }

    public void setListener(OnVoiceActionListener listener) {
        this.listener = listener;
    }

    public void onReset() {
    }

    public interface OnVoiceActionListener {
        void onRecordClick();

        void onFileClick();
    }


}
