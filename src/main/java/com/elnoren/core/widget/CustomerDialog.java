/*
 * Builds a chainable dialog from layout, style and view ids that ResourceUtil looks up by name: a
 * title, a vertical list of content rows, an optional text input and up to three buttons with two
 * dividers. Each message setter inflates and appends a new row to contentLayout instead of
 * replacing text, so calling one twice shows two rows. Each button setter reveals its button and
 * stores a DialogInterface.OnClickListener. One shared click handler calls that listener with the
 * matching BUTTON_ constant and then dismisses. show() registers the dialog with DialogManager,
 * and dismiss() first hides the soft keyboard.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.StringUtil;

/**
 * 自定义对话框
 */
public class CustomerDialog extends Dialog {
  private Button cancelButton;
  private Button okButton;
  private Button neutralButton;
  private TextView title;
  private View firstDivider;
  private View secondDivider;
  private EditText inputView;
  private LinearLayout contentLayout;
  private TextView messageView;
  /**
   * Set by the configure methods and read by ButtonClickListener; with a null listener a click
   * only dismisses, or does nothing for ok once auto dismiss is off.
   */
  private DialogInterface.OnClickListener okListener, cancelListener, neutralListener;
  /**
   * Governs only the ok button: when false, ok calls its listener but leaves the dialog open,
   * while cancel and neutral always dismiss; it is separate from Dialog's own cancelable setting.
   */
  private boolean cancelable = true;
  private Context context;

  public CustomerDialog(Context context) {
    // The theme is the style whose id is resolved by name at runtime.
    super(context, ResourceUtil.getResourceId(context, "style", "customer_dialog"));
    this.context = context;
    initViews();
  }

