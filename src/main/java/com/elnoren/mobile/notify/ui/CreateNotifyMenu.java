/*
 * Shows a full-screen transparent popup with save, save-and-cancel and cancel choices for a notice
 * being created, and reports the choice to an OnMenuClickListener. The constructor routes all
 * clicks to this class, then starts a network request whose result decides which save buttons are
 * visible. Every handled click dismisses the popup first. The three buttons then notify the
 * listener, while a tap on the backdrop only dismisses. The listener is optional and may be set
 * after construction, because it is read only at click time.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.gartetor.task.DataLoaderTask;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TData;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;

public class CreateNotifyMenu extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View menuView;
    /**
     * The two save buttons have their visibility set by the send-permission response; cancelButton
     * is never changed here.
     */
    public Button saveCancelButton, saveButton, cancelButton;
    /**
     * Made visible only in the last branch of the send-permission callback.
     */
    private TextView testText;

    public interface OnMenuClickListener {
        void onSaveCancel();

        void onSave();

        void onCancel();
    }

    public OnMenuClickListener menuClickListener;

    public CreateNotifyMenu(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        menuView = inflater.inflate(R.layout.create_notify_menu, null);
        saveCancelButton = (Button) menuView.findViewById(R.id.btn_save_cancel);
        saveButton = (Button) menuView.findViewById(R.id.btnSave);
        cancelButton = (Button) menuView.findViewById(R.id.btnCancel);
        testText = (TextView) menuView.findViewById(R.id.tv_test);
        saveCancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The root view fills the whole window, so a click on it lands outside the buttons, and
        // onClick treats it as a dismiss.
        menuView.setOnClickListener(this);

        // The views this changes already exist from the inflation above, so the callback can
        // update them whenever the response arrives, even before the popup is shown.
        loadSendAuth();// 加载消息发送方式

        this.setContentView(menuView);
        // Filling the parent in both directions, together with the transparent background, makes
        // the inflated root act as the backdrop.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(
                new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        this.setOutsideTouchable(true);
    }

    /**
     * With no network or no logged-in user, this shows a toast and skips the request, so the
     * buttons keep the visibility the layout gives them.
     */
    private void loadSendAuth() {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            ToastUtils.showNetworkUnavailable(context);
            return;
        }

        if (LoginSession.getInstance(context).getUser() == null) {
            ToastUtils.showText(context, "\u672a\u767b\u5f55");
            return;
        }
        String sendAuthUrl = ApiUrls.getSendAuthUrl(context);
        DataLoaderTask<NoticeSendAuthInfo> dataTask = new DataLoaderTask<NoticeSendAuthInfo>(context, sendAuthUrl,
                NoticeSendAuthInfo.class, new TaskCallback2() {

                    @Override
                    public void onPostExecute(Object result) {
                        TData t = (TData) result;
                        // Any result code other than 1 leaves visibility untouched; the data is
                        // cast to NoticeSendAuthInfo only after this check.
                        if (t.getResult() == 1) {
                            NoticeSendAuthInfo noticeSendAuthInfo = (NoticeSendAuthInfo) t.getData();
                            // The SMS flag controls saveButton and the email flag controls
                            // saveCancelButton. Both at 1 shows both, SMS 1 with email 0 shows
                            // only saveButton, and SMS 0 with email 1 shows only saveCancelButton.
                            if (noticeSendAuthInfo.getShowSmsRemindSet() == 1
                                    && noticeSendAuthInfo.getShowEmailRemindSet() == 1) {
                                saveCancelButton.setVisibility(View.VISIBLE);
                                saveButton.setVisibility(View.VISIBLE);
                            }
                            else if (noticeSendAuthInfo.getShowSmsRemindSet() == 1
                                    && noticeSendAuthInfo.getShowEmailRemindSet() == 0) {
                                saveCancelButton.setVisibility(View.GONE);
                                saveButton.setVisibility(View.VISIBLE);
                            }
                            else if (noticeSendAuthInfo.getShowSmsRemindSet() == 0
                                    && noticeSendAuthInfo.getShowEmailRemindSet() == 1) {
                                saveCancelButton.setVisibility(View.VISIBLE);
                                saveButton.setVisibility(View.GONE);
                            }
                            else {
                                // This branch handles both flags at 0 and also any value other
                                // than 0 or 1, for example SMS 2 with email 1.
                                saveCancelButton.setVisibility(View.GONE);
                                saveButton.setVisibility(View.GONE);
                                testText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                });
        dataTask.execute();
    }

    public void setMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public void onClick(View v) {
        // Each button path dismisses before calling the listener, so whatever the listener does
        // happens after this popup is gone.
        if (v.equals(saveCancelButton)) {
            dismiss();
            if (menuClickListener != null) {
                menuClickListener.onSaveCancel();
            }

        }
        else if (v.equals(saveButton)) {
            dismiss();
            if (menuClickListener != null) {
                menuClickListener.onSave();
            }
        }
        else if (v.equals(cancelButton)) {
            dismiss();
            if (menuClickListener != null) {
                menuClickListener.onCancel();
            }
        }
        else if (v.equals(menuView)) {
            dismiss();
        }

    }


}
