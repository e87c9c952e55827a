/*
 * Builds the forward screen in code and sends the received item to one destination, with the typed
 * message going along. onCreate reads the saved option order from preferences and marks each
 * option available from what the item can become: a chat attachment or a web page. showPanel then
 * draws the row, and each tap goes through forwardTo, which either opens a picker for a result or
 * acts at once. onActivityResult dispatches on the request code, and each branch ends in done()
 * only once something went out. The submitting flag is set and cleared by the submitters'
 * callbacks, and forwardTo ignores taps while it is true.
 */
package com.elnoren.mobile.forward;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupSelectorActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.gartetor.loader.Result;
import com.gartetor.util.ToastUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The forward screen: the SourceData (extra "sourceData") goes, with an optional message, to one
 * of the forward options. The first options of the user's order show as a row (ForwardHeaderView);
 * 更多 lists the rest in ForwardOptionSortActivity, and the option picked there moves to the front
 * of the order. Each option goes on through its own part: groups picked in GroupSelectorActivity
 * (GroupFormSubmitter), a notebook picked in NoteBookSelectorActivity (NotebookFormSubmitter), a
 * chat, whose screen sends the item as an attachment, classes picked in ClazzSelectorActivity
 * (their class chats), and other apps (ForwardOptionsPopup, ShareHelper).
 */
public class ForwardActivity extends BaseActivity2 {

    /**
     * Intent key under which ForwardLauncher puts the Parcelable SourceData; onCreate finishes at
     * once when it is absent.
     */
    public static final String EXTRA_SOURCE_DATA = "sourceData";

    /** Options that the 更多 list keeps, greyed, even when what is forwarded can't go there. */
    public static final String PERSISTENT_OPTION = "小组";
    public static final String PINNED_OPTION = "笔记本";
    public static final String FIXED_OPTION = "聊天";
    /**
     * The option names double as the keys of ICONS and as the entries of the saved order string,
     * so a saved order that still holds a renamed name gets a null icon from ICONS.get.
     */
    static final String CLAZZ_OPTION = "班级";
    static final String APPS_OPTION = "其他应用";

    /**
     * onActivityResult tells the four replies apart only by these codes, so they must stay
     * distinct.
     */
    private static final int REQUEST_MORE = 1;
    private static final int REQUEST_GROUPS = 2;
    private static final int REQUEST_NOTEBOOK = 3;
    private static final int REQUEST_CLAZZ = 4;
    /**
     * Preferences key of the comma-joined option order, so an option name must never contain a
     * comma.
     */
    private static final String KEY_ORDER = "forwardOptionOrder";
    /** The options in their first order, with their icons. */
    private static final LinkedHashMap<String, String> ICONS = new LinkedHashMap<>();

    static {
        // The insertion order of this LinkedHashMap is the default order used when nothing is
        // saved, so the order of these puts matters.
        ICONS.put(PERSISTENT_OPTION, "ic_forward_group");
        ICONS.put(PINNED_OPTION, "ic_forward_notebook");
        ICONS.put(FIXED_OPTION, "ic_forward_chat");
        ICONS.put(CLAZZ_OPTION, "ic_forward_clazz");
        ICONS.put(APPS_OPTION, "ic_forward_apps");
    }

