package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HeldAnswers;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.PraiseUserActivity;
import com.elnoren.mobile.login.PhotoUploadTask;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicReplyEditorActivity;
import com.elnoren.mobile.settings.ImagePreviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

/**
 * J34/J35: on a topic's screen a member replies to the topic, praises it and sees who praised and
 * who rewarded it.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicReplyTest extends GroupTestSupport {

    /** The topic's screen as TopicBodyFragment.start (a reminder, a topic list) opens it. */
    /** The group and topic that openTopicAnsweredByAnn made. */
    private String groupId;
    private int topicId;

    /** Makes a group of ann's with one topic that ann answered with the given text and opens it, signed in as ann. */
    private TopicBodyActivity openTopicAnsweredByAnn(String answer) throws Exception {
        groupId = server.addGroup("Java 学习", "小组", 0, ann);
        topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        read(ApiUrls.getTopicReplyUrl(ann, topicId, answer, null));
        login(ann, "ann");
        TopicBodyActivity body = openTopic(groupId, topicId);
        await(() -> screenText(body).contains(answer));
        return body;
    }

    private TopicBodyActivity openTopic(String groupId, int topicId) throws Exception {
        Group group = new Group();
        group.setId(groupId);
        Topic topic = new Topic();
        topic.setId(topicId);
        Bundle args = new Bundle();
        args.putParcelable("topic", topic);
        args.putParcelable("groupInfo", group);
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class,
                new Intent().putExtra("args", args)).setup().visible().get();
        await(() -> screenText(body).contains("How do wildcards work?"));
        return body;
    }

    /** The intent that the last reply() opened the editor with. */
    private Intent editorIntent;

    /** Taps "回复" on the topic's screen, writes the text in the editor it opens and sends it. */
    private TopicReplyEditorActivity reply(TopicBodyActivity body, String text) {
        return reply(body, body.findViewById(R.id.tvTopicReply), text);
    }

    /** Taps the view (the reply bar, or a reply in the list) and sends the text from the editor. */
    private TopicReplyEditorActivity reply(TopicBodyActivity body, View tapped, String text) {
        TopicReplyEditorActivity editor = openEditor(body, tapped);
        content(editor).setText(text);
        find(editor.getWindow().getDecorView(), Button.class).performClick();
        return editor;
    }

    /** Taps the view and opens the reply editor it starts. */
    private TopicReplyEditorActivity openEditor(TopicBodyActivity body, View tapped) {
        return editorOpenedFrom(body, tapped).get();
    }

    private org.robolectric.android.controller.ActivityController<TopicReplyEditorActivity> editorOpenedFrom(
            TopicBodyActivity body, View tapped) {
        tapped.performClick();
        editorIntent = shadowOf(body).getNextStartedActivityForResult().intent;
        assertEquals(TopicReplyEditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        return Robolectric.buildActivity(TopicReplyEditorActivity.class, editorIntent).setup().visible();
    }

    /** Ann, signed in, on a new topic of her new group. */
    private TopicBodyActivity annOnANewTopic() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        login(ann, "ann");
        return openTopic(groupId, topicId);
    }

    @Test
    public void replySendsAPicturePickedInTheAlbum() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        TopicReplyEditorActivity editor = openEditor(body, body.findViewById(R.id.tvTopicReply));
        tap(find(editor.getWindow().getDecorView(), RecyclerView.class).getChildAt(0)); // the add cell
        File picture = picture(editor, "beach.png");
        chooseInAlbum(editor, picture);
        // the picture, then the add and take-photo cells; a tap on the picture shows it full screen
        RecyclerView strip = find(editor.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(3, strip.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        strip.getChildAt(0).findViewById(R.id.ivImage).performClick();
        assertEquals(picture.getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra(ImagePreviewActivity.imagePathExtra));
        content(editor).setText("Like this");
        List<Button> buttons = new ArrayList<Button>();
        collect(editor.getWindow().getDecorView(), Button.class, buttons);
        tap(buttons.stream().filter(b -> "发表".contentEquals(b.getText())).findFirst().get());
        await(editor::isFinishing);

        TopicReply sent = shadowOf(editor).getResultIntent().getParcelableExtra("reply");
        assertEquals("Like this", sent.getContent());
        assertEquals(1, sent.getImg_data().size());
        assertTrue(sent.getImg_data().get(0).getImgUrl().startsWith(server.getBaseUrl() + "/apps/upload/"));
        shadowOf(body).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        await(() -> screenText(body).contains("Like this"));
        assertEquals(1, ((ViewGroup) body.findViewById(R.id.llReplyImages)).getChildCount()); // the reply's row
    }

    /** A picture whose file name keeps a browser's %20 or holds a # (a download) shows in the editor's strip, not the default image. */
    @Test
    public void pictureNamedWithPercentTwentyOrAHashShowsInTheStrip() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        TopicReplyEditorActivity editor = openEditor(body, body.findViewById(R.id.tvTopicReply));
        tap(find(editor.getWindow().getDecorView(), RecyclerView.class).getChildAt(0)); // the add cell
        chooseInAlbum(editor, picture(editor, "beach%20day #2.png"));
        RecyclerView strip = find(editor.getWindow().getDecorView(), RecyclerView.class);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView shown = strip.getChildAt(0).findViewById(R.id.ivImage);
        await(() -> shown.getDrawable() instanceof BitmapDrawable);
    }

    /** The reply editor's content field (the title field above it is hidden). */
    private static EditText content(Activity editor) {
        List<EditText> fields = new ArrayList<EditText>();
        collect(editor.getWindow().getDecorView(), EditText.class, fields);
        return fields.get(1);
    }

    @Test
    public void repliesFromTheTopicScreen() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        login(ann, "ann");
        TopicBodyActivity body = openTopic(groupId, topicId);

        TopicReplyEditorActivity editor = reply(body, "Use ? extends T");
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/group/topic/reply")
                && "Use ? extends T".equals(r.params.get("content")) && ann.equals(r.params.get("uid"))));

        shadowOf(body).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        await(() -> screenText(body).contains("Use ? extends T") && screenText(body).contains("回复 1"));
        // Opened again, the topic lists the reply from the server.
        TopicBodyActivity again = openTopic(groupId, topicId);
        await(() -> screenText(again).contains("Use ? extends T"));
    }

    /** J35: a reply typed before the album (or camera), the editor rebuilt meanwhile (or turned), was gone on return. */
    @Test
    public void typedReplyOutlivesTheEditorRebuiltBehindThePicker() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        org.robolectric.android.controller.ActivityController<TopicReplyEditorActivity> editor =
                editorOpenedFrom(body, body.findViewById(R.id.tvTopicReply));
        content(editor.get()).setText("Use ? extends T");
        assertEquals("Use ? extends T", content(editor.recreate().get()).getText().toString());
    }

    /** J35: a picture added to a reply was gone from the editor rebuilt behind the camera or album (or turned). */
    @Test
    public void pickedPictureOutlivesTheEditorRebuiltBehindThePicker() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        org.robolectric.android.controller.ActivityController<TopicReplyEditorActivity> editor =
                editorOpenedFrom(body, body.findViewById(R.id.tvTopicReply));
        tap(find(editor.get().getWindow().getDecorView(), RecyclerView.class).getChildAt(0)); // the add cell
        chooseInAlbum(editor.get(), picture(editor.get(), "beach.png"));
        RecyclerView strip = find(editor.recreate().get().getWindow().getDecorView(), RecyclerView.class);
        assertEquals(3, strip.getAdapter().getItemCount()); // the picture, then the add and take-photo cells
    }

    /** J35: a picture ticked in the album was no longer ticked once the album was turned (or rebuilt), and 确定 handed over none. */
    @Test
    public void albumKeepsItsTickOverATurn() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        TopicReplyEditorActivity editor = openEditor(body, body.findViewById(R.id.tvTopicReply));
        tap(find(editor.getWindow().getDecorView(), RecyclerView.class).getChildAt(0)); // the add cell
        File picture = picture(editor, "beach.png");
        phoneHolds(picture);
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.group.ui.AlbumActivity> album = Robolectric.buildActivity(
                com.elnoren.mobile.group.ui.AlbumActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup();
        android.widget.GridView grid = find(album.get().getWindow().getDecorView(), android.widget.GridView.class);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        com.elnoren.mobile.group.ui.AlbumActivity turned = album.recreate().get();
        find(turned.getWindow().getDecorView(), TextView.class).performClick(); // 确定(1/1)
        List<com.gartetor.common.ImageItem> chosen = (List<com.gartetor.common.ImageItem>) shadowOf(turned).getResultIntent().getSerializableExtra("selectedBmp");
        assertEquals(1, chosen.size());
        assertEquals(picture.getPath(), chosen.get(0).getImagePath());
    }

    /** J35: in the album, a picture whose file name keeps a browser's %20 or holds a # shows in its cell, not blank. */
    @Test
    public void albumShowsAPictureNamedWithPercentTwentyOrAHash() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        TopicReplyEditorActivity editor = openEditor(body, body.findViewById(R.id.tvTopicReply));
        tap(find(editor.getWindow().getDecorView(), RecyclerView.class).getChildAt(0)); // the add cell
        phoneHolds(picture(editor, "beach%20day #2.png"));
        com.elnoren.mobile.group.ui.AlbumActivity album = Robolectric.buildActivity(com.elnoren.mobile.group.ui.AlbumActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().visible().get();
        android.widget.GridView grid = find(album.getWindow().getDecorView(), android.widget.GridView.class);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView cell = find(grid.getChildAt(0), ImageView.class);
        await(() -> cell.getDrawable() instanceof BitmapDrawable);
    }

    /** J35: the album's pictures, loaded again (refreshed) by the same store, are each listed once. */
    @Test
    public void albumPicturesLoadedAgainAreListedOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        phoneHolds(picture(activity, "beach.png"));
        com.elnoren.mobile.group.dao.ImageRepository repository = new com.elnoren.mobile.group.dao.ImageRepository();
        repository.init(activity);
        repository.getImageBuckets(true);
        ImageBucket bucket = repository.getImageBuckets(true).get(0);
        assertEquals(1, bucket.getCount());
        assertEquals(1, bucket.getImageList().size());
    }

    @Test
    public void unsentReplyLeftWithBackComesBackUntilSent() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        TopicReplyEditorActivity editor = openEditor(body, body.findViewById(R.id.tvTopicReply));
        content(editor).setText("Use ? extends T");
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());

        TopicReplyEditorActivity again = openEditor(body, body.findViewById(R.id.tvTopicReply));
        assertEquals("Use ? extends T", content(again).getText().toString());
        find(again.getWindow().getDecorView(), Button.class).performClick();
        await(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("", content(openEditor(body, body.findViewById(R.id.tvTopicReply))).getText().toString());
    }

    /** An unsent reply that ann left on the phone is not put in the reply editor of bob, who signs in after her. */
    @Test
    public void unsentReplyOfTheUserWhoSignedOutIsNotTheNextUsers() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        server.addMember(groupId, bob);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        login(ann, "ann");
        TopicBodyActivity body = openTopic(groupId, topicId);
        TopicReplyEditorActivity editor = openEditor(body, body.findViewById(R.id.tvTopicReply));
        content(editor).setText("Ann's unsent reply");
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();

        login(bob, "bob");
        TopicBodyActivity bobs = openTopic(groupId, topicId);
        assertEquals("", content(openEditor(bobs, bobs.findViewById(R.id.tvTopicReply))).getText().toString());
    }

    @Test
    public void replyPostedBeforeTheLastPageLoadsIsListedOnce() throws Exception {
        TopicBodyActivity body = openTopicWithAnswers(21);
        ListView list = find(body.getWindow().getDecorView(), ListView.class);

        TopicReplyEditorActivity editor = reply(body, "Use ? extends T");
        await(editor::isFinishing);
        shadowOf(body).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        await(() -> screenText(body).contains("回复 22"));
        // The user taps the list's footer to load the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        await(() -> replyContents(list).contains("Answer 21"));
        assertEquals(22, replyContents(list).size());
        assertEquals(1, replyContents(list).stream().filter("Use ? extends T"::equals).count());
    }

    @Test
    public void deletingAFloorBeforeTheLastPageLoadsListsEachReplyOnce() throws Exception {
        TopicBodyActivity body = openTopicWithAnswers(41);
        ListView list = find(body.getWindow().getDecorView(), ListView.class);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        await(() -> replyContents(list).size() == 40);

        deleteByLongPress(body, "Answer 1");
        // The server's pages now start a reply later: the list shows its first page again.
        await(() -> screenText(body).contains("回复 40") && replyContents(list).size() == 20);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        await(() -> replyContents(list).contains("Answer 41"));
        assertEquals(40, replyContents(list).stream().distinct().count());
        assertEquals(40, replyContents(list).size());
    }

    /** J34: the next page the server gave before a floor was deleted, landing after the reload that the delete starts, is not listed under it (Answer 21 twice). */
    @Test
    public void deletingAFloorWhileTheNextPageLoadsListsEachReplyOnce() throws Exception {
        TopicBodyActivity body = openTopicWithAnswers(41);
        ListView list = find(body.getWindow().getDecorView(), ListView.class);
        CountDownLatch answered = new CountDownLatch(1);
        CountDownLatch release = HeldAnswers.holdAnswer(server, "/apis/group/topic/replies", answered);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        answered.await();

        deleteByLongPress(body, "Answer 1");
        await(() -> screenText(body).contains("回复 40") && replyContents(list).contains("Answer 21"));
        release.countDown();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, replyContents(list).size());
        assertEquals(20, replyContents(list).stream().distinct().count());
    }

    /** A topic of ann's answered "Answer 1" to "Answer {count}", opened by ann with its first page of 20 listed. */
    private TopicBodyActivity openTopicWithAnswers(int count) throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        for (int i = 1; i <= count; i++) {
            read(ApiUrls.getTopicReplyUrl(ann, topicId, "Answer " + i, null));
        }
        login(ann, "ann");
        TopicBodyActivity body = openTopic(groupId, topicId);
        await(() -> replyContents(find(body.getWindow().getDecorView(), ListView.class)).size() == 20);
        return body;
    }

    /** The texts of the reply rows of the topic's list, in order. */
    private static List<String> replyContents(ListView list) {
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TopicReply) {
                contents.add(((TopicReply) list.getAdapter().getItem(i)).getContent());
            }
        }
        return contents;
    }

    @Test
    public void repliesToAReplyUnderItsFloor() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        server.addMember(groupId, bob);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        // bob answers the topic, then his own floor.
        String floor = new JSONObject(read(ApiUrls.getTopicReplyUrl(bob, topicId, "Use ? extends T", null)))
                .getJSONObject("data").getString("id");
        String answer = new JSONObject(read(ApiUrls.getTopicReplyUrl(bob, topicId, "For reading", null)
                + "&floorId=" + floor + "&replyId=")).getJSONObject("data").getString("id");
        login(ann, "ann");
        TopicBodyActivity body = openTopic(groupId, topicId);
        await(() -> screenText(body).contains("bob: For reading"));

        // ann taps bob's answer under the floor and answers it.
        TopicReplyEditorActivity editor = reply(body, textView(body, "bob: For reading"), "And super for writing");
        await(editor::isFinishing);
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/group/topic/reply")
                && "And super for writing".equals(r.params.get("content")) && floor.equals(r.params.get("floorId"))
                && answer.equals(r.params.get("replyId"))));
        shadowOf(body).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        String shown = "ann 回复 bob：And super for writing";
        await(() -> screenText(body).contains(shown) && screenText(body).contains("回复 1"));
        TopicBodyActivity again = openTopic(groupId, topicId);
        await(() -> screenText(again).contains(shown));
    }

    /** J35: an answer under a floor made of a picture only (the editor sends it with no text) reads [图片] there. */
    @Test
    public void pictureOnlyAnswerUnderAFloorReadsAsAPicture() throws Exception {
        pictureOnlyAnswer();
    }

    /** J34: the long-press menu of a picture-only answer offers no copy, as it has no text; no dead "Btn" item. */
    @Test
    public void menuOfAPictureOnlyAnswerOffersOnlyEditAndDelete() throws Exception {
        textView(pictureOnlyAnswer(), "ann: [图片]").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Button> items = new ArrayList<Button>();
        collect(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), Button.class, items);
        items.removeIf(b -> !b.isShown());
        assertEquals("[编辑, 删除]", items.stream().map(b -> b.getText().toString()).collect(Collectors.toList()).toString());
    }

    /** Ann's topic answered "Use ? extends T", under which ann answers with a picture only. */
    private TopicBodyActivity pictureOnlyAnswer() throws Exception {
        TopicBodyActivity body = openTopicAnsweredByAnn("Use ? extends T");
        TopicReplyEditorActivity editor = openEditor(body, textView(body, "Use ? extends T"));
        tap(find(editor.getWindow().getDecorView(), RecyclerView.class).getChildAt(0)); // the add cell
        chooseInAlbum(editor, picture(editor, "beach.png"));
        find(editor.getWindow().getDecorView(), Button.class).performClick();
        await(editor::isFinishing);
        shadowOf(body).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        await(() -> screenText(body).contains("ann: [图片]"));
        return body;
    }

    /** After a floor is deleted, the next reply takes the number after the last floor's, not one in use. */
    @Test
    public void replyAfterADeletedFloorTakesTheNextFloorNumber() throws Exception {
        openTopicAnsweredByAnn("First answer");
        read(ApiUrls.getTopicReplyUrl(ann, topicId, "Second answer", null));
        TopicBodyActivity again = openTopic(groupId, topicId);
        await(() -> screenText(again).contains("Second answer"));
        deleteByLongPress(again, "First answer");
        await(() -> !screenText(again).contains("First answer"));
        await(reply(again, "Third answer")::isFinishing);
        TopicBodyActivity last = openTopic(groupId, topicId);
        await(() -> screenText(last).contains("Third answer"));
        assertTrue(screenText(last).contains("#2\n") && screenText(last).contains("#3\n"));
    }

    /** The menu a long press on one's own reply opens offers 删除 as a button that can be tapped. */
    @Test
    public void deletesOwnReplyFromItsMenu() throws Exception {
        TopicBodyActivity body = openTopicAnsweredByAnn("My answer");

        textView(body, "My answer").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<Button> items = new ArrayList<Button>();
        collect(menu.getContentView(), Button.class, items);
        tap(items.stream().filter(b -> "删除".contentEquals(b.getText())).findFirst().get());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !screenText(body).contains("My answer") && screenText(body).contains("回复 0"));
        // The server deletes it too: opened again, the topic neither lists nor counts it.
        assertFalse(read(ApiUrls.getTopicReplyListUrl(ann, topicId, 1, 20)).contains("My answer"));
        TopicBodyActivity again = openTopic(groupId, topicId);
        await(() -> screenText(again).contains("回复 0"));
    }

    /** J34: 删除 confirmed again for one's reply whose delete is on its way (a slow network) takes it off once, unrefused. */
    @Test
    public void replyDeletedAgainWhileItsDeleteIsOnItsWayIsGoneUnrefused() throws Exception {
        TopicBodyActivity body = openTopicAnsweredByAnn("My answer");
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch held = HeldAnswers.hold(server, "/apis/group/topic/deleteReply", arrived);
        deleteByLongPress(body, "My answer");
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's button answers through the main looper
        assertTrue(arrived.await(35, java.util.concurrent.TimeUnit.SECONDS)); // past the 30 s an earlier test's stalled request can hold the shared background pool
        deleteByLongPress(body, "My answer"); // still listed
        held.countDown();
        await(() -> !screenText(body).contains("My answer") && screenText(body).contains("回复 0"));
        Thread.sleep(500); // a second answer, had it been asked for, comes in meanwhile
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(body).contains("回复 0"));
    }

    /** J34: a reply deleted while the server cannot be reached stays listed, with the failure said. */
    @Test
    public void replyDeletedOfflineStaysListed() throws Exception {
        TopicBodyActivity body = openTopicAnsweredByAnn("My answer");
        server.stop();
        deleteByLongPress(body, "My answer");
        await(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screenText(body).contains("My answer"));
    }

    /** The group's creator, on a topic opened from the group's topic list, deletes a member's reply. */
    @Test
    public void creatorDeletesAMembersReplyOnATopicOpenedFromTheList() throws Exception {
        TopicListActivity topics = openTopicList(topicBobAnswered().getJSONObject("group").getString("id"));
        ListView list = find(topics.getWindow().getDecorView(), ListView.class);
        shadowOf(list).performItemClick(0);
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().visible().get();
        await(() -> screenText(body).contains("Bob answer"));

        deleteByLongPress(body, "Bob answer");
        await(() -> !screenText(body).contains("Bob answer") && screenText(body).contains("回复 0"));
    }

    /** The group's creator deletes a member's reply on a topic opened by its id alone (a reminder, a web page, the launch ad). */
    @Test
    public void creatorDeletesAMembersReplyOnATopicOpenedByItsId() throws Exception {
        JSONObject topic = topicBobAnswered();
        TopicBodyActivity body = openTopic(topic.getJSONObject("group").getString("id"), topic.getInt("id"));
        await(() -> screenText(body).contains("Bob answer") && !screenText(body).contains(body.getString(R.string.loading)));

        deleteByLongPress(body, "Bob answer");
        await(() -> !screenText(body).contains("Bob answer") && screenText(body).contains("回复 0"));
    }

    /** Back in the topic list, the group's creator opens the topic again and still deletes a member's reply. */
    @Test
    public void creatorDeletesAMembersReplyOnATopicOpenedAgainFromTheList() throws Exception {
        TopicListActivity topics = openTopicList(topicBobAnswered().getJSONObject("group").getString("id"));
        ListView list = find(topics.getWindow().getDecorView(), ListView.class);
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(topics).getNextStartedActivity();
        TopicBodyActivity first = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().visible().get();
        await(() -> screenText(first).contains("Bob answer") && !screenText(first).contains(first.getString(R.string.loading)));
        first.onBackPressed();
        shadowOf(topics).receiveResult(opened, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());

        shadowOf(list).performItemClick(0);
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().visible().get();
        await(() -> screenText(body).contains("Bob answer") && !screenText(body).contains(body.getString(R.string.loading)));
        deleteByLongPress(body, "Bob answer");
        await(() -> !screenText(body).contains("Bob answer") && screenText(body).contains("回复 0"));
    }

    /** Ann's topic "Generics" in her group, which bob joined, answered by bob ("Bob answer"); ann signed in. */
    private JSONObject topicBobAnswered() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        server.addMember(groupId, bob);
        JSONObject topic = server.addTopic(groupId, ann, "Generics", "How do wildcards work?");
        read(ApiUrls.getTopicReplyUrl(bob, topic.getInt("id"), "Bob answer", null));
        login(ann, "ann");
        return topic;
    }

    /** The group's topic list, its one topic listed. */
    private static TopicListActivity openTopicList(String groupId) throws Exception {
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, GroupNavigator.buildGroupIntent(
                RuntimeEnvironment.getApplication(), groupId, null, null)).setup().get();
        ListView list = find(topics.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        return topics;
    }

    /** Long-presses the reply showing the text, taps 删除 in its menu and confirms. */
    private static void deleteByLongPress(TopicBodyActivity body, String text) {
        textView(body, text).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Button> items = new ArrayList<Button>();
        collect(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), Button.class,
                items);
        tap(items.stream().filter(b -> "删除".contentEquals(b.getText())).findFirst().get());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The server's answer to a request sent as another client would send it. */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static TextView textView(Activity activity, String text) {
        List<TextView> views = new ArrayList<TextView>();
        collect(activity.getWindow().getDecorView(), TextView.class, views);
        return views.stream().filter(v -> text.equals(v.getText().toString())).findFirst().get();
    }

    /** Opened with the network down, the praisers list offers its reload, which lists them once the network is back (J34). */
    @Test
    public void praisersOpenedOfflineLoadOnReload() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        body.findViewById(R.id.tvTopicPraise).performClick();
        await(() -> screenText(body).contains("1人觉得这个话题很赞"));
        body.findViewById(R.id.tvTopicPraiseUsers).performClick();
        PraiseUserActivity praisers = openOfflineAndReload(body, PraiseUserActivity.class);
        await(() -> screenText(praisers).contains("ann"));
    }

    /** The list the topic page started, opened with the network down: it shows its reload, not a spinner that never ends, which is tapped once the network is back. */
    private static <T extends android.app.Activity> T openOfflineAndReload(TopicBodyActivity body, Class<T> screen) {
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        T list = Robolectric.buildActivity(screen, shadowOf(body).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(network).setActiveNetworkInfo(online);
        assertFalse(list.findViewById(R.id.viewLoading).isShown());
        assertTrue(list.findViewById(R.id.viewReload).isShown());
        list.findViewById(R.id.viewReload).performClick();
        return list;
    }

    /** Opened with the network down, the reward list offers its reload, which lists the rewards once the network is back (J34). */
    @Test
    public void rewardsOpenedOfflineLoadOnReload() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        server.addRecord("/apis/reward/users", new JSONObject().put("category", "topic")
                .put("targetId", String.valueOf(topicId)).put("uid", Integer.parseInt(bob)).put("name", "bob")
                .put("fee", "5"));
        login(ann, "ann");
        TopicBodyActivity body = openTopic(groupId, topicId);
        body.findViewById(R.id.tvTopicRewardUsers).performClick();
        RewardUserListActivity rewards = openOfflineAndReload(body, RewardUserListActivity.class);
        await(() -> screenText(rewards).contains("bob"));
        assertHead(rewards);
    }

    /** The praise list a topic opens shows its title (1人觉得这个话题很赞) above the list, not under it. */
    @Test
    public void praiseListTitleStandsAboveTheList() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        body.findViewById(R.id.tvTopicPraise).performClick();
        await(() -> screenText(body).contains("1人觉得这个话题很赞"));
        body.findViewById(R.id.tvTopicPraiseUsers).performClick();
        PraiseUserActivity praisers = Robolectric.buildActivity(PraiseUserActivity.class, shadowOf(body).getNextStartedActivity()).setup().get();
        await(() -> screenText(praisers).contains("ann"));
        int[] title = new int[2];
        int[] list = new int[2];
        praisers.findViewById(R.id.tvTitle).getLocationInWindow(title);
        praisers.findViewById(R.id.lvPraiseUser).getLocationInWindow(list);
        assertTrue(title[1] < list[1]);
    }

    /** The reward list the topic page opens shows its title above the list, not under it (J34). */
    @Test
    public void rewardListTitleStandsAboveTheList() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        body.findViewById(R.id.tvTopicRewardUsers).performClick();
        RewardUserListActivity rewards = Robolectric.buildActivity(RewardUserListActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] title = new int[2];
        int[] list = new int[2];
        rewards.findViewById(R.id.tvTitle).getLocationInWindow(title);
        rewards.findViewById(R.id.lvPraiseUser).getLocationInWindow(list);
        assertTrue(title[1] < list[1]);
    }

    /** J34: the reward list a topic opens reaches the screen's foot once loaded (it stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void rewardListReachesTheScreensFoot() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        body.findViewById(R.id.tvTopicRewardUsers).performClick();
        RewardUserListActivity rewards = Robolectric.buildActivity(RewardUserListActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().visible().get();
        View list = rewards.findViewById(R.id.lvPraiseUser), screen = rewards.findViewById(android.R.id.content);
        await(() -> rewards.findViewById(R.id.viewLoading).getVisibility() == View.GONE && !list.isLayoutRequested());
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight() - rewards.findViewById(R.id.tvNoData).getHeight(), at[1] + list.getHeight());
    }

    /** J34: the reward list a topic opens shows a wait sign until the server answers (it was blank). */
    @Test
    public void rewardListShowsAWaitSignUntilItComes() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        body.findViewById(R.id.tvTopicRewardUsers).performClick();
        CountDownLatch held = HeldAnswers.hold(server, "/apis/reward/users");
        RewardUserListActivity rewards = Robolectric.buildActivity(RewardUserListActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().get();
        View waiting = rewards.findViewById(R.id.viewLoading);
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        held.countDown();
        await(() -> waiting.getVisibility() == View.GONE);
    }

    /** J34: the reward list a topic opens, with the server gone, offers a retry that can be seen and tapped. */
    @Test
    public void rewardListThatFailedToLoadOffersARetry() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        body.findViewById(R.id.tvTopicRewardUsers).performClick();
        server.stop();
        RewardUserListActivity rewards = Robolectric.buildActivity(RewardUserListActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().get();
        View retry = rewards.findViewById(R.id.viewReload);
        await(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(retry instanceof TextView && ((TextView) retry).getText().length() > 0 && retry.getHeight() > 0);
    }

    /** The reward list the topic page opens, with the network down, names no count it was never given (-1) (J34). */
    @Test
    public void rewardListOpenedOfflineShowsNoMinusOneCount() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        body.findViewById(R.id.tvTopicRewardUsers).performClick();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        RewardUserListActivity rewards = Robolectric.buildActivity(RewardUserListActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(network).setActiveNetworkInfo(online);
        assertEquals(rewards.getString(R.string.user_reward), ((TextView) rewards.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void praisesTheTopicAndOpensThePraiseAndRewardLists() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        login(ann, "ann");
        TopicBodyActivity body = openTopic(groupId, topicId);

        body.findViewById(R.id.tvTopicPraise).performClick();
        await(() -> screenText(body).contains("1人觉得这个话题很赞") && screenText(body).contains("取消赞"));
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/group/topic/praise")
                && "1".equals(r.params.get("praise"))));
        // Opened again, the topic shows the user's own praise.
        TopicBodyActivity again = openTopic(groupId, topicId);
        await(() -> screenText(again).contains("1人觉得这个话题很赞") && screenText(again).contains("取消赞"));

        body.findViewById(R.id.tvTopicPraiseUsers).performClick();
        Intent opened = shadowOf(body).getNextStartedActivity();
        assertEquals(PraiseUserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(topicId, opened.getIntExtra("topicId", -1));
        PraiseUserActivity praisers = Robolectric.buildActivity(PraiseUserActivity.class, opened).setup().get();
        await(() -> screenText(praisers).contains("ann"));
        assertTrue(screenText(praisers).contains("Unit"));
        assertHead(praisers); // ann has no picture: the default head, not a blank

        server.addRecord("/apis/reward/users", new JSONObject().put("category", "topic")
                .put("targetId", String.valueOf(topicId)).put("uid", Integer.parseInt(bob)).put("name", "bob")
                .put("fee", "5"));
        body.findViewById(R.id.tvTopicRewardUsers).performClick();
        Intent rewardsIntent = shadowOf(body).getNextStartedActivity();
        assertEquals(RewardUserListActivity.class.getName(), rewardsIntent.getComponent().getClassName());
        RewardUserListActivity rewards = Robolectric.buildActivity(RewardUserListActivity.class, rewardsIntent)
                .setup().get();
        await(() -> screenText(rewards).contains("bob"));
        assertHead(rewards);
        assertEquals(Color.WHITE, ((GradientDrawable) rewards.findViewById(R.id.tvAddFriend).getBackground()).getColor().getDefaultColor()); // the blue 加好友 stands on white
        // neither list shows a right button that does nothing (J34)
        assertTrue(!praisers.findViewById(R.id.btnRight).isShown() && !rewards.findViewById(R.id.btnRight).isShown());
    }

    /** J34, J12: a praiser's avatar, chosen on her profile, shows on her row of the topic's praise list. */
    @Test
    public void praisersAvatarShowsOnHerRow() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        login(ann, "ann");
        TopicBodyActivity body = openTopic(groupId, topicId);
        new PhotoUploadTask(body).execute("p" + ann, picture(body, "ann.png").getPath());
        await(() -> !server.getUser("ann").optString("pic").isEmpty());
        body.findViewById(R.id.tvTopicPraise).performClick();
        await(() -> screenText(body).contains("1人觉得这个话题很赞"));
        body.findViewById(R.id.tvTopicPraiseUsers).performClick();
        PraiseUserActivity praisers = Robolectric.buildActivity(PraiseUserActivity.class, shadowOf(body).getNextStartedActivity())
                .setup().visible().get();
        await(() -> {
            ImageView avatar = praisers.findViewById(R.id.ivAvatar);
            return avatar != null && avatar.getDrawable() instanceof BitmapDrawable && Math.round(30f
                    * avatar.getDrawable().getIntrinsicWidth() / avatar.getDrawable().getIntrinsicHeight()) == 40; // her 40 x 30 picture
        });
    }

    /** J34: a rewarder without a picture, scrolled to below one with a picture, shows the default head, not the other's face. */
    @Test
    public void rewarderWithoutAPictureScrolledToShowsNoOtherFace() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        login(ann, "ann");
        TopicBodyActivity body = openTopic(groupId, topicId);
        File face = picture(body, "bob.png");
        for (int i = 0; i < 3; i++) {
            server.addRecord("/apis/reward/users", new JSONObject().put("category", "topic")
                    .put("targetId", String.valueOf(topicId)).put("uid", i == 0 ? Integer.parseInt(bob) : 900 + i)
                    .put("name", i == 0 ? "bob" : "r" + i).put("fee", "5")
                    .put("photo", i == 0 ? android.net.Uri.fromFile(face).toString() : ""));
        }
        body.findViewById(R.id.tvTopicRewardUsers).performClick();
        RewardUserListActivity rewards = Robolectric.buildActivity(RewardUserListActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().visible().get();
        ListView list = rewards.findViewById(R.id.lvPraiseUser);
        await(() -> rowOf(list, "bob") != null
                && ((ImageView) rowOf(list, "bob").findViewById(R.id.ivAvatar)).getDrawable() instanceof BitmapDrawable);
        int rowHeight = rowOf(list, "bob").getHeight();
        list.scrollListBy(rowHeight * 3 / 4); // up a row and a half, as a finger drags it
        list.scrollListBy(rowHeight * 3 / 4);
        View next = rowOf(list, "r2");
        assertTrue(next != null && rowOf(list, "bob") == null); // bob's row has gone out of sight, r2's has come in
        assertFalse(((ImageView) next.findViewById(R.id.ivAvatar)).getDrawable() instanceof BitmapDrawable);
    }

    /** The row of the list on screen that names this person, or null. */
    private static View rowOf(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.tvName);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void assertHead(Activity list) {
        ImageView avatar = list.findViewById(R.id.ivAvatar);
        assertTrue("the avatar is blank", avatar.getDrawable() != null);
        assertEquals(R.drawable.icon_user_head_portrait, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusedReplyKeepsTheEditorText() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        login(bob, "bob");
        TopicReplyEditorActivity editor = reply(openTopic(groupId, topicId), "Me too");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("不是小组成员，不能回复", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertFalse(editor.findViewById(R.id.tvLoading).isShown()); // no longer says it is posting
        assertEquals("Me too", content(editor).getText().toString());
        assertTrue(find(editor.getWindow().getDecorView(), Button.class).isEnabled());
    }

    /** J35: a phone turned while a reply was being sent left the editor open with the reply as typed and 发表 usable, the reply posted but never handed to the topic, so a second tap posted it twice. */
    @Test
    public void replySentWhileThePhoneTurnsClosesTheEditor() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/group/topic/reply", arrived);
        org.robolectric.android.controller.ActivityController<TopicReplyEditorActivity> editor =
                editorOpenedFrom(body, body.findViewById(R.id.tvTopicReply));
        content(editor.get()).setText("Use ? extends T");
        find(editor.get().getWindow().getDecorView(), Button.class).performClick();
        arrived.await();
        android.content.res.Configuration turned = new android.content.res.Configuration(editor.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        TopicReplyEditorActivity shown = editor.configurationChange(turned).get();
        release.countDown();
        await(shown::isFinishing);
        assertEquals("Use ? extends T", ((TopicReply) shadowOf(shown).getResultIntent().getParcelableExtra("reply")).getContent());
    }

    /** J34: the replies' footer says 加载更多 while more are left and 没有更多了 once all are listed (it was blank). */
    @Test
    public void repliesFooterSaysWhetherMoreAreLeft() throws Exception {
        TopicBodyActivity body = topicOfTwoReplyPages();
        ListView list = find(body.getWindow().getDecorView(), ListView.class);
        TextView loadMore = body.findViewById(R.id.tvLoadMore);
        assertEquals("加载更多", loadMore.getText().toString());
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        await(() -> replyContents(list).size() == 21);
        TextView noMore = body.findViewById(R.id.tvNoMore);
        assertEquals(View.VISIBLE, noMore.getVisibility());
        assertEquals("没有更多了", noMore.getText().toString());
    }

    /** J34: a topic's next page of replies (its footer tapped) shows a wait sign while it loads (the footer went blank). */
    @Test
    public void repliesNextPageShowsAWaitSign() throws Exception {
        TopicBodyActivity body = topicOfTwoReplyPages();
        ListView list = find(body.getWindow().getDecorView(), ListView.class);
        java.util.concurrent.CountDownLatch held = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/group/topic/replies");
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // the footer: the next page
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) { // scrolled down to the footer
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.view.ViewGroup loading = body.findViewById(R.id.rlLoading);
        View sign = loading.getChildCount() > 0 ? loading.getChildAt(0) : loading;
        held.countDown();
        assertTrue(sign instanceof android.widget.ProgressBar && sign.isShown() && sign.getHeight() > 0);
        await(() -> replyContents(list).size() == 21);
    }

    /** A topic of ann's with 21 replies, opened by ann, its first 20 listed. */
    private TopicBodyActivity topicOfTwoReplyPages() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        for (int i = 1; i <= 21; i++) {
            read(ApiUrls.getTopicReplyUrl(ann, topicId, "Answer " + i, null));
        }
        login(ann, "ann");
        Group group = new Group();
        group.setId(groupId);
        Topic topic = new Topic();
        topic.setId(topicId);
        Bundle args = new Bundle();
        args.putParcelable("topic", topic);
        args.putParcelable("groupInfo", group);
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, new Intent().putExtra("args", args)).setup().get();
        ListView list = find(body.getWindow().getDecorView(), ListView.class);
        await(() -> replyContents(list).size() == 20);
        return body;
    }

    /** J34: a topic turned after its next page of replies was loaded showed only the first page again, from the top. */
    @Test
    public void repliesOfTheNextPageStayListedAfterATurn() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        for (int i = 1; i <= 25; i++) {
            read(ApiUrls.getTopicReplyUrl(ann, topicId, "Answer " + i, null));
        }
        login(ann, "ann");
        Group group = new Group();
        group.setId(groupId);
        Topic topic = new Topic();
        topic.setId(topicId);
        Bundle args = new Bundle();
        args.putParcelable("topic", topic);
        args.putParcelable("groupInfo", group);
        org.robolectric.android.controller.ActivityController<TopicBodyActivity> body = Robolectric.buildActivity(
                TopicBodyActivity.class, new Intent().putExtra("args", args)).setup().visible();
        ListView list = find(body.get().getWindow().getDecorView(), ListView.class);
        await(() -> replyContents(list).size() == 20);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // the footer: the next page
        await(() -> replyContents(list).size() == 25);
        android.content.res.Configuration turned = new android.content.res.Configuration(body.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        body.configurationChange(turned);
        ListView shown = find(body.get().getWindow().getDecorView(), ListView.class);
        await(() -> replyContents(shown).size() >= 20);
        assertEquals(25, replyContents(shown).size());
    }

    /** The rewarders the reward list shows. */
    private static long rewardRows(RewardUserListActivity rewards) {
        ListView list = rewards.findViewById(R.id.lvPraiseUser);
        return java.util.stream.IntStream.range(0, list.getAdapter().getCount())
                .filter(i -> list.getAdapter().getItem(i) instanceof com.elnoren.mobile.group.bean.RewardListUserBean).count();
    }

    /** A topic of ann's rewarded 21 times, its reward list opened from the topic with its first page of 20 listed. */
    private org.robolectric.android.controller.ActivityController<RewardUserListActivity> rewardListOf21() throws Exception {
        TopicBodyActivity body = annOnANewTopic();
        int topicId = ((Topic) body.getIntent().getBundleExtra("args").getParcelable("topic")).getId();
        for (int i = 1; i <= 21; i++) {
            server.addRecord("/apis/reward/users", new JSONObject().put("category", "topic")
                    .put("targetId", String.valueOf(topicId)).put("uid", 9000 + i).put("name", "giver" + i).put("fee", "5"));
        }
        body.findViewById(R.id.tvTopicRewardUsers).performClick();
        org.robolectric.android.controller.ActivityController<RewardUserListActivity> rewards = Robolectric.buildActivity(
                RewardUserListActivity.class, shadowOf(body).getNextStartedActivity()).setup().visible();
        await(() -> rewardRows(rewards.get()) == 20);
        return rewards;
    }

    /** J34: the 加载更多 under the first page of a reward list (or the praise list) did nothing when tapped. */
    @Test
    public void rewardListFooterTapLoadsTheNextPage() throws Exception {
        org.robolectric.android.controller.ActivityController<RewardUserListActivity> rewards = rewardListOf21();
        ListView list = rewards.get().findViewById(R.id.lvPraiseUser);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("加载更多", ((TextView) footer.findViewById(R.id.tv_hint)).getText().toString());
        footer.performClick();
        await(() -> rewardRows(rewards.get()) == 21);
    }

    /** J34: a topic's reward list turned after its next page had come showed only the first page again, from the top. */
    @Test
    public void rewardsOfTheNextPageStayListedAfterATurn() throws Exception {
        org.robolectric.android.controller.ActivityController<RewardUserListActivity> rewards = rewardListOf21();
        ListView list = rewards.get().findViewById(R.id.lvPraiseUser);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // the footer: the next page
        await(() -> rewardRows(rewards.get()) == 21);
        android.content.res.Configuration turned = new android.content.res.Configuration(rewards.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        rewards.configurationChange(turned);
        await(() -> rewardRows(rewards.get()) >= 20);
        assertEquals(21, rewardRows(rewards.get()));
    }

    /** J34: a topic's praisers turned after their next page had come (the footer's 加载更多) showed only the first page again. */
    @Test
    public void praisersOfTheNextPageStayListedAfterATurn() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        int topicId = server.addTopic(groupId, ann, "Generics", "How do wildcards work?").getInt("id");
        for (int i = 0; i <= 40; i++) {
            String member = i == 0 ? ann : server.addUser("reader" + i, "pw", server.getUser("ann").getString("fid"));
            if (i > 0) {
                server.addMember(groupId, member);
            }
            read(server.getBaseUrl() + "/apis/group/topic/praise?uid=" + member + "&topicId=" + topicId + "&praise=1");
        }
        login(ann, "ann");
        TopicBodyActivity body = openTopic(groupId, topicId);
        await(() -> screenText(body).contains("41人觉得这个话题很赞"));
        body.findViewById(R.id.tvTopicPraiseUsers).performClick();
        org.robolectric.android.controller.ActivityController<PraiseUserActivity> praisers = Robolectric.buildActivity(
                PraiseUserActivity.class, shadowOf(body).getNextStartedActivity()).setup().visible();
        ListView list = praisers.get().findViewById(R.id.lvPraiseUser);
        await(() -> list.getAdapter().getCount() > 40);
        int firstPage = list.getAdapter().getCount();
        list.getAdapter().getView(firstPage - 1, null, list).performClick(); // the footer: the next page
        await(() -> list.getAdapter().getCount() > firstPage);
        int bothPages = list.getAdapter().getCount();
        android.content.res.Configuration turned = new android.content.res.Configuration(praisers.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        ListView shown = praisers.configurationChange(turned).get().findViewById(R.id.lvPraiseUser);
        await(() -> shown.getAdapter().getCount() >= firstPage);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bothPages, shown.getAdapter().getCount());
    }
}
