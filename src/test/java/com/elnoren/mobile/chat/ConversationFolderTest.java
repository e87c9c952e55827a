package com.elnoren.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HeldAnswers;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.ImageAttachmentView;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationFolderFragment;
import com.elnoren.mobile.chat.ui.ConversationListAdapter;
import com.elnoren.mobile.chat.ui.ConversationPersonDetailActivity;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.chat.ui.ConversationViewHolder;
import com.elnoren.mobile.chat.ui.GroupMemberAdapter2;
import com.elnoren.mobile.chat.widget.GroupInfoHeaderView;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.contacts.ContactCache;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.stub.backend.BackendServer;
import com.gartetor.common.GsonHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/** Conversation folders: a chat filed into a folder from its details, shown in the folder's row of the list. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFolderTest {
    private BackendServer server;
    private JSONObject work;
    private EMGroup group;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        work = new JSONObject().put("id", "f1").put("name", "Work").put("pid", "0").put("level", 1).put("uid", ChattingTest.ANN);
        server.addRecord("/apis/chat/folders", work);
        ConversationFolderManager.reset();
        ChattingTest.startApp(ChattingTest.ANN);
        ContactPersonInfo bob = new ContactPersonInfo();
        bob.setUid("bob");
        bob.setName("Bob");
        ContactPersonInfoDao contacts = ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication());
        ContactCache.getInstance().clear(); // so that the lookup below asks the database
        if (contacts.getPersonByUid("bob") == null) { // the contact database outlives one test
            contacts.insertPerson(bob);
        }
        group = EMClient.getInstance().groupManager().createGroup("Reading club", "", new String[]{"bob"}, "",
                new EMGroupManager.EMGroupOptions());
    }

    @After
    public void tearDown() {
        ChattingTest.stopApp();
        server.stop();
    }

    /** Opens the conversation list (the Message tab's "会话" row), once the folders are synced. */
    private static ListView openList() throws Exception {
        Activity search = Robolectric.buildActivity(ConversationSearchActivity.class).setup().get();
        ListView list = ChattingTest.find(search.findViewById(R.id.fl_container), ListView.class);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) ChatExecutors.getExecutor(); // the sync's, and any a test left
        ChattingTest.await(() -> titles(list).contains("Work") && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
        return list;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((ConversationViewHolder) row.getTag()).nameView.getText().toString());
        }
        return titles;
    }

    /** The folder the group chat is filed in, as the app keeps it. */
    private String folderOfGroup() {
        ConversationInfo info = new ConversationInfo();
        info.setId(group.getGroupId());
        info.setType(ConversationInfo.TYPE_CHAT_GOURP);
        return ConversationFolderManager.getInstance(RuntimeEnvironment.getApplication()).getFolderIdOf(info);
    }

    /** Taps the row titled title and builds the screen that it starts. */
    private static Activity tap(ListView list, String title, Class<? extends Activity> screen) {
        int row = titles(list).indexOf(title);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the Work folder from the conversation list and returns the folder's list. */
    private static ListView openFolder() throws Exception {
        Activity folder = tap(openList(), "Work", FragmentContainerActivity.class);
        assertEquals(ConversationFolderFragment.class.getName(), folder.getIntent().getStringExtra("fragment"));
        return ChattingTest.find(folder.findViewById(android.R.id.content), ListView.class);
    }

    /** Opens the chat's details through its title bar and taps the folder row of the details. */
    private static AlertDialog folderChoice(Activity chat) {
        chat.findViewById(R.id.btnRight).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        ConversationPersonDetailActivity detail =
                Robolectric.buildActivity(ConversationPersonDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView members = detail.findViewById(R.id.lvGroupUser);
        GroupInfoHeaderView header = (GroupInfoHeaderView) members.getAdapter().getView(0, null, members);
        header.folderView.performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog openFolderChoice() throws Exception {
        return folderChoice(tap(openList(), "Reading club", ChattingActivity.class));
    }

    private static List<String> choices(AlertDialog dialog) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            View row = dialog.getListView().getAdapter().getView(i, null, dialog.getListView());
            names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private boolean moveSent(String folderId) {
        for (BackendServer.Request request : server.getReceived()) {
            if (request.path.equals("/apis/chat/moveConversations") && folderId.equals(request.params.get("folderId"))
                    && group.getGroupId().equals(request.params.get("cids")) && "1002".equals(request.params.get("ctype"))) {
                return true;
            }
        }
        return false;
    }

    /** J41: ann's chat folders are not listed to carl, who signs in on the phone after her, while his own are on their way. */
    @Test
    public void foldersOfTheUserWhoSignedOutAreNotListedToTheNextUser() throws Exception {
        openList();
        ChattingTest.startApp("1003"); // ann signs out, carl signs in
        CountDownLatch held = HeldAnswers.hold(server, "/apis/chat/folders"); // a slow server
        Activity search = Robolectric.buildActivity(ConversationSearchActivity.class).setup().get();
        ListView list = ChattingTest.find(search.findViewById(R.id.fl_container), ListView.class);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = titles(list);
        held.countDown();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) ChatExecutors.getExecutor();
        ChattingTest.await(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
        assertFalse(shown.toString(), shown.contains("Work"));
    }

    @Test
    public void chatFiledFromItsDetailsIsListedInTheFolder() throws Exception {
        AlertDialog dialog = openFolderChoice();
        assertEquals(Arrays.asList("会话", "Work"), choices(dialog));
        shadowOf(dialog).clickOnItem(1);
        ChattingTest.await(() -> moveSent("f1") && "f1".equals(folderOfGroup()));

        List<String> rows = titles(openList());
        assertEquals("Work", rows.get(0));
        assertFalse(rows.contains("Reading club"));
        assertTrue(rows.contains("Bob"));
        assertEquals(Arrays.asList("Reading club"), titles(openFolder()));
    }

    /** J41: the folder choice of a chat's details shows a folder's icon on its row (it was 0 px high). */
    @Test
    public void folderChoiceShowsTheFolderIcon() throws Exception {
        ListView choices = openFolderChoice().getListView();
        View row = choices.getAdapter().getView(1, null, choices); // Work
        row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        View icon = row.findViewById(R.id.iv_icon);
        assertTrue(icon.getVisibility() == View.VISIBLE && icon.getMeasuredHeight() > 0);
    }

    @Test
    public void chatMovedBackToTheListLeavesTheFolder() throws Exception {
        shadowOf(openFolderChoice()).clickOnItem(1);
        ChattingTest.await(() -> "f1".equals(folderOfGroup()));
        assertEquals(1, work.getJSONArray("mlist").length());

        shadowOf(folderChoice(tap(openFolder(), "Reading club", ChattingActivity.class))).clickOnItem(0);
        ChattingTest.await(() -> moveSent("0") && "0".equals(folderOfGroup()));
        assertEquals(0, work.getJSONArray("mlist").length());
        assertEquals(Arrays.asList("Work", "Reading club"), titles(openList()).subList(0, 2));
        assertEquals(Arrays.asList(), titles(openFolder()));
    }

    /** J41: a chat moved back to the list from its details, opened from its folder, is gone from the folder on Back. */
    @Test
    public void chatMovedOutFromItsFolderLeavesTheFolderOnBack() throws Exception {
        shadowOf(openFolderChoice()).clickOnItem(1);
        ChattingTest.await(() -> "f1".equals(folderOfGroup()));
        ListView folder = openFolder();
        shadowOf(folderChoice(tap(folder, "Reading club", ChattingActivity.class))).clickOnItem(0);
        ChattingTest.await(() -> moveSent("0") && "0".equals(folderOfGroup()));
        backTo((Activity) folder.getContext());
        assertEquals(Arrays.asList(), titles(folder));
    }

    /** The screen shown again once the one over it has closed. */
    private static void backTo(Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The details of Reading club, opened from its chat's title bar, the chat opened from the folder. */
    private ConversationPersonDetailActivity groupDetailsOpenedFrom(ListView folder) throws Exception {
        Activity chat = tap(folder, "Reading club", ChattingActivity.class);
        chat.findViewById(R.id.btnRight).performClick();
        ConversationPersonDetailActivity detail = Robolectric.buildActivity(ConversationPersonDetailActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** J41: a group chat dissolved in its details, opened from its folder, is gone from the folder on Back. */
    @Test
    public void groupDissolvedFromItsFolderLeavesTheFolderOnBack() throws Exception {
        shadowOf(openFolderChoice()).clickOnItem(1);
        ChattingTest.await(() -> "f1".equals(folderOfGroup()));
        ListView folder = openFolder();
        ConversationPersonDetailActivity detail = groupDetailsOpenedFrom(folder);
        GroupChatDetailTest.footerButton(detail, "解散群聊").performClick();
        GroupChatDetailTest.buttonWithText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        ChattingTest.await(detail::isFinishing);
        backTo((Activity) folder.getContext()); // the chat over the folder closed with the group
        assertEquals(Arrays.asList(), titles(folder));
    }

    /** J41: a group chat its owner renamed in its details, opened from its folder, shows its new name in the folder on Back. */
    @Test
    public void groupRenamedFromItsFolderShowsItsNewNameThereOnBack() throws Exception {
        shadowOf(openFolderChoice()).clickOnItem(1);
        ChattingTest.await(() -> "f1".equals(folderOfGroup()));
        ListView folder = openFolder();
        ConversationPersonDetailActivity detail = groupDetailsOpenedFrom(folder);
        ListView members = detail.findViewById(R.id.lvGroupUser);
        ((GroupInfoHeaderView) members.getAdapter().getView(0, null, members)).nameView.performClick(); // 群聊名称
        Activity editor = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.GroupNameEditActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ChattingTest.find(editor.getWindow().getDecorView(), EditText.class).setText("Book club");
        editor.findViewById(R.id.btnRight).performClick(); // 确定
        ChattingTest.await(editor::isFinishing);
        backTo((Activity) folder.getContext()); // details and chat closed by Back
        assertEquals(Arrays.asList("Book club"), titles(folder));
    }

    @Test
    public void chatFiledInAMutedFolderIsMuted() throws Exception {
        work.put("ignored", 1);
        shadowOf(openFolderChoice()).clickOnItem(1);
        ChattingTest.await(() -> ChatNotifyDisabledHelper.loadGroupsOfNotificationDisabledNew(
                RuntimeEnvironment.getApplication()).contains(group.getGroupId()));
    }

    /** J41: a chat moved back to the list from a muted folder is heard again. */
    @Test
    public void chatMovedOutOfAMutedFolderIsNoLongerMuted() throws Exception {
        chatFiledInAMutedFolderIsMuted();
        shadowOf(folderChoice(tap(openFolder(), "Reading club", ChattingActivity.class))).clickOnItem(0);
        ChattingTest.await(() -> moveSent("0") && "0".equals(folderOfGroup()));
        assertFalse(ChatNotifyDisabledHelper.loadGroupsOfNotificationDisabledNew(
                RuntimeEnvironment.getApplication()).contains(group.getGroupId()));
    }

    /** J41: the folder choice marks a muted folder, so the user sees that a chat filed there goes quiet. */
    @Test
    public void folderChoiceMarksAMutedFolder() throws Exception {
        work.put("ignored", 1);
        ListView choices = openFolderChoice().getListView();
        View row = choices.getAdapter().getView(1, null, choices);
        row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        View silence = row.findViewById(R.id.ivSilence);
        assertTrue(silence.getVisibility() == View.VISIBLE && silence.getMeasuredHeight() > 0);
    }

    /** J41: a muted folder does not count the unread messages of the chats filed in it. */
    @Test
    public void mutedFolderCountsNoUnreadMessages() throws Exception {
        chatFiledInAMutedFolderIsMuted();
        ChattingTest.signIn("bob");
        new ChatMessageSender(RuntimeEnvironment.getApplication()).sendText(group.getGroupId(), true, "see you at eight");
        ChattingTest.await(() -> "see you at eight".equals(ChattingTest.lastText(group.getGroupId())));
        ChattingTest.signIn(ChattingTest.ANN);
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(group.getGroupId()).getUnreadMsgCount());
        ListView list = openList();
        View row = list.getAdapter().getView(titles(list).indexOf("Work"), null, list);
        assertEquals(View.GONE, ((ConversationViewHolder) row.getTag()).unreadView.getVisibility());
    }

    /** J40, J41: a chat filed in a folder is found by its name, in its folder's row. */
    @Test
    public void chatFiledInAFolderIsFoundByItsName() throws Exception {
        work.put("mlist", new org.json.JSONArray().put(new JSONObject().put("id", group.getGroupId()).put("type", 1002).put("folderId", "f1")));
        ListView list = openList();
        EditText field = ReflectionHelpers.getField(list.getContext(), "searchEditText");
        field.setText("Reading");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Work"), titles(list));
    }

    /** J41: a folder lists the chats filed in it newest first, as the conversation list does. */
    @Test
    public void folderListsItsChatsNewestFirst() throws Exception {
        assertEquals(Arrays.asList("Bob", "Reading club"), titles(folderWrittenToByBobLastDirectly()));
    }

    /** The Work folder opened, holding Reading club and bob's chat, each with a message from bob, the direct one last. */
    private ListView folderWrittenToByBobLastDirectly() throws Exception {
        work.put("mlist", new org.json.JSONArray().put(new JSONObject().put("id", group.getGroupId()).put("type", 1002).put("folderId", "f1"))
                .put(new JSONObject().put("id", "bob").put("type", 1001).put("folderId", "f1")));
        ChattingTest.signIn("bob");
        ChatMessageSender sender = new ChatMessageSender(RuntimeEnvironment.getApplication());
        sender.sendText(group.getGroupId(), true, "see you at eight");
        ChattingTest.await(() -> "see you at eight".equals(ChattingTest.lastText(group.getGroupId())));
        long sent = System.currentTimeMillis();
        ChattingTest.await(() -> System.currentTimeMillis() > sent);
        sender.sendText(ChattingTest.ANN, false, "bring the book");
        ChattingTest.await(() -> "bring the book".equals(ChattingTest.lastText(ChattingTest.ANN)));
        ChattingTest.signIn(ChattingTest.ANN);
        return openFolder();
    }

    /** J41: a chat written in from its folder comes to the folder's top on Back, above a chat with an older last message. */
    @Test
    public void chatWrittenInFromItsFolderComesToTheTopOnBack() throws Exception {
        ListView folder = folderWrittenToByBobLastDirectly();
        long opened = System.currentTimeMillis();
        ChattingTest.await(() -> System.currentTimeMillis() > opened);
        Activity chat = tap(folder, "Reading club", ChattingActivity.class);
        ChattingTest.type(chat, "I will bring tea");
        ChattingTest.await(() -> "I will bring tea".equals(ChattingTest.lastText(group.getGroupId())));
        chat.finish();
        backTo((Activity) folder.getContext());
        assertEquals(Arrays.asList("Reading club", "Bob"), titles(folder));
    }

    /** J41: a chat in a folder shows its unread messages in the folder, as its folder's row counts them, until it is read. */
    @Test
    public void folderShowsItsChatsUnreadCountUntilRead() throws Exception {
        work.put("mlist", new org.json.JSONArray().put(new JSONObject().put("id", group.getGroupId()).put("type", 1002).put("folderId", "f1")));
        ChattingTest.signIn("bob");
        new ChatMessageSender(RuntimeEnvironment.getApplication()).sendText(group.getGroupId(), true, "see you at eight");
        ChattingTest.await(() -> "see you at eight".equals(ChattingTest.lastText(group.getGroupId())));
        ChattingTest.signIn(ChattingTest.ANN);
        ListView folder = openFolder();
        TextView unread = ((ConversationViewHolder) folder.getAdapter().getView(0, null, folder).getTag()).unreadView;
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());

        tap(folder, titles(folder).get(0), ChattingActivity.class).finish(); // read
        backTo((Activity) folder.getContext());
        unread = ((ConversationViewHolder) folder.getAdapter().getView(0, null, folder).getTag()).unreadView;
        assertEquals(View.GONE, unread.getVisibility());
    }

    @Test
    public void folderGoneFromTheServerKeepsTheChatInTheList() throws Exception {
        AlertDialog dialog = openFolderChoice();
        work.put("uid", "someone else"); // the folder was deleted meanwhile on another device
        shadowOf(dialog).clickOnItem(1);
        ChattingTest.await(() -> "文件夹不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, folderOfGroup());
        assertTrue(titles(ChattingTest.find(Robolectric.buildActivity(ConversationSearchActivity.class).setup().get()
                .findViewById(R.id.fl_container), ListView.class)).contains("Reading club"));
    }

    /**
     * A row that was loading a person's avatar, reused for the folder row (and likewise a member's cell reused for
     * the "add" cell, a picture card for a card without one) keeps its own icon when that avatar lands.
     */
    @Test
    public void reusedRowKeepsItsIconWhenTheEarlierAvatarLands() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File avatar = File.createTempFile("avatar", ".png", activity.getCacheDir()); // a new one: not in Glide's caches
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ConversationInfo bob = new ConversationInfo();
        bob.setPic(avatar.getPath());
        ConversationInfo folder = new ConversationInfo();
        folder.setImageResourse(R.drawable.ic_folder_private);
        ConversationListAdapter rows = new ConversationListAdapter(activity, Arrays.asList(bob, folder));
        View row = rows.getView(0, null, null); // the looper stays paused, so Bob's avatar cannot land yet
        ImageView folderIcon = ((ConversationViewHolder) rows.getView(1, row, null).getTag()).avatarView;
        ImageView bobsAvatar = ((ConversationViewHolder) rows.getView(0, null, null).getTag()).avatarView;

        GroupMember member = new GroupMember();
        member.setUid("bob");
        member.setPic(avatar.getPath());
        GroupMemberAdapter2 cells = new GroupMemberAdapter2(activity, Arrays.asList(
                new GroupMember[]{member, null, null, null}, new GroupMember[]{new GroupMember(), null, null, null}));
        ImageView addIcon = ChattingTest.find(cells.getView(1, cells.getView(0, null, null), null), ImageView.class);
        ImageView membersAvatar = ChattingTest.find(cells.getView(0, null, null), ImageView.class);

        String picture = "{\"attachmentType\":1,\"att_topic\":{\"images\":[\"" + avatar.getPath() + "\"]}}";
        ImageAttachmentView card = new ImageAttachmentView(activity), pictureCard = new ImageAttachmentView(activity);
        card.setAttachment(GsonHelper.getGson().fromJson(picture, Attachment.class), false);
        card.setAttachment(GsonHelper.getGson().fromJson("{\"attachmentType\":1}", Attachment.class), false);
        pictureCard.setAttachment(GsonHelper.getGson().fromJson(picture, Attachment.class), false);
        ImageView cardIcon = pictureCard.findViewById(R.id.ivIcon);

        ChattingTest.await(() -> bobsAvatar.getDrawable() != null && membersAvatar.getDrawable() != null
                && shadowOf(cardIcon.getDrawable()).getCreatedFromResId() != R.drawable.icon_att_default_pic);
        assertEquals(R.drawable.ic_folder_private, shadowOf(folderIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.item_chat_sel_person, shadowOf(addIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_att_default_pic,
                shadowOf(((ImageView) card.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
    }
}
