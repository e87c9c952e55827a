/*
 * Builds the live chat input bar. It holds a text field capped at 100 characters, an emoji panel,
 * a send button and optional reward, praise and note buttons. Two flags, emojiPanelShown and
 * softInputShown, are set by the show and hide helpers. Together with silent and the visibility
 * flags they drive updateVisibility and updateButtonStates, which rerun after every text change
 * and every switch between emoji panel and keyboard. Clicks come through onClick and are forwarded
 * to OnLiveChatBarListener. Sending, or pressing back while the field has focus, calls reset and
 * returns the bar to its idle state.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.ui.ChatAttachListener;
import com.elnoren.mobile.chat.util.SmileUtils;

public class LiveChatBar extends RelativeLayout implements OnClickListener, ChatAttachListener, LiveChatFooterEditText.OnKeyboardListener {
    private Context context;
    private Button rewardBtn;
    private LiveChatFooterEditText chatEditText;
    private Button emojiBtn;
    private Button keyboardBtn;
    private Button sendBtn;

    private Button praiseBtn;
    private Button noteBtn;
    private SmilePanel smilePanel;

    private InputMethodManager inputMethodManager;
    /**
     * These two flags record what the bar last requested, not what the system actually shows. They
     * are the inputs for which buttons appear.
     */
    private boolean emojiPanelShown;
    private boolean softInputShown;

    private boolean praiseBtnVisible;
    private boolean noteBtnVisible;
    private boolean rewardBtnVisible;
    private boolean backgroundChangeEnabled;
    /**
     * Read only in updateButtonStates, so setSilent takes effect on the next text change, reset or
     * input switch.
     */
    private boolean silent;

    private OnLiveChatBarListener listener;

    private final Handler handler = new Handler();

    public interface OnLiveChatBarListener {

        void onSendClick(CharSequence message);

        void onRewardClick(Button btnReward);

        void onPraiseClick(Button btnPraise);

        void onNoteClick();
    }

    public LiveChatBar(Context context) {
        // Without attributes every styleable flag falls back to its default.
        this(context, null);
    }

    public LiveChatBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    public LiveChatBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LiveChatBar);
        // Reads the LiveChatBar styleable by index; any attribute missing from the XML defaults to
        // false.
        rewardBtnVisible = typedArray.getBoolean(3, false);
        praiseBtnVisible = typedArray.getBoolean(2, false);
        noteBtnVisible = typedArray.getBoolean(1, false);
        backgroundChangeEnabled = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    private void initView(Context context) {
        inflateLayout(context);
        bindListeners();
        updateVisibility();
    }

    private void inflateLayout(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.live_chat_bar, this, true);
        rewardBtn = (Button) findViewById(R.id.btn_live_reward);

        chatEditText = (LiveChatFooterEditText) findViewById(R.id.live_chat_message);
        // Replaces any filters set from XML with a single MaxLengthFilter of 100 characters.
        chatEditText.setFilters(new InputFilter[]{ new MaxLengthFilter(100) });
        emojiBtn = (Button) findViewById(R.id.btn_emoji);
        keyboardBtn = (Button) findViewById(R.id.btn_keyboard);
        sendBtn = (Button) findViewById(R.id.btn_send);
        // Send and the emoji panel start hidden; updateVisibility, run next by initView, decides
        // what shows first.
        sendBtn.setVisibility(GONE);

        praiseBtn = (Button) findViewById(R.id.btn_praise);
        noteBtn = (Button) findViewById(R.id.btn_note);

        smilePanel = (SmilePanel) findViewById(R.id.smile_panel);
        smilePanel.setVisibility(GONE);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void bindListeners() {
        rewardBtn.setOnClickListener(this);

        chatEditText.setOnClickListener(this);
        emojiBtn.setOnClickListener(this);
        keyboardBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        praiseBtn.setOnClickListener(this);
        noteBtn.setOnClickListener(this);

        smilePanel.setItemClickListener(this);

        chatEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputing after every edit lets the send button enable and disable as the
                // field turns non-empty and empty.
                updateVisibility();
            }
        });

        chatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Send runs only for non-empty text, but returning true consumes the editor action
                // even when the field is empty.
                if (actionId == EditorInfo.IME_ACTION_SEND && !TextUtils.isEmpty(chatEditText.getText())) {
                    onSendClick();
                }
                return true;
            }
        });

        chatEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onKeyboardClick();
                // Returning false lets the field's normal long-press handling run after the
                // keyboard is brought up.
                return false;
            }
        });

        chatEditText.setOnKeyboardListener(this);
    }

    @Override
    public void onKeyboardHidden() {
        reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_emoji:
                onEmojiClick();
                break;
            case R.id.btn_keyboard:
                onKeyboardClick();
                break;
            case R.id.btn_send:
                onSendClick();
                break;
            case R.id.live_chat_message:
                onMessageEditClick();
                break;
            case R.id.btn_live_reward:
                onRewardClick();
                break;
            case R.id.btn_praise:
                onPraiseClick();
                break;
            case R.id.btn_note:
                onNoteClick();
                break;
            default:
                break;
        }
    }

    private void updateButtonStates() {
        // Exactly one of the emoji and keyboard buttons is visible: keyboard while the emoji panel
        // is open, emoji otherwise.
        if (!emojiPanelShown) {
            emojiBtn.setVisibility(VISIBLE);
            keyboardBtn.setVisibility(GONE);
        } else {
            emojiBtn.setVisibility(GONE);
            keyboardBtn.setVisibility(VISIBLE);
        }

        // With empty text, send is hidden when no input is open and shown but disabled while
        // typing or picking emoji. Any text makes it visible and enabled.
        if (TextUtils.isEmpty(chatEditText.getText())) {
            if (!softInputShown && !emojiPanelShown) {
                sendBtn.setVisibility(GONE);
                sendBtn.setEnabled(false);
            } else {
                sendBtn.setVisibility(VISIBLE);
                sendBtn.setEnabled(false);
            }
        } else {
            sendBtn.setVisibility(VISIBLE);
            sendBtn.setEnabled(true);
        }

        // Silent disables all input controls and overrides the enable state set just above. When
        // not silent, send is enabled again only for non-empty text.
        if (silent) {
            emojiBtn.setEnabled(false);
            keyboardBtn.setEnabled(false);
            chatEditText.setEnabled(false);
            sendBtn.setEnabled(false);
        } else {
            emojiBtn.setEnabled(true);
            keyboardBtn.setEnabled(true);
            chatEditText.setEnabled(true);
            sendBtn.setEnabled(!TextUtils.isEmpty(chatEditText.getText()));
        }
    }

    private void updateVisibility() {
        if (rewardBtnVisible) {
            rewardBtn.setVisibility(VISIBLE);
        } else {
            rewardBtn.setVisibility(GONE);
        }

        if (praiseBtnVisible) {
            praiseBtn.setVisibility(VISIBLE);
        } else {
            praiseBtn.setVisibility(GONE);
        }

        if (noteBtnVisible) {
            // In the idle state (no keyboard, no emoji panel) the note button takes the place of
            // the emoji, keyboard and send buttons. Once either input opens, the regular button
            // rules apply.
            if (!softInputShown && !emojiPanelShown) {
                noteBtn.setVisibility(VISIBLE);

                emojiBtn.setVisibility(GONE);
                keyboardBtn.setVisibility(GONE);
                sendBtn.setVisibility(GONE);
            } else {
                noteBtn.setVisibility(GONE);
                updateButtonStates();
            }
        } else {
            noteBtn.setVisibility(GONE);
            updateButtonStates();
        }
    }

    private void onMessageEditClick() {
        onKeyboardClick();
    }

    private void onEmojiClick() {
        Activity activity = (Activity)context;
        // ADJUST_NOTHING keeps the window from resizing while the emoji panel replaces the
        // keyboard.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        hideSoftInput();
        showEmojiPanel();
        setBarBackground(Color.parseColor("#f4f4f6"));
        updateVisibility();
    }

    private void onKeyboardClick() {
        hideEmojiPanel();
        // The emoji panel is hidden at once. The switch to ADJUST_RESIZE and the keyboard request
        // run 50 ms later on the main-thread handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity)context;
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                showSoftInput();
                setBarBackground(Color.parseColor("#f4f4f6"));
                updateVisibility();
            }
        }, 50);
    }

    private void onSendClick() {
        Editable content = chatEditText.getText();
        if (listener != null) {
            // The listener receives the field's live Editable. reset afterwards hides the inputs
            // but does not clear the text.
            listener.onSendClick(content);
        }
        reset();
    }

    private void onRewardClick() {
        if (listener != null) {
            listener.onRewardClick(rewardBtn);
        }
    }

    private void onPraiseClick() {
        if (listener != null) {
            listener.onPraiseClick(praiseBtn);
        }
    }

    private void onNoteClick() {
        if (listener != null) {
            listener.onNoteClick();
        }
    }

    private void hideSoftInput() {
        softInputShown = false;
        // The flag is cleared before the request, so the bar treats the keyboard as closed even if
        // the hide request is ignored.
        inputMethodManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showSoftInput() {
        chatEditText.setFocusable(true);
        chatEditText.setFocusableInTouchMode(true);
        // Makes sure the field can take focus before asking for the keyboard, because
        // showSoftInput acts on the focused view.
        chatEditText.requestFocus();

        softInputShown = true;
        inputMethodManager.showSoftInput(chatEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideEmojiPanel() {
        smilePanel.setVisibility(GONE);
        emojiPanelShown = false;
    }

    private void showEmojiPanel() {
        smilePanel.setVisibility(VISIBLE);
        emojiPanelShown = true;
    }

    private void setBarBackground(int color) {
        // Background changes are skipped entirely unless enabled through the styleable attribute
        // or setBackgroundChange.
        if (backgroundChangeEnabled) {
            setBackgroundColor(color);
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        if (focusable) {
            setBarBackground(Color.parseColor("#f4f4f6"));
            showSoftInput();
        } else {
            setBarBackground(context.getResources().getColor(android.R.color.transparent));
            hideSoftInput();
        }
    }

    /**
     * Closes both inputs, clears the shaded background and recomputes buttons. It is called after
     * send and when back is pressed in the field.
     */
    public void reset() {
        hideSoftInput();
        hideEmojiPanel();
        setBarBackground(context.getResources().getColor(android.R.color.transparent));
        updateVisibility();
    }

    public LiveChatFooterEditText getEditText() {
        return chatEditText;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public boolean onSendText(CharSequence sequence) {
        // Returning false leaves text sending to this bar's own send path.
        return false;
    }

    @Override
    public void onSmileClick(SmileUtils.SmileEntry expression) {
        try {
            // The "[del]" entry acts as backspace: a DEL key-down is sent to the field, which
            // deletes before the cursor.
            if (!"[del]".equals(expression.text)) {
                int index = chatEditText.getSelectionStart();
                Spannable spannable = SmileUtils.getSmiledText(context, expression);
                Editable editable = chatEditText.getEditableText();
                // A cursor at or past the end, or a negative selection, appends; otherwise the
                // smiley goes in at the cursor. The inserted text still passes through
                // MaxLengthFilter.
                if (index < 0 || index >= editable.length()) {
                    editable.append(spannable);
                } else {
                    editable.insert(index, spannable);
                }
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                chatEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }

        } catch (Exception e) {
            Log.e("live_tag", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onExpressionClick(ExpressionInfo info) {

    }

    @Override
    public void onAttachClick(int index) {

    }

    @Override
    public void onMoreClick() {

    }

    public void setOnLiveChatBarListener(OnLiveChatBarListener listener) {
        this.listener = listener;
    }

    public void setPraiseBtnVisible(boolean praiseBtnVisible) {
        // This setter and the reward setter only store the flag; the button changes on the next
        // updateVisibility call.
        this.praiseBtnVisible = praiseBtnVisible;
    }

    public void setRewardBtnVisible(boolean rewardBtnVisible) {
        this.rewardBtnVisible = rewardBtnVisible;
    }

    public void setBackgroundChange(boolean backgroundChangeEnabled) {
        this.backgroundChangeEnabled = backgroundChangeEnabled;
    }

    private class MaxLengthFilter implements InputFilter {
        private int maxLength;
        private Toast lengthToast;

        public MaxLengthFilter(int maxLength) {
            this.maxLength = maxLength;
            // One Toast instance is reused, so repeated overflows show the same message instead of
            // queueing new ones.
            lengthToast = Toast.makeText(context,
                    "您的评论不能超过100个字符",
                    Toast.LENGTH_SHORT);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // left is the room remaining after the replaced range is removed. For example, with 98
            // characters and a plain insert of 5, left = 100 - (98 - 0) = 2 and replaceLength = 5:
            // the toast shows and 2 characters are kept.
            int left = maxLength - (dest.length() - (dend - dstart));
            int replaceLength = end - start;
            if (left < replaceLength) {
                lengthToast.show();
            }
            // No room at all: returning "" drops the whole insertion.
            if (left <= 0) {
                //禁止输入
                return "";
            } else if (left >= replaceLength) {
                // null tells the framework to accept the source unchanged.
                return null;
            } else {
                int keep = start + left; // an emoji or a smiley that does not fit whole is left out
                // Steps back one character so a surrogate pair is never split.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) keep--;
                if (source instanceof Spanned) {
                    for (ImageSpan smile : ((Spanned) source).getSpans(start, end, ImageSpan.class)) {
                        // Any smiley ImageSpan that would be cut is dropped whole by moving keep
                        // back to its start, but never below start.
                        if (((Spanned) source).getSpanEnd(smile) > keep) keep = Math.min(keep, Math.max(start, ((Spanned) source).getSpanStart(smile)));
                    }
                }
                return source.subSequence(start, keep);
            }

        }
    }
}
