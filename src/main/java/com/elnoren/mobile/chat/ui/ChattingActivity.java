/*
 * Shows and sends the messages of one IM conversation. onCreate works out chatId and isGroup from
 * the extras and builds the views in code, with the footer fragment in a container. It then
 * registers for IM messages and EventBus events, sends any attachments passed in, and loads the
 * messages. refreshMessages rebuilds the messages list from the IM conversation, and the
 * MessageAdapter shows it through recycled MessageRow views. It runs after every send, after a
 * matching received message and after detail, album or camera results. Push-to-talk starts through
 * the footer's listener and the shared VoiceRecorder, and dispatchTouchEvent ends it. onDestroy
 * removes the listeners onCreate added.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.BaseActivity;
import com.elnoren.core.util.VoicePlayer;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageConstants;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.event.CourseSessionHolder;
import com.elnoren.mobile.chat.manager.ChatGroupHelper;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.manager.VoiceRecorder;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.util.TimeFormatUtils;
import com.elnoren.mobile.chat.util.VoiceCallLauncher;
import com.elnoren.mobile.chat.widget.AttachmentMessageView;
import com.elnoren.mobile.chat.widget.ImageMessageView;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.contacts.ContactLoadCallback;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.contacts.friend.PersonInfoLoader;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.MemberSearchFragment;
import com.elnoren.mobile.settings.ImagePreviewActivity;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.common.GsonHelper;
import com.gartetor.common.ImageItem;
import com.gartetor.task.TaskCallback2;
import com.gartetor.util.DisplayUtils;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The chat screen of one conversation: a one-to-one chat (extra "imUsername") or a group chat
 * (extra "imGroupName"). It lists the conversation's messages, sends what is typed in the footer,
 * what is said while its push-to-talk button is held and the pictures chosen from its picture item
 * or taken with its camera item, and refreshes when a message of the conversation is sent or arrives.
 */
public class ChattingActivity extends BaseActivity implements ChatAttachListener, EMMessageListener {
    /**
     * These request codes tell onActivityResult which screen returned: detail, album or camera.
     */
    private static final int REQUEST_DETAIL = 31;
    private static final int REQUEST_ALBUM = 32;
    private static final int REQUEST_CAMERA = 33;

    /** Messages closer together than this share one time header. */
    private static final long TIME_HEADER_GAP = 5 * 60 * 1000L;

    /**
     * chatId holds the group id for a group chat or the peer's IM user name for a one-to-one chat.
     * belongsHere and every send use it.
     */
    protected String chatId;
    protected boolean isGroup;

    private TitleBarView titleBar;
    private ListView messageListView;
    private ChatFooterFragment footerFragment;
    private int footerContainerId;
    public BaseAdapter chatAdapter;

    /**
     * Rebuilt in full by refreshMessages and read by MessageAdapter.
     */
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private ContactPersonInfoDao personDao;
    private ChatMessageSender messageSender;
    /**
     * Stays null until the first push-to-talk press. dispatchTouchEvent and onPause use it only
     * while the footer reports a recording, which that press started.
     */
    private VoiceRecorder recorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String groupName = intent.getStringExtra("imGroupName");
        // A missing or empty group extra means a one-to-one chat.
        isGroup = !TextUtils.isEmpty(groupName);
        chatId = isGroup ? groupName : intent.getStringExtra("imUsername");

        personDao = ContactPersonInfoDao.getInstance(this);
        messageSender = new ChatMessageSender(this);