    /**
     * Set once in onCreate; later methods read it without a null check, relying on onCreate having
     * finished the screen when it was missing.
     */
    private SourceData sourceData;
    private EditText messageEdit;
    private LinearLayout panel;
    /**
     * All options in the current order with their availability; the 更多 screen gets this list, and
     * its reply replaces it.
     */
    private ArrayList<ForwardOption> options;
    /**
     * True from a submitter's onSubmitStart to its onSubmitFinish.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceData = getIntent().getParcelableExtra(EXTRA_SOURCE_DATA);
        if (sourceData == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText("转发");
        root.addView(titleView);
        messageEdit = new EditText(this);
        messageEdit.setHint("说点什么");
        root.addView(messageEdit);
        panel = new LinearLayout(this);
        root.addView(panel);
        Button moreButton = new Button(this);
        moreButton.setText("更多");
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putParcelableArrayList("forwardOptionList", options);
                startActivityForResult(new Intent(ForwardActivity.this, ForwardOptionSortActivity.class)
                        .putExtra("args", args), REQUEST_MORE);
            }
        });
        root.addView(moreButton);
        setContentView(root);
        options = new ArrayList<>();
        // Falls back to the ICONS order only when no order is saved; a saved string fully replaces
        // it, so an option missing from it is not shown.
        for (String name : prefs().getString(KEY_ORDER, TextUtils.join(",", ICONS.keySet())).split(",")) {
            ForwardOption option = new ForwardOption(ICONS.get(name), "ic_forward_disabled", name);
            // 聊天 and 班级 need attachment() to return something, 其他应用 needs a web page, and the
            // other options are always available. Example: an item with no chat attachment and no
            // course leaves only 小组 and 笔记本 available.
            option.setAvailable(FIXED_OPTION.equals(name) || CLAZZ_OPTION.equals(name) ? attachment() != null
                    : !APPS_OPTION.equals(name) || webPage() != null);
            options.add(option);
        }
        showPanel();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("forward", Context.MODE_PRIVATE);
    }

    /** The first options of the order, beside 更多. */
    private void showPanel() {
        // The filter works on a copy, so options keeps the full order that the 更多 screen receives.
        List<ForwardOption> shown = new ArrayList<>(options);
        ForwardOptionFilter.filterOptions(shown);
        // Old headers are cleared so that a redraw after reordering doesn't add a second set.
        panel.removeAllViews();
        for (final ForwardOption option : shown) {
            ForwardHeaderView header = new ForwardHeaderView(this);
            header.setData(option);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unavailable options are still drawn; a tap on one only explains itself with
                    // a toast.
                    if (option.isAvailable()) {
                        forwardTo(option.getOption());
                    } else {
                        ToastUtils.show(ForwardActivity.this, "不能转发到" + option.getOption());
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly among the shown headers.
            panel.addView(header, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void forwardTo(String option) {
        // Drops taps while a group or notebook submit is running, so a second form isn't started
        // on top of the first.
        if (submitting) {
            return;
        }
        if (PERSISTENT_OPTION.equals(option)) {
            // The picked groups come back under selectedGroups and go on to forwardToGroups.
            startActivityForResult(new Intent(this, GroupSelectorActivity.class).putExtra("selectMode", 1), REQUEST_GROUPS);
        } else if (PINNED_OPTION.equals(option)) {
            startActivityForResult(new Intent(this, NoteBookSelectorActivity.class), REQUEST_NOTEBOOK);
        } else if (FIXED_OPTION.equals(option)) {
            pickChat();
        } else if (CLAZZ_OPTION.equals(option)) {
            pickCourse();
        } else {
            // share() matches these names again; any name but 微信 and 朋友圈 ends in the QQ share.
            LinkedHashMap<String, Integer> apps = new LinkedHashMap<>();
            apps.put("微信", R.drawable.ic_share_weixin);
            apps.put("朋友圈", R.drawable.ic_share_circle);
            apps.put("QQ", R.drawable.ic_share_qq);
            final ForwardOptionsPopup popup = new ForwardOptionsPopup();
            popup.setItemListener(new ForwardOptionsPopup.ItemPickListener() {
                @Override
                public void onItemPicked(String app) {
                    popup.dismiss();
                    share(app);
                }
            });
            popup.show(this, panel, apps);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request stops here on a cancelled or empty reply, so backing out of a picker
        // leaves this screen open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_MORE) {
            ForwardOption picked = data.getParcelableExtra("option");
            ArrayList<ForwardOption> order = data.getParcelableArrayListExtra("forwardOptionList");
            // Both extras are needed: the reply's list becomes the new order, and the picked
            // option is moved to its front.
            if (picked != null && order != null) {
                options = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (ForwardOption option : order) {
                    // Matching is by name. Example: the order 小组,笔记本,聊天,班级,其他应用 with 班级 picked
                    // becomes 班级,小组,笔记本,聊天,其他应用.
                    if (option.getOption().equals(picked.getOption())) {
                        options.add(0, option);
                        names.add(0, option.getOption());
                    } else {
                        options.add(option);
                        names.add(option.getOption());
                    }
                }
                // apply() writes in the background; the saved order is what the next onCreate
                // reads.
                prefs().edit().putString(KEY_ORDER, TextUtils.join(",", names)).apply();
                showPanel();
                // Goes on at once to the option picked on the 更多 screen, with no second tap.
                forwardTo(picked.getOption());
            }
        } else if (requestCode == REQUEST_GROUPS) {
            ArrayList<Group> groups = data.getParcelableArrayListExtra("selectedGroups");
            // An empty selection sends nothing and keeps the screen open.
            if (groups != null && !groups.isEmpty()) {
                forwardToGroups(groups);
            }
        } else if (requestCode == REQUEST_NOTEBOOK) {
            ArrayList<NoteBook> notebooks = data.getParcelableArrayListExtra("selectedNotebooks");
            if (notebooks != null && !notebooks.isEmpty()) {
                forwardToNotebooks(notebooks);
            }
        } else if (requestCode == REQUEST_CLAZZ) {
            ArrayList<Clazz> classes = data.getParcelableArrayListExtra("clazzList");
            int sent = 0;
            // A null list counts as no classes and ends in the 班级没有群聊 toast.
            for (Clazz clazz : classes == null ? new ArrayList<Clazz>() : classes) {
                // Classes without a chat id are skipped; the item reaches classes only through
                // their class chats.
                if (!TextUtils.isEmpty(clazz.chatid)) {
                    // The typed words go first, then the attachment; sent counts only the classes
                    // whose attachment send returned true.
                    sendWords(clazz.chatid, true);
                    sent += new ChatMessageSender(this).sendAttachment(clazz.chatid, true, attachment()) ? 1 : 0;
                }
            }
            // Example: three classes, one without a chatid and two sent, give 已转发到2个班级 and close
            // the screen; when none is sent the screen stays open.
            ToastUtils.show(this, sent > 0 ? "已转发到" + sent + "个班级" : "班级没有群聊");
            if (sent > 0) {
                done();
            }
        }
    }

    private void forwardToGroups(final List<Group> groups) {
        // One SourceCircle per group, each with a fresh random UUID, so two forwards to the same
        // group carry different ids.
        ArrayList<SourceCircle> circles = new ArrayList<>();
        for (Group group : groups) {
            SourceCircle circle = new SourceCircle();
            circle.setCircleId(group.getId());
            circle.setUuid(UUID.randomUUID().toString());
            circles.add(circle);
        }
        DestinationInfo4Group destination = new DestinationInfo4Group();
        // Type 1 marks a group destination, as type 2 marks notebooks in forwardToNotebooks.
        destination.setType(1);
        destination.setSource_type(sourceData.getSourceType());
        destination.setSource_circles(circles);
        FormParams4Group params = new FormParams4Group();
        // Only content, source and destination are filled; title, images and remind stay unset.
        params.setContent(messageEdit.getText().toString());
        params.setSourceInfo(sourceData);
        params.setDestinationInfo(destination);
        GroupFormSubmitter submitter = new GroupFormSubmitter(this);
        submitter.setListener(new GroupFormSubmitter.GroupSubmitListener() {
            @Override
            public void onSubmitStart() {
                submitting = true;
            }

            @Override
            public void onSubmitFinish() {
                submitting = false;
            }

            @Override
            public void onSubmitSuccess(Result result) {
                // As GroupForwarder does: the groups become recent forward targets.
                new ForwardHistoryManager().forwardGroups(ForwardActivity.this, groups);
                ToastUtils.show(ForwardActivity.this, "转发成功");
                done();
            }

            @Override
            public void onSubmitFailure(Result result) {
                // Shows the server's message when there is one, otherwise a generic failure; the
                // screen stays open.
                ToastUtils.show(ForwardActivity.this, result.getMessage() != null ? result.getMessage() : "转发失败");
            }
        });
        submitter.submit(params);
    }

    /** The notebook's forward is sent as NoteForwarder sends one: destination type 2, the notebooks' cids. */
    private void forwardToNotebooks(final List<NoteBook> notebooks) {
        ArrayList<SourceNotebook> books = new ArrayList<>();
        for (NoteBook notebook : notebooks) {
            SourceNotebook book = new SourceNotebook();
            book.setNotebookCid(notebook.getCid());
            book.setUuid(UUID.randomUUID().toString());
            books.add(book);
        }
        DestinationInfo4NoteBook destination = new DestinationInfo4NoteBook();
        destination.setType(2);
        destination.setSource_type(sourceData.getSourceType());
        // The notebooks go into the same source_circles field that the group form uses for its
        // circles.
        destination.setSource_circles(books);
        FormParams4Notebook params = new FormParams4Notebook();
        params.setContent(messageEdit.getText().toString());
        params.setSourceInfo(sourceData);
        params.setDestinationInfo(destination);
        NotebookFormSubmitter submitter = new NotebookFormSubmitter(this);
        // Only success is handled here: it records the notebooks as recent targets and closes the
        // screen.
        submitter.setListener(new NotebookFormSubmitter.NotebookSubmitListener() {
            @Override
            public void onSubmitStart() {
                submitting = true;
            }

            @Override
            public void onSubmitFinish() {
                submitting = false;
            }

            @Override
            public void onSubmitSuccess(String response) {
                new ForwardHistoryManager().forwardNoteBooks(ForwardActivity.this, notebooks);
                done();
            }
        });
        submitter.submit(params);
    }

    /** The user's group chats and contacts; the picked chat's screen sends the item as an attachment. */
    private void pickChat() {
        // Group chats come first, then one conversation per contact uid; the dialog's item index
        // maps straight to this list.
        final List<ConversationInfo> chats = new ArrayList<>();
        ConversationManager manager = ConversationManager.getInstance(this);
        for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
            ConversationInfo info = new ConversationInfo();
            info.setId(group.getGroupId());
            info.setTitle(manager.getGroupName(group));
            info.setType(ConversationInfo.TYPE_CHAT_GOURP);
            chats.add(info);
        }
        // add returns false for a uid already listed, so a contact stored twice shows once.
        Set<String> listed = new HashSet<>();
        for (ContactPersonInfo person : ContactPersonInfoDao.getInstance(this).listAll()) {
            if (listed.add(person.getUid())) {
                chats.add(manager.createConversation(person));
            }
        }
        // Titles are filled in the same order as chats, so which in the click handler indexes
        // both.
        String[] titles = new String[chats.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = chats.get(i).getTitle();
        }
        new AlertDialog.Builder(this).setTitle("选择聊天").setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConversationInfo chat = chats.get(which);
                // The words are sent before the chat screen opens; that screen gets the item in
                // its attachment list.
                sendWords(chat.getId(), chat.getType() == ConversationInfo.TYPE_CHAT_GOURP);
                ArrayList<Attachment> attachments = new ArrayList<>();
                attachments.add(attachment());
                // The extra's key tells the chat screen whether the id names a group or a user.
                startActivity(new Intent(ForwardActivity.this, ChattingActivity.class)
                        .putExtra(chat.getType() == ConversationInfo.TYPE_CHAT_GOURP ? "imGroupName" : "imUsername", chat.getId())
                        .putParcelableArrayListExtra("attachmentList", attachments));
                // Recorded as a recent target before the screen closes.
                new ForwardHistoryManager().forwardConversation(ForwardActivity.this, chat);
                done();
            }
        }).show();
    }