  public CustomerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    // Uses the platform constructor, so no named style is applied; cancelable and cancelListener
    // go to Dialog itself, not to the auto-dismiss field.
    super(context, cancelable, cancelListener);
    this.context = context;
    initViews();
  }

  @Override
  public void show() {
    super.show();
    // The dialog is added to the shared DialogManager only after the window has been shown.
    DialogManager.getInstance().addDialog(this);
  }

  /**
   * 初始化控件
   */
  private void initViews() {
    // Runs from both constructors before any setter, since every setter dereferences the views
    // found here; findViewById gives null for an id the layout lacks.
    super.setContentView(ResourceUtil.getResourceId(context, "layout", "customer_dialog"));
    title = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "tvTitle"));
    cancelButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "btnCancel"));
    okButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "btnOk"));
    neutralButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "btnNeutral"));
    firstDivider = findViewById(ResourceUtil.getResourceId(context, "id", "vDividerLine"));
    secondDivider = findViewById(ResourceUtil.getResourceId(context, "id", "vDividerLine1"));
    contentLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(context, "id", "vContent"));
    inputView = (EditText) findViewById(ResourceUtil.getResourceId(context, "id", "etContent"));

    // One listener instance serves all three buttons and tells them apart by identity in onClick.
    ButtonClickListener buttonClickListener = new ButtonClickListener();
    cancelButton.setOnClickListener(buttonClickListener);
    okButton.setOnClickListener(buttonClickListener);
    neutralButton.setOnClickListener(buttonClickListener);
  }

  /**
   * 设置dialog标题
   *
   * @param title dialog标题
   */
  public CustomerDialog setTitle(String title) {
    this.title.setText(title);
    // The title becomes visible only through these setters.
    this.title.setVisibility(View.VISIBLE);
    return this;
  }

  /**
   * 设置dialog标题
   *
   * @param title dialog标题
   */
  public CustomerDialog setTitleRes(int title) {
    this.title.setText(title);
    this.title.setVisibility(View.VISIBLE);
    return this;
  }

  /**
   * 设置dialog正文
   *
   * @param message 正文
   */
  public CustomerDialog setMessage(String message) {
    // Appends another row on each call; messageView then points at the newest row.
    addMessageView().setText(message);
    return this;
  }

  /**
   * 设置dialog正文
   *
   * @param message 正文
   */
  public CustomerDialog setMessage(CharSequence message) {
    addMessageView().setText(message);
    return this;
  }

  /**
   * 设置dialog正文
   *
   * @param message 正文
   */
  public CustomerDialog setMessage(int message) {
    addMessageView().setText(message);
    return this;
  }

  /**
   * 设置简介
   *
   * @param message 正文
   * @param resId   简介字体大小
   * @param color   简介字体颜色
   */
  public CustomerDialog setStyledMessage(CharSequence message, int resId, int color) {
    // The row added here is not stored in messageView, so setMessageMaxLines does not reach it;
    // resId goes to TextView.setTextSize, which reads it as a size in scaled pixels.
    addIntroduceView(resId, color).setText(message);
    return this;
  }

  /**
   * Limits the message row added last by setMessage; with no message yet it does nothing.
   */
  public CustomerDialog setMessageMaxLines(int lines) {
    if (messageView != null) {
      messageView.setMaxLines(lines);
    }
    return this;
  }

  /**
   * 添加message
   */
  private TextView addMessageView() {
    // Inflated without a parent, so root layout attributes in the row layout are not applied and
    // addView gives it LinearLayout default params.
    View view = LayoutInflater.from(getContext()).inflate(ResourceUtil.getResourceId(context, "layout", "customer_dialog_message"), null);
    messageView = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "id", "tvMessage"));
    addContentView(view);
    return messageView;
  }

  /**
   * 添加简介布局
   */
  private TextView addIntroduceView(int resId, int color) {
    View view = LayoutInflater.from(getContext()).inflate(ResourceUtil.getResourceId(context, "layout", "customer_dialog_message_introduce"), null);
    TextView messageView = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "id", "tvMessage"));
    messageView.setTextColor(color);
    messageView.setTextSize(resId);
    addContentView(view);
    return messageView;
  }

  /**
   * 添加居左的message
   *
   * @param message 信息
   */
  public CustomerDialog setLeftMessage(String message) {
    addLeftMessageView().setText(message);
    return this;
  }

  /**
   * 添加居左的message
   *
   * @param message 信息
   */
  public CustomerDialog setLeftMessage(int message) {
    addLeftMessageView().setText(message);
    return this;
  }

  /**
   * 添加居左的textview
   */
  private TextView addLeftMessageView() {
    View view = LayoutInflater.from(getContext()).inflate(ResourceUtil.getResourceId(context, "layout", "customer_dialog_message"), null);
    TextView messageView = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "id", "tvMessage"));
    // Uses the same row layout as addMessageView, but left-aligned, with 15 dp side padding
    // converted to pixels by DensityUtil, and it is not tracked in messageView.
    messageView.setGravity(Gravity.LEFT);
    messageView.setPadding(DensityUtil.dpToPx(context, 15.0F), 0, DensityUtil.dpToPx(context, 15.0F), 0);
    addContentView(view);
    return messageView;
  }

  /**
   * 设置确认按钮
   */
  public CustomerDialog setOkButton(String okText, DialogInterface.OnClickListener listener) {
    // The String overloads pass resId 0, which configureOkButton uses only when the text is null.
    return configureOkButton(okText, 0, listener);
  }

  /**
   * 设置确认按钮
   */
  public CustomerDialog setOkButton(int resId, DialogInterface.OnClickListener listener) {
    return configureOkButton(null, resId, listener);
  }

  /**
   * 配置确认按钮
   */
  private CustomerDialog configureOkButton(String okText, int resId, DialogInterface.OnClickListener listener) {
    okButton.setVisibility(View.VISIBLE);
    // Shows secondDivider only when cancel or neutral is already visible, so a pair of buttons
    // gets its divider from whichever one is configured later.
    if (cancelButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
      secondDivider.setVisibility(View.VISIBLE);
    }
    // Text takes precedence over resId; setText(int) treats resId as a string resource.
    if (okText != null) {
      okButton.setText(okText);
    } else {
      okButton.setText(resId);
    }
    okListener = listener;
    return this;
  }

  /**
   * 设置取消按钮
   */
  public CustomerDialog setCancelButton(String cancelText, DialogInterface.OnClickListener listener) {
    return configureCancelButton(cancelText, 0, listener);
  }

  /**
   * 设置取消按钮
   */
  public CustomerDialog setCancelButton(int resId, DialogInterface.OnClickListener listener) {
    return configureCancelButton(null, resId, listener);
  }

  /**
   * 配置取消按钮
   */
  private CustomerDialog configureCancelButton(String cancelText, int resId, DialogInterface.OnClickListener listener) {
    cancelButton.setVisibility(View.VISIBLE);
    // Mirrors configureOkButton but for firstDivider, which appears here only when ok or neutral
    // is already visible.
    if (okButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
      firstDivider.setVisibility(View.VISIBLE);
    }
    if (cancelText != null) {
      cancelButton.setText(cancelText);
    } else {
      cancelButton.setText(resId);
    }
    cancelListener = listener;
    return this;
  }

  /**
   * 设置中立按钮
   */
  public CustomerDialog setNeutralButton(String neutralText, DialogInterface.OnClickListener listener) {
    return configureNeutralButton(neutralText, 0, listener);
  }

  /**
   * 设置中立按钮
   */
  public CustomerDialog setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
    return configureNeutralButton(null, resId, listener);
  }

  /**
   * 配置中立按钮
   */
  private CustomerDialog configureNeutralButton(String neutralText, int resId, DialogInterface.OnClickListener listener) {
    neutralButton.setVisibility(View.VISIBLE);
    // The neutral button can turn on both dividers: secondDivider when ok is visible and
    // firstDivider when cancel is visible.
    if (okButton.getVisibility() == View.VISIBLE) {
      secondDivider.setVisibility(View.VISIBLE);
    }
    if (cancelButton.getVisibility() == View.VISIBLE) {
      firstDivider.setVisibility(View.VISIBLE);
    }
    if (neutralText != null) {
      neutralButton.setText(neutralText);
    } else {
      neutralButton.setText(resId);
    }
    neutralListener = listener;
    return this;
  }

  /**
   * 设置dialog输入框的hint
   *
   * @param hint 输入框hint
   */
  public CustomerDialog setInputHint(String hint) {
    // An empty hint, as judged by StringUtil.isEmpty, keeps the layout's hint, and the input is
    // shown either way.
    if (!StringUtil.isEmpty(hint)) {
      inputView.setHint(hint);
    }
    inputView.setVisibility(View.VISIBLE);
    return this;
  }

  /**
   * 获取输入框中文本
   *
   * @return 输入框中的文本
   */
  public String getInputText() {
    // Reads the live field text; this works inside an ok listener because the listener runs before
    // dismiss.
    return inputView.getText().toString();
  }

  /**
   * 获取输入框
   *
   * @return 输入框视图
   */
  public EditText getInputView() {
    return inputView;
  }

  /**
   * 添加view到正文布局中
   *
   * @param view 要添加的view
   */
  public void addContentView(View view) {
    // Also used by every message setter; views stack in contentLayout in call order.
    contentLayout.addView(view);
  }

  /**
   * 设置点击确认按钮后是否关闭dialog
   */
  public void setAutoDismiss(boolean cancelable) {
    this.cancelable = cancelable;
  }

  /**
   * 使dialog消失
   */
  @Override
  public void dismiss() {
    // The keyboard is hidden before super.dismiss() while the focused EditText is still attached,
    // covering the input field or any added view.
    View currentFocus = getCurrentFocus();
    if (currentFocus instanceof EditText) {
      InputMethodManager imm = (InputMethodManager) getContext()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
    super.dismiss();
  }

  /**
   * Each branch calls its listener before dismissing, so a listener can still read getInputText on
   * the open dialog; dismiss() here goes through the override and hides the keyboard.
   */
  class ButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (v.equals(okButton)) {
        if (okListener != null) {
          okListener.onClick(CustomerDialog.this, DialogInterface.BUTTON_POSITIVE);
        }
        if (cancelable) {
          // Skipped after setAutoDismiss(false), which lets an ok listener check the input and
          // keep the dialog open.
          dismiss();
        }
      } else if (v.equals(cancelButton)) {
        if (cancelListener != null) {
          cancelListener.onClick(CustomerDialog.this, DialogInterface.BUTTON_NEGATIVE);
        }
        dismiss();
      } else if (v.equals(neutralButton)) {
        if (neutralListener != null) {
          neutralListener.onClick(CustomerDialog.this, DialogInterface.BUTTON_NEUTRAL);
        }
        dismiss();
      }
    }
  }
}
