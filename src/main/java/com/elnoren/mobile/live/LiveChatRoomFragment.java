package com.elnoren.mobile.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginSession;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat page of the live pane: the room's messages in a list and the chat bar to send one. Needs
 * arguments holding "liveParams" and "type" (1 the host of the live, 2 a viewer).
 */
public class LiveChatRoomFragment extends BaseFragment implements LiveChatBar.OnLiveChatBarListener {

    /**
     * A message more than this long after the one before it shows its time.
     */
    private static final long TIME_TAG_INTERVAL = 5 * 60 * 1000;

    public interface DanMuTimeCallback {
        /**
         * Seconds into the live at which a message sent now is shown as danmaku.
         */
        String getDanMuTime();
    }

    private View rootView;
    private ListView chatList;
    private LiveChatBar chatBar;

    private LiveParams liveParams;

    private final List<LiveMessageState> messages = new ArrayList<>();
    private LiveChatAdapter adapter;

    /**
     * Set by the chat pane; the room stand-in carries text only, so the time is not sent yet.
     */
    private DanMuTimeCallback danMuTimeCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        liveParams = getArguments().getParcelable("liveParams");
        rootView = inflater.inflate(R.layout.fragment_live_chat_room, container, false);
        chatList = (ListView) rootView.findViewById(R.id.live_chat_list);
        chatBar = (LiveChatBar) rootView.findViewById(R.id.live_chat_bar);
        adapter = new LiveChatAdapter(getActivity(), messages);
        chatList.setAdapter(adapter);
        chatBar.setOnLiveChatBarListener(this);
        return rootView;
    }

    public void setDanMuTimeCallback(DanMuTimeCallback danMuTimeCallback) {
        this.danMuTimeCallback = danMuTimeCallback;
    }

    /**
     * Adds one room message to the list, with a time tag when it starts a new stretch of talk.
     */
    private void addMessage(CXIMMessage message) {
        LiveMessageState state = new LiveMessageState();
        state.setMessage(message);
        if (messages.isEmpty()) {
            state.setMarked(true);
        } else {
            CXIMMessage last = messages.get(messages.size() - 1).getMessage();
            state.setMarked(message.getMessageTimestamp() - last.getMessageTimestamp() > TIME_TAG_INTERVAL);
        }
        messages.add(state);
        adapter.notifyDataSetChanged();
        chatList.setSelection(messages.size() - 1);
    }

    /**
     * The text is sent under the logged-in user's uid; the bar leaves clearing the field to us.
     */
    @Override
    public void onSendClick(CharSequence message) {
        String text = message.toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String uid = LoginSession.getInstance(getActivity()).getUser().getId();
        CXIMMessage cximMessage = new CXIMMessage(uid, System.currentTimeMillis(),
                CXIMDefines.CXMessagetype.MT_Chat, new CXIMTextMessageBody(text));
        addMessage(cximMessage);
        chatBar.getEditText().setText("");
    }

    @Override
    public void onRewardClick(Button btnReward) {
    }

    @Override
    public void onPraiseClick(Button btnPraise) {
    }

    @Override
    public void onNoteClick() {
    }
}
