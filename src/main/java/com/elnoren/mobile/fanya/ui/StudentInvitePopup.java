/*
 * Shows a full-screen popup with a text box for inviting students to a course and passes the
 * trimmed text to an InviteListener. Submitting closes the popup, shows a progress bar and
 * disables both confirm controls. The host MemberInviteFragment later reports completion through
 * onFinished, which enables the controls again and tells the listener. show must run before
 * submit, submitInput or onFinished, because they use the views and listener it sets up.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.LoaderManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;

public class StudentInvitePopup implements MemberInviteFragment.OnFinishListener {
    private MemberInviteFragment host;
    private PopupWindow popupWindow;
    private EditText inputView;
    private ProgressBar progressBar;
    private RelativeLayout positiveLayout;
    private Button positiveButton;

    private LoaderManager loaderManager;
    private int loaderId;

    private InviteListener listener;

    public interface InviteListener {
        void onSubmit(String content);

        void onSubmitFinished();
    }

    /**
     * Registers itself as the host's finish listener when constructed, so the host's completion
     * callbacks reach this popup.
     */
    public StudentInvitePopup(MemberInviteFragment host, LoaderManager loaderManager, int loaderId) {
        this.host = host;
        this.host.setOnFinishListener(this);
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
    }

    public void show(View attachView, InviteListener listener) {
        setListener(listener);
        final View view = LayoutInflater.from(host.getActivity()).inflate(R.layout.pw_join_group_request, null, false);
        // Match-parent in both directions, and focusable so the text box can take input.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(host.getResources().getColor(android.R.color.transparent)));
        // With a background drawable set, a touch outside the content can dismiss the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // The input method can show, and the window resizes to stay clear of the keyboard.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        inputView = (EditText) view.findViewById(R.id.etContent);
        TextView tipView = (TextView) view.findViewById(R.id.joinTip);
        tipView.setText("邀请学生加入课程");
        Button negativeButton = (Button) view.findViewById(R.id.btnNegative);
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(inputView);
                popupWindow.dismiss();
            }
        });
        positiveLayout = (RelativeLayout) view.findViewById(R.id.rlPositive);
        // The layout around the confirm button and the button itself both dismiss and then submit
        // in the same way.
        positiveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    hideInputKeyboard();
                    popupWindow.dismiss();
                }
                // Text is trimmed, so an empty or blank box still submits an empty string.
                String msg = inputView.getText().toString().trim();
                submit(msg);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);

        positiveButton = (Button) view.findViewById(R.id.btnPositive);
        positiveButton.setText("确定");
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    hideInputKeyboard();
                    popupWindow.dismiss();
                }
                String msg = inputView.getText().toString().trim();
                submit(msg);
            }
        });

        popupWindow.showAtLocation(attachView, Gravity.CENTER, 0, 0);
        // The shown popup is registered with DialogManager after it appears.
        DialogManager.getInstance().addPopupWindow(popupWindow);
    }


    /**
     * Shows progress, then greys out and disables both confirm controls until onFinished
     * re-enables them. Only then does it hand the text to the listener set by show.
     */
    protected void submit(String msg) {
        progressBar.setVisibility(View.VISIBLE);
        positiveLayout.setEnabled(false);
        positiveButton.setEnabled(false);
        positiveButton.setTextColor(Color.parseColor("#FF666666"));
        listener.onSubmit(msg);
    }

    /**
     * Submits whatever the box holds without dismissing the popup, for callers other than the
     * popup's own buttons.
     */
    public void submitInput() {
        String msg = inputView.getText().toString().trim();
        submit(msg);
    }

    @Override
    public void onFinished() {
        // Undoes each step of submit: it hides the progress bar, re-enables both controls and
        // restores the confirm text color.
        progressBar.setVisibility(View.INVISIBLE);
        positiveLayout.setEnabled(true);
        positiveButton.setEnabled(true);
        positiveButton.setTextColor(Color.parseColor("#FF0099FF"));
        listener.onSubmitFinished();
    }

    public void dismissPopup() {
        // Does nothing until show has built the popup and its text box.
        if (inputView != null && popupWindow != null) {
            hideKeyboard(inputView);
            popupWindow.dismiss();
        }
    }

    public void setListener(InviteListener listener) {
        this.listener = listener;
    }


    private void hideKeyboard(View view) {
        // Goes through the host's activity, so it needs the fragment to still be attached.
        InputMethodManager imm = (InputMethodManager) host.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void hideInputKeyboard() {
        // Goes through the text box's own context and skips the call if no input method service
        // comes back.
        InputMethodManager imm = (InputMethodManager) inputView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }
}
