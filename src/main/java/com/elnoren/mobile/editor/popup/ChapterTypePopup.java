/*
 * Shows a full-screen popup at the bottom of the screen that offers two chapter kinds and reports
 * the choice to a ChapterTypeListener. Each call to show builds a fresh layout and PopupWindow,
 * wires the backdrop, the two choices and cancel, then shows it and registers it with
 * DialogManager. The click handlers read the listener field only when tapped, so setListener may
 * come before or after show.
 */
package com.elnoren.mobile.editor.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;

public class ChapterTypePopup {
    private View anchorView;
    private ChapterTypeListener listener;
    private final Context context;

    public ChapterTypePopup(View anchorView,Context context){
        this.anchorView = anchorView;
        this.context = context;
    }

    public void show(){
        // Inflated with no parent, so the PopupWindow size below decides how large it is, not the
        // layout's root params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_chapter_type_window, null);
        final PopupWindow popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        TextView tvSubChapter = (TextView) view.findViewById(R.id.tvSubChapter);
        view.findViewById(R.id.rlContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tvSubChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is reported before dismiss, so a listener sees onSubChapter and then
                // onDismiss4; with no listener set, the tap does nothing.
                if (listener != null){
                    listener.onSubChapter();
                    popupWindow.dismiss();
                }
            }
        });
        view.findViewById(R.id.tvCourseChapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onCourseChapter();
                    popupWindow.dismiss();
                }
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup only while a listener is set.
                if (listener != null){
                    if (listener != null)
                        popupWindow.dismiss();
                }
            }
        });

        // Runs for every kind of close, whether by backdrop, choice, cancel, outside touch or the
        // back key, so onDismiss4 follows each of them when a listener is set.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null)
                    listener.onDismiss4();
            }
        });

        // A background drawable together with outside touch and focus lets a tap outside the popup
        // or the back key dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // The anchor only supplies the window; the popup sits at the bottom of that window with no
        // offset.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM,0,0);
        DialogManager.getInstance().register(popupWindow);
    }

    public void setListener(ChapterTypeListener listener) {
        this.listener = listener;
    }

    public interface ChapterTypeListener {
        void onDismiss4();
        void onSubChapter();
        void onCourseChapter();
    }
}
