/*
 * Drives the chat input bar: a text field or a hold-to-talk button, three button slots whose
 * contents change with state, and a panel area below that shows either the smiley fragment or the
 * attachment fragment. Two state fields, panelState and inputMode, together with whether the text
 * is empty, decide which buttons fill the slots, and every text edit re-runs that choice through
 * afterTextChanged. All clicks go through one onClick, which hides or shows the keyboard, swaps
 * the panel fragment and then refreshes the buttons. If the host activity implements
 * ChatAttachListener it receives send, attach and recording events, and a VoiceRecordListener can
 * be set separately.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.ChatFooterEditText;
import com.elnoren.mobile.contacts.ContactPersonInfo;

/**
 * 聊天footer布局
 */
public class ChatFooterFragment extends BaseFragment
        implements TextWatcher, View.OnClickListener {

    /**
     * Which fragment the footer panel shows; PANEL_NONE also means the panel is hidden, and
     * hidePanel resets to it.
     */
    public static final int PANEL_NONE = 0;
    public static final int PANEL_SMILE = 1;
    public static final int PANEL_OPERATION = 2;

    /**
     * Whether the text field or the hold-to-talk button is visible.
     */
    public static final int INPUT_TEXT = 0;
    public static final int INPUT_VOICE = 1;

    /**
     * Alias of INPUT_VOICE, so setInputMode treats the two values as the same mode.
     */
    public static final int INPUT_RECORDING = INPUT_VOICE;

    /**
     * Captured in onAttach and used for the input method service, the focused window and
     * SmileUtils.
     */
    private FragmentActivity activity;

    /**
     * Three slots along the bar, each holding at most one button at a time; setButtonInGroup moves
     * buttons between them.
     */
    private ViewGroup btnContainer1;
    private ViewGroup btnContainer2;
    private ViewGroup btnContainer3;

    private Button voiceButton;
    public ChatFooterEditText editText;
    private Button voiceRecordButton;
    private Button smileButton;
    private Button operationButton;
    private Button sendButton;
    private Button keyboardButton;

    private View footerPanel;

    private SmilePanelFragment smileFragment;
    private OperationFragment operationFragment;

    private InputMethodManager inputMethodManager;

    /**
     * Read by updateButtons to choose the slot buttons, so it must be set before any refresh that
     * should reflect a panel change.
     */
    private int panelState = PANEL_NONE;
    private int inputMode = INPUT_TEXT;

    /**
     * Set when the record button is pressed and cleared only by stopVoiceRecording, which the
     * caller must invoke; isRecording reports it.
     */
    private boolean voiceRecording = false;

    private VoiceRecordListener voiceListener;
    /**
     * Assigned only when the host activity implements ChatAttachListener; every use is
     * null-checked.
     */
    private ChatAttachListener chatListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; bindViews runs here so the views exist before
        // onActivityCreated attaches listeners.
        View view = inflater.inflate(R.layout.fra_chat_footer, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindListeners();

        if (activity instanceof ChatAttachListener) {
            chatListener = (ChatAttachListener) activity;
        }

        // Must be set before onResume calls resetFooter, whose hideKeyboard uses it.
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Both panel fragments are created once and reused on every panel switch, so their built
        // pages are kept.
        smileFragment = new SmilePanelFragment();
        operationFragment = new OperationFragment();

        // A null text counts as empty and panelState is still PANEL_NONE here, so the slots start
        // as voice, smile, operation.
        updateButtons(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen closes the panel and keyboard and goes back to text mode.
        resetFooter();
    }

    private void bindViews(View view) {
        btnContainer1 = (ViewGroup) view.findViewById(R.id.vg_btn1);
        btnContainer2 = (ViewGroup) view.findViewById(R.id.vg_btn2);
        btnContainer3 = (ViewGroup) view.findViewById(R.id.vg_btn3);

        voiceButton = (Button) view.findViewById(R.id.btn_voice);
        editText = (ChatFooterEditText) view.findViewById(R.id.et_message);

        voiceRecordButton = (Button) view.findViewById(R.id.btn_voice_record);

        smileButton = (Button) view.findViewById(R.id.btn_smilies);
        operationButton = (Button) view.findViewById(R.id.btn_operation);
        sendButton = (Button) view.findViewById(R.id.chatting_send_btn);
        keyboardButton = (Button) view.findViewById(R.id.btn_keybord);

        footerPanel = view.findViewById(R.id.fl_footer_panel);

        // Clears the first slot so setButtons starts from an empty container there.
        btnContainer1.removeAllViews();
    }

    private void bindListeners() {
        voiceButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        smileButton.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        editText.addTextChangedListener(this);

        // Only ACTION_DOWN is handled; returning false leaves the event to the button's own touch
        // handling, and the release is not observed in this listener.
        voiceRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startVoiceRecording();
                }
                return false;
            }
        });
    }

    public void setVoiceRecordListener(VoiceRecordListener voiceListener) {
        this.voiceListener = voiceListener;
    }

    /**
     * Switches the button to its pressed look and notifies chatListener first, then notifies
     * voiceListener.
     */
    private void startVoiceRecording() {
        showVoiceRecordingUi();
        if (voiceListener != null) {
            voiceListener.onVoiceRecordPressed();
        }
    }

    private void showVoiceRecordingUi() {
        voiceRecording = true;
        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_talk_pressed);
        voiceRecordButton.setText(R.string.button_loosen_end);
        if (chatListener != null) {
            chatListener.onVoiceRecordStart();
        }
    }

    /**
     * Several branches call setInputMode, which refreshes the buttons with the panelState of that
     * moment; that is why branches that change the panel call refreshButtons again afterwards.
     */
    @Override
    public void onClick(View v) {
        if (v == smileButton) {
            hideKeyboard();
            setInputMode(INPUT_TEXT);
            // commitAllowingStateLoss lets the swap go through even after the activity state was
            // saved, at the cost of the swap not being restored.
            getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, smileFragment).commitAllowingStateLoss();
            // Set before refreshButtons so the slots become voice, operation, keyboard for empty
            // text, or voice, operation, send otherwise.
            panelState = PANEL_SMILE;
            refreshButtons();
            showPanel();
        } else if (v == operationButton) {
            setInputMode(INPUT_TEXT);
            // A second press on the attachment button closes its panel and returns to the
            // keyboard, while the smiley button opens its panel on every press.
            if (panelState == PANEL_OPERATION) {
                panelState = PANEL_NONE;
                hidePanel();
                showKeyboard();
            } else {
                hideKeyboard();
                getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, operationFragment).commitAllowingStateLoss();
                panelState = PANEL_OPERATION;
                showPanel();
            }
            refreshButtons();

            if (chatListener != null) {
                // Sent on every press, whether the panel was opened or closed, with -1 as the
                // type.
                chatListener.onAttachTypeSelected(-1);
            }
        } else if (v == voiceButton) {
            // hidePanel resets panelState, and voice mode sets its own slots directly instead of
            // going through updateButtons.
            hidePanel();
            setInputMode(INPUT_VOICE);
        } else if (v == keyboardButton) {
            hidePanel();
            setInputMode(INPUT_TEXT);
            refreshButtons();
            showKeyboard();
        } else if (v == sendButton) {
            if (chatListener != null) {
                // If the listener returns false the text is kept and the buttons are left as they
                // are; with no listener the text is simply cleared.
                if (!chatListener.onSendClick(editText.getText())) {
                    return;
                }
            }
            // Clearing the text also triggers afterTextChanged, so the send button gives way
            // again.
            editText.setText("");
            refreshButtons();
        } else if (v == editText) {
            hidePanel();
            setInputMode(INPUT_TEXT);
            refreshButtons();
            showKeyboard();
        }
    }

    public void hidePanel() {
        // operationFragment exists only after onActivityCreated, while this public method can be
        // called earlier. Resetting to the first page makes the attachment panel reopen there.
        if (operationFragment != null) {
            operationFragment.setCurrentPage(0);
        }
        footerPanel.setVisibility(View.GONE);
        panelState = PANEL_NONE;
    }

    public void showPanel() {
        // Unlike hidePanel, this assumes onActivityCreated has already created operationFragment.
        operationFragment.setCurrentPage(0);
        footerPanel.setVisibility(View.VISIBLE);
    }

    public void setInputEnabled(boolean inputEnable) {
        editText.setFocusable(inputEnable);
        editText.setFocusableInTouchMode(inputEnable);
    }

    /**
     * Uses the window token of whichever view currently has focus and does nothing when no view is
     * focused; HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED in place.
     */
    public void hideKeyboard() {
        if (activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showKeyboard() {
        editText.setFocusable(true);
        // SHOW_IMPLICIT marks the request as one the user did not explicitly ask for.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setInputHint(String hint) {
        editText.setHint(hint);
    }

    public void insertMention(ContactPersonInfo personInfo) {
        String at = "@" + personInfo.getName() + "：";
        int cursor = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        if (cursor >= 0 && cursor < editable.length()) {
            editable.insert(cursor, at);
        } else {
            editable.append(at);
        }

        // Switches back from voice mode so the inserted mention is visible before the keyboard
        // opens.
        if (inputMode != INPUT_TEXT) {
            setInputMode(INPUT_TEXT);
        }
        showKeyboard();
    }

    /**
     * Inserts the smiley's Spannable at the cursor the same way insertMention does, unless the
     * entry's text is "[del]"; in that case a delete key press is sent to the field instead. Any
     * exception is caught and dropped.
     */
    public void insertSmile(SmileUtils.SmileEntry curItem) {
        try {
            if (!"[del]".equals(curItem.text)) {
                int cursor = editText.getSelectionStart();
                Spannable expreSpannable = SmileUtils.getSmiledText(activity, curItem);
                Editable editable = editText.getEditableText();
                if (cursor >= 0 && cursor < editable.length()) {
                    editable.insert(cursor, expreSpannable);
                } else {
                    editable.append(expreSpannable);
                }
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Whatever panel value is passed, the panel is hidden and panelState reset.
     */
    public void onPanelChanged(int panel) {
        hidePanel();
    }

    private void setButtons(Button btn1, Button btn2, Button btn3) {
        setButtonInGroup(btnContainer1, btn1);
        setButtonInGroup(btnContainer2, btn2);
        setButtonInGroup(btnContainer3, btn3);
    }

    /**
     * Does nothing if the button already sits in this slot; otherwise it empties the slot,
     * detaches the button by removing every view from its current parent, and adds it. Because a
     * slot holds a single button, moving smileButton from slot 2 to slot 3 empties slot 2.
     */
    private void setButtonInGroup(ViewGroup group, Button button) {
        if (group.getChildCount() > 0) {
            if (group.getChildAt(0) == button) {
                return;
            } else {
                group.removeAllViews();
            }
        }

        ViewGroup parent = (ViewGroup) button.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        group.addView(button);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every edit, including the setText calls made in this class, recomputes the slot buttons.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateButtons(s.toString());
    }

    public void refreshSendState() {
        updateButtons(editText.getText().toString());
    }

    /**
     * Slot 1 is always voice; slot 2 is smile unless the smile panel is open, in which case it is
     * operation; slot 3 is send when there is text, otherwise operation with no panel or keyboard
     * with a panel open. For example, text "ok" with the operation panel open gives voice, smile,
     * send.
     */
    public void updateButtons(String text) {
        if (TextUtils.isEmpty(text)) {
            if (panelState == PANEL_NONE) {
                setButtons(voiceButton, smileButton, operationButton);
            } else if (panelState == PANEL_SMILE) {
                setButtons(voiceButton, operationButton, keyboardButton);
            } else if (panelState == PANEL_OPERATION) {
                setButtons(voiceButton, smileButton, keyboardButton);
            }
        } else {
            if (panelState == PANEL_NONE) {
                setButtons(voiceButton, smileButton, sendButton);
            } else if (panelState == PANEL_SMILE) {
                setButtons(voiceButton, operationButton, sendButton);
            } else if (panelState == PANEL_OPERATION) {
                setButtons(voiceButton, smileButton, sendButton);
            }
        }
    }

    /**
     * Goes through afterTextChanged so it takes the same path as a text edit.
     */
    public void refreshButtons() {
        afterTextChanged(editText.getText());
    }

    /**
     * Text mode shows the field and recomputes the slots; voice mode hides the keyboard and fixes
     * the slots to keyboard, smile, operation whatever panelState is. Any other value only updates
     * inputMode.
     */
    public void setInputMode(int mode) {
        inputMode = mode;

        if (inputMode == INPUT_TEXT) {
            editText.setVisibility(View.VISIBLE);
            voiceRecordButton.setVisibility(View.GONE);
            refreshSendState();
        } else if (inputMode == INPUT_RECORDING) {
            hideKeyboard();
            setButtons(keyboardButton, smileButton, operationButton);
            editText.setVisibility(View.GONE);
            voiceRecordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters: hidePanel resets panelState before setInputMode and refreshButtons choose the
     * slots for the closed panel.
     */
    public void resetFooter() {
        hidePanel();
        hideKeyboard();
        setInputMode(INPUT_TEXT);
        refreshButtons();
    }

    /**
     * Restores the record button's idle look; unlike the start, it sends no listener callback.
     */
    public void stopVoiceRecording() {
        voiceRecording = false;
        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_talk_nor);
        voiceRecordButton.setText(R.string.button_pushtotalk);
    }

    public boolean isRecording() {
        return voiceRecording;
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    /**
     * Null or empty text leaves the field unchanged; otherwise the text passes through
     * SmileUtils.getSmiledText and replaces the current content.
     */
    public void setInputText(String text) {
        if (!TextUtils.isEmpty(text)) {
            Spannable spannable = SmileUtils.getSmiledText(activity, text);
            editText.setText(spannable);
        }
    }

    /**
     * Also triggers afterTextChanged, which resets the slots for empty text.
     */
    public void clearInput() {
        editText.setText("");
    }

    public void setSendEnabled(boolean isEnabled) {
        if (isEnabled) {
            sendButton.setBackgroundResource(R.drawable.chat_send_btn_disable);
            setInputEnabled(false);
        } else {
            sendButton.setBackgroundResource(R.drawable.chat_send_btn);
            setInputEnabled(true);
        }
    }

    /**
     * Notified on each press of the record button, after the recording look is shown and
     * chatListener has been told.
     */
    public interface VoiceRecordListener {
        void onVoiceRecordPressed();
    }
}
