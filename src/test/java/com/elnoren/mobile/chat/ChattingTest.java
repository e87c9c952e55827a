package com.elnoren.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.app.AppDelegate;
import com.elnoren.mobile.attachment.NoteAttachmentView;
import com.elnoren.mobile.chat.manager.CallReceiverManager;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.chat.ui.ConversationViewHolder;
import com.elnoren.mobile.chat.ui.OpenRedPacketActivity;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.AttachmentMessageView;
import com.elnoren.mobile.chat.widget.ChatAttachmentView;
import com.elnoren.mobile.chat.widget.ChatCourseAttachmentView;
import com.elnoren.mobile.chat.widget.ChatExtensionAttachmentView;
import com.elnoren.mobile.chat.widget.ImageMessageView;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.forward.ForwardLauncher;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.main.ui.DbDataMoveActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.settings.ImagePreviewActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.stub.backend.BackendServer;
import com.gartetor.common.GsonHelper;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Chat: a conversation opened from the conversation list, a message typed and sent, shown in the conversation. */
@RunWith(RobolectricTestRunner.class)
public class ChattingTest {
    /** Ann's uid; app uids are numbers (the conversation folder items' SQL takes them unquoted). */
    static final String ANN = "1001";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        startApp(ANN);
        ContactPersonInfo bob = new ContactPersonInfo();
        bob.setUid("bob");
        bob.setName("Bob");
        ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).insertPerson(bob);
    }

    @After
    public void tearDown() throws Exception {
        awaitChatWork(); // the chat work a test started (a folder sync, a save) ends on this server, not on the next test's
        stopApp();
        server.stop();
    }

    /** Waits for the chat work started (a folder sync, a save) to end, its answer handed to the screens. */
    static void awaitChatWork() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) ChatExecutors.getExecutor();
        await(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as a signed-in user does: the launcher's set-up signs the IM client in as that user. */
    static void startApp(String uid) {
        stopApp(); // a cold process, whatever an earlier test left
        UserInfo user = new UserInfo();
        user.setId(uid);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        PreferenceUtil.putValue(RuntimeEnvironment.getApplication(), DbDataMoveActivity.SUCCESS_KEY, true); // not a first start
        CoverGuideManager.getInstance().markNewVersionGuideShown(RuntimeEnvironment.getApplication(), 1);
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Leaves the process state that the singletons keep cold for the next test. */
    static void stopApp() {
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        EMClient.getInstance().reset();
        CallReceiverManager.getInstance().receiverRegistered = false;
        AppDelegate.getInstance(RuntimeEnvironment.getApplication()).setCacheReady(false);
    }

    /** Signs the IM client in as another user, as that user's own device would be. */
    static void signIn(String user) {
        EMClient.getInstance().login(user, "secret", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400; i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            if (done.getAsBoolean()) {
                return; // asked once: a state that holds for a moment (an idle looper) may pass on at once
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the conversation list, taps the chat titled title and opens the chat screen it starts. */
    static ChattingActivity openFromList(String title) {
        Activity search = Robolectric.buildActivity(ConversationSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(search.findViewById(R.id.fl_container), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, TextView.class) != null && rowHasText(row, title)) {
                list.performItemClick(row, i, i);
                Intent intent = shadowOf(search).getNextStartedActivity();
                ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return chat;
            }
        }
        throw new AssertionError("no conversation " + title);
    }

    private static <T extends View> List<T> findAll(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findAll(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    private static boolean rowHasText(View view, String text) {
        return textView(view, text) != null;
    }

    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        TextView send = (TextView) chat.findViewById(R.id.chatting_send_btn);
        assertEquals("发送", send.getText().toString()); // the send slot says what it does
        send.performClick();
    }

    static String lastText(String conversationId) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        return conversation == null || conversation.getLastMessage() == null ? null
                : ((EMTextMessageBody) conversation.getLastMessage().getBody()).getMessage();
    }

    @Test
    public void sentMessageIsShownInTheConversation() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        // the title bar shows the back button, the new-chat button and Bob's name only (J40)
        assertTrue(chat.findViewById(R.id.btnLeft).isShown() && chat.findViewById(R.id.btnRight).isShown());
        assertTrue(!chat.findViewById(R.id.btnLeft2).isShown() && !chat.findViewById(R.id.btnRight2).isShown());
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN, // opens with the keyboard closed
                chat.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        type(chat, "hello bob");
        await(() -> "hello bob".equals(lastText("bob")) && chat.chatAdapter.getCount() == 1
                && EMClient.getInstance().chatManager().getConversation("bob").getLastMessage().status()
                == EMMessage.Status.SUCCESS);
        assertEquals("", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
        assertEquals(1, chat.chatAdapter.getCount());
        assertTrue(rowHasText(chat.chatAdapter.getView(0, null, null), "hello bob"));

        startApp("1002"); // Ann signs out, another user signs in: Ann's contact is not among his chats (J41)
        assertThrows(AssertionError.class, () -> openFromList("Bob"));
    }

    @Test
    public void chatRestoredInANewProcessSendsAsTheSignedInUser() throws Exception {
        // Android killed the app and restores Ann's chat in a new process: IM client and start state fresh, sign-in saved
        EMClient.getInstance().logout(true);
        AppDelegate.getInstance(RuntimeEnvironment.getApplication()).setChatInitialized(false);
        AppDelegate.getInstance(RuntimeEnvironment.getApplication()).setCacheReady(false);
        RuntimeEnvironment.getApplication().onCreate();
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
                new Intent().putExtra("imUsername", "bob")).setup().get();
        type(chat, "after the restart");
        await(() -> "after the restart".equals(lastText("bob")));
        assertEquals(ANN, EMClient.getInstance().chatManager().getConversation("bob").getLastMessage().getFrom());
        // the launcher in such a process still opens the main screen
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** J40: Bob has no contact row for Ann, yet her message gets a row (under her uid until her name is known) that opens it. */
    @Test
    public void receiverSeesTheMessageInHisConversation() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        type(chat, "lunch at noon?");
        await(() -> "lunch at noon?".equals(lastText("bob")));

        signIn("bob");
        ChattingActivity bobsChat = openFromList(ANN);
        assertEquals(1, bobsChat.chatAdapter.getCount());
        assertTrue(rowHasText(bobsChat.chatAdapter.getView(0, null, null), "lunch at noon?"));
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(ANN).getUnreadMsgCount());
    }

    /** bob writes ann "are you there?"; then ann signs in and her main screen opens on the given tab. */
    private ActivityController<MainTabActivity> mainAfterBobWritesAnn(String tab) throws Exception {
        signIn("bob");
        ActivityController<ChattingActivity> bobsChat = Robolectric.buildActivity(ChattingActivity.class,
                new Intent().putExtra("imUsername", ANN)).setup();
        type(bobsChat.get(), "are you there?");
        await(() -> "are you there?".equals(lastText(ANN)));
        bobsChat.destroy();
        signIn(ANN);
        return Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("tabTag", tab)).setup();
    }

    /** J6, J8: signed out in the Mine tab, the Message tab no longer counts the messages of the user who left. */
    @Test
    public void signingOutTakesTheMessageTabBadgeAway() throws Exception {
        ActivityController<MainTabActivity> main = mainAfterBobWritesAnn(MainTabActivity.TAB_MINE);
        TextView badge = main.get().getWindow().getDecorView().findViewWithTag(MainTabActivity.TAB_MESSAGE)
                .findViewById(R.id.tv_unread_count);
        assertEquals("1", badge.getText().toString());
        ListView mine = find(main.get().getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MINE).getView(), ListView.class);
        mine.performItemClick(mine.getAdapter().getView(4, null, mine), 4, 4); // 退出登录
        assertEquals(View.GONE, badge.getVisibility());
        main.destroy();
    }

    @Test
    public void unreadMessageCountsOnItsRowAndTheMessageTabUntilRead() throws Exception {
        ActivityController<MainTabActivity> main = mainAfterBobWritesAnn(MainTabActivity.TAB_MESSAGE);
        TextView badge = main.get().getWindow().getDecorView().findViewWithTag(MainTabActivity.TAB_MESSAGE)
                .findViewById(R.id.tv_unread_count);
        assertEquals("1", badge.getText().toString());
        ActivityController<ConversationSearchActivity> search = Robolectric.buildActivity(ConversationSearchActivity.class).setup();
        ListView list = find(search.get().findViewById(R.id.fl_container), ListView.class);
        int bob = 0;
        while (!rowHasText(list.getAdapter().getView(bob, null, list), "Bob")) {
            bob++;
        }
        ConversationViewHolder bobsRow = (ConversationViewHolder) list.getAdapter().getView(bob, null, list).getTag();
        TextView unread = bobsRow.unreadView;
        assertEquals("1", unread.getText().toString());
        assertEquals("are you there?", bobsRow.contentView.getText().toString()); // and its last message, with its time
        assertEquals(View.VISIBLE, bobsRow.timeView.getVisibility());
        assertEquals(R.drawable.icon_user_head_portrait, shadowOf(bobsRow.avatarView.getDrawable()).getCreatedFromResId());

        // read, then back to the list and to the Message tab
        list.performItemClick(list.getAdapter().getView(bob, null, list), bob, bob);
        Robolectric.buildActivity(ChattingActivity.class, shadowOf(search.get()).getNextStartedActivity()).setup().destroy();
        search.pause().resume();
        main.pause().resume();
        unread = ((ConversationViewHolder) list.getAdapter().getView(bob, null, list).getTag()).unreadView;
        assertEquals(View.GONE, unread.getVisibility());
        assertEquals(View.GONE, badge.getVisibility());
        search.destroy();
        main.destroy();
    }

    /** A message from who, as his own device sends it to Ann. */
    static void receiveFrom(String who, String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setFrom(who);
        message.setTo(ANN);
        message.addBody(new EMTextMessageBody(text));
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /** J40: a message that arrives while 会话 is open shows on its chat's row at once, with its unread count. */
    @Test
    public void messageArrivingWhileTheChatListIsOpenShowsOnItsRow() throws Exception {
        ContactPersonInfo erin = new ContactPersonInfo(); // one whose chat no earlier test left open (an open chat reads its messages)
        erin.setUid("erin");
        erin.setName("Erin");
        ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).insertPerson(erin);
        ActivityController<ConversationSearchActivity> search = Robolectric.buildActivity(ConversationSearchActivity.class).setup();
        ListView list = find(search.get().findViewById(R.id.fl_container), ListView.class);
        receiveFrom("erin", "are you there?");
        await(() -> "are you there?".equals(((ConversationViewHolder) list.getAdapter().getView(0, null, list).getTag())
                .contentView.getText().toString()));
        ConversationViewHolder erinsRow = (ConversationViewHolder) list.getAdapter().getView(0, null, list).getTag();
        assertEquals("Erin", erinsRow.nameView.getText().toString());
        assertEquals("1", erinsRow.unreadView.getText().toString());
        search.destroy();
    }

    /** J40: a new search of the chats lists its chats from the first, not at the rows the last search was scrolled to. */
    @Test
    public void newChatSearchListsItsChatsFromTheFirst() throws Exception {
        ContactPersonInfoDao contacts = ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 40; i++) { // "Quill" finds all forty, "Quill Reader" the thirty readers
            ContactPersonInfo person = new ContactPersonInfo();
            person.setUid("r" + i);
            person.setName((i < 30 ? "Quill Reader " : "Quill Rider ") + i);
            person.setCata(2);
            contacts.insertPerson(person);
        }
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger's phone
        try {
            Activity search = Robolectric.buildActivity(ConversationSearchActivity.class).setup().get();
            awaitChatWork(); // the chat work it starts reloads the list when it answers: a reload between a search and its layout keeps the scroll
            ListView list = find(search.findViewById(R.id.fl_container), ListView.class);
            EditText field = ReflectionHelpers.getField(search, "searchEditText");
            searchFor(field, "Quill");
            assertEquals(40, list.getCount());
            list.setSelection(20); // scrolled down the first results
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(20, list.getFirstVisiblePosition());

            searchFor(field, "Quill Reader");
            assertEquals(30, list.getCount());
            assertEquals(0, list.getFirstVisiblePosition());
        } finally {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            for (int i = 0; i < 40; i++) {
                contacts.deleteFriend("r" + i); // the contact database outlives one test
            }
        }
    }

    /** Types the keyword and presses the keyboard's search key, as the chat search searches on it. */
    private static void searchFor(EditText field, String keyword) {
        field.setText(keyword);
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatWithTheNewestMessageIsListedFirst() throws Exception {
        ContactPersonInfo cat = new ContactPersonInfo();
        cat.setUid("cat");
        cat.setName("Cat");
        ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).insertPerson(cat);
        for (String sender : new String[]{"bob", "cat"}) { // Cat writes after Bob
            long before = System.currentTimeMillis();
            await(() -> System.currentTimeMillis() > before);
            signIn(sender);
            ActivityController<ChattingActivity> chat = Robolectric.buildActivity(ChattingActivity.class,
                    new Intent().putExtra("imUsername", ANN)).setup();
            type(chat.get(), "hello from " + sender);
            await(() -> ("hello from " + sender).equals(lastText(ANN)));
            chat.destroy();
        }
        signIn(ANN);
        Activity search = Robolectric.buildActivity(ConversationSearchActivity.class).setup().get();
        ListView list = find(search.findViewById(R.id.fl_container), ListView.class);
        assertTrue(rowHasText(list.getAdapter().getView(0, null, list), "Cat"));
        assertTrue(rowHasText(list.getAdapter().getView(1, null, list), "Bob"));
    }

    @Test
    public void groupMessageReachesEveryMember() throws Exception {
        EMGroupManager.EMGroupOptions options = new EMGroupManager.EMGroupOptions();
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Reading club", "", new String[]{"bob", "cat"},
                "", options);
        ChattingActivity chat = openFromList("Reading club");
        assertEquals("Reading club", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
        type(chat, "chapter 3 tonight");
        await(() -> "chapter 3 tonight".equals(lastText(group.getGroupId())) && chat.chatAdapter.getCount() == 1);

        // sent as a group message, so a member finds it in the group's conversation
        signIn("cat");
        assertEquals("chapter 3 tonight", lastText(group.getGroupId()));
    }

    /** J40: in a group chat, a message from a member not in the reader's contacts is shown under his name, as the group's member cells show him. */
    @Test
    public void groupMessageFromAMemberNotInTheContactsShowsHisName() throws Exception {
        String cat = server.addUser("Cat", "secret", null);
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Reading club", "", new String[]{"bob", cat},
                "", new EMGroupManager.EMGroupOptions());
        signIn(cat);
        ActivityController<ChattingActivity> catsChat = Robolectric.buildActivity(ChattingActivity.class,
                new Intent().putExtra("imGroupName", group.getGroupId())).setup();
        type(catsChat.get(), "chapter 3 tonight");
        await(() -> "chapter 3 tonight".equals(lastText(group.getGroupId())));
        catsChat.destroy();

        signIn(ANN);
        ChattingActivity chat = openFromList("Reading club");
        await(() -> rowHasText(chat.chatAdapter.getView(0, null, null), "Cat"));
        assertTrue(rowHasText(chat.chatAdapter.getView(0, null, null), "chapter 3 tonight"));
    }

    @Test
    public void blankMessageIsNotSent() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        type(chat, "   ");
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(EMClient.getInstance().chatManager().getConversation("bob"));
        assertEquals("   ", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
    }

    @Test
    public void typedMessageOutlivesATurn() throws Exception {
        ActivityController<ChattingActivity> chat = Robolectric.buildActivity(ChattingActivity.class,
                new Intent().putExtra("imUsername", "bob")).setup();
        ((EditText) chat.get().findViewById(R.id.et_message)).setText("half written");
        chat.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = (EditText) chat.get().findViewById(R.id.et_message);
        assertTrue(field.isShown());
        assertEquals("half written", field.getText().toString());
        chat.get().findViewById(R.id.chatting_send_btn).performClick();
        await(() -> "half written".equals(lastText("bob")));
    }

    /** J40: with the message field empty at a turn, what is typed next read backwards ("hi!" as "!ih"): each key went in at the start. */
    @Test
    public void messageTypedAfterATurnReadsAsTyped() throws Exception {
        ActivityController<ChattingActivity> chat = Robolectric.buildActivity(ChattingActivity.class,
                new Intent().putExtra("imUsername", "bob")).setup();
        chat.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = (EditText) chat.get().findViewById(R.id.et_message);
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        for (String key : new String[]{"h", "i", "!"}) {
            keyboard.commitText(key, 1);
        }
        assertEquals("hi!", field.getText().toString());
        chat.get().findViewById(R.id.chatting_send_btn).performClick();
        await(() -> "hi!".equals(lastText("bob")));
    }

    /** J40: after a paste into the message field the cursor stood at the start, so what was typed next went before the text. */
    @Test
    public void typingAfterAPasteFollowsThePastedText() throws Exception {
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
                new Intent().putExtra("imUsername", "bob")).setup().get();
        EditText field = (EditText) chat.findViewById(R.id.et_message);
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        keyboard.commitText("see ", 1);
        ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "page 12[微笑]"));
        field.onTextContextMenuItem(android.R.id.paste);
        keyboard.commitText("!", 1);
        assertEquals("see page 12[微笑]!", field.getText().toString());
        assertEquals(1, field.getText().getSpans(0, field.length(), ImageSpan.class).length); // the code shows as its smiley
    }

    /** J40: the keyboard's backspace after a smiley took off one character of its code: the smiley stayed drawn and "[微笑" went out; it takes the smiley off whole, as the panel's delete does. */
    @Test
    public void keyboardBackspaceTakesOffAWholeSmiley() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        EditText field = (EditText) chat.findViewById(R.id.et_message);
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        keyboard.commitText("hi", 1);
        chat.findViewById(R.id.btn_smilies).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView smileys = find(chat.findViewById(R.id.fl_footer_panel), GridView.class);
        smileys.performItemClick(smileys.getAdapter().getView(0, null, smileys), 0, 0);
        smileys.performItemClick(smileys.getAdapter().getView(1, null, smileys), 1, 1);
        assertEquals("hi[微笑][撇嘴]", field.getText().toString());
        assertTrue(SmileUtils.endIsSmile(field.getText())); // the text ends with a smiley's code
        keyboard.deleteSurroundingText(1, 0);
        assertEquals("hi[微笑]", field.getText().toString());
        chat.findViewById(R.id.chatting_send_btn).performClick();
        await(() -> "hi[微笑]".equals(lastText("bob")));
    }

    /** J40: once the message held an @name (or a mail address), a word typed in pinyin came out as its letters ("nni你" for 你). */
    @Test
    public void pinyinTypedAfterAnAtNameComesOutAsTheWord() throws Exception {
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
                new Intent().putExtra("imUsername", "bob")).setup().get();
        EditText field = (EditText) chat.findViewById(R.id.et_message);
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        keyboard.commitText("@Bob ", 1);
        keyboard.setComposingText("n", 1);
        keyboard.setComposingText("ni", 1);
        keyboard.commitText("你", 1);
        assertEquals("@Bob 你", field.getText().toString());
        assertTrue(Arrays.stream(field.getText().getSpans(0, 1, ForegroundColorSpan.class)) // the @name shows in blue
                .anyMatch(colour -> colour.getForegroundColor() == 0xFF0099FF));
    }

    /** J40: the chat's operation panel names its items in words where the first commit has them (图片, 拍照, 视频, 直播, 群聊, 小组, 笔记). */
    @Test
    public void operationPanelNamesItsItemsInWords() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        chat.findViewById(R.id.btn_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder labels = new StringBuilder();
        for (GridView page : findAll(chat.findViewById(R.id.fl_footer_panel), GridView.class, new ArrayList<GridView>())) {
            for (int i = 0; i < page.getAdapter().getCount(); i++) {
                for (TextView text : findAll(page.getAdapter().getView(i, null, page), TextView.class, new ArrayList<TextView>())) {
                    labels.append(text.getText()).append(';');
                }
            }
        }
        assertTrue(labels.toString(), labels.toString().startsWith("图片;拍照;视频;直播;云盘;"));
        assertTrue(labels.toString(), labels.toString().contains(";红包;群聊;小组;笔记;"));
    }

    /** J40: the chat's + panel shows a page's 8 items at once, 4 a row (it showed them one a row, 2 in sight). */
    @Test
    public void operationPanelShowsAPagesItemsAtOnce() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        chat.findViewById(R.id.btn_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView operations = find(chat.findViewById(R.id.fl_footer_panel), GridView.class);
        assertEquals(8, operations.getCount());
        assertEquals(7, operations.getLastVisiblePosition());
    }

    /** J40: a picture chosen through the chat's picture item goes out as an image message, shown as the picture; a tap shows it full screen; the camera item's screen turns its viewfinder to the portrait screen and sends its photo. */
    @Test
    public void pictureFromTheAlbumOrTheCameraIsSentAndShown() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        chat.findViewById(R.id.btn_smilies).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(chat.findViewById(R.id.fl_footer_panel), CheckBox.class)); // the panels hold no stray check boxes
        assertEquals(7, find(chat.findViewById(R.id.fl_footer_panel), GridView.class).getNumColumns()); // 28 smileys a page, 7 a row
        chat.findViewById(R.id.btn_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(chat.findViewById(R.id.fl_footer_panel), CheckBox.class));
        GridView operations = find(chat.findViewById(R.id.fl_footer_panel), GridView.class);
        View first = operations.getAdapter().getView(0, null, operations);
        assertTrue(rowHasText(first, chat.getString(R.string.attach_picture)));
        operations.performItemClick(first, 0, 0);
        File picture = GroupTestSupport.picture(chat, "beach.png");
        GroupTestSupport.chooseInAlbum(chat, picture);
        await(() -> chat.chatAdapter.getCount() == 1 && EMClient.getInstance().chatManager().getConversation("bob")
                .getLastMessage().status() == EMMessage.Status.SUCCESS);

        ImageMessageView image = find(chat.chatAdapter.getView(0, null, null), ImageMessageView.class);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        assertEquals(ImagePreviewActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // the camera item's photo goes out the same way
        View camera = operations.getAdapter().getView(1, null, operations);
        assertTrue(rowHasText(camera, chat.getString(R.string.attach_take_pic)));
        operations.performItemClick(camera, 1, 1);
        Intent shot = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(JCameraActivity.class.getName(), shot.getComponent().getClassName());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // a back camera; its viewfinder is turned to the portrait screen
        View viewfinder = Robolectric.buildActivity(JCameraActivity.class, shot).setup().get().findViewById(R.id.jcameraview);
        SurfaceView surface = (SurfaceView) ((ViewGroup) viewfinder).getChildAt(0);
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(surface.getHolder());
        assertEquals(90, shadowOf((Camera) ReflectionHelpers.getField(viewfinder, "camera")).getDisplayOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, chat.getPackageManager().getActivityInfo(shot.getComponent(), 0).screenOrientation);
        JCameraResult photo = new JCameraResult();
        photo.setOptMode(JCameraActivity.MODE_IMAGE);
        photo.setImageUris(Collections.singletonList(Uri.fromFile(picture)));
        shadowOf(chat).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        await(() -> chat.chatAdapter.getCount() == 2);
    }

    /** J40: a chat whose last message is a picture shows [图片] as its last message in the chat list. */
    @Test
    public void pictureSentLastIsTheChatsLastMessageInTheList() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        chat.findViewById(R.id.btn_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView operations = find(chat.findViewById(R.id.fl_footer_panel), GridView.class);
        operations.performItemClick(operations.getAdapter().getView(0, null, operations), 0, 0);
        GroupTestSupport.chooseInAlbum(chat, GroupTestSupport.picture(chat, "beach.png"));
        await(() -> chat.chatAdapter.getCount() == 1 && EMClient.getInstance().chatManager().getConversation("bob")
                .getLastMessage().status() == EMMessage.Status.SUCCESS);
        Activity search = Robolectric.buildActivity(ConversationSearchActivity.class).setup().get();
        ListView list = find(search.findViewById(R.id.fl_container), ListView.class);
        int bob = 0;
        while (!rowHasText(list.getAdapter().getView(bob, null, list), "Bob")) {
            bob++;
        }
        assertEquals("[图片]", ((ConversationViewHolder) list.getAdapter().getView(bob, null, list).getTag()).contentView.getText().toString());
    }

    /** J40, J43: a chat whose last message is an attachment reads [附件] in the chat list, a red packet [红包], as the app's lists name them. */
    @Test
    public void attachmentSentLastIsNamedInTheChatList() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        new ChatMessageSender(chat).sendAttachment("bob", false, GsonHelper.getGson().fromJson(
                "{\"attachmentType\":2,\"att_note\":{\"title\":\"Trip plan\"}}", Attachment.class));
        await(() -> chat.chatAdapter.getCount() == 1);
        assertEquals("[附件]", lastMessageInTheList("Bob"));
        new ChatMessageSender(chat).sendAttachment("bob", false, GsonHelper.getGson().fromJson(
                "{\"attachmentType\":19,\"att_red_packet\":{\"id\":\"rp1\",\"title\":\"Happy new year\"}}", Attachment.class));
        await(() -> chat.chatAdapter.getCount() == 2);
        assertEquals("[红包]", lastMessageInTheList("Bob"));
    }

    /** The last-message line of the chat titled title, as a new chat list shows it. */
    private static String lastMessageInTheList(String title) {
        ListView list = find(Robolectric.buildActivity(ConversationSearchActivity.class).setup().get().findViewById(R.id.fl_container), ListView.class);
        int row = 0;
        while (!rowHasText(list.getAdapter().getView(row, null, list), title)) {
            row++;
        }
        return ((ConversationViewHolder) list.getAdapter().getView(row, null, list).getTag()).contentView.getText().toString();
    }

    /**
     * J40, J84: a web app sends an item (a note here) into a chat (CLIENT_SEND_AFFAIR): the chat it opens sends it,
     * and shows it as its card, not as its "[label]" text; a class tip it hands on shows its text, with no sender.
     */
    @Test
    public void attachmentSentToTheChatShowsItsCard() throws Exception {
        WebAppViewerActivity page = sendAffair("{\"chatid\":\"bob\",\"message\":[{\"attachmentType\":2,\"att_note\":{\"title\":\"Trip plan\"}},"
                + "{\"attachmentType\":15,\"att_chat_course\":{\"type\":2,\"msgStatus\":1,\"title\":\"Optics\",\"subTitle\":\"Room 3\"}}]}");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        await(() -> chat.chatAdapter.getCount() == 2);

        View row = chat.chatAdapter.getView(0, null, null);
        assertEquals(View.VISIBLE, find(row, AttachmentMessageView.class).getVisibility());
        assertTrue(rowHasText(find(row, NoteAttachmentView.class), "Trip plan"));
        View tip = chat.chatAdapter.getView(1, null, null);
        assertTrue(rowHasText(tip, "Optics\nRoom 3"));
        assertEquals(View.GONE, ((ViewGroup) tip).getChildAt(1).getVisibility()); // the sender's name
        ListView list = find(Robolectric.buildActivity(ConversationSearchActivity.class).setup().get().findViewById(R.id.fl_container), ListView.class);
        int bob = 0;
        while (!rowHasText(list.getAdapter().getView(bob, null, list), "Bob")) {
            bob++;
        }
        assertTrue(rowHasText(list.getAdapter().getView(bob, null, list), "Optics\nRoom 3")); // the chat list's last message too
    }

    /** J95, J40: an item a web app shares into a person's chat without opening the chat (openChatView false) reaches that person. */
    @Test
    public void itemSharedIntoAChatLeftClosedReachesThePerson() throws Exception {
        sendAffair("{\"chatid\":\"bob\",\"openChatView\":false,\"message\":[{\"attachmentType\":2,\"att_note\":{\"title\":\"Trip plan\"}}]}");
        await(() -> EMClient.getInstance().chatManager().getConversation("bob") != null
                && EMClient.getInstance().chatManager().getConversation("bob").getLastMessage().status() == EMMessage.Status.SUCCESS);
        signIn("bob");
        ChattingActivity bobsChat = openFromList(ANN);
        assertTrue(rowHasText(find(bobsChat.chatAdapter.getView(0, null, null), NoteAttachmentView.class), "Trip plan"));
    }

    /** J84, J40: a chat a page opens (CLIENT_OPEN_CHAT) with someone not in the contacts is titled with his name, as from his card. */
    @Test
    public void chatAPageOpensWithSomeoneNotInTheContactsShowsHisName() throws Exception {
        String cat = server.addUser("Cat", "secret", null);
        WebAppViewerActivity page = callPage("CLIENT_OPEN_CHAT", "{\"chatid\":\"" + cat + "\"}");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView title = find(chat.getWindow().getDecorView(), TitleBarView.class).titleText;
        await(() -> "Cat".equals(title.getText().toString()));
    }

    /** A web page in the viewer calls CLIENT_SEND_AFFAIR with json; the page. */
    private WebAppViewerActivity sendAffair(String json) {
        return callPage("CLIENT_SEND_AFFAIR", json);
    }

    /** A web page in the viewer makes the protocol call with json; the page. */
    private WebAppViewerActivity callPage(String protocol, String json) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(server.getBaseUrl() + "/webapp/portal.html");
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), WebAppViewerActivity.class).putExtra("webViewerParams", params)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.wv_ccs)).getChildAt(0);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(web).getJavascriptInterface(WebAppViewerFragment.JS_INTERFACE_NAME))
                .postNotification(protocol, json);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** J40: a running live forwarded into the chat opens from its card: the opener hands it to the chat screen, which starts it. */
    @Test
    public void liveCardInTheChatOpensTheLive() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        LiveParams live = new LiveParams();
        live.setStreamName("s42");
        live.setPuid(77);
        live.setLiveTitle("Optics");
        new ChatMessageSender(chat).sendAttachment("bob", false, ForwardLauncher.createLiveAttachment(live, "Join"));
        await(() -> chat.chatAdapter.getCount() == 1);

        find(chat.chatAdapter.getView(0, null, null), ChatCourseAttachmentView.class).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("s42", ((LiveParams) started.getParcelableExtra(LiveActivity.LIVE_PARAMS)).getStreamName());
    }

    /** J84, J68: a course a page sent into the chat opens its page from the card, as the class activity list opens it. */
    @Test
    public void courseCardInTheChatOpensTheCoursePage() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        new ChatMessageSender(chat).sendAttachment("bob", false, GsonHelper.getGson().fromJson("{\"attachmentType\":15,"
                + "\"att_chat_course\":{\"type\":2,\"title\":\"Optics\",\"url\":\"http://127.0.0.1/course/7\"}}", Attachment.class));
        await(() -> chat.chatAdapter.getCount() == 1);

        find(chat.chatAdapter.getView(0, null, null), ChatAttachmentView.class).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/course/7", ((WebViewerParams) started.getParcelableExtra("webViewerParams")).getUrl());
    }

    /** J43: a red packet sent into the chat opens from its card. */
    @Test
    public void redPacketCardInTheChatOpensThePacket() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        new ChatMessageSender(chat).sendAttachment("bob", false, GsonHelper.getGson().fromJson(
                "{\"attachmentType\":19,\"att_red_packet\":{\"id\":\"rp1\",\"title\":\"Happy new year\"}}", Attachment.class));
        await(() -> chat.chatAdapter.getCount() == 1);

        find(chat.chatAdapter.getView(0, null, null), ChatExtensionAttachmentView.class).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(OpenRedPacketActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("rp1", started.getStringExtra("redPacketId"));
    }

    /** J40: holding the push-to-talk button records; letting go sends the recording as a voice message with its length; a press under a second or cut short by a call sends nothing. */
    @Test
    public void pushToTalkSendsAVoiceMessage() throws Exception {
        ChattingActivity chat = openFromList("Bob");
        chat.findViewById(R.id.btn_voice).performClick();
        long now = SystemClock.uptimeMillis();
        chat.findViewById(R.id.btn_voice_record).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now + 3000, MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> chat.chatAdapter.getCount() == 1 && EMClient.getInstance().chatManager().getConversation("bob")
                .getLastMessage().status() == EMMessage.Status.SUCCESS);

        EMMessage voice = EMClient.getInstance().chatManager().getConversation("bob").getLastMessage();
        assertEquals(3, ((EMVoiceMessageBody) voice.getBody()).getLength());
        assertTrue(rowHasText(chat.chatAdapter.getView(0, null, null), chat.getString(R.string.chat_voice_message, 3)));

        // a press under a second sends nothing
        chat.findViewById(R.id.btn_voice_record).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 5, 5, 0));

        // a call cuts the next press short (the touch is cancelled, the chat paused): the next tap sends nothing
        chat.findViewById(R.id.btn_voice_record).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        assertEquals(chat.getString(R.string.button_pushtotalk), ((TextView) chat.findViewById(R.id.btn_voice_record)).getText().toString());
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now + 9000, MotionEvent.ACTION_UP, 50, 300, 0));
        type(chat, "hi");
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("bob");
        await(() -> conversation.getLastMessage().getType() == EMMessage.Type.TXT);
        assertEquals(2, conversation.getAllMessages().size());
    }

    /** J40: voice messages play one at a time, and none plays on once the chat is closed. */
    @Test
    public void voiceMessagesPlayOneAtATimeUntilTheChatCloses() throws Exception {
        for (int i = 0; i < 2; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), i + ".amr");
            file.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
            EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
            message.setFrom("bob");
            message.setTo(ANN);
            message.setMsgTime(1000 + i);
            message.addBody(new EMVoiceMessageBody(file, 20));
            EMClient.getInstance().chatManager().saveMessage(message);
        }
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<ChattingActivity> controller = Robolectric.buildActivity(ChattingActivity.class,
                new Intent().putExtra("imUsername", "bob")).setup();
        ChattingActivity chat = controller.get();
        for (int i = 0; i < 2; i++) {
            textView(chat.chatAdapter.getView(i, null, null), chat.getString(R.string.chat_voice_message, 20)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count());
        controller.pause().stop().destroy();
        assertEquals(0, players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count());
    }

    /** J40: a voice message that could not be opened at the first tap (its recording not readable yet) never played at a later tap either. */
    @Test
    public void voiceMessageThatFailedToOpenPlaysAtTheNextTap() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "late.amr");
        file.createNewFile();
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
        message.setFrom("bob");
        message.setTo(ANN);
        message.addBody(new EMVoiceMessageBody(file, 20));
        EMClient.getInstance().chatManager().saveMessage(message);
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<ChattingActivity> controller = Robolectric.buildActivity(ChattingActivity.class,
                new Intent().putExtra("imUsername", "bob")).setup();
        ChattingActivity chat = controller.get();
        View voice = textView(chat.chatAdapter.getView(0, null, null), chat.getString(R.string.chat_voice_message, 20));
        voice.performClick(); // the player cannot open it yet
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count());
        controller.destroy();
    }

    /** J40: 会话 turned after a search kept neither the word searched nor its results: the field emptied over every chat. */
    @Test
    public void chatSearchOutlivesATurn() throws Exception {
        ContactPersonInfo cat = new ContactPersonInfo();
        cat.setUid("cat");
        cat.setName("Cat");
        ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).insertPerson(cat);
        ActivityController<ConversationSearchActivity> search = Robolectric.buildActivity(ConversationSearchActivity.class).setup();
        searchFor(find(search.get().getWindow().getDecorView(), EditText.class), "Cat");
        android.content.res.Configuration turned = new android.content.res.Configuration(search.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        search.configurationChange(turned);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cat", find(search.get().getWindow().getDecorView(), EditText.class).getText().toString());
        ListView list = find(search.get().findViewById(R.id.fl_container), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rowHasText(list.getAdapter().getView(0, null, list), "Cat"));
        search.destroy();
    }
}
