/*
 * Builds a chained-setter dialog on an inflated layout whose view ids are resolved by name through
 * ResourceUtil. Each button setter makes its button visible, turns on the divider next to it if a
 * neighbouring button is already visible, and stores that button's DialogInterface listener.
 * Message setters inflate a new message view and append it to the content container, so repeated
 * calls stack the messages. A single shared click handler matches the clicked view against the
 * three buttons. It forwards the click with the matching AlertDialog BUTTON_* constant and then
 * dismisses according to the autoDismiss flag.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

/**
 * Every field is filled in initViews, so each setter depends on a constructor having run it first.
 */
public class CustomerDialog extends Dialog{

    //上下文对象
    private Context context;
    //标题文本
    private TextView titleView;
    //取消按钮
    private Button cancelButton;
    //确定按钮
    private Button okButton;
    //中立按钮
    private Button neutralButton;
    //取消按钮旁的分隔线
    private View dividerLine;
    //确定按钮旁的分隔线
    private View dividerLine1;
    //内容容器
    private LinearLayout contentLayout;
    //确定按钮监听器
    private DialogInterface.OnClickListener okListener;
    //取消按钮监听器
    private DialogInterface.OnClickListener cancelListener;
    //中立按钮监听器
    private DialogInterface.OnClickListener neutralListener;
    //自动消失标识
    private boolean autoDismiss = true;

    /**
     * Applies the style named customer_dialog, looked up by name at runtime.
     */
    public CustomerDialog(Context context) {
        super(context, ResourceUtil.getResourceId(context, "style", "customer_dialog"));
        this.context = context;
        initViews();
    }

