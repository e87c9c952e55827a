package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J34/J35: a member writes a topic, the group's topic list shows it and the topic opens in full. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest extends GroupTestSupport {

    /** The editor as the web page's "write topic" action (WriteTopicAction) opens it. */
    private TopicEditorActivity openEditor(String groupId, String title, String content) {
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid("bbs" + groupId);
        Bundle args = new Bundle();
        args.putInt("from", 1);
        args.putParcelable("group", group);
        TopicEditorActivity editor = Robolectric.buildActivity(TopicEditorActivity.class,
                new Intent().putExtra("args", args)).setup().get();
        List<EditText> fields = new ArrayList<EditText>();
        collect(editor.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText(title);
        fields.get(1).setText(content);
        find(editor.getWindow().getDecorView(), Button.class).performClick();
        return editor;
    }

    @Test
    public void writesATopicThatTheGroupShows() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        TopicEditorActivity editor = openEditor(groupId, "Generics", "How do wildcards work?");
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        JSONObject saved = new JSONObject(shadowOf(editor).getResultIntent().getBundleExtra("args")
                .getString("NewTopicJson"));
        assertEquals("Generics", saved.getString("title"));

        Group group = new Group();
        group.setId(groupId);
        group.setName("Java 学习");
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class,
                new Intent().putExtra("groupInfo", group)).setup().get();
        ListView list = find(topics.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        Topic topic = (Topic) list.getAdapter().getItem(0);
        assertEquals("Generics", topic.getTitle());
        assertEquals("ann", topic.getCreaterName());

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicBodyActivity.class.getName(), opened.getComponent().getClassName());
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().get();
        await(() -> screenText(body).contains("How do wildcards work?"));
        assertTrue(screenText(body).contains("ann  刚刚") && screenText(body).contains("阅读 "));
    }

    @Test
    public void emptyTopicIsNotSent() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        TopicEditorActivity editor = openEditor(groupId, " ", "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(server.getReceived().stream().noneMatch(r -> r.path.equals("/apis/group/topic/save")));
    }

    @Test
    public void nonMemberIsRefused() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(bob, "bob");
        TopicEditorActivity editor = openEditor(groupId, "Hello", "Let me in");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("不是小组成员，不能发表话题", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }
}
