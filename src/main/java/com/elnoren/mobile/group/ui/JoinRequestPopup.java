/*
 * Builds the join-request popup in code: a title, a reason field, and cancel and send buttons,
 * shown centred over the anchor's window. Send runs a single loader request to the join address,
 * built from the logged-in uid, the group's id and bbsid, and the trimmed reason. The answer
 * always reaches onResult first, then either onJoinSuccess followed by dismissal, or onError. show
 * must run before any send, because submit uses the popupWindow and sendButton fields that show
 * creates.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;

/**
 * The request to join a group that checks its members: the user writes a reason and sends it;
 * the group's managers decide. The stages of the request go to the {@link PopupListener}.
 */
public class JoinRequestPopup {

    public interface PopupListener {
        /**
         * Called once per send, after the send button has been disabled and before the request is
         * started.
         */
        void onSubmitStart();

        void onError(String error);

        /**
         * Receives every answer, whether it succeeded or failed, before onJoinSuccess or onError.
         */
        void onResult(TData<String> data);

        /** The popup has closed. */
        void onDismiss2();

        /** The server took the request; tip is its message to the user. */
        void onJoinSuccess(Group group, String tip);
    }

    private final Activity activity;
    private final Group group;
    private final LoaderManager loaderManager;
    /**
     * submit destroys this loader id before each send. Otherwise initLoader would reuse an
     * existing loader with the same id and hand back its old result instead of sending the new
     * reason.
     */
    private final int loaderId;
    private final PopupListener listener;
    private PopupWindow popupWindow;
    private EditText reasonView;
    private Button sendButton;

    public JoinRequestPopup(Activity activity, Group group, LoaderManager loaderManager, int loaderId,
                            PopupListener listener) {
        this.activity = activity;
        this.group = group;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
        this.listener = listener;
    }

    /**
     * Each call builds new views and a new PopupWindow, replacing the reasonView, sendButton and
     * popupWindow fields that submit and the click handlers use.
     */
    public void show(View anchor) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        TextView titleView = new TextView(activity);
        titleView.setText("申请加入 " + group.getName());
        content.addView(titleView);
        reasonView = new EditText(activity);
        reasonView.setHint("请输入验证信息");
        content.addView(reasonView);
        LinearLayout buttons = new LinearLayout(activity);
        Button cancelButton = new Button(activity);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        buttons.addView(cancelButton);
        sendButton = new Button(activity);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(reasonView.getText().toString().trim());
            }
        });
        buttons.addView(sendButton);
        content.addView(buttons);

        // The last argument makes the popup focusable, which lets the EditText take keyboard
        // input.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Every close, whether from cancel, a successful join or a touch outside, ends in
        // onDismiss2.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss2();
            }
        });
        // With Gravity.CENTER and zero offsets, the anchor only supplies the window; the popup is
        // centred in it.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private void submit(String reason) {
        // Stays disabled while the request runs, so a second tap cannot start another load;
        // onLoadFinished enables it again.
        sendButton.setEnabled(false);
        listener.onSubmitStart();
        loaderManager.destroyLoader(loaderId);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getJoinGroupUrl(LoginSession.getInstance(activity).getUid(),
                group.getId(), group.getBbsid(), reason));
        loaderManager.initLoader(loaderId, args, new LoaderManager.LoaderCallbacks<TData<String>>() {
            @Override
            public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
                return new DepDataLoader<String>(activity, args, String.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
                // Destroyed once its answer arrives, so the next submit builds a fresh loader with
                // its own arguments.
                loaderManager.destroyLoader(loaderId);
                sendButton.setEnabled(true);
                listener.onResult(data);
                // Result 1 means the server took the request; any other value is treated as an
                // error.
                if (data.getResult() == 1) {
                    listener.onJoinSuccess(group, data.getMsg());
                    popupWindow.dismiss();
                } else {
                    // The popup stays open on failure, so the reason can be edited and sent again.
                    listener.onError(data.getErrorMsg());
                }
            }

            @Override
            public void onLoaderReset(Loader<TData<String>> loader) {
            }
        });
    }
}
