/*
 * Builds a confirm-style dialog from a layout looked up by resource name. The dialog can show a
 * title, content, a notice, a password-style input and up to two buttons, plus a right-side icon.
 * Both constructors inflate the layout and bind the views in initViews, so the setters and getters
 * can use those views as soon as the dialog exists. The setters return the dialog for chaining.
 * The ok and cancel setters also store the callback that the inner click handler later forwards
 * with a DialogInterface button code.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.widget.VerifyPwdInputView;

public class CreateChatDialog extends Dialog {


    public CreateChatDialog(Context context) {
        // Resolves the dialog theme by name at runtime; the three-argument constructor below skips
        // this and keeps the default dialog theme.
        super(context, ResourceUtil.getResourceId(context, "style", "customer_dialog"));
        this.context = context;
        initViews();
    }

    public CreateChatDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    @Override
    public void show() {
        super.show();
        // Each call to show() adds the dialog to DialogManager again, including repeated shows of
        // the same instance.
        DialogManager.getInstance().add(this);
    }

    private TextView titleView;
    private TextView contentText;
    private EditText inputEdit;
    private VerifyPwdInputView pwdInput;
    private Button okButton;
    private TextView noticeText;
    private Button cancelButton;
    private ImageView closeIcon;
    private View dividerLine;
    private OnClickListener okListener;
    private OnClickListener cancelListener;
    private OnClickListener rightIconListener;
    /**
     * Defaults to true, so the ok button closes the dialog unless setDismissOnOk(false) is called;
     * cancel closes it whatever this flag says.
     */
    private boolean dismissOnOk = true;
    private Context context;

    private void initViews() {
        super.setContentView(ResourceUtil.getResourceId(context, "layout", "create_chat_dialog"));
        titleView = findViewById(ResourceUtil.getResourceId(context, "id", "tvTitle"));
        closeIcon = findViewById(ResourceUtil.getResourceId(context, "id", "ivRight"));
        contentText = findViewById(ResourceUtil.getResourceId(context, "id", "tvContent"));
        // Unlike the other views, this id comes from the compiled R class rather than a name
        // lookup.
        inputEdit = findViewById(R.id.etInput);
        pwdInput = (VerifyPwdInputView) findViewById(ResourceUtil.getResourceId(context, "id", "view_input"));
        noticeText = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "tvNotice"));
        cancelButton = findViewById(ResourceUtil.getResourceId(context, "id", "btnCancel"));
        okButton = findViewById(ResourceUtil.getResourceId(context, "id", "btnOk"));
        dividerLine = findViewById(ResourceUtil.getResourceId(context, "id", "vDividerLine1"));
        // One shared listener serves the cancel, ok and close views and tells them apart by
        // identity in onClick.
        ButtonClickListener buttonListener = new ButtonClickListener();
        cancelButton.setOnClickListener(buttonListener);
        okButton.setOnClickListener(buttonListener);
        closeIcon.setOnClickListener(buttonListener);
    }

    public CreateChatDialog setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CreateChatDialog setTitleText(int title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CreateChatDialog setContent(String content) {
        contentText.setText(content);
        contentText.setVisibility(View.VISIBLE);
        return this;
    }

    public CreateChatDialog setContent(int content) {
        contentText.setText(content);
        contentText.setVisibility(View.VISIBLE);
        return this;
    }

    public CreateChatDialog setNotice(String notice) {
        noticeText.setText(notice);
        noticeText.setVisibility(View.VISIBLE);
        return this;
    }

    public CreateChatDialog setNotice(int notice) {
        noticeText.setText(notice);
        noticeText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 获得输入的文本
     */
    public String getInputText() {
        // Reads from the password view, not from the EditText returned by getInputEdit.
        return pwdInput.getInputText();
    }
    public TextView getContentView() {
        return contentText;
    }
    /**
     * 获得输入密码的view
     */
    public VerifyPwdInputView getPwdInput() {
        return pwdInput;
    }

    /**
     * 获得EditView
     */
    public EditText getInputEdit() {
        return inputEdit;
    }
    /**
     * 获得提示的view
     */
    public TextView getNoticeView() {
        return noticeText;
    }

    /**
     * 切换到输入模式
     */
    public void setInputMode(boolean isInput) {
        // true hides the plain content and the close icon and shows the password view, notice and
        // edit field; false flips each of those five visibilities back.
        if(isInput){
            contentText.setVisibility(View.GONE);
            pwdInput.setVisibility(View.VISIBLE);
            noticeText.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.GONE);
        }else{
            contentText.setVisibility(View.VISIBLE);
            pwdInput.setVisibility(View.GONE);
            noticeText.setVisibility(View.GONE);
            inputEdit.setVisibility(View.GONE);
            closeIcon.setVisibility(View.VISIBLE);
        }
    }

    public CreateChatDialog setOkButton(String text, OnClickListener listener) {
        return showOkButton(text, 0, listener);
    }

    public CreateChatDialog setOkButton(int textId, OnClickListener listener) {
        return showOkButton(null, textId, listener);
    }

    /**
     * 设置右侧点击监听
     */
    public void setRightIconListener(OnClickListener listener) {
        this.rightIconListener = listener;
    }

    private CreateChatDialog showOkButton(String text, int textId, OnClickListener listener) {
        okButton.setVisibility(View.VISIBLE);
        // The divider is switched on only here, and only when cancel is already visible, so
        // calling setCancelButton before setOkButton is what makes it appear between the two
        // buttons.
        if (cancelButton.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.VISIBLE);
        }
        // A non-null text wins, otherwise textId is used, so a null String passed to the String
        // overload ends up as setText(0).
        if (text != null) {
            okButton.setText(text);
        } else {
            okButton.setText(textId);
        }
        this.okListener = listener;
        return this;
    }

    public CreateChatDialog setCancelButton(String text, OnClickListener listener) {
        return showCancelButton(text, 0, listener);
    }

    public CreateChatDialog setCancelButton(int textId, OnClickListener listener) {
        return showCancelButton(null, textId, listener);
    }

    /**
     * Mirrors showOkButton but never touches the divider; only a later ok setup checks this
     * button's visibility.
     */
    private CreateChatDialog showCancelButton(String text, int textId, OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        if (text != null) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText(textId);
        }
        this.cancelListener = listener;
        return this;
    }

    /**
     * 点击OK按钮时是否dismiss对话框
     */
    public void setDismissOnOk(boolean dismiss) {
        this.dismissOnOk = dismiss;
    }

    /**
     * Ok sends BUTTON_POSITIVE and dismisses only when dismissOnOk is set; cancel sends
     * BUTTON_NEGATIVE and then always dismisses; the close icon sends BUTTON_NEUTRAL and never
     * dismisses.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.equals(okButton)) {
                if (okListener != null) {
                    // The callback runs before the dismiss below, so with setDismissOnOk(false) a
                    // caller can keep the dialog open, for example after rejecting the entered
                    // text.
                    okListener.onClick(CreateChatDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                if (dismissOnOk) {
                    CreateChatDialog.this.dismiss();
                }
            } else if (view.equals(cancelButton)) {
                if (cancelListener != null) {
                    cancelListener.onClick(CreateChatDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                CreateChatDialog.this.dismiss();
            } else if (view.equals(closeIcon)) {
                // With no listener set, tapping the close icon has no effect, since this branch
                // does not dismiss.
                if (rightIconListener != null) {
                    rightIconListener.onClick(CreateChatDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }

            }
        }

    }

}