    /** The courses the user teaches (course site account); the classes of the one picked are offered. */
    private void pickCourse() {
        // The courses are fetched off the main thread, and the reply is handled on it.
        new AsyncTask<Void, Void, List<Course>>() {
            @Override
            protected List<Course> doInBackground(Void... params) {
                return ApiClient.getCourses(ForwardActivity.this, true);
            }

            @Override
            protected void onPostExecute(final List<Course> courses) {
                // The reply may arrive after the user has left, and no toast or dialog is shown
                // for a finishing screen.
                if (isFinishing()) {
                    return;
                }
                if (courses == null || courses.isEmpty()) {
                    ToastUtils.show(ForwardActivity.this, "没有你教的课程");
                } else if (courses.size() == 1) {
                    pickClasses(courses.get(0));
                } else {
                    String[] names = new String[courses.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = courses.get(i).name;
                    }
                    new AlertDialog.Builder(ForwardActivity.this).setTitle("选择课程")
                            .setItems(names, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pickClasses(courses.get(which));
                                }
                            }).show();
                }
            }
        }.execute();
    }

    private void pickClasses(Course course) {
        // The cast picks the Parcelable putExtra overload; the course's own classes go along under
        // clazzList, the same key that the reply is read from.
        startActivityForResult(new Intent(this, ClazzSelectorActivity.class).putExtra("course", (Parcelable) course)
                .putParcelableArrayListExtra("clazzList", course.clazzList), REQUEST_CLAZZ);
    }

    private void share(String app) {
        ShareHelper.ShareCallback callback = new ShareHelper.ShareCallback() {
            @Override
            public void onShareResult(SHARE_MEDIA media, int result) {
                // Only result -1 closes the screen; any other result keeps it open.
                if (result == -1) { // shared
                    done();
                }
            }
        };
        // The course's address and name make the shared card, so this needs a course item, which
        // is also what marks 其他应用 available in onCreate.
        UMWeb web = new UMWeb(webPage());
        web.setTitle(sourceData.getCourseInfoBean().getName());
        ShareHelper helper = new ShareHelper(this);
        if ("微信".equals(app)) {
            helper.shareWeb(this, web, callback);
        } else if ("朋友圈".equals(app)) {
            helper.shareWebToCircle(this, web, callback);
        } else {
            helper.shareWebToQq(this, web, callback);
        }
    }

    /**
     * What a chat takes: the item's own attachment, or a course as the chat's course card (type 15,
     * as course pages send one); null for an item a chat can't show.
     */
    private Attachment attachment() {
        CourseInfoBean course = sourceData.getCourseInfoBean();
        // The item's own attachment wins; with neither an attachment nor a course the result is
        // null.
        if (sourceData.getChatAttachment() != null || course == null) {
            return sourceData.getChatAttachment();
        }
        AttChatCourse card = new AttChatCourse();
        card.setTitle(course.getName());
        card.setSubTitle(course.getUname());
        card.setLogo(course.getImageurl());
        card.setUrl(course.getSurl());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(15);
        attachment.setAtt_chat_course(card);
        return attachment;
    }

    /** The web page of the item that other apps can share: a course's address; null for other items. */
    private String webPage() {
        return sourceData.getCourseInfoBean() == null ? null : sourceData.getCourseInfoBean().getSurl();
    }

    /** The words written go to the chat too, before the item. */
    private void sendWords(String chatId, boolean group) {
        // Nothing is sent for an empty box, while whitespace alone still counts as text.
        if (!TextUtils.isEmpty(messageEdit.getText())) {
            new ChatMessageSender(this).sendText(chatId, group, messageEdit.getText().toString());
        }
    }

    private void done() {
        // RESULT_OK reaches a caller that started this screen for a result; finishing ends the
        // forward flow.
        setResult(RESULT_OK);
        finish();
    }
}