        // buildContentView sets titleBar, messageListView and footerContainerId, so it must run
        // before any of them is used below.
        setContentView(buildContentView());
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText(R.string.pcenter_wechat_create);
        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });
        updateTitle();

        // The adapter is in place before refreshMessages calls notifyDataSetChanged on it.
        chatAdapter = new MessageAdapter();
        messageListView.setAdapter(chatAdapter);

        footerFragment = (ChatFooterFragment) getSupportFragmentManager().findFragmentById(footerContainerId);
        if (footerFragment == null) { // a turned screen gets its footer back, with the text typed
            footerFragment = new ChatFooterFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(footerContainerId, footerFragment).commitAllowingStateLoss();
        }
        // The listener is set on every creation, including on a footer restored by the fragment
        // manager, which does not keep it.
        footerFragment.setVoiceRecordListener(new ChatFooterFragment.VoiceRecordListener() {
            @Override
            public void onVoiceRecordPressed() {
                recorder = VoiceRecorder.getInstance(ChattingActivity.this);
                recorder.setListener(null);
                // init drops any earlier recording and names a new cache file, so each press
                // records into its own file.
                recorder.init();
                recorder.startRecord();
            }
        });

        // The listener is removed in onDestroy.
        EMClient.getInstance().chatManager().addMessageListener(this);
        EventBus.getDefault().register(this);
        // Only on the first creation, so a recreated screen does not send the attachments again.
        if (savedInstanceState == null) {
            // what a web app hands the chat to send (CLIENT_SEND_AFFAIR)
            messageSender.sendAttachments(chatId, isGroup, intent.<Attachment>getParcelableArrayListExtra("attachmentList"));
        }
        // Loads what is already stored, including anything just sent above.
        refreshMessages();
    }

    private View buildContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBarView(this);
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageListView = new ListView(this);
        messageListView.setDivider(null);
        // ALWAYS_SCROLL keeps the list at its newest message whenever the data changes.
        messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // A height of 0 with weight 1 lets the list fill the space between the title bar and the
        // footer.
        root.addView(messageListView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        FrameLayout footerContainer = new FrameLayout(this);
        // A fixed id lets findFragmentById find the footer that was restored into this container.
        footerContainerId = R.id.fl_footer_container;
        footerContainer.setId(footerContainerId);
        root.addView(footerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void updateTitle() {
        if (isGroup) {
            // Uses the locally held group. When the client has none, the raw group id is shown.
            EMGroup group = ChatGroupHelper.getGroup(chatId);
            titleBar.titleText.setText(group != null
                    ? ConversationManager.getInstance(this).getGroupName(group) : chatId);
        } else {
            ContactPersonInfo person = personDao.getPersonByUid(chatId);
            titleBar.titleText.setText(person != null ? person.getShowName(this) : chatId);
            if (person == null) { // someone not in the contacts (CLIENT_OPEN_CHAT) gets his name once loaded, as in the chat list
                PersonInfoLoader.getInstance(this).loadPerson(chatId, new PersonInfoLoader.PersonInfoCallback() {
                    @Override
                    public void onPersonLoaded(ContactPersonInfo personInfo) {
                        titleBar.titleText.setText(personInfo.getShowName(ChattingActivity.this));
                    }
                });
            }
        }
    }

    private void openDetail() {
        Intent intent = new Intent(this, ConversationPersonDetailActivity.class);
        if (isGroup) {
            intent.putExtra("imGroupName", chatId);
        } else {
            ContactPersonInfo person = personDao.getPersonByUid(chatId);
            // For a person not in the contacts, the detail screen gets a placeholder that carries
            // only the uid.
            if (person == null) {
                person = new ContactPersonInfo();
                person.setUid(chatId);
            }
            intent.putExtra("personInfo", person);
        }
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the detail screen means something there changed, so the title and messages
        // are reloaded.
        if (requestCode == REQUEST_DETAIL && resultCode == 1) {
            updateTitle();
            refreshMessages();
        } else if (requestCode == REQUEST_DETAIL && resultCode == 2) {
            // The group was left or dissolved in its details, so its chat closes too.
            finish();
        } else if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {
            // each picture chosen in the album goes out as an image message
            for (ImageItem image : (ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp")) {
                // Each picture goes out as its own message, and the list is refreshed once after
                // the batch.
                sendImage(new File(image.getImagePath()));
            }
            refreshMessages();
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            JCameraResult result = data.getParcelableExtra("data");
            // Only image captures are sent; any other capture mode sends nothing.
            if (result.getOptMode() == JCameraActivity.MODE_IMAGE) {
                for (Uri image : result.getImageUris()) {
                    sendImage(new File(image.getPath()));
                }
                refreshMessages();
            }
        }
    }

    /**
     * Sends without refreshing; the callers refresh once after all their pictures.
     */
    private void sendImage(File picture) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.addBody(new EMImageMessageBody(picture));
        messageSender.sendMessage2(chatId, isGroup, message);
    }

    /** Letting go of the push-to-talk button ends its recording, which goes out as a voice message (one under a second is dropped). */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The window sees the finger lifting even when it has moved off the button, so the press
        // always ends here.
        if (event.getAction() == MotionEvent.ACTION_UP && footerFragment.isRecording()) {
            footerFragment.stopVoiceRecording();
            // The state is read before stopRecord changes it to RECORDED or IDLE. A press that
            // failed to start or was already stopped is therefore never sent.
            boolean recorded = recorder.getState() == VoiceRecorder.STATE_RECORDING;
            recorder.stopRecord();
            // getDuration rounds down to whole seconds. 800 ms gives 0 and is dropped; 2700 ms
            // goes out as a 2-second voice message.
            if (recorded && recorder.getDuration() > 0) {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
                message.addBody(new EMVoiceMessageBody(recorder.getRecordFile(), (int) recorder.getDuration()));
                messageSender.sendMessage2(chatId, isGroup, message);
                refreshMessages();
            } else {
                recorder.getRecordFile().delete();
            }
        }
        // The event still reaches the views, so the footer gets its own ACTION_UP.
        return super.dispatchTouchEvent(event);
    }

    /** Plays the recording of a voice message. */
    private void playVoice(String path) {
        VoicePlayer.play(this, path, chatId);
    }

    /** AttachmentOpener hands a running live, opened from a card in this chat, to this screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseSession(CourseSessionHolder holder) {
        // Every chat screen receives the event; only the one whose card started the live acts on
        // it.
        if (holder.getContext() == this) {
            MemberSearchFragment.startLive(this, holder.getName(), holder.getCourse().getSubTitle());
        }
    }

    /** A call or Home cuts a push-to-talk press short: its recording ends unsent. */
    @Override
    protected void onPause() {
        super.onPause();
        if (footerFragment.isRecording()) {
            footerFragment.stopVoiceRecording();
            // Unlike dispatchTouchEvent, nothing is sent and the file is not deleted.
            recorder.stopRecord();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any voice message still playing when the screen goes away.
        VoicePlayer.stop();
        EMClient.getInstance().chatManager().removeMessageListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Reloads the conversation's messages and marks them read. */
    public void refreshMessages() {
        messages.clear();
        // When no conversation exists yet the list stays empty.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                // Every message shown is marked read, as it goes into the list.
                message.setUnread(false);
                messages.add(message);
            }
        }
        chatAdapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // Jumps to the newest message.
            messageListView.setSelection(messages.size() - 1);
        }
    }

    private boolean belongsHere(EMMessage message) {
        if (isGroup) {
            // A group message counts as this chat's when it is addressed to the group id.
            return chatId.equals(message.getTo());
        }
        // Requiring the Chat type keeps out group messages that happen to come from this peer.
        return message.getChatType() == EMMessage.ChatType.Chat
                && (chatId.equals(message.getFrom()) || chatId.equals(message.getTo()));
    }

    /**
     * Told by the message sender when a message went out; the chat screen it was sent from shows
     * it with its new status.
     */
    public static void onMessageSent(Context context, EMMessage message) {
        // Only a chat screen reacts; any other context is ignored. The refresh is posted to the UI
        // thread and skipped once the screen is finishing.
        if (context instanceof ChattingActivity) {
            final ChattingActivity activity = (ChattingActivity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        activity.refreshMessages();
                    }
                }
            });
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> received) {
        // A batch causes at most one refresh, because the loop returns at the first message that
        // belongs here.
        for (EMMessage message : received) {
            if (belongsHere(message)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            refreshMessages();
                        }
                    }
                });
                return;
            }
        }
    }

    /** Shows the picture of an image message full screen. */
    public void openImageMessage(EMMessage message) {
        // Messages without an image body are ignored.
        if (!(message.getBody() instanceof EMImageMessageBody)) {
            return;
        }
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.setAction(ImagePreviewActivity.previewAction);
        intent.putExtra(ImagePreviewActivity.imagePathExtra,
                ((EMImageMessageBody) message.getBody()).getLocalUrl());
        startActivity(intent);
    }

    /** Course chats turn on the classroom tools; a plain chat has none. */
    public boolean isQaEnabled() {
        return false;
    }

    /**
     * Loads the persons of the given uids from the server into the contact database; the callback
     * gets the first person loaded, or onError when none came back.
     */
    public void loadContacts(Set<String> uids, final ContactLoadCallback callback) {
        // The loaded persons arrive as an untyped result. An empty or missing list goes to
        // onError, and a non-empty one gives only its first element to onSuccess.
        PersonInfoLoader.getInstance(this).loadPersons(uids, new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                List<ContactPersonInfo> persons = (List<ContactPersonInfo>) result;
                if (persons != null && !persons.isEmpty()) {
                    callback.onSuccess(persons.get(0));
                } else {
                    callback.onError();
                }
            }
        });
    }

    @Override
    public boolean onSendClick(CharSequence text) {
        String content = text.toString();
        // Blank or whitespace-only text returns false, so the footer keeps it and nothing is sent.
        if (TextUtils.isEmpty(content.trim())) {
            return false;
        }
        messageSender.sendText(chatId, isGroup, content);
        refreshMessages();
        return true;
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileEntry smile) {
        footerFragment.insertSmile(smile);
    }

    @Override
    public void onAttachTypeSelected(int type) {
        // Voice calls are one-to-one only; in a group chat the item does nothing.
        if (type == R.string.attach_voice_call && !isGroup) {
            VoiceCallLauncher.startVoiceCall(this, chatId);
        } else if (type == R.string.attach_picture) {
            startActivityForResult(new Intent(this, AlbumActivity.class), REQUEST_ALBUM);
        } else if (type == R.string.attach_take_pic) {
            AppCacheDir cache = AppCacheDir.getInstance();
            // The camera gets the image and video cache directories, each ending with a separator.
            JCameraActivity.start2(this, cache.getFile(AppCacheDir.IMAGES).getAbsolutePath() + File.separator,
                    cache.getFile(AppCacheDir.VIDEO_CACHE).getAbsolutePath() + File.separator, 1, REQUEST_CAMERA);
        }
    }

    private String senderName(EMMessage message) {
        // Null for the user's own messages, which hides the name line in MessageRow.
        if (message.direct() == EMMessage.Direct.SEND) {
            return null;
        }
        ContactPersonInfo person = personDao.getPersonByUid(message.getFrom());
        if (person == null && !TextUtils.isEmpty(message.getFrom())) { // a sender not in the contacts (a group's other members) gets his name once loaded, as the title does
            PersonInfoLoader.getInstance(this).loadPerson(message.getFrom(), new PersonInfoLoader.PersonInfoCallback() {
                @Override
                public void onPersonLoaded(ContactPersonInfo personInfo) {
                    chatAdapter.notifyDataSetChanged();
                }
            });
        }
        // Until the person is known, the sender's IM user name is shown.
        return person != null ? person.getShowName(this) : message.getFrom();
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when possible, so bind has to reset everything it sets.
            MessageRow row = convertView instanceof MessageRow
                    ? (MessageRow) convertView : new MessageRow(ChattingActivity.this);
            EMMessage message = getItem(position);
            // A header appears on the first message and after any gap over five minutes. Messages
            // 240000 ms apart share one header; a gap of 360000 ms starts a new one.
            boolean showTime = position == 0
                    || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_HEADER_GAP;
            row.bind(message, showTime);
            return row;
        }
    }

    /**
     * One message: an optional time header, the sender's name (received only) and the content: a
     * picture for an image message, the attachment's card for an attachment, the length of a voice
     * message, which plays when tapped.
     */
    private class MessageRow extends LinearLayout {
        private final TextView timeView;
        private final TextView nameView;
        private final TextView contentView;
        private final ImageMessageView imageView;
        private final AttachmentMessageView attachmentView;

        MessageRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
            // 8 dp of side padding and 4 dp above and below each message.
            int padding = DisplayUtils.dp2px(context, 8);
            setPadding(padding, padding / 2, padding, padding / 2);
            timeView = new TextView(context);
            timeView.setGravity(Gravity.CENTER_HORIZONTAL);
            timeView.setTextSize(12);
            addView(timeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            nameView = new TextView(context);
            nameView.setTextSize(12);
            addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            contentView = new TextView(context);
            contentView.setTextSize(16);
            addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // The image view is inflated from its layout; the other views are built in code.
            imageView = (ImageMessageView) LayoutInflater.from(context).inflate(R.layout.chat_image_message, this, false);
            addView(imageView);
            attachmentView = new AttachmentMessageView(context);
            addView(attachmentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void bind(EMMessage message, boolean showTime) {
            // The time text is set even when hidden, so a recycled row never shows a stale time.
            timeView.setVisibility(showTime ? VISIBLE : GONE);
            timeView.setText(TimeFormatUtils.format(message.getMsgTime(), false));
            String name = senderName(message);
            nameView.setVisibility(name != null ? VISIBLE : GONE);
            nameView.setText(name);
            // Sent content sits at the end of the row and received content at the start; the name
            // always sits at the start.
            boolean sent = message.direct() == EMMessage.Direct.SEND;
            ((LayoutParams) nameView.getLayoutParams()).gravity = Gravity.START;
            ((LayoutParams) contentView.getLayoutParams()).gravity = sent ? Gravity.END : Gravity.START;
            ((LayoutParams) imageView.getLayoutParams()).gravity = sent ? Gravity.END : Gravity.START;
            boolean image = message.getBody() instanceof EMImageMessageBody;
            // an attachment sent by ChatMessageSender travels as JSON in the "attachment" attribute
            String attachment = message.getStringAttribute("attachment", null);
            // Text is hidden whenever a picture or an attachment card is shown.
            contentView.setVisibility(image || attachment != null ? GONE : VISIBLE);
            imageView.setVisibility(image ? VISIBLE : GONE);
            attachmentView.setVisibility(attachment != null ? VISIBLE : GONE);
            if (attachment != null) {
                attachmentView.bindAttachment(GsonHelper.getInstance().fromJson(attachment, Attachment.class),
                        message.direct());
            }
            // Clears a play listener left by a recycled voice row.
            contentView.setOnClickListener(null);
            if (image) {
                String path = ((EMImageMessageBody) message.getBody()).getLocalUrl();
                // The view is reset and tagged with the path before binding.
                imageView.resetView();
                imageView.setTag(path);
                imageView.bindMessage(message, null, path);
            } else if (message.getBody() instanceof EMVoiceMessageBody) {
                final EMVoiceMessageBody voice = (EMVoiceMessageBody) message.getBody();
                // The voice message's length is formatted into the row text.
                contentView.setText(getString(R.string.chat_voice_message, voice.getLength()));
                contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(voice.getLocalUrl());
                    }
                });
            } else if (message.getBody() instanceof EMTextMessageBody) {
                Spannable text = SmileUtils.getSmiledText(getContext(),
                        ((EMTextMessageBody) message.getBody()).getMessage());
                contentView.setText(text);
            } else {
                // Other kinds of body show their toString, and a missing body shows nothing.
                contentView.setText(message.getBody() != null ? message.getBody().toString() : "");
            }
            // a tip that ChatMessageSender saves carries its text in the chatMessageTip attribute, and no sender
            String tip = message.getStringAttribute(ChatMessageConstants.CHAT_MESSAGE_TIP, null);
            // A tip replaces whatever text was set above and hides the name.
            if (tip != null) {
                nameView.setVisibility(GONE);
                contentView.setText(GsonHelper.getInstance().fromJson(tip, ChatMessageTip.class).createMsg(getContext()));
            }
            // A failed sent message shows an error marker on its text. Any other message clears
            // it, because rows are reused.
            if (sent && message.status() == EMMessage.Status.FAIL) {
                contentView.setError("");
            } else {
                contentView.setError(null);
            }
        }
    }
}