    /**
     * Does not pass the custom style. Instead it forwards the cancelable flag and the cancel
     * listener to Dialog.
     */
    public CustomerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    //加载按钮和标题
    private void initViews() {
        // The content view must be set before the findViewById calls below, because they search
        // inside it.
        super.setContentView(ResourceUtil.getResourceId(context, "layout", "customer_dialog"));
        titleView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "tvTitle"));
        cancelButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "btnCancel"));
        okButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "btnOk"));
        neutralButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "btnNeutral"));
        dividerLine = findViewById(ResourceUtil.getResourceId(context, "id", "vDividerLine"));
        dividerLine1 = findViewById(ResourceUtil.getResourceId(context, "id", "vDividerLine1"));
        contentLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(context, "id", "vContent"));
        // One listener instance serves all three buttons and tells them apart in onClick.
        ButtonClickListener listener = new ButtonClickListener();
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        neutralButton.setOnClickListener(listener);
    }

    /**
     * 设置对话框标题
     *
     * @param title 标题内容
     * @return this对象
     */
    public CustomerDialog setTitleText(String title) {
        // Sets the title and makes the title view visible.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomerDialog setTitleResId(int resId) {
        // The same as setTitleText, but the text comes from a string resource.
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置消息正文
     *
     * @param message 正文内容
     * @return this对象
     */
    public CustomerDialog setMessageText(String message) {
        // Each call adds a new message row instead of replacing the old one, so calling it twice
        // shows two messages.
        TextView contentView = createMessageView();
        contentView.setText(message);
        return this;
    }

    public CustomerDialog setMessageResId(int resId) {
        TextView contentView = createMessageView();
        contentView.setText(resId);
        return this;
    }

    private TextView createMessageView() {
        // Inflating with a null root drops the root's layout_ attributes, and addView then applies
        // the container's default params.
        View messageView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getResourceId(context, "layout", "customer_dialog_message"), null);
        TextView messageTextView = (TextView) messageView.findViewById(ResourceUtil.getResourceId(context, "id", "tvMessage"));
        //添加子View到内容区域
        this.addContentView(messageView);
        return messageTextView;
    }

    /**
     * 设置消息正文(居左)
     *
     * @param message 正文内容
     * @return this对象
     */
    public CustomerDialog setLeftMessageText(String message) {
        // Adds a new row like setMessageText, but its text is left-aligned.
        TextView contentView = createLeftMessageView();
        contentView.setText(message);
        return this;
    }

    public CustomerDialog setLeftMessageSpannable(SpannableString messageSpan) {
        TextView contentView = createLeftMessageView();
        contentView.setText(messageSpan);
        return this;
    }

    public CustomerDialog setLeftMessageResId(int resId) {
        TextView contentView = createLeftMessageView();
        contentView.setText(resId);
        return this;
    }

    private TextView createLeftMessageView() {
        View messageView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getResourceId(context, "layout", "customer_dialog_message"), null);
        TextView messageTextView = (TextView) messageView.findViewById(ResourceUtil.getResourceId(context, "id", "tvMessage"));
        // Only the text gravity changes; the row itself is added the same way as a centered
        // message.
        messageTextView.setGravity(Gravity.LEFT);
        //添加子View到内容区域
        this.addContentView(messageView);
        return messageTextView;
    }

    /**
     * 设置确定按钮，并设置监听
     *
     * @param okText        确定按钮文本
     * @param clickListener 监听器，可空
     * @return this对象
     */
    public CustomerDialog setPositiveButton(String okText, DialogInterface.OnClickListener clickListener) {
        // A non-null text always wins; the resource id of 0 here is never read.
        return configurePositiveButton(okText, 0, clickListener);
    }

    public CustomerDialog setPositiveButton(int buttonResId, DialogInterface.OnClickListener clickListener) {
        return configurePositiveButton(null, buttonResId, clickListener);
    }

    /**
     * Shared by both overloads. okText takes priority, and the resource id is used only when
     * okText is null.
     */
    private CustomerDialog configurePositiveButton(String okText, int buttonResId, DialogInterface.OnClickListener listener) {
        //设置确定按钮可见
        okButton.setVisibility(View.VISIBLE);
        //设置分隔线可见
        if (cancelButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE){
            // This divider is turned on only if cancel or neutral is already visible when this
            // method is called. Dividers are never hidden again afterwards.
            dividerLine1.setVisibility(View.VISIBLE);
        }

        if (okText != null) {
            okButton.setText(okText);
        } else {
            okButton.setText(buttonResId);
        }
        okListener = listener;
        return this;
    }

    /**
     * 设置取消按钮
     *
     * @param cancelText    取消文本
     * @param clickListener 点击监听器，可为空
     * @return this对象
     */
    public CustomerDialog setCancelButton(String cancelText, DialogInterface.OnClickListener clickListener) {
        return configureCancelButton(cancelText, 0, clickListener);
    }

    public CustomerDialog setCancelButton(int cancelResId, DialogInterface.OnClickListener clickListener) {
        return configureCancelButton(null, cancelResId, clickListener);
    }

    /**
     * Follows the same rules as the OK button, but uses the other divider line.
     */
    private CustomerDialog configureCancelButton(String cancelText, int cancelResId, DialogInterface.OnClickListener listener) {
        //设置取消按钮可见
        cancelButton.setVisibility(View.VISIBLE);
        //设置分隔线可见
        if (okButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE){
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setText(cancelResId);
        }
        cancelListener = listener;
        return this;
    }

    /**
     * 设置中立按钮
     *
     * @param neutralText   按钮文本
     * @param clickListener 点击监听器，可为空
     * @return this对象
     */
    public CustomerDialog setNeutralButton(String neutralText, DialogInterface.OnClickListener clickListener) {
        return configureNeutralButton(neutralText, 0, clickListener);
    }

    public CustomerDialog setNeutralButton(int neutralResId, DialogInterface.OnClickListener clickListener) {
        return configureNeutralButton(null, neutralResId, clickListener);
    }

    /**
     * The neutral button can sit next to either of the others, so it turns on dividerLine1 when OK
     * is visible and dividerLine when cancel is visible.
     */
    private CustomerDialog configureNeutralButton(String neutralText, int neutralResId, DialogInterface.OnClickListener listener) {
        //设置中立按钮可见
        neutralButton.setVisibility(View.VISIBLE);
        //设置分隔线可见
        if (okButton.getVisibility() == View.VISIBLE){
            dividerLine1.setVisibility(View.VISIBLE);
        }
        if (cancelButton.getVisibility() == View.VISIBLE){
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (neutralText != null) {
            neutralButton.setText(neutralText);
        } else {
            neutralButton.setText(neutralResId);
        }
        neutralListener = listener;
        return this;
    }

    /**
     * 向内容区域嵌入自定义的View
     *
     * @param view 要嵌入的View
     */
    public void addContentView(View view) {
        // Views are appended after any message rows already added.
        contentLayout.addView(view);
    }

    //设置自动消失标识,默认为true
    public void setAutoDismiss(boolean autoDismiss) {
        // The OK button dismisses after its listener runs only while this flag is true; cancel and
        // neutral always dismiss after theirs.
        this.autoDismiss = autoDismiss;
    }

    /**
     * 按钮监听
     */
    class ButtonClickListener implements View.OnClickListener {

        /**
         * A button whose listener is null does nothing on click, not even dismiss. For OK,
         * dismissal also requires autoDismiss to be true.
         */
        @Override
        public void onClick(View v) {
            // Compares the clicked view with each button to choose which stored listener and
            // BUTTON_* constant to use.
            if (v.equals(okButton)) {
                if (okListener != null) {
                    okListener.onClick(CustomerDialog.this, AlertDialog.BUTTON_POSITIVE);
                    if (autoDismiss) {
                        dismiss();
                    }
                }
            } else if (v.equals(cancelButton)) {
                if (cancelListener != null) {
                    cancelListener.onClick(CustomerDialog.this, AlertDialog.BUTTON_NEGATIVE);
                    dismiss();
                }

            } else if (v.equals(neutralButton)) {
                if (neutralListener != null) {
                    neutralListener.onClick(CustomerDialog.this, AlertDialog.BUTTON_NEUTRAL);
                    dismiss();
                }
            }
        }
    }
}
