/*
 * Robolectric tests run the group topic screens against the inherited test server, as one member
 * (ann) and one non-member (bob). Each test adds a group, logs in, then builds each screen itself.
 * The editor reads an "args" bundle holding a Group and "from" = 1, and hands the saved topic back
 * as JSON under NewTopicJson in its result's "args" bundle. The topic list is opened by group id
 * through GroupNavigator, and the body screen is built from the intent the list records on an item
 * click. Several tests rebuild a screen partway through to check that typed text, loaded pages and
 * pending sends survive it.
 */
package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Button;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.MyTopicListActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.android.controller.ActivityController;

/** J34/J35: a member writes a topic, the group's topic list (opened by id) shows it under the group's name and the topic opens in full. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest extends GroupTestSupport {

    /** The editor as the web page's "write topic" action (WriteTopicAction) opens it. */
    private TopicEditorActivity openEditor(String groupId, String title, String content) {
        // The board id is built from the group id, so id "7" gives "bbs7"; the group carries no
        // other fields here.
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid("bbs" + groupId);
        Bundle args = new Bundle();
        args.putInt("from", 1);
        args.putParcelable("group", group);
        // setup().visible() runs the activity through create, start and resume and attaches its
        // window, which the clicks below need in order to reach the views.
        TopicEditorActivity editor = Robolectric.buildActivity(TopicEditorActivity.class,
                new Intent().putExtra("args", args)).setup().visible().get();
        // The fields are gathered in view-tree order, and the code relies on the title being first
        // and the text second.
        List<EditText> fields = new ArrayList<EditText>();
        collect(editor.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText(title);
        fields.get(1).setText(content);
        // The first Button found is the send button. The editor comes back without waiting, so
        // callers await isFinishing or a toast afterwards.
        find(editor.getWindow().getDecorView(), Button.class).performClick();
        return editor;
    }

    @Test
    public void writesATopicThatTheGroupShows() throws Exception {
        // ann is passed to addGroup, and she can post while bob is refused, so she counts as a
        // member of this group.
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        TopicEditorActivity editor = openEditor(groupId, "Generics", "How do wildcards work?");
        // Sending completes asynchronously, so the test polls until the editor closes itself.
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        JSONObject saved = new JSONObject(shadowOf(editor).getResultIntent().getBundleExtra("args")
                .getString("NewTopicJson"));
        assertEquals("Generics", saved.getString("title"));

        // Only the group id is given; the two trailing arguments are null.
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, GroupNavigator.buildGroupIntent(
                RuntimeEnvironment.getApplication(), groupId, null, null)).setup().get();
        ListView list = find(topics.getWindow().getDecorView(), ListView.class);
        // Topics load asynchronously, and one row is expected because the group holds only the
        // topic just written.
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(screenText(topics).contains("Java 学习"));
        // The adapter's items are Topic objects, so the author and title can be checked without
        // reading the row views.
        Topic topic = (Topic) list.getAdapter().getItem(0);
        assertEquals("Generics", topic.getTitle());
        assertEquals("ann", topic.getCreaterName());

        // Robolectric records the started activity instead of launching it, so the body screen is
        // built from the captured intent.
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicBodyActivity.class.getName(), opened.getComponent().getClassName());
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().get();
        await(() -> screenText(body).contains("How do wildcards work?"));
        // The author line is the name, two spaces, then the time label; the read count follows its
        // own label.
        assertTrue(screenText(body).contains("ann  刚刚") && screenText(body).contains("阅读 "));
    }

    @Test
    public void writesATopicWithAPhotoAndAPicturePickedInTheAlbum() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        // The blank title makes the first send fail, which keeps the editor open so pictures can
        // be added.
        TopicEditorActivity editor = openEditor(groupId, " ", ""); // refused: nothing written yet
        File picture = picture(editor, "beach.png");
        // With no picture yet, cell 0 is the add cell and cell 1 is the take-photo cell.
        tap(find(editor.getWindow().getDecorView(), RecyclerView.class).getChildAt(1)); // the take-photo cell
        // The camera is started for a result, so the intent is taken from the for-result queue and
        // then answered with receiveResult.
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(JCameraActivity.class.getName(), camera.getComponent().getClassName());
        JCameraResult photo = new JCameraResult();
        photo.setOptMode(JCameraActivity.MODE_IMAGE);
        photo.setImageUris(Collections.singletonList(Uri.fromFile(picture)));
        // The camera result travels under "data" as a JCameraResult in image mode, with one file
        // Uri.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // the photo, then the add and take-photo cells
        assertEquals(3, find(editor.getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount());
        // Idling lets the RecyclerView lay out its new cells, so that getChildAt(1) is read from
        // the current layout.
        shadowOf(Looper.getMainLooper()).idle();
        tap(find(editor.getWindow().getDecorView(), RecyclerView.class).getChildAt(1)); // the add cell, after the photo
        chooseInAlbum(editor, picture);
        List<Button> buttons = new ArrayList<Button>();
        collect(editor.getWindow().getDecorView(), Button.class, buttons);
        // The send button is picked by its 发表 label rather than by position; get() throws if no
        // button carries that label.
        tap(buttons.stream().filter(b -> "发表".contentEquals(b.getText())).findFirst().get());
        await(editor::isFinishing);
        JSONObject saved = new JSONObject(shadowOf(editor).getResultIntent().getBundleExtra("args")
                .getString("NewTopicJson"));
        // The taken photo and the album pick give two entries. The check on the second entry's
        // imgUrl shows it was uploaded to the server.
        assertEquals(2, saved.getJSONArray("content_imgs").length());
        assertTrue(saved.getJSONArray("content_imgs").getJSONObject(1).getString("imgUrl")
                .startsWith(server.getBaseUrl() + "/apps/upload/"));
    }

    /** J35/J34: a picture written into a topic shows on the topic's page, as the server hands it back. */
    @Test
    public void topicsPictureShowsOnItsPage() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        TopicEditorActivity editor = openEditor(groupId, " ", ""); // refused: nothing written yet
        tap(find(editor.getWindow().getDecorView(), RecyclerView.class).getChildAt(0)); // the add cell
        chooseInAlbum(editor, picture(editor, "beach.png"));
        List<Button> buttons = new ArrayList<Button>();
        collect(editor.getWindow().getDecorView(), Button.class, buttons);
        tap(buttons.stream().filter(b -> "发表".contentEquals(b.getText())).findFirst().get());
        await(editor::isFinishing);

        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, GroupNavigator.buildGroupIntent(
                RuntimeEnvironment.getApplication(), groupId, null, null)).setup().get();
        ListView list = find(topics.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, shadowOf(topics).getNextStartedActivity()).setup().get();
        // Pictures of the topic are added as children of llTopicImages.
        ViewGroup images = body.findViewById(R.id.llTopicImages);
        // The image loads asynchronously, so the test waits until the drawable is a decoded
        // bitmap.
        await(() -> images.getChildCount() == 1 && ((ImageView) images.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        Drawable shown = ((ImageView) images.getChildAt(0)).getDrawable();
        // Only the aspect ratio is checked, so scaling to the page width does not matter: a
        // drawable of 80 x 60 gives 30 * 80 / 60 = 40.
        assertEquals(40, Math.round(30f * shown.getIntrinsicWidth() / shown.getIntrinsicHeight())); // the 40 x 30 picture picked, page wide
    }

    /** J34/J37: a topic of pictures only (the editor takes one with no title or text) is listed as [图片], in its group and in 我的话题. */
    @Test
    public void topicOfPicturesOnlyIsListedAsAPicture() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        // The topic has an empty title and text, and the JSON that addTopic returns gets a
        // content_imgs array with one uploaded image.
        server.addTopic(groupId, ann, "", "").put("content_imgs", new JSONArray("[{\"imgUrl\":\"" + server.getBaseUrl() + "/apps/upload/1\"}]"));
        login(ann, "ann");
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, GroupNavigator.buildGroupIntent(
                RuntimeEnvironment.getApplication(), groupId, null, null)).setup().get();
        await(() -> find(topics.getWindow().getDecorView(), ListView.class).getAdapter().getCount() == 1);
        // The row shows [图片] on the first line and the author's name on the next.
        assertTrue(screenText(topics).contains("[图片]\nann"));
        MyTopicListActivity mine = Robolectric.buildActivity(MyTopicListActivity.class,
                new Intent().putExtra("args", new Bundle())).setup().get();
        await(() -> find(mine.getWindow().getDecorView(), ListView.class).getAdapter().getCount() == 1);
        assertTrue(screenText(mine).contains("[图片]\n0"));
    }

    @Test
    public void emptyTopicIsNotSent() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        TopicEditorActivity editor = openEditor(groupId, " ", "");
        // The toast appears at once, with no wait, so the refusal happens before any request is
        // made.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // No request reached the save path, so the empty topic never left the editor.
        assertTrue(server.getReceived().stream().noneMatch(r -> r.path.equals("/apis/group/topic/save")));
    }

    @Test
    public void nonMemberIsRefused() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(bob, "bob");
        TopicEditorActivity editor = openEditor(groupId, "Hello", "Let me in");
        // The refusal arrives through the server's reply, so the test waits for a toast before
        // checking its text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("不是小组成员，不能发表话题", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    /** The editor of a new topic in group 1. */
    private static ActivityController<TopicEditorActivity> newTopicEditor() {
        // No server or login is involved; the tests using this helper check only the view state
        // across a rebuild.
        Group group = new Group();
        group.setId("1");
        group.setBbsid("bbs1");
        Bundle args = new Bundle();
        args.putInt("from", 1);
        args.putParcelable("group", group);
        ActivityController<TopicEditorActivity> editor = Robolectric.buildActivity(TopicEditorActivity.class,
                new Intent().putExtra("args", args)).setup();
        return editor;
    }

    /** After a turn the topic editor shows one title and one text field (a second editor stood over the first). */
    @Test
    public void editorShowsOnceAfterATurn() {
        ActivityController<TopicEditorActivity> editor = newTopicEditor();
        List<EditText> fields = new ArrayList<EditText>();
        collect(editor.get().getWindow().getDecorView(), EditText.class, fields);
        List<EditText> turned = new ArrayList<EditText>();
        // recreate() destroys and rebuilds the activity as a configuration change would, and the
        // same controller returns the new instance.
        collect(editor.recreate().get().getWindow().getDecorView(), EditText.class, turned);
        assertEquals(fields.size(), turned.size());
    }

    /** J35: a topic's title and text typed before the album (or camera), the editor rebuilt meanwhile (or turned), were gone. */
    @Test
    public void typedTopicOutlivesTheEditorRebuiltBehindThePicker() {
        ActivityController<TopicEditorActivity> editor = newTopicEditor();
        List<EditText> fields = new ArrayList<EditText>();
        collect(editor.get().getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("Generics");
        fields.get(1).setText("How do wildcards work?");
        List<EditText> rebuilt = new ArrayList<EditText>();
        // The rebuilt fields must show the text typed into the old instance, so it is carried over
        // through the saved state.
        collect(editor.recreate().get().getWindow().getDecorView(), EditText.class, rebuilt);
        assertEquals("Generics", rebuilt.get(0).getText().toString());
        assertEquals("How do wildcards work?", rebuilt.get(1).getText().toString());
    }

    /** J35: a phone turned while a new topic was being sent left the editor open with the topic as typed, the topic posted but never handed back, so a second 发表 posted it twice. */
    @Test
    public void topicSentWhileThePhoneTurnsClosesTheEditor() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        // arrived is counted down once the save request reaches the server. The latch returned by
        // hold keeps its answer back until it is released.
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/group/topic/save", arrived);
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid("bbs" + groupId);
        Bundle args = new Bundle();
        args.putInt("from", 1);
        args.putParcelable("group", group);
        ActivityController<TopicEditorActivity> editor = Robolectric.buildActivity(TopicEditorActivity.class,
                new Intent().putExtra("args", args)).setup().visible();
        List<EditText> fields = new ArrayList<EditText>();
        collect(editor.get().getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("Generics");
        // Only the title is typed. The send goes through the pictures' upload step before it
        // saves.
        find(editor.get().getWindow().getDecorView(), Button.class).performClick();
        // The request is made off the main thread, so the test idles the main looper and sleeps in
        // turns until the server sees it.
        while (arrived.getCount() > 0) {
            shadowOf(Looper.getMainLooper()).idle(); // the pictures' upload step hands on to the save
            Thread.sleep(25);
        }
        // The activity is rebuilt while the save's answer is still held.
        TopicEditorActivity turned = editor.recreate().get();
        find(turned.getWindow().getDecorView(), Button.class).performClick(); // a second tap while it waits
        shadowOf(Looper.getMainLooper()).idle();
        // The answer is released only after the second tap, so both taps happen while the first
        // send is pending.
        release.countDown();
        await(turned::isFinishing);
        // Exactly one save must have reached the server, and the new instance, not the old one,
        // carries the result.
        assertEquals(1, server.getReceived().stream().filter(r -> r.path.equals("/apis/group/topic/save")).count());
        assertEquals("Generics", new JSONObject(shadowOf(turned).getResultIntent().getBundleExtra("args")
                .getString("NewTopicJson")).getString("title"));
    }

    /** J34: a group's topic list turned after its next page was loaded showed only the first page again, from the top. */
    @Test
    public void topicsOfTheNextPageStayListedAfterATurn() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        // 25 topics fill a first page of 20 and leave 5 for the next page.
        for (int i = 1; i <= 25; i++) {
            server.addTopic(groupId, ann, "Topic " + i, "Text " + i);
        }
        login(ann, "ann");
        ActivityController<TopicListActivity> topics = Robolectric.buildActivity(TopicListActivity.class, GroupNavigator.buildGroupIntent(
                RuntimeEnvironment.getApplication(), groupId, null, null)).setup().visible();
        ListView list = find(topics.get().getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 20);
        // Selecting the last row asks for the next page, and the selection is repeated on each
        // poll until all 25 rows are listed.
        await(() -> { // scrolled to the end, the next page comes
            list.setSelection(list.getAdapter().getCount() - 1);
            return list.getAdapter().getCount() == 25;
        });
        // A landscape copy of the current configuration is applied, and the list is looked up
        // again because the rebuilt activity may hold new views.
        android.content.res.Configuration turned = new android.content.res.Configuration(topics.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        topics.configurationChange(turned);
        ListView shown = find(topics.get().getWindow().getDecorView(), ListView.class);
        // The test waits for at least the first page and then requires all 25, so a list that
        // reloaded only the first page fails.
        await(() -> shown.getAdapter().getCount() >= 20);
        assertEquals(25, shown.getAdapter().getCount());
    }

    /** J34: a group's topic search found no topic past the first page loaded (older ones), and showed a blank page. */
    @Test
    public void searchFindsATopicOfALaterPage() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        for (int i = 1; i <= 25; i++) {
            server.addTopic(groupId, ann, "Topic " + i, "Text " + i);
        }
        login(ann, "ann");
        Intent open = GroupNavigator.buildGroupIntent(RuntimeEnvironment.getApplication(), groupId, null, null);
        // The search screen takes the group intent's extras as its own "args" bundle.
        TopicSearchActivity search = Robolectric.buildActivity(TopicSearchActivity.class,
                new Intent().putExtra("args", open.getExtras())).setup().visible().get();
        ListView list = find(search.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 20);
        EditText field = find(search.getWindow().getDecorView(), EditText.class);
        field.setText("Topic 3");
        // The search runs on the keyboard's search action rather than on typing.
        pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        // Of the 25 titles only "Topic 3" contains that text, since there is no "Topic 30", so
        // exactly one result is expected.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Topic 3", ((Topic) list.getAdapter().getItem(0)).getTitle());
    }
}
