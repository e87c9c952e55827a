package com.elnoren.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.activity.AccountActivity;
import com.elnoren.email.activity.BatchEditingEmailActivity;
import com.elnoren.email.activity.ChooseFolderActivity;
import com.elnoren.email.activity.CreateFolderActivity;
import com.elnoren.email.activity.DeleteAccountActivity;
import com.elnoren.email.activity.EditEmailActivity;
import com.elnoren.email.activity.EmailDetailActivity;
import com.elnoren.email.activity.EmailPersonalSettingActivity;
import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.activity.SearchActivity;
import com.elnoren.email.activity.ServerSettingActivity;
import com.elnoren.email.activity.SettingActivity;
import com.elnoren.email.activity.SwitchAccountActivity;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.dao.FailedQueueDao;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.fragment.EmailPullFragment;
import com.elnoren.email.loader.AccountLoader;
import com.elnoren.email.utils.HostUtils;
import com.elnoren.email.utils.FileUtils2;
import com.elnoren.email.pulltorefrsh.library.swipemenu.view.SwipeMenuLayout;
import com.elnoren.email.utils.PrefUtils;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.view.recipients.RecipientSelectView;
import jp.wasabeef.richeditor.RichEditor;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** J56: the mailbox lists what the server holds, opens a message and finds it by its sender's name; stale credentials send the user back. */
@RunWith(RobolectricTestRunner.class)
public class MailboxTest {
    private GreenMail server;

    @Before
    public void setUp() {
        server = MailTestSupport.startServer();
        GreenMailUtil.sendTextEmail(MailTestSupport.ADDRESS, "bob@example.com", "Library hours",
                "Open until nine tonight.", server.getSmtp().getServerSetup());
        new AccountLoader(RuntimeEnvironment.getApplication(), MailTestSupport.ADDRESS, MailTestSupport.PASSWORD, false).loadSession();
        AppConfig.mailSession = null; // the app starts again: the mailbox logs in with the stored account
    }

    @After
    public void tearDown() throws Exception {
        MailTestSupport.stopServer(server);
    }

    @Test
    public void listsServerMessageAndOpensIt() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Library hours", ((TextView) row.findViewById(R.id.receiver_email_subject)).getText().toString());
        for (View touchable : home.getWindow().getDecorView().getTouchables()) {
            assertFalse(touchable instanceof CheckBox); // the mailbox offers no stray check box
        }

        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(EmailDetailActivity.class.getName(), open.getComponent().getClassName());
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, open).setup().get();
        TextView subject = (TextView) detail.findViewById(R.id.tv_mailsubject);
        TextView body = (TextView) detail.findViewById(R.id.tv_mailcontent);
        MailTestSupport.await(() -> body.getText().toString().contains("Open until nine tonight."));
        assertEquals("Library hours", subject.getText().toString());
        assertEquals("bob@example.com", ((TextView) detail.findViewById(R.id.tv_addr)).getText().toString());

        detail.findViewById(R.id.btn_relay).performClick(); // 回复
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_no).performClick();
        EditEmailActivity reply = Robolectric.buildActivity(EditEmailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        EditText replySubject = (EditText) reply.findViewById(R.id.write_email_et_subject);
        MailTestSupport.await(() -> replySubject.getText().length() > 0);
        assertEquals("回复：Library hours", replySubject.getText().toString());
    }

    /** J56: the inbox's mails reach the screen's foot over the views under them (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void inboxListReachesTheScreensFoot() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        shadowOf(Looper.getMainLooper()).idle();
        View list = home.findViewById(R.id.box_data_lv), screen = home.findViewById(android.R.id.content);
        int[] content = new int[2];
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), GroupTestSupport.footOverViewsUnder(list)); // over the views under the list and under its frame
    }

    /** J56: the mailbox's search area says 搜索. */
    @Test
    public void searchAreaReadsInWords() throws Exception {
        ViewGroup area = (ViewGroup) openMailbox().findViewById(R.id.ll_search_area);
        assertTrue(area.isShown());
        assertEquals("搜索", label(area.getChildAt(0)));
    }

    /** J56: the reply button of a received mail's page offers 转发 and 回复 in words. */
    @Test
    public void replyButtonOffersForwardAndReplyInWords() throws Exception {
        EmailDetailActivity detail = openRow(openMailbox(), 1);
        detail.findViewById(R.id.btn_relay).performClick();
        View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("转发 回复", label(choices.findViewById(R.id.btn_yes)) + " " + label(choices.findViewById(R.id.btn_no)));
    }

    /** J56: a mail starred on its first opening (its body fetched then) still shows its star when opened again. */
    @Test
    public void mailStarredOnItsFirstOpeningShowsItsStarWhenOpenedAgain() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        for (int opening = 0; opening < 2; opening++) {
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            Intent open = shadowOf(home).getNextStartedActivity();
            EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, open).setup().get();
            TextView body = (TextView) detail.findViewById(R.id.tv_mailcontent);
            MailTestSupport.await(() -> body.getText().toString().contains("Open until nine tonight."));
            if (opening == 0) {
                GroupTestSupport.tap(detail.findViewById(R.id.iv_xing)); // 标星
                MailTestSupport.await(() -> detail.findViewById(R.id.iv_star_flag).isShown());
                detail.onBackPressed();
            } else {
                assertTrue(detail.findViewById(R.id.iv_star_flag).isShown());
            }
        }
    }

    /** J56: the title bar's back arrow of a mail's page and of the mailbox can be tapped, and leaves as Back does. */
    @Test
    public void titleBackArrowsOfTheMailAndTheMailboxLeave() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView body = (TextView) detail.findViewById(R.id.tv_mailcontent);
        MailTestSupport.await(() -> body.getText().toString().contains("Open until nine tonight."));
        GroupTestSupport.tap(detail.findViewById(R.id.btn_cancel));
        assertTrue(detail.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(home.findViewById(R.id.iv_jiantou));
        assertTrue(home.isFinishing());
    }

    @Test
    public void swipedRowsMarkUnreadButtonMarksTheMailUnread() throws Exception {
        markSeen("Library hours"); // read elsewhere before
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        MailTestSupport.await(() -> {
            ListView shown = (ListView) home.findViewById(R.id.box_data_lv);
            return shown != null && shown.getChildCount() > 1
                    && shown.getChildAt(1).findViewById(R.id.receiver_iv_blue).getVisibility() == View.INVISIBLE;
        });
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        // swipe the read "Library hours" row to the left, then tap the first menu button ("标为未读") it shows
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        int width = list.getWidth();
        touch(list, MotionEvent.ACTION_DOWN, width - 10, y);
        touch(list, MotionEvent.ACTION_MOVE, width - 60, y);
        touch(list, MotionEvent.ACTION_MOVE, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        float markUnread = width - ((SwipeMenuLayout) row).getMenuWidth() + 5;
        touch(list, MotionEvent.ACTION_DOWN, markUnread, y);
        touch(list, MotionEvent.ACTION_UP, markUnread, y);

        assertNull(shadowOf(home).getNextStartedActivity()); // the tap did not open the mail
        MailTestSupport.await(() -> list.getChildAt(1).findViewById(R.id.receiver_iv_blue).getVisibility() == View.VISIBLE);
    }

    /** J56: a row left open when the list is redrawn under it (the mail starred on its page) shows closed, and a short drag to the right keeps it closed. */
    @Test
    public void rowClosedByARedrawStaysClosedOnADragToTheRight() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> list.getChildCount() > 1);
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        int width = list.getWidth();
        touch(list, MotionEvent.ACTION_DOWN, width - 10, y); // swiped open
        touch(list, MotionEvent.ACTION_MOVE, width - 60, y);
        touch(list, MotionEvent.ACTION_MOVE, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        assertTrue(list.getChildAt(1).getScrollX() > 0);

        String uid = ((com.elnoren.email.bean.Email) list.getAdapter().getItem(1)).getMsgUID();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_detail_refrsh_list") // as its page's 标星 does
                .putExtra("refreshType", "action_refrsh_marked").putExtra("messageUid", uid));
        MailTestSupport.await(() -> list.getChildAt(1) != null && list.getChildAt(1).getScrollX() == 0);
        touch(list, MotionEvent.ACTION_DOWN, width / 2f, y); // a short drag to the right
        touch(list, MotionEvent.ACTION_MOVE, width / 2f + 40, y);
        touch(list, MotionEvent.ACTION_UP, width / 2f + 40, y);
        assertEquals(0, list.getChildAt(1).getScrollX()); // its menu stays hidden
    }

    /** J56: the inbox's only mail deleted elsewhere (on the web) stayed listed after a pull to refresh, over no 没有数据. */
    @Test
    public void lastMailDeletedElsewhereLeavesTheInboxOnRefresh() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        Store store = serverStore();
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        inbox.getMessages()[0].setFlag(Flags.Flag.DELETED, true);
        inbox.close(true); // expunged
        store.close();

        ReflectionHelpers.<EmailPullFragment>getField(home, "inboxFragment").onRefresh(); // the list pulled down
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> list.getAdapter().getCount() <= 1); // the pull header only
        MailTestSupport.settle(); // the reload has ended: its rows go on a background thread before the list hears of it
        assertTrue(home.findViewById(R.id.noDataTip_tv).isShown());
    }

    /** Opens the mailbox and waits until its inbox lists the server's mail. */
    private static EmailPullHomeActivity openMailbox() throws Exception {
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        MailTestSupport.await(() -> {
            ListView shown = (ListView) home.findViewById(R.id.box_data_lv);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() > 1
                    && shown.getAdapter().getItem(1) != null;
        });
        return home;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // a lift lets the press run out: the list and the views click after their pressed-state delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_UP ? 1000 : 0));
    }

    @Test
    public void batchEditOfStarredBoxListsTheStarredMail() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        GroupTestSupport.tap(home.findViewById(R.id.bar_iv_box_menu)); // the folder menu, where batch editing is picked
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // the read "Library hours" is starred (as the detail screen's star does): the starred box's batch list holds it
        PrefUtils prefs = new PrefUtils(home, "spConfigInfo");
        MailDao mails = new MailDao(home);
        String inbox = prefs.getString("sp_inbox_folder_name");
        MailTestSupport.await(() -> {
            try {
                return !mails.queryEmailsByFolder(inbox, 0, false).get(0).isEnvelope(); // its body is stored
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        mails.updateMailStatus(mails.queryEmailsByFolder(inbox, 0, false).get(0).getMailID(), 1);
        Intent intent = new Intent(home, BatchEditingEmailActivity.class)
                .putExtra("fromEmailType", prefs.getString("sp_star_folder_name"));
        BatchEditingEmailActivity batch = Robolectric.buildActivity(BatchEditingEmailActivity.class, intent).setup().get();
        ListView list = (ListView) batch.findViewById(R.id.box_data_lv);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.performItemClick(null, 1, 1); // ticking the mail offers marking and deleting it
        View row = list.getAdapter().getView(1, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.star_email)).getDrawable()); // its star shows
        ImageView tick = (ImageView) row.findViewById(R.id.email_select);
        Object ticked = tick.getDrawable().getCurrent();
        tick.setSelected(false);
        assertNotSame(ticked, tick.getDrawable().getCurrent()); // a ticked mail looks ticked
        assertEquals("标记 删除", label(batch.findViewById(R.id.tv_mark)) + " " + label(batch.findViewById(R.id.tv_delete)));
        GroupTestSupport.tap(batch.findViewById(R.id.tv_mark));
        assertEquals("标为已读", label(ShadowDialog.getLatestDialog().findViewById(R.id.tv_mark_read)));
        assertEquals("标星", label(ShadowDialog.getLatestDialog().findViewById(R.id.tv_mark_star)));
        ShadowDialog.getLatestDialog().dismiss();
        list.performItemClick(null, 1, 1); // unticked, then 全选 offers deleting them all
        GroupTestSupport.tap(batch.findViewById(R.id.tv_allSelect));
        assertTrue(batch.findViewById(R.id.tv_delete).isEnabled());
    }

    /** The 批量编辑 screen shows its title and Back arrow above the mails, not under them. */
    @Test
    public void batchEditTitleBarStandsAboveTheMails() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        tapMenuRow(home, "批量编辑");
        BatchEditingEmailActivity batch = Robolectric.buildActivity(BatchEditingEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView mails = (ListView) batch.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> mails.getAdapter().getCount() - mails.getHeaderViewsCount() - mails.getFooterViewsCount() == 1);
        int[] title = new int[2];
        int[] list = new int[2];
        batch.findViewById(R.id.tv_actionbar).getLocationInWindow(title);
        mails.getLocationInWindow(list);
        assertTrue(title[1] < list[1] && batch.findViewById(R.id.iv_jiantou).getTop() < mails.getTop());
    }

    /** J56: the 批量编辑 mails reach the screen's foot over 全选, 删除 and 标记 (they stood in a 200 dp strip, blank under them). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void batchEditMailsReachTheScreensFoot() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        tapMenuRow(home, "批量编辑");
        BatchEditingEmailActivity batch = Robolectric.buildActivity(BatchEditingEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView mails = (ListView) batch.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> mails.getAdapter().getCount() - mails.getHeaderViewsCount() - mails.getFooterViewsCount() == 1);
        GroupTestSupport.assertReachesTheScreensFoot(mails);
    }

    @Test
    public void mailUntickedAfterARefreshIsNoLongerSelected() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        tapMenuRow(home, "批量编辑");
        BatchEditingEmailActivity batch = Robolectric.buildActivity(BatchEditingEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) batch.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        list.performItemClick(null, 1, 1); // "Library hours" ticked
        GreenMailUtil.sendTextEmail(MailTestSupport.ADDRESS, "carol@example.com", "Room change",
                "Room 2 today.", server.getSmtp().getServerSetup());
        touch(list, MotionEvent.ACTION_DOWN, 50, 5); // pulled down as a finger does: the list refreshes from the server
        touch(list, MotionEvent.ACTION_MOVE, 50, 40);
        touch(list, MotionEvent.ACTION_MOVE, 50, 600);
        touch(list, MotionEvent.ACTION_UP, 50, 600);
        MailTestSupport.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Library hours", ((TextView) row.findViewById(R.id.receiver_email_subject)).getText().toString());

        list.performItemClick(null, 2, 2); // unticked again: nothing is left to mark or delete
        assertFalse(batch.findViewById(R.id.tv_delete).isEnabled());
    }

    /** J56: a mail ticked in batch editing stays ticked after a turn, and can still be deleted. */
    @Test
    public void mailTickedInBatchEditingStaysTickedAfterATurn() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        tapMenuRow(home, "批量编辑");
        org.robolectric.android.controller.ActivityController<BatchEditingEmailActivity> controller =
                Robolectric.buildActivity(BatchEditingEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        list.performItemClick(null, 1, 1); // "Library hours" ticked
        android.content.res.Configuration landscape = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        BatchEditingEmailActivity turned = controller.configurationChange(landscape).get();
        ListView shown = (ListView) turned.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> shown.getAdapter().getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.getAdapter().getView(1, null, shown).findViewById(R.id.email_select).isSelected());
        assertTrue(turned.findViewById(R.id.tv_delete).isEnabled());
    }

    /** J56: batch editing's select-all button says 全选, and 取消全选 once every mail is ticked. */
    @Test
    public void batchEditingsSelectAllButtonSaysWhatItDoes() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        tapMenuRow(home, "批量编辑");
        BatchEditingEmailActivity batch = Robolectric.buildActivity(BatchEditingEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) batch.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        assertEquals("全选", label(batch.findViewById(R.id.tv_allSelect)));
        GroupTestSupport.tap(batch.findViewById(R.id.tv_allSelect));
        assertEquals("取消全选", label(batch.findViewById(R.id.tv_allSelect)));
    }

    /** J56: 取消 on batch editing's mark sheet closes the sheet and leaves the mail as it was. */
    @Test
    public void batchMarkSheetsCancelClosesIt() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        tapMenuRow(home, "批量编辑");
        BatchEditingEmailActivity batch = Robolectric.buildActivity(BatchEditingEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) batch.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        list.performItemClick(null, 1, 1);
        GroupTestSupport.tap(batch.findViewById(R.id.tv_mark));
        shadowOf(Looper.getMainLooper()).idle(); // the sheet is laid out
        Dialog sheet = ShadowDialog.getLatestDialog();
        GroupTestSupport.tap(sheet.findViewById(R.id.tv_cancel));
        assertFalse(sheet.isShowing());
        assertFalse(batch.isFinishing());
    }

    @Test
    public void batchEditingNamesASenderByTheirName() throws Exception {
        EmailPullHomeActivity home = mailboxWithMailFromZhang();
        tapMenuRow(home, "批量编辑");
        BatchEditingEmailActivity batch = Robolectric.buildActivity(BatchEditingEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) batch.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        StringBuilder senders = new StringBuilder();
        for (int i = 1; i <= 2; i++) {
            senders.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.receiver_sendName)).getText()).append(';');
        }
        assertTrue(senders.toString(), senders.toString().contains("张三;"));
    }

    @Test
    public void folderMenuOpensTheSentBoxAndBatchEditing() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        tapMenuRow(home, "批量编辑"); // the inbox holds "Library hours": its batch editing opens
        assertEquals(BatchEditingEmailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tapMenuRow(home, "已发送");
        assertEquals("已发送", ((TextView) home.findViewById(R.id.tv_actionbar)).getText().toString());
    }

    /** J56: the inbox's folder menu names its boxes, folders and settings in words, and a box opened from it is titled so. */
    @Test
    public void folderMenuNamesItsRowsInWords() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        GroupTestSupport.tap(home.findViewById(R.id.bar_iv_box_menu));
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_inbox_menu);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            rows.append(label(menu.getAdapter().getView(i, null, menu).findViewById(R.id.folder_name))).append(' ');
        }
        assertEquals("批量编辑 未读 草稿箱 已发送 已删除 垃圾邮件 星标 文件夹 设置 ", rows.toString());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        tapMenuRow(home, "草稿箱");
        assertEquals("草稿箱", ((TextView) home.findViewById(R.id.tv_actionbar)).getText().toString());
    }

    /** J56: the folder menu's rows show icons of their own: 未读 and 已删除, 草稿箱 and 垃圾邮件, 已发送 and 文件夹, 星标 and 批量编辑 or 设置 looked alike. */
    @Test
    public void folderMenuBoxesShowIconsThatLookApart() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        GroupTestSupport.tap(home.findViewById(R.id.bar_iv_box_menu));
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_inbox_menu);
        int[] colours = new int[menu.getAdapter().getCount()]; // 批量编辑 未读 草稿箱 已发送 已删除 垃圾邮件 星标 文件夹 设置
        for (int i = 0; i < colours.length; i++) {
            ImageView icon = menu.getAdapter().getView(i, null, menu).findViewById(R.id.folder_icon);
            colours[i] = ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(2, 2);
        }
        for (int[] pair : new int[][] {{1, 4}, {2, 5}, {3, 7}, {0, 6}, {6, 8}}) {
            assertTrue(pair[0] + " " + pair[1], looksApart(colours[pair[0]], colours[pair[1]]));
        }
    }

    private static boolean looksApart(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) >= 96;
    }

    /** Opens the inbox's folder menu from its button and taps the row of that name as a finger would. */
    /** The 未读 box, chosen from the mailbox's menu. */
    private static EmailPullFragment unreadBox(EmailPullHomeActivity home) {
        tapMenuRow(home, "未读");
        return ReflectionHelpers.getField(home, "noReadFragment");
    }

    private static void tapMenuRow(EmailPullHomeActivity home, String name) {
        tapMenuRow(home, name, 9); // the boxes, batch editing, folders and settings
    }

    /** The same in a box whose menu has rows rows (batch editing alone in the boxes other than the inbox). */
    private static void tapMenuRow(EmailPullHomeActivity home, String name, int rows) {
        GroupTestSupport.tap(home.findViewById(R.id.bar_iv_box_menu));
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_inbox_menu);
        assertEquals(rows, menu.getAdapter().getCount());
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (name.equals(label(row.findViewById(R.id.folder_name)))) {
                assertTrue(row.isShown() && row.getHeight() > 0);
                touch(menu, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
                touch(menu, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A search field laid out without its unchosen colour shows its text in the mail text colour, not invisible. */
    @Test
    public void searchFieldWithoutItsDefaultColourIsSeen() {
        TextView field = new com.elnoren.email.view.SelectStyleTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.select_text_color, "@color/elnorenBlue").build());
        assertNotEquals(0, Color.alpha(field.getCurrentTextColor()));
    }

    @Test
    public void searchBySenderFindsChineseSenderName() throws Exception {
        SearchActivity search = searchBySender(mailboxWithMailFromZhang(), "张三");
        assertEquals("全部 发件人 收件人 主题", label(search.findViewById(R.id.tv_by_all)) + " " + label(search.findViewById(R.id.tv_by_from))
                + " " + label(search.findViewById(R.id.tv_by_to)) + " " + label(search.findViewById(R.id.tv_by_subject)));
        assertNotEquals(((TextView) search.findViewById(R.id.tv_by_all)).getCurrentTextColor(), ((TextView) search.findViewById(R.id.tv_by_from)).getCurrentTextColor()); // the chosen field stands out
        TextView emptyTip = (TextView) search.findViewById(R.id.noDataTip_tv);
        MailTestSupport.await(() -> emptyTip.getVisibility() == View.GONE || emptyTip.getText().length() > 0);
        assertEquals(1, ((ListView) search.findViewById(R.id.search_lv)).getAdapter().getCount());
        EditText field = (EditText) search.findViewById(R.id.search_et); // the keyboard's search key searches again
        field.setText("nobody");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        MailTestSupport.await(() -> ((ListView) search.findViewById(R.id.search_lv)).getAdapter().getCount() == 0);
        assertEquals("取消", label(search.findViewById(R.id.cancelTv)));
        GroupTestSupport.tap(search.findViewById(R.id.cancelTv));
        assertTrue(search.isFinishing());
    }

    @Test
    public void moveScreenNamesItsButtons() {
        ChooseFolderActivity move = Robolectric.buildActivity(ChooseFolderActivity.class,
                new Intent().putExtra("emailType", "INBOX")).setup().get();
        assertEquals("取消", label(move.findViewById(R.id.tv_choose_folder_back)));
        assertEquals("确定", label(move.findViewById(R.id.tv_choose_folder_ok)));
        GroupTestSupport.tap(move.findViewById(R.id.tv_choose_folder_back));
        assertTrue(move.isFinishing());
    }

    /** J56: the move screen marks the folder chosen (the row tapped, 已删除 here), so the user sees where the mail goes. */
    @Test
    public void moveScreenMarksTheChosenFolder() {
        ChooseFolderActivity move = Robolectric.buildActivity(ChooseFolderActivity.class,
                new Intent().putExtra("emailType", "INBOX")).setup().get();
        ListView folders = (ListView) move.findViewById(R.id.lv_folder_choose);
        folders.performItemClick(null, 2, 2);
        assertTrue(markShown(folders, 2, R.id.iv_folder_select));
    }

    /** J56: the move screen's folders reach the screen's foot over 取消 and 确定 (they stood in a 200 dp strip, blank under them). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void moveScreenFoldersReachTheScreensFoot() {
        ChooseFolderActivity move = Robolectric.buildActivity(ChooseFolderActivity.class,
                new Intent().putExtra("emailType", "INBOX")).setup().get();
        GroupTestSupport.assertReachesTheScreensFoot(move.findViewById(R.id.lv_folder_choose));
    }

    /** Whether the row of list at position shows its mark (the view of id), visible and not 0 px high. */
    private static boolean markShown(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        View mark = row.findViewById(id);
        return mark.getVisibility() == View.VISIBLE && mark.getMeasuredHeight() > 0;
    }

    /** J56: the move screen's 收件箱, 已发送 and 已删除 rows showed near-identical green icons. */
    @Test
    public void moveScreenRowsShowIconsThatLookApart() {
        ChooseFolderActivity move = Robolectric.buildActivity(ChooseFolderActivity.class,
                new Intent().putExtra("emailType", "INBOX")).setup().get();
        ListView folders = (ListView) move.findViewById(R.id.lv_folder_choose);
        int[] colours = new int[4]; // 收件箱 已发送 已删除 垃圾邮件
        for (int i = 0; i < 4; i++) {
            ImageView icon = folders.getAdapter().getView(i, null, folders).findViewById(R.id.iv_folder_img);
            colours[i] = ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(2, 2);
        }
        assertTrue(looksApart(colours[0], colours[1]) && looksApart(colours[0], colours[2]) && looksApart(colours[1], colours[2]));
    }

    /** A mail moved with the move screen's 已删除 row lands in the server's Deleted Messages. */
    @Test
    public void moveScreensDeletedRowMovesTheMailThere() throws Exception {
        Folder deleted = deletedMessagesFolder();
        EmailPullHomeActivity home = openMailbox();
        moveFirstMail(home, ReflectionHelpers.getField(home, "inboxFragment"), 2); // 已删除
        MailTestSupport.await(() -> messageCount(deleted) == 1);
        deleted.getStore().close();
    }

    /** The first mail of box, swiped to 移动, moved to the move screen's row of that place, as the screen returns it; gives the screen. */
    private static ChooseFolderActivity moveFirstMail(EmailPullHomeActivity home, EmailPullFragment box, int place) throws InterruptedException {
        MailTestSupport.settle(); // the boxes' loading has ended: the test server fails a fetch made while another connection sets flags
        box.chooseMoveFolder(0);
        ChooseFolderActivity move = Robolectric.buildActivity(ChooseFolderActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ListView folders = (ListView) move.findViewById(R.id.lv_folder_choose);
        View row = folders.getAdapter().getView(place, null, folders);
        assertEquals(new String[]{"收件箱", "已发送", "已删除", "垃圾邮件"}[place], label(row.findViewById(R.id.tv_folder_name)));
        folders.performItemClick(row, place, place);
        GroupTestSupport.tap(move.findViewById(R.id.tv_choose_folder_ok));
        if (move.isFinishing()) {
            box.onActivityResult(0, 1, shadowOf(move).getResultIntent());
        }
        return move;
    }

    /** J56: a starred mail moved from the starred box to 收件箱, where it is, is refused as for a mail of the inbox; the box keeps it. */
    @Test
    public void starredMailMovedToTheInboxItIsInStaysStarred() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        EmailPullFragment starred = starredBoxWithLibraryHours(home);
        int toasts = ShadowToast.shownToastCount();
        assertFalse(moveFirstMail(home, starred, 0).isFinishing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // the hint that the mail is there already
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(starred.isEmailListEmpty());
    }

    /** J56: a mail moved from the unread box (the folder menu's 未读) to 已删除 lands in the server's Deleted Messages. */
    @Test
    public void mailMovedFromTheUnreadBoxLandsInTheFolderChosen() throws Exception {
        Folder deleted = deletedMessagesFolder();
        EmailPullHomeActivity home = openMailbox();
        EmailPullFragment unread = unreadBox(home);
        MailTestSupport.await(() -> !unread.isEmailListEmpty());
        moveFirstMail(home, unread, 2);
        MailTestSupport.await(() -> new FailedQueueDao(home).queryAllFailedQueues() != null || messageCount(deleted) == 1);
        assertEquals(1, deleted.getMessageCount());
        deleted.getStore().close();
    }

    /** An offline action's queue entry deleted is stored no more (it was written over, kept to be retried). */
    @Test
    public void deletedFailedQueueEntryIsNoLongerStored() {
        FailedQueueDao dao = new FailedQueueDao(RuntimeEnvironment.getApplication());
        FailedQueueInfo info = new FailedQueueInfo();
        info.setMsgUid("1");
        info.setOptType(FailedOptionType.DELETE.getType());
        info.setOptParam1(AppConfig.deleteFolderName);
        dao.insertFailedQueue(info, AppConfig.inboxFolderName);
        assertEquals(1, dao.queryAllFailedQueues().size());
        dao.deleteFailedQueue(info, AppConfig.inboxFolderName);
        assertNull(dao.queryAllFailedQueues());
    }

    /** J56: a mail whose move the server refuses (no 垃圾邮件 folder there) leaves the list alone; the mail below it stays listed. */
    @Test
    public void refusedMoveLeavesTheNextMailListed() throws Exception {
        EmailPullHomeActivity home = mailboxWithMailFromZhang();
        moveFirstMail(home, ReflectionHelpers.getField(home, "inboxFragment"), 3); // "Reading group", the newest, to 垃圾邮件
        assertRefusalLeavesLibraryHoursListed(home);
    }

    /** J56: a mail whose delete the server refuses (no Deleted Messages folder there) leaves the list alone; the mail below it stays listed. */
    @Test
    public void refusedDeleteLeavesTheNextMailListed() throws Exception {
        EmailPullHomeActivity home = mailboxWithMailFromZhang();
        ReflectionHelpers.<EmailPullFragment>getField(home, "inboxFragment").deleteAt(0); // "Reading group", the newest
        assertRefusalLeavesLibraryHoursListed(home);
    }

    /** J55: a tap on the inbox's title drops the list of bound accounts on screen, with rows that can be tapped. */
    @Test
    public void titleOpensTheAccountListOnScreen() {
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(home.findViewById(R.id.tv_actionbar));
        shadowOf(Looper.getMainLooper()).idle();
        ListView accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.userListLv);
        int[] at = new int[2];
        accounts.getLocationOnScreen(at);
        assertTrue(at[1] < home.getResources().getDisplayMetrics().heightPixels);
        GroupTestSupport.tap(accounts.getChildAt(0));
    }

    /** The mailbox menu's settings screen: its title 设置 stands above its rows, not under the accounts' list. */
    @Test
    public void settingsTitleStandsAboveTheRows() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] title = new int[2];
        int[] list = new int[2];
        settings.findViewById(R.id.tv_actionbar).getLocationInWindow(title);
        settings.findViewById(R.id.seting_add_account).getLocationInWindow(list);
        assertTrue(title[1] < list[1]);
    }

    /** J55: settings' accounts reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void settingsAccountsReachTheScreensFoot() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        View list = settings.findViewById(R.id.setting_lv), screen = settings.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight());
    }

    /** The mailbox menu's settings screen: its 账号切换 row is named, can be tapped and opens the switch screen. */
    @Test
    public void settingsSwitchRowOpensSwitchScreen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("账号切换", label(settings.findViewById(R.id.seting_switch_account)));
        GroupTestSupport.tap(settings.findViewById(R.id.seting_switch_account));
        assertEquals(SwitchAccountActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** J55: 账号切换 marks the account in use, the one the mailbox shows. */
    @Test
    public void switchScreenMarksTheAccountInUse() {
        ListView accounts = (ListView) Robolectric.buildActivity(SwitchAccountActivity.class).setup().get().findViewById(R.id.userListLv);
        assertEquals(MailTestSupport.ADDRESS, ((com.elnoren.email.bean.User) accounts.getAdapter().getItem(0)).getLoginName());
        assertTrue(markShown(accounts, 0, R.id.switch_account_imageview));
    }

    /** J55: 账号切换's accounts reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void switchScreensAccountsReachTheScreensFoot() {
        SwitchAccountActivity screen = Robolectric.buildActivity(SwitchAccountActivity.class).setup().visible().get();
        View list = screen.findViewById(R.id.userListLv), content = screen.findViewById(android.R.id.content);
        int[] at = new int[2], foot = new int[2];
        list.getLocationInWindow(at);
        content.getLocationInWindow(foot);
        assertEquals(foot[1] + content.getHeight(), at[1] + list.getHeight());
    }

    /** J55: the inbox's title, tapped, lists the accounts with the one in use marked. */
    @Test
    public void titlesAccountListMarksTheAccountInUse() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        GroupTestSupport.tap(home.findViewById(R.id.tv_actionbar));
        View accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.userListLv);
        assertTrue(markShown((ListView) accounts, 0, R.id.switch_account_imageview));
    }

    /** J55: switching (账号切换) to another account while the mail server is out of reach ends its 登录中 wait. */
    @Test
    public void switchWithTheServerOutOfReachEndsItsWait() throws Exception {
        server.setUser("bob@example.com", "bob@example.com", "pw2");
        new AccountLoader(RuntimeEnvironment.getApplication(), "bob@example.com", "pw2", false).loadSession();
        new AccountLoader(RuntimeEnvironment.getApplication(), MailTestSupport.ADDRESS, MailTestSupport.PASSWORD, false).loadSession();
        SwitchAccountActivity screen = Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
        ListView accounts = (ListView) screen.findViewById(R.id.userListLv);
        int bob = 0;
        while (!"bob@example.com".equals(((com.elnoren.email.bean.User) accounts.getAdapter().getItem(bob)).getLoginName())) {
            bob++;
        }
        String mailServer = System.getProperty(HostUtils.LOCAL_SERVER_PROPERTY);
        System.setProperty(HostUtils.LOCAL_SERVER_PROPERTY, "127.0.0.1:9:9"); // nothing listens there
        try {
            accounts.performItemClick(accounts.getAdapter().getView(bob, null, accounts), bob, bob);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the wait is shown
            MailTestSupport.await(() -> screen.getSupportFragmentManager().findFragmentByTag("showDialog") == null);
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog));
        } finally {
            System.setProperty(HostUtils.LOCAL_SERVER_PROPERTY, mailServer);
        }
    }

    /** J55: settings' 删除账号 screen shows its delete row, named; a tap asks to delete the chosen account. */
    @Test
    public void deleteAccountScreenShowsItsDeleteRow() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        GroupTestSupport.tap(settings.findViewById(R.id.seting_delete_account));
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first account is chosen
        ViewGroup delete = (ViewGroup) screen.findViewById(R.id.delete_ll);
        assertEquals("删除账号", label(delete.getChildAt(0)));
        GroupTestSupport.tap(delete);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J55: 删除账号 marks the account chosen for deleting (the first at the start). */
    @Test
    public void deleteAccountScreenMarksTheChosenAccount() {
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first account is chosen
        assertTrue(markShown((ListView) screen.findViewById(R.id.userListLv), 0, R.id.switch_account_imageview));
    }

    /** J55: 删除账号's accounts reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void deleteAccountListReachesTheScreensFoot() {
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class).setup().visible().get();
        GroupTestSupport.assertReachesTheScreensFoot(screen.findViewById(R.id.userListLv));
    }

    /** J55: the 删除账号 confirmation's row reading 取消 keeps the account, and its row reading 确定 deletes it. */
    @Test
    public void deleteAccountConfirmationsCancelKeepsTheAccount() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        GroupTestSupport.tap(settings.findViewById(R.id.seting_delete_account));
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first account is chosen
        GroupTestSupport.tap(screen.findViewById(R.id.delete_ll));
        dialogRow("取消").performClick();
        java.util.concurrent.CountDownLatch deleteRan = new java.util.concurrent.CountDownLatch(1);
        com.elnoren.email.utils.ThreadUtils.executeSingle(deleteRan::countDown); // after a delete it started
        deleteRan.await();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        GroupTestSupport.tap(screen.findViewById(R.id.delete_ll));
        dialogRow("确定").performClick();
        MailTestSupport.await(screen::isFinishing);
    }

    /** J55: the 删除账号 confirmation's question and buttons stand on a light ground of their own, not on the dimmed screen behind. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deleteAccountConfirmationHasALightGround() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        GroupTestSupport.tap(settings.findViewById(R.id.seting_delete_account));
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first account is chosen
        GroupTestSupport.tap(screen.findViewById(R.id.delete_ll));
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(dialog.getWidth(), dialog.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        dialog.draw(new android.graphics.Canvas(shown));
        int[] at = new int[2];
        dialogRow("确定").getLocationInWindow(at);
        int ground = shown.getPixel(at[0] + 1, at[1] + 1);
        assertTrue(Integer.toHexString(ground), android.graphics.Color.alpha(ground) == 255 && android.graphics.Color.luminance(ground) > 0.8f);
        dialogRow("取消").performClick();
    }

    /** The row of the latest dialog that reads text. */
    private static View dialogRow(String text) {
        java.util.ArrayList<View> rows = new java.util.ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        for (View row : rows) {
            if (text.equals(label(row))) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** J55: the only mail account, deleted from settings' 删除账号, is no longer listed in the settings on Back. */
    @Test
    public void lastAccountDeletedLeavesTheSettingsList() throws Exception {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        GroupTestSupport.tap(settings.get().findViewById(R.id.seting_delete_account));
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first account is chosen
        GroupTestSupport.tap(screen.findViewById(R.id.delete_ll));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        MailTestSupport.await(screen::isFinishing);
        settings.pause().resume(); // Back from the bind screen the delete opened
        assertEquals(0, ((ListView) settings.get().findViewById(R.id.setting_lv)).getAdapter().getCount());
    }

    /** J55: 删除账号 on another account's page (设置, its row) closes that page, and settings lists it no more. */
    @Test
    public void accountDeletedFromItsPageLeavesThePageAndTheList() throws Exception {
        server.setUser("bob@example.com", "bob@example.com", "pw2");
        new AccountLoader(RuntimeEnvironment.getApplication(), "bob@example.com", "pw2", false).loadSession();
        new AccountLoader(RuntimeEnvironment.getApplication(), MailTestSupport.ADDRESS, MailTestSupport.PASSWORD, false).loadSession();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        ListView accounts = (ListView) settings.get().findViewById(R.id.setting_lv);
        int bob = 0;
        while (!"bob@example.com".equals(((com.elnoren.email.bean.User) accounts.getAdapter().getItem(bob)).getLoginName())) {
            bob++;
        }
        accounts.performItemClick(accounts.getAdapter().getView(bob, null, accounts), bob, bob);
        EmailPersonalSettingActivity page = Robolectric.buildActivity(EmailPersonalSettingActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        GroupTestSupport.tap(page.findViewById(R.id.delete_ll));
        assertTrue(page.isFinishing());
        settings.pause().resume();
        assertEquals(1, accounts.getAdapter().getCount());
        assertEquals(MailTestSupport.ADDRESS, ((com.elnoren.email.bean.User) accounts.getAdapter().getItem(0)).getLoginName());
    }

    /** J55: an account's page, opened from the mail settings, is titled in words. */
    @Test
    public void accountPageIsTitledInWords() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView accounts = (ListView) settings.findViewById(R.id.setting_lv);
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        EmailPersonalSettingActivity page = Robolectric.buildActivity(EmailPersonalSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("邮件个人设置", label(page.findViewById(R.id.tv_actionbar)));
    }

    /** J55: the signed-in account deleted on its own page is no longer the one the mailbox opens with. */
    @Test
    public void signedInAccountDeletedFromItsPageIsNoLongerTheMailboxes() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView accounts = (ListView) settings.findViewById(R.id.setting_lv);
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        EmailPersonalSettingActivity page = Robolectric.buildActivity(EmailPersonalSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        GroupTestSupport.tap(page.findViewById(R.id.delete_ll));
        assertEquals(AccountActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        AppConfig.mailSession = null; // the app started again
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** An account's server settings (settings, the account's row, 服务器设置) show its passwords masked, as the bind screen does. */
    @Test
    public void accountServerSettingsMaskThePasswords() {
        ServerSettingActivity server = openServerSettings();
        for (int pwd : new int[]{R.id.et_imap_pwd, R.id.et_stmp_pwd}) {
            assertTrue(((EditText) server.findViewById(pwd)).getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }

    /** J55: an account's 服务器设置 shows its title and Back arrow above the fields (they stood below them, under the screen's bottom on a small phone). */
    @Test
    public void serverSettingsTitleBarStandsAboveTheFields() {
        ServerSettingActivity page = openServerSettings();
        android.graphics.Rect field = new android.graphics.Rect();
        assertTrue(page.findViewById(R.id.et_imap_server).getGlobalVisibleRect(field));
        for (int id : new int[]{R.id.iv_jiantou, R.id.tv_actionbar}) {
            android.graphics.Rect shown = new android.graphics.Rect();
            View view = page.findViewById(id);
            assertTrue(view.getHeight() > 0 && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
            assertTrue(shown.bottom <= field.top);
        }
    }

    /** Opens the first account's 服务器设置 from the settings, as a user does (settings, the account's row, 服务器设置). */
    private static ServerSettingActivity openServerSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView accounts = (ListView) settings.findViewById(R.id.setting_lv);
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        EmailPersonalSettingActivity account = Robolectric.buildActivity(EmailPersonalSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        GroupTestSupport.tap(account.findViewById(R.id.server_setting_rl));
        return Robolectric.buildActivity(ServerSettingActivity.class, shadowOf(account).getNextStartedActivity()).setup().visible().get();
    }

    /** J55: the keyboard's key after the send account on an account's server settings ends it (it put a line break into the account, which 完成 signed in with: the account was listed twice, the second one broken, and a new mail's 发件人 was broken). */
    @Test
    public void serverSettingsSendAccountEndedWithTheKeyboardKeyStaysOneAccount() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView accounts = (ListView) settings.findViewById(R.id.setting_lv);
        int listed = accounts.getAdapter().getCount();
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        EmailPersonalSettingActivity account = Robolectric.buildActivity(EmailPersonalSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        GroupTestSupport.tap(account.findViewById(R.id.server_setting_rl));
        ServerSettingActivity page = Robolectric.buildActivity(ServerSettingActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().visible().get();
        EditText sendAccount = (EditText) page.findViewById(R.id.et_stmp_username);
        sendAccount.requestFocus();
        sendAccount.setSelection(sendAccount.length()); // typed: the cursor after the account
        EditorInfo shown = new EditorInfo();
        sendAccount.onCreateInputConnection(shown);
        GroupTestSupport.pressAction(sendAccount, shown.imeOptions & EditorInfo.IME_MASK_ACTION); // the key the keyboard shows
        GroupTestSupport.tap(page.findViewById(R.id.actionbar_tv_send));
        MailTestSupport.await(page::isFinishing); // signed in
        ListView again = (ListView) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.setting_lv);
        assertEquals(listed, again.getAdapter().getCount());
        EditEmailActivity compose = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        assertEquals(MailTestSupport.ADDRESS, ((EditText) compose.findViewById(R.id.write_email_et_send)).getText().toString());
    }

    /** J55: the server settings of an account that connects over SSL (a QQ address: ports 993 and 465) show its SSL boxes ticked. */
    @Test
    public void sslAccountsServerSettingsShowSslTicked() {
        server.setUser("ann@qq.com", "ann@qq.com", MailTestSupport.PASSWORD);
        new AccountLoader(RuntimeEnvironment.getApplication(), "ann@qq.com", MailTestSupport.PASSWORD, false).loadSession();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView accounts = (ListView) settings.findViewById(R.id.setting_lv);
        int row = 0;
        while (!"ann@qq.com".equals(((com.elnoren.email.bean.User) accounts.getAdapter().getItem(row)).getLoginName())) {
            row++;
        }
        accounts.performItemClick(accounts.getAdapter().getView(row, null, accounts), row, row);
        EmailPersonalSettingActivity account = Robolectric.buildActivity(EmailPersonalSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        GroupTestSupport.tap(account.findViewById(R.id.server_setting_rl));
        ServerSettingActivity page = Robolectric.buildActivity(ServerSettingActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        assertEquals("993", ((EditText) page.findViewById(R.id.et_imap_server_port)).getText().toString());
        assertTrue(((CheckBox) page.findViewById(R.id.cb_imap_ssl)).isChecked());
        assertTrue(((CheckBox) page.findViewById(R.id.cb_stmp_ssl)).isChecked());
    }

    @Test
    public void searchResultOpensWithItsText() throws Exception {
        SearchActivity search = searchBySender(mailboxWithMailFromZhang(), "张三");
        ListView results = (ListView) search.findViewById(R.id.search_lv);
        MailTestSupport.await(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        TextView body = (TextView) detail.findViewById(R.id.tv_mailcontent);
        MailTestSupport.await(() -> body.getText().toString().contains("Thursday at seven."));
        GroupTestSupport.tap(detail.findViewById(R.id.tv_show));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_addr).getVisibility());
        GroupTestSupport.tap(detail.findViewById(R.id.iv_delete));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("删除", label(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))); // the confirmation says what it does
        assertEquals("取消", label(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)));
    }

    /** J56: a mail deleted from a search result's detail is no longer among the results on Back. */
    @Test
    public void mailDeletedFromASearchResultLeavesTheResults() throws Exception {
        EmailPullHomeActivity home = mailboxWithMailFromZhang();
        GroupTestSupport.tap(home.findViewById(R.id.ll_search_area));
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        SearchActivity search = controller.get();
        ((EditText) search.findViewById(R.id.search_et)).setText("张三");
        search.findViewById(R.id.tv_by_from).performClick();
        ListView results = (ListView) search.findViewById(R.id.search_lv);
        MailTestSupport.await(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        controller.pause().stop();
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        GroupTestSupport.tap(detail.findViewById(R.id.iv_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        MailTestSupport.await(detail::isFinishing); // its only result gone, the detail goes back
        controller.restart().start().resume();
        MailTestSupport.await(() -> results.getAdapter().getCount() == 0);
    }

    private static String label(View row) {
        return ((TextView) row).getText().toString();
    }

    /** The folders screen shows its title and Back arrow above the folders, not under them. */
    @Test
    public void folderScreenTitleBarStandsAboveTheFolders() throws Exception {
        com.icegreen.greenmail.user.GreenMailUser user = server.getUserManager().getUser(MailTestSupport.ADDRESS);
        server.getManagers().getImapHostManager().createMailbox(user, "Trips");
        server.getManagers().getImapHostManager().subscribe(user, "Trips");
        CreateFolderActivity folders = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        MailTestSupport.await(() -> folders.findViewById(R.id.folderList).getHeight() > 0);
        int[] title = new int[2];
        int[] list = new int[2];
        folders.findViewById(R.id.tv_actionbar).getLocationInWindow(title);
        folders.findViewById(R.id.folderList).getLocationInWindow(list);
        assertTrue(title[1] < list[1] && folders.findViewById(R.id.iv_jiantou).getTop() < folders.findViewById(R.id.folderList).getTop());
    }

    /** J56: the folders screen's folders reach the screen's foot (they stood in a 200 dp strip, blank under them). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void folderScreenFoldersReachTheScreensFoot() throws Exception {
        com.icegreen.greenmail.user.GreenMailUser user = server.getUserManager().getUser(MailTestSupport.ADDRESS);
        server.getManagers().getImapHostManager().createMailbox(user, "Trips");
        server.getManagers().getImapHostManager().subscribe(user, "Trips");
        CreateFolderActivity folders = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        MailTestSupport.await(() -> folders.findViewById(R.id.folderList).getHeight() > 0);
        GroupTestSupport.assertReachesTheScreensFoot(folders.findViewById(R.id.folderList));
    }

    @Test
    public void folderScreenMenuAsksForANewFolder() {
        CreateFolderActivity folders = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        openNewFolderDialog(folders);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the new folder's name is asked
        assertEquals("取消 确定", label(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel))
                + " " + label(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm)));
    }

    /** J56: the folders screen's menu row and the dialog it opens say 创建文件夹. */
    @Test
    public void folderCreateMenuAndDialogSayWhatTheyDo() {
        CreateFolderActivity folders = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        GroupTestSupport.tap(folders.findViewById(R.id.bar_iv_box_menu));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("创建文件夹", label(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.createTv)));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        openNewFolderDialog(folders);
        assertEquals("创建文件夹", label(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)));
    }

    /** J56: 重命名 on a folder's swiped row in the folders screen asks for the new name under 重命名文件夹. */
    @Test
    public void folderRenameDialogSaysWhatItDoes() throws Exception {
        com.icegreen.greenmail.user.GreenMailUser user = server.getUserManager().getUser(MailTestSupport.ADDRESS);
        server.getManagers().getImapHostManager().createMailbox(user, "Trips");
        server.getManagers().getImapHostManager().subscribe(user, "Trips"); // as a folder made on the web
        CreateFolderActivity folders = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        ListView list = (ListView) folders.findViewById(R.id.folderList);
        MailTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list); // below the pull header
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick(); // the swiped row's 重命名
        assertEquals("重命名文件夹", label(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)));
        assertEquals("Trips", label(ShadowDialog.getLatestDialog().findViewById(R.id.et_folder_name)));
    }

    /** J56: a folder named with an apostrophe on the web (Tom's) was never listed: the folders screen's sync threw on its name. */
    @Test
    public void folderNamedWithAnApostropheIsListed() throws Exception {
        com.icegreen.greenmail.user.GreenMailUser user = server.getUserManager().getUser(MailTestSupport.ADDRESS);
        server.getManagers().getImapHostManager().createMailbox(user, "Tom's");
        server.getManagers().getImapHostManager().subscribe(user, "Tom's");
        CreateFolderActivity folders = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        ListView list = (ListView) folders.findViewById(R.id.folderList);
        MailTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals("Tom's", ((com.elnoren.email.bean.FolderBean) list.getAdapter().getItem(1)).getFolderName());
    }

    /** J56: the folders screen opened with the mail server out of reach said 没有数据, the folders listed before forgotten. */
    @Test
    public void foldersStayListedWithTheServerOutOfReach() throws Exception {
        com.icegreen.greenmail.user.GreenMailUser user = server.getUserManager().getUser(MailTestSupport.ADDRESS);
        server.getManagers().getImapHostManager().createMailbox(user, "Trips");
        server.getManagers().getImapHostManager().subscribe(user, "Trips");
        ActivityController<CreateFolderActivity> first = Robolectric.buildActivity(CreateFolderActivity.class).setup();
        ListView firstList = (ListView) first.get().findViewById(R.id.folderList);
        MailTestSupport.await(() -> firstList.getAdapter() != null && firstList.getAdapter().getCount() > 1);
        first.pause().stop().destroy();
        server.getImap().stopService();

        CreateFolderActivity folders = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        MailTestSupport.await(() -> !folders.getSupportLoaderManager().hasRunningLoaders());
        ListView list = (ListView) folders.findViewById(R.id.folderList);
        assertEquals(View.GONE, folders.findViewById(R.id.tv_no_folder_hint).getVisibility());
        assertEquals("Trips", ((com.elnoren.email.bean.FolderBean) list.getAdapter().getItem(1)).getFolderName());
    }

    private static void openNewFolderDialog(CreateFolderActivity folders) {
        GroupTestSupport.tap(folders.findViewById(R.id.bar_iv_box_menu));
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.createTv));
        shadowOf(Looper.getMainLooper()).idle(); // the dialog is laid out
    }

    /** J56: a name typed for a new folder and cancelled was still taken: 确定 on the next 新建文件夹, its field empty, made that folder. */
    @Test
    public void cancelledFolderNameIsNotTakenByTheNextNewFolder() {
        CreateFolderActivity folders = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        openNewFolderDialog(folders);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_folder_name)).setText("Trips");
        GroupTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
        openNewFolderDialog(folders);
        GroupTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals(folders.getString(R.string.email_create_folder_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // a name is asked for
    }

    /** J56: the keyboard's key after a new folder's name ends the name (it put a line break into the name 确定 makes the folder of). */
    @Test
    public void newFolderNameEndedWithTheKeyboardKeyStaysOneLine() {
        CreateFolderActivity folders = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        openNewFolderDialog(folders);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_folder_name);
        name.setText("Trips");
        name.setSelection(name.length()); // typed: the cursor after the name
        EditorInfo shown = new EditorInfo();
        name.onCreateInputConnection(shown);
        GroupTestSupport.pressAction(name, shown.imeOptions & EditorInfo.IME_MASK_ACTION); // the key the keyboard shows
        assertEquals("Trips", name.getText().toString());
    }

    /** J56: at 360 dp each file has its own row; a long first name leaves the second one room to be tapped. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text as wide as it is drawn
    public void attachmentMenuNamesItsActions() throws Exception {
        MimeMessage mail = GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "bob@example.com", "Timetable", "", server.getSmtp().getServerSetup());
        MimeMultipart parts = GreenMailUtil.createMultipartWithAttachment("Attached.", "Forms".getBytes(), "text/plain",
                "2024年度教学成果奖申报材料汇总表最终修订版含附件说明.txt", "forms");
        MimeBodyPart timetable = new MimeBodyPart();
        timetable.setText("8:00 Maths");
        timetable.setFileName("timetable.txt");
        parts.addBodyPart(timetable);
        mail.setContent(parts);
        EmailDetailActivity detail = openNewMail(mail);
        ViewGroup files = (ViewGroup) detail.findViewById(R.id.attachGroup);
        MailTestSupport.await(() -> files.getChildCount() == 2);
        assertFalse(detail.findViewById(R.id.file_num).isShown()); // the file count shows with the details
        GroupTestSupport.tap(detail.findViewById(R.id.tv_show));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", label(detail.findViewById(R.id.file_num)));
        GroupTestSupport.tap(detail.findViewById(R.id.fujian_zone)); // the count leads down to the files
        assertEquals("timetable.txt", label(files.getChildAt(1).findViewById(R.id.attachment_name)));
        GroupTestSupport.tap(files.getChildAt(1));
        for (int row : new int[]{R.id.tv_open_file, R.id.tv_share_file, R.id.tv_write_with_file, R.id.tv_cancel}) {
            assertTrue(label(ShadowDialog.getLatestDialog().findViewById(row)).length() > 0);
        }
    }

    /** J56: a file not yet saved is listed with its own size, not the larger size of its base64 text in the mail. */
    @Test
    public void attachmentShowsItsFilesSize() throws Exception {
        MimeMessage mail = GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "bob@example.com", "Report", "", server.getSmtp().getServerSetup());
        mail.setContent(GreenMailUtil.createMultipartWithAttachment("Attached.", new byte[30000], "application/pdf", "report.pdf", "report"));
        ViewGroup files = (ViewGroup) openNewMail(mail).findViewById(R.id.attachGroup);
        MailTestSupport.await(() -> files.getChildCount() == 1);
        assertEquals("29.3 KB", label(files.getChildAt(0).findViewById(R.id.attachment_size))); // 30000 bytes
    }

    /** J56: two mails each carry a report.pdf; each mail's 分享 hands on its own file, not the other's saved copy. */
    @Test
    public void sameNamedFilesOfTwoMailsAreEachTheirOwn() throws Exception {
        EmailPullHomeActivity home = mailboxWith(mailWithFile("first", false), mailWithFile("second", false));
        assertEquals("second", sharedFileOf(openRow(home, 1))); // the newest
        assertEquals("first", sharedFileOf(openRow(home, 2)));
    }

    /** J56: one mail carrying two files of one name (report.pdf twice) shares each with its own content, also the first after the second. */
    @Test
    public void sameNamedFilesOfOneMailAreEachTheirOwn() throws Exception {
        EmailDetailActivity detail = openNewMail(mailWithTwoReports());
        assertEquals("first", sharedFileOf(detail, 0));
        assertEquals("second", sharedFileOf(detail, 1));
        assertEquals("first", sharedFileOf(detail, 0));
    }

    /** J57: a mail carrying two files of one name, forwarded, reaches the recipient with each file's own content. */
    @Test
    public void forwardedMailKeepsBothSameNamedFiles() throws Exception {
        EmailDetailActivity detail = openRow(mailboxWith(mailWithTwoReports()), 1);
        detail.findViewById(R.id.btn_relay).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_yes).performClick();
        EditEmailActivity forward = Robolectric.buildActivity(EditEmailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        MailTestSupport.await(() -> "2".equals(label(forward.findViewById(R.id.write_email_bt_add_attach)))); // both files listed
        EditText receiver = (EditText) forward.findViewById(R.id.write_email_et_receiver);
        receiver.requestFocus();
        receiver.setText("carol@example.com");
        int received = server.getReceivedMessages().length;
        forward.findViewById(R.id.actionbar_tv_send).performClick();
        MailTestSupport.await(() -> server.getReceivedMessages().length == received + 1);
        MimeMultipart sent = (MimeMultipart) server.getReceivedMessages()[received].getContent();
        assertEquals("first", new String(GreenMailUtil.getBodyAsBytes(sent.getBodyPart(sent.getCount() - 2))));
        assertEquals("second", new String(GreenMailUtil.getBodyAsBytes(sent.getBodyPart(sent.getCount() - 1))));
    }

    /** A mail from bob carrying two files named report.pdf, holding "first" and "second". */
    private MimeMessage mailWithTwoReports() throws Exception {
        MimeMessage mail = GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "bob@example.com", "Reports", "", server.getSmtp().getServerSetup());
        MimeMultipart parts = GreenMailUtil.createMultipartWithAttachment("Attached.", "first".getBytes(), "application/pdf", "report.pdf", "report");
        MimeBodyPart second = new MimeBodyPart();
        second.setDataHandler(new javax.activation.DataHandler(new javax.mail.util.ByteArrayDataSource("second".getBytes(), "application/pdf")));
        second.setFileName("report.pdf");
        parts.addBodyPart(second);
        mail.setContent(parts);
        return mail;
    }

    /** J56: two mails each show an inline image001.png; each mail shows its own picture, not the other's. */
    @Test
    public void sameNamedInlinePicturesOfTwoMailsAreEachTheirOwn() throws Exception {
        EmailPullHomeActivity home = mailboxWith(mailWithFile("first", true), mailWithFile("second", true));
        assertEquals("second", shownPictureOf(openRow(home, 1)));
        assertEquals("first", shownPictureOf(openRow(home, 2)));
        assertEquals("second", shownPictureOf(openRow(home, 1))); // opened again
    }

    /** J56: a mail with an inline picture opened again (its picture kept on the phone) shows no loading spinner over it. */
    @Test
    public void inlinePictureMailOpenedAgainEndsItsSpinner() throws Exception {
        EmailPullHomeActivity home = mailboxWith(mailWithFile("logo", true));
        EmailDetailActivity first = openRow(home, 1);
        assertEquals("logo", shownPictureOf(first));
        MailTestSupport.await(() -> first.findViewById(R.id.email_detail_loading).getVisibility() != View.VISIBLE);
        EmailDetailActivity again = openRow(home, 1);
        assertEquals("logo", shownPictureOf(again));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, again.findViewById(R.id.email_detail_loading).getVisibility());
    }

    /** J56: the arrow to the next mail shows that mail's subject over its text, not the first one's. */
    @Test
    public void nextMailArrowShowsTheNextMailsSubject() throws Exception {
        EmailDetailActivity detail = openRow(mailboxWith(mailWithFile("first", false), mailWithFile("second", false)), 1);
        detail.findViewById(R.id.arrow_down).performClick();
        TextView subject = (TextView) detail.findViewById(R.id.tv_mailsubject);
        MailTestSupport.await(() -> "File first".equals(subject.getText().toString()));
    }

    /** J56: a mail reached with the arrow to the next mail is still shown after a turn, not the one opened first. */
    @Test
    public void mailReachedWithTheArrowStaysShownAfterATurn() throws Exception {
        EmailPullHomeActivity home = mailboxWith(mailWithFile("first", false), mailWithFile("second", false));
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ActivityController<EmailDetailActivity> controller = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        View loading = controller.get().findViewById(R.id.email_detail_loading);
        MailTestSupport.await(() -> loading.getVisibility() == View.GONE);
        controller.get().findViewById(R.id.arrow_down).performClick();
        MailTestSupport.await(() -> "File first".equals(label(controller.get().findViewById(R.id.tv_mailsubject))));
        android.content.res.Configuration landscape = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        EmailDetailActivity turned = controller.configurationChange(landscape).get();
        View shown = turned.findViewById(R.id.email_detail_loading);
        MailTestSupport.await(() -> shown.getVisibility() == View.GONE);
        assertEquals("File first", label(turned.findViewById(R.id.tv_mailsubject)));
    }

    /** J56: from a mail copied to carol the arrow to one copied to no one shows no Cc line. */
    @Test
    public void nextMailArrowShowsNoCcOfTheMailBefore() throws Exception {
        MimeMessage copied = mailWithFile("second", false);
        copied.setRecipients(Message.RecipientType.CC, "carol@example.com");
        EmailDetailActivity detail = openRow(mailboxWith(mailWithFile("first", false), copied), 1);
        View loading = detail.findViewById(R.id.email_detail_loading);
        for (int arrow : new int[] {0, R.id.arrow_down, R.id.arrow_up}) { // each mail fetched whole once
            if (arrow != 0) detail.findViewById(arrow).performClick();
            MailTestSupport.await(() -> loading.getVisibility() == View.GONE);
        }
        TextView cc = (TextView) detail.findViewById(R.id.tv_cc_nick);
        assertTrue(cc.isShown() && "carol".equals(cc.getText().toString()));
        detail.findViewById(R.id.arrow_down).performClick();
        assertEquals("File first", ((TextView) detail.findViewById(R.id.tv_mailsubject)).getText().toString());
        assertFalse(cc.isShown());
    }

    /** J56: with the details shown, the arrow to the next mail shows that mail's file count row too. */
    @Test
    public void nextMailArrowWithDetailsShownShowsTheFileCount() throws Exception {
        EmailDetailActivity detail = openRow(mailboxWith(mailWithFile("first", false), mailWithFile("second", false)), 1);
        View loading = detail.findViewById(R.id.email_detail_loading);
        MailTestSupport.await(() -> loading.getVisibility() == View.GONE);
        detail.findViewById(R.id.tv_show).performClick();
        View files = detail.findViewById(R.id.fujian_zone);
        assertTrue(files.isShown());
        detail.findViewById(R.id.arrow_down).performClick();
        MailTestSupport.await(() -> loading.getVisibility() == View.GONE);
        assertTrue(files.isShown());
        assertEquals("1", label(detail.findViewById(R.id.file_num)));
    }

    /** J56: the arrow on a mail opened from the search results moves within the results, not the list read before. */
    @Test
    public void nextMailArrowFromSearchStaysInTheResults() throws Exception {
        EmailPullHomeActivity home = mailboxWithMailFromZhang();
        openRow(home, 2); // Library hours, read from the list first
        SearchActivity search = searchBySender(home, "张三");
        ListView results = (ListView) search.findViewById(R.id.search_lv);
        MailTestSupport.await(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.arrow_down).performClick();
        assertEquals("Reading group", label(detail.findViewById(R.id.tv_mailsubject)));
    }

    /** J56/J57: a mail forwarded with an inline picture reaches the recipient with that picture. */
    @Test
    public void forwardedMailKeepsItsInlinePicture() throws Exception {
        EmailDetailActivity detail = openRow(mailboxWith(mailWithFile("logo", true)), 1);
        assertEquals("logo", shownPictureOf(detail)); // shown, so kept on the phone
        MimeMultipart sent = (MimeMultipart) forwardToCarol(detail).getContent();
        assertEquals(2, sent.getCount()); // the text and its picture
        MimeBodyPart picture = (MimeBodyPart) sent.getBodyPart(1);
        assertEquals("<image001.png@01DA>", picture.getContentID()); // the one the forwarded text shows
        assertEquals("logo", new String(GreenMailUtil.getBodyAsBytes(picture)));
    }

    /** J95/J57: a plain-text mail forwarded reaches the recipient with its lines, not run together into one. */
    @Test
    public void forwardedPlainTextMailKeepsItsLines() throws Exception {
        MimeMessage mail = GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "bob@example.com", "Plan", "Line one\nLine two", server.getSmtp().getServerSetup());
        MimeMultipart sent = (MimeMultipart) forwardToCarol(openRow(mailboxWith(mail), 1)).getContent();
        assertTrue(String.valueOf(sent.getBodyPart(0).getContent()).contains("Line one<br/>Line two"));
    }

    /** J57: a plain-text mail replied to is quoted with its lines, not run together into one. */
    @Test
    public void repliedPlainTextMailKeepsItsLines() throws Exception {
        MimeMessage mail = GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "bob@example.com", "Plan", "Line one\nLine two", server.getSmtp().getServerSetup());
        MimeMultipart sent = (MimeMultipart) sendFromDetail(openRow(mailboxWith(mail), 1), R.id.btn_no).getContent(); // 回复
        assertTrue(String.valueOf(sent.getBodyPart(0).getContent()).contains("Line one<br/>Line two"));
    }

    /** J57: a mail whose subject holds < and & is quoted in a forward with its subject as written. */
    @Test
    public void forwardedMailQuotesItsSubjectAsWritten() throws Exception {
        MimeMessage mail = GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "bob@example.com", "Plan <v2> & notes", "Text", server.getSmtp().getServerSetup());
        MimeMultipart sent = (MimeMultipart) forwardToCarol(openRow(mailboxWith(mail), 1)).getContent();
        String shown = org.jsoup.Jsoup.parse(String.valueOf(sent.getBodyPart(0).getContent())).text(); // what carol reads
        assertTrue(shown, shown.contains("主题:Plan <v2> & notes"));
    }

    /** J56: the mailbox row of a mail whose text speaks of <Room 5> (sent as text and HTML, as mail programs send it) shows those words, as its page does. */
    @Test
    public void rowPreviewKeepsWordsInAngleBrackets() throws Exception {
        MimeMessage mail = GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "bob@example.com", "Meeting", "", server.getSmtp().getServerSetup());
        MimeMultipart alternative = new MimeMultipart("alternative");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("Meet in <Room 5> at noon", "UTF-8");
        alternative.addBodyPart(text);
        MimeBodyPart html = new MimeBodyPart();
        html.setContent("<p>Meet in &lt;Room 5&gt; at noon</p>", "text/html; charset=UTF-8");
        alternative.addBodyPart(html);
        mail.setContent(alternative);
        ListView list = (ListView) mailboxWith(mail).findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> !label(list.getAdapter().getView(1, null, list).findViewById(R.id.receiver_content)).isEmpty()); // the text is loaded
        assertEquals("Meet in <Room 5> at noon", label(list.getAdapter().getView(1, null, list).findViewById(R.id.receiver_content)));
    }

    /** The mail on the detail page forwarded (转发) to carol: the mail she receives. */
    private MimeMessage forwardToCarol(EmailDetailActivity detail) throws Exception {
        return sendFromDetail(detail, R.id.btn_yes);
    }

    /** The mail on the detail page replied to (btn_no) or forwarded (btn_yes), sent to carol: the mail she receives. */
    private MimeMessage sendFromDetail(EmailDetailActivity detail, int choice) throws Exception {
        MailTestSupport.settle();
        detail.findViewById(R.id.btn_relay).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        EditEmailActivity forward = Robolectric.buildActivity(EditEmailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        EditText subject = (EditText) forward.findViewById(R.id.write_email_et_subject);
        MailTestSupport.await(() -> subject.getText().length() > 0);
        EditText receiver = (EditText) forward.findViewById(R.id.write_email_et_receiver);
        receiver.requestFocus();
        receiver.setText("carol@example.com");
        int received = server.getReceivedMessages().length;
        forward.findViewById(R.id.actionbar_tv_send).performClick();
        MailTestSupport.await(() -> server.getReceivedMessages().length == received + 1);
        return server.getReceivedMessages()[received];
    }

    /** J56: a mail whose inline picture has a Content-ID but no file name (as programs that send generated charts do) shows its text and picture. */
    @Test
    public void inlinePictureWithoutAFileNameIsShown() throws Exception {
        MimeMessage mail = mailWithFile("chart", true);
        MimeBodyPart picture = (MimeBodyPart) ((MimeMultipart) mail.getContent()).getBodyPart(1);
        picture.removeHeader("Content-Disposition"); // inline, with no file name
        picture.setDisposition(MimeBodyPart.INLINE);
        assertEquals("chart", shownPictureOf(openRow(mailboxWith(mail), 1)));
    }

    /** A mail's HTML body is shown with its picture and its tappable address, and runs no script of its own. */
    @Test
    public void mailBodyRunsNoScript() throws Exception {
        EmailDetailActivity detail = openRow(mailboxWith(mailWithFile("logo", true)), 1);
        assertEquals("logo", shownPictureOf(detail));
        android.webkit.WebView body = (android.webkit.WebView) detail.findViewById(R.id.wv_mailcontent);
        assertFalse(body.getSettings().getJavaScriptEnabled());
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "mailto:bob@example.com"); // an address tapped
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_email_write)); // the address's menu: write to it
    }

    /** J56: a mail sent with no Message-ID (as some scripts and bulk senders send it) is listed and opens without closing the app. */
    @Test
    public void mailWithoutAMessageIdOpens() throws Exception {
        MimeMessage mail = new MimeMessage(GreenMailUtil.getSession(server.getSmtp().getServerSetup())) {
            @Override
            protected void updateMessageID() { // sent with no Message-ID
            }
        };
        mail.setFrom("robot@example.com");
        mail.setRecipients(Message.RecipientType.TO, MailTestSupport.ADDRESS);
        mail.setSubject("Notice");
        mail.setText("Server restarts at noon.");
        TextView body = (TextView) openRow(mailboxWith(mail), 1).findViewById(R.id.tv_mailcontent);
        MailTestSupport.await(() -> body.getText().toString().contains("Server restarts at noon."));
    }

    /** J56: a file attached with no name (as programs that attach generated reports may send it) is listed, named by its type. */
    @Test
    public void attachmentWithoutAFileNameIsListed() throws Exception {
        MimeMessage mail = mailWithFile("scores", false);
        MimeBodyPart file = (MimeBodyPart) ((MimeMultipart) mail.getContent()).getBodyPart(1);
        file.removeHeader("Content-Disposition"); // an attachment, with no file name
        file.setDisposition(MimeBodyPart.ATTACHMENT);
        ViewGroup files = (ViewGroup) openRow(mailboxWith(mail), 1).findViewById(R.id.attachGroup);
        MailTestSupport.await(() -> files.getChildCount() == 1);
        assertEquals("未命名.pdf", label(files.getChildAt(0).findViewById(R.id.attachment_name)));
    }

    /** J56: a file named in capitals (as scanners name them) shows the icon of its kind. */
    @Test
    public void attachmentNamedInCapitalsShowsItsKindsIcon() throws Exception {
        MimeMessage mail = mailWithFile("scan", false);
        ((MimeBodyPart) ((MimeMultipart) mail.getContent()).getBodyPart(1)).setFileName("SCAN.PDF");
        ViewGroup files = (ViewGroup) openRow(mailboxWith(mail), 1).findViewById(R.id.attachGroup);
        MailTestSupport.await(() -> files.getChildCount() == 1);
        ImageView icon = (ImageView) files.getChildAt(0).findViewById(R.id.email_file_img_icon);
        assertEquals(R.mipmap.email_pdf_img, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** A mail from bob whose file holds text: report.pdf attached, or image001.png shown inline in its body. */
    private MimeMessage mailWithFile(String text, boolean inline) throws Exception {
        MimeMessage mail = GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "bob@example.com", "File " + text, "", server.getSmtp().getServerSetup());
        if (!inline) {
            mail.setContent(GreenMailUtil.createMultipartWithAttachment("Attached.", text.getBytes(), "application/pdf", "report.pdf", "report"));
            return mail;
        }
        MimeMultipart related = new MimeMultipart("related");
        MimeBodyPart html = new MimeBodyPart();
        html.setContent("<p>Logo</p><img src=\"cid:image001.png@01DA\">", "text/html; charset=UTF-8");
        related.addBodyPart(html);
        MimeBodyPart picture = new MimeBodyPart();
        picture.setDataHandler(new javax.activation.DataHandler(new javax.mail.util.ByteArrayDataSource(text.getBytes(), "image/png")));
        picture.setFileName("image001.png");
        picture.setContentID("<image001.png@01DA>");
        picture.setDisposition(MimeBodyPart.INLINE);
        related.addBodyPart(picture);
        mail.setContent(related);
        return mail;
    }

    /** The mails come in besides bob's; the mailbox is opened once it lists them all. */
    private EmailPullHomeActivity mailboxWith(MimeMessage... mails) throws Exception {
        for (MimeMessage mail : mails) {
            GreenMailUtil.sendMimeMessage(mail);
        }
        server.waitForIncomingEmail(mails.length + 1);
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        MailTestSupport.await(() -> {
            ListView shown = (ListView) home.findViewById(R.id.box_data_lv);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() > mails.length + 1
                    && shown.getAdapter().getItem(mails.length + 1) != null;
        });
        return home;
    }

    private static EmailDetailActivity openRow(EmailPullHomeActivity home, int position) {
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String sharedFileOf(EmailDetailActivity detail) throws Exception {
        return sharedFileOf(detail, 0);
    }

    /** The content of the file that 分享 on the row'th file row hands on. */
    private static String sharedFileOf(EmailDetailActivity detail, int row) throws Exception {
        ViewGroup files = (ViewGroup) detail.findViewById(R.id.attachGroup);
        MailTestSupport.await(() -> files.getChildCount() > row);
        MailTestSupport.settle();
        GroupTestSupport.tap(files.getChildAt(row));
        shadowOf(Looper.getMainLooper()).idle(); // the menu is laid out
        GroupTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_file));
        Intent[] share = new Intent[1];
        MailTestSupport.await(() -> (share[0] = shadowOf(detail).getNextStartedActivity()) != null);
        Intent send = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        return new String(java.nio.file.Files.readAllBytes(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
    }

    /** J56: 分享 hands a file on with its type, also one whose name holds an apostrophe (Ann's report.pdf), as 打开 does. */
    @Test
    public void fileNamedWithAnApostropheIsSharedAsItsType() throws Exception {
        MimeMessage mail = GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "bob@example.com", "Report", "", server.getSmtp().getServerSetup());
        mail.setContent(GreenMailUtil.createMultipartWithAttachment("Attached.", "x".getBytes(), "application/pdf", "Ann's report.pdf", "report"));
        EmailDetailActivity detail = openNewMail(mail);
        ViewGroup files = (ViewGroup) detail.findViewById(R.id.attachGroup);
        MailTestSupport.await(() -> files.getChildCount() == 1);
        GroupTestSupport.tap(files.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_file));
        Intent[] chooser = new Intent[1];
        MailTestSupport.await(() -> (chooser[0] = shadowOf(detail).getNextStartedActivity()) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType()); // apps that take PDF files are offered
    }

    /** J56: a mail showing a picture in its text and carrying one file counts one file, not the picture too. */
    @Test
    public void inlinePictureIsNotCountedAmongTheFiles() throws Exception {
        EmailDetailActivity detail = openRow(mailboxWith(pictureMailWith("report.pdf")), 1);
        detail.findViewById(R.id.tv_show).performClick(); // the details, with the file count
        assertEquals("logo", shownPictureOf(detail));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.attachGroup)).getChildCount());
        assertEquals("1", label(detail.findViewById(R.id.file_num)));
    }

    /** J56: in a mail showing a picture in its text, 打开 on its first file while the picture still loads leaves the second file's row its own name. */
    @Test
    public void fileOpenedWhileThePictureLoadsKeepsTheNextFilesRow() throws Exception {
        EmailPullHomeActivity home = mailboxWith(pictureMailWith("report.pdf", "timetable.txt"));
        CountDownLatch pictureComing = new CountDownLatch(1);
        ThreadUtils.executeSingle(() -> {
            try {
                pictureComing.await(); // the page's downloads wait: the picture is still on its way
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            EmailDetailActivity detail = openRow(home, 1);
            ViewGroup files = (ViewGroup) detail.findViewById(R.id.attachGroup);
            MailTestSupport.await(() -> files.getChildCount() == 2);
            GroupTestSupport.tap(files.getChildAt(0));
            shadowOf(Looper.getMainLooper()).idle(); // the menu is laid out
            GroupTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_file));
            pictureComing.countDown();
            MailTestSupport.await(() -> {
                Intent next = shadowOf(detail).getNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction()); // the file opens
            });
            assertEquals("report.pdf", label(files.getChildAt(0).findViewById(R.id.attachment_name)));
            assertEquals("timetable.txt", label(files.getChildAt(1).findViewById(R.id.attachment_name)));
        } finally {
            pictureComing.countDown();
        }
    }

    /** J56: a mail showing a picture in its text, starred on its first opening once the picture shows, keeps its star in the inbox, the starred box and when opened again. */
    @Test
    public void pictureMailStarredOnItsFirstOpeningStaysStarred() throws Exception {
        EmailPullHomeActivity home = mailboxWith(pictureMailWith());
        EmailDetailActivity detail = openRow(home, 1);
        assertEquals("logo", shownPictureOf(detail)); // the picture has come
        GroupTestSupport.tap(detail.findViewById(R.id.iv_xing)); // 标星
        MailTestSupport.await(() -> detail.findViewById(R.id.iv_star_flag).isShown());
        detail.onBackPressed();
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.star_email).getVisibility() == View.VISIBLE);
        ReflectionHelpers.callInstanceMethod(home, "showStarFolder");
        EmailPullFragment starred = ReflectionHelpers.getField(home, "starFragment");
        MailTestSupport.await(() -> !starred.isEmailListEmpty());
        ListView starredList = (ListView) starred.getView().findViewById(R.id.box_data_lv);
        assertEquals("File logo", label(starredList.getAdapter().getView(1, null, starredList).findViewById(R.id.receiver_email_subject)));
        EmailDetailActivity again = openRow(home, 1);
        assertEquals("logo", shownPictureOf(again));
        assertTrue(again.findViewById(R.id.iv_star_flag).isShown());
    }

    /** A mail from bob whose text shows an inline picture, with the named files attached after it. */
    private MimeMessage pictureMailWith(String... fileNames) throws Exception {
        MimeMessage mail = mailWithFile("logo", true);
        MimeMultipart mixed = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setContent((MimeMultipart) mail.getContent()); // the text with its picture
        mixed.addBodyPart(text);
        for (String name : fileNames) {
            MimeBodyPart file = new MimeBodyPart();
            file.setText(name);
            file.setFileName(name);
            mixed.addBodyPart(file);
        }
        mail.setContent(mixed);
        return mail;
    }

    /** The content of the file the mail's body shows as its inline picture. */
    private static String shownPictureOf(EmailDetailActivity detail) throws Exception {
        android.webkit.WebView body = (android.webkit.WebView) detail.findViewById(R.id.wv_mailcontent);
        java.util.regex.Matcher[] src = new java.util.regex.Matcher[1];
        MailTestSupport.await(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null
                && (src[0] = java.util.regex.Pattern.compile("src=\"file://([^\"]+)\"").matcher(shadowOf(body).getLastLoadDataWithBaseURL().data)).find());
        return new String(java.nio.file.Files.readAllBytes(new File(src[0].group(1)).toPath()));
    }

    /** The mail comes in besides bob's; the mailbox lists both and its detail page is opened. */
    private EmailDetailActivity openNewMail(MimeMessage mail) throws Exception {
        GreenMailUtil.sendMimeMessage(mail);
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        MailTestSupport.await(() -> {
            ListView shown = (ListView) home.findViewById(R.id.box_data_lv);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() > 2 && shown.getAdapter().getItem(2) != null;
        });
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // the newest
        return Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** J56/J57: a file still coming from the mail server is not offered as saved; open/share/forward would use the cut copy. */
    @Test
    public void attachmentIsOfferedOnlyOnceWhollySaved() throws Exception {
        PipedOutputStream imap = new PipedOutputStream();
        PipedInputStream in = new PipedInputStream(imap, 1 << 16);
        Thread saver = new Thread(() -> FileUtils2.saveToFile("report.pdf", in));
        saver.start();
        imap.write(new byte[20000]); // the first part came, the rest is on its way
        for (int i = 0; i < 100 && in.available() > 0; i++) Thread.sleep(20); // taken in by the saver
        String seen = FileUtils2.getLocalPath("report.pdf");
        imap.write(new byte[20000]);
        imap.close();
        saver.join(5000);
        assertNull(seen);
        assertEquals(40000, new File(FileUtils2.getLocalPath("report.pdf")).length());
    }

    @Test
    public void rowsShowTheSendersName() throws Exception {
        markSeen("Library hours"); // read elsewhere before; 张三's mail comes in unread
        EmailPullHomeActivity home = mailboxWithMailFromZhang();
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        View row = list.getAdapter().getView(1, null, list); // the newest mail comes first
        assertEquals("张三", ((TextView) row.findViewById(R.id.receiver_sendName)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.receiver_iv_blue).getVisibility()); // the unread dot
        assertNotNull(row.findViewById(R.id.receiver_iv_blue).getBackground());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.receiver_iv_blue).getVisibility());
        ListView results = (ListView) searchBySender(home, "张三").findViewById(R.id.search_lv);
        MailTestSupport.await(() -> results.getAdapter().getCount() == 1);
        row = results.getAdapter().getView(0, null, results);
        assertEquals("张三", ((TextView) row.findViewById(R.id.receiver_sendName)).getText().toString());
    }

    /** Once the server's refusal has come back, the inbox still lists the mail below the newest, Library hours, alone. */
    private static void assertRefusalLeavesLibraryHoursListed(EmailPullHomeActivity home) throws Exception {
        MailTestSupport.await(() -> new FailedQueueDao(home).queryAllFailedQueues() != null);
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("Library hours", label(list.getAdapter().getView(1, null, list).findViewById(R.id.receiver_email_subject)));
    }

    /** A connection of its own to the test server's mailbox, as another mail client makes. */
    private Store serverStore() throws Exception {
        Store store = Session.getInstance(new Properties()).getStore("imap");
        store.connect("127.0.0.1", server.getImap().getPort(), MailTestSupport.ADDRESS, MailTestSupport.PASSWORD);
        return store;
    }

    /** The server's Deleted Messages folder, made there through a connection of its own. */
    private Folder deletedMessagesFolder() throws Exception {
        Folder deleted = serverStore().getFolder("Deleted Messages");
        deleted.create(Folder.HOLDS_MESSAGES);
        return deleted;
    }

    private static int messageCount(Folder folder) {
        try {
            return folder.getMessageCount();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sets \Seen on the server's mail of this subject, as another mail client reading it does. */
    private void markSeen(String subject) throws Exception {
        Store store = serverStore();
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        for (Message m : inbox.getMessages()) {
            if (m.getSubject().equals(subject)) m.setFlag(Flags.Flag.SEEN, true);
        }
        inbox.close(false);
        store.close();
    }

    /** A mail from 张三 comes in besides bob's; the mailbox lists both. */
    private EmailPullHomeActivity mailboxWithMailFromZhang() throws Exception {
        MimeMessage mail = GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "zhang@example.com", "Reading group",
                "Thursday at seven.", server.getSmtp().getServerSetup());
        mail.setFrom(new InternetAddress("zhang@example.com", "张三", "UTF-8"));
        GreenMailUtil.sendMimeMessage(mail);
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        MailTestSupport.await(() -> {
            ListView shown = (ListView) home.findViewById(R.id.box_data_lv);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() > 2
                    && shown.getAdapter().getItem(2) != null;
        });
        return home;
    }

    /** Turned while a search runs, the page kept the search's spinner up for good; a new search closes all. */
    @Test
    public void searchTurnedWhileLoadingKeepsNoSpinner() throws Exception {
        EmailPullHomeActivity home = mailboxWithMailFromZhang();
        GroupTestSupport.tap(home.findViewById(R.id.ll_search_area));
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ((EditText) controller.get().findViewById(R.id.search_et)).setText("张三");
        controller.get().findViewById(R.id.tv_by_from).performClick();
        SearchActivity turned = controller.recreate().get(); // turned while the spinner is up
        ((EditText) turned.findViewById(R.id.search_et)).setText("张三");
        turned.findViewById(R.id.tv_by_from).performClick();
        MailTestSupport.await(() -> ((ListView) turned.findViewById(R.id.search_lv)).getAdapter().getCount() == 1);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /** J56: a turn keeps a search's results under the keyword still in the field. */
    @Test
    public void searchResultsStayListedAfterATurn() throws Exception {
        EmailPullHomeActivity home = mailboxWithMailFromZhang();
        GroupTestSupport.tap(home.findViewById(R.id.ll_search_area));
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ((EditText) controller.get().findViewById(R.id.search_et)).setText("张三");
        controller.get().findViewById(R.id.tv_by_from).performClick();
        MailTestSupport.await(() -> ((ListView) controller.get().findViewById(R.id.search_lv)).getAdapter().getCount() == 1);
        android.content.res.Configuration landscape = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        SearchActivity turned = controller.configurationChange(landscape).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", ((EditText) turned.findViewById(R.id.search_et)).getText().toString());
        assertEquals(1, ((ListView) turned.findViewById(R.id.search_lv)).getAdapter().getCount());
    }

    /** J56: a search's results reach the screen's foot over the search kinds (they stood in a 200 dp strip, blank under them). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void searchResultsReachTheScreensFoot() throws Exception {
        SearchActivity search = searchBySender(mailboxWithMailFromZhang(), "张三");
        ListView results = (ListView) search.findViewById(R.id.search_lv);
        MailTestSupport.await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        GroupTestSupport.assertReachesTheScreensFoot(results);
    }

    private static SearchActivity searchBySender(EmailPullHomeActivity home, String name) {
        GroupTestSupport.tap(home.findViewById(R.id.ll_search_area));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText(name);
        search.findViewById(R.id.tv_by_from).performClick();
        return search;
    }

    @Test
    public void refusedStoredPasswordReturnsToAccountScreen() throws Exception {
        server.getManagers().getUserManager().getUser(MailTestSupport.ADDRESS).setPassword("changed");
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        MailTestSupport.await(home::isFinishing);

        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** J55: after a sign-out the next user is asked for a mail account, not shown the mailbox of the one who signed out. */
    @Test
    public void nextUserIsAskedForAnAccount() throws Exception {
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        UserInfo next = new UserInfo();
        next.setId("1002");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(next, null);
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
    /** J56: a mail opened from the unread box (the folder menu's 未读) is read, and it leaves the box on the way back. */
    @Test
    public void mailReadFromTheUnreadBoxLeavesIt() throws Exception {
        markSeen("Library hours");
        EmailPullHomeActivity home = mailboxWithMailFromZhang();
        EmailPullFragment unread = unreadBox(home);
        MailTestSupport.await(() -> !unread.isEmailListEmpty());
        ListView list = (ListView) unread.getView().findViewById(R.id.box_data_lv);
        assertEquals(2, list.getAdapter().getCount()); // the header and "Reading group", the one unread mail
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView body = (TextView) detail.findViewById(R.id.tv_mailcontent);
        MailTestSupport.await(() -> body.getText().toString().contains("Thursday at seven."));
        detail.onBackPressed();
        MailTestSupport.await(unread::isEmailListEmpty);
        assertEquals(1, list.getAdapter().getCount());
    }

    /** J56: a mail opened from the starred box keeps its row there (subject and sender) on the way back. */
    @Test
    public void mailOpenedFromTheStarredBoxKeepsItsRow() throws Exception {
        EmailPullFragment starred = starredBoxWithLibraryHours(openMailbox());
        ListView list = (ListView) starred.getView().findViewById(R.id.box_data_lv);
        Object shown = list.getAdapter().getItem(1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(starred.getActivity()).getNextStartedActivity()).setup().get();
        MailTestSupport.await(() -> list.getAdapter().getItem(1) != shown); // the row read again from the store
        detail.onBackPressed();
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Library hours", ((TextView) row.findViewById(R.id.receiver_email_subject)).getText().toString());
    }

    /** The mailbox's "Library hours" starred (as its page's star does), shown in the starred box. */
    private static EmailPullFragment starredBoxWithLibraryHours(EmailPullHomeActivity home) throws Exception {
        MailDao mails = new MailDao(home);
        String inbox = new PrefUtils(home, "spConfigInfo").getString("sp_inbox_folder_name");
        MailTestSupport.await(() -> {
            try {
                return !mails.queryEmailsByFolder(inbox, 0, false).get(0).isEnvelope(); // its body is stored
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        mails.updateMailStatus(mails.queryEmailsByFolder(inbox, 0, false).get(0).getMailID(), 1); // starred
        ReflectionHelpers.callInstanceMethod(home, "showStarFolder"); // the menu's 星标 row, below its shown rows
        EmailPullFragment starred = ReflectionHelpers.getField(home, "starFragment");
        MailTestSupport.await(() -> !starred.isEmailListEmpty());
        return starred;
    }

    /** J56: a mail unstarred on its page, opened from the starred box, leaves the box on the way back. */
    @Test
    public void mailUnstarredFromTheStarredBoxLeavesIt() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        EmailPullFragment starred = starredBoxWithLibraryHours(home);
        ListView list = (ListView) starred.getView().findViewById(R.id.box_data_lv);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        MailTestSupport.await(() -> label(detail.findViewById(R.id.tv_mailcontent)).contains("Open until nine tonight.")); // the mail shown, not the layout's flag
        assertTrue(detail.findViewById(R.id.iv_star_flag).isShown());
        GroupTestSupport.tap(detail.findViewById(R.id.iv_xing)); // 取消星标
        MailTestSupport.await(() -> !detail.findViewById(R.id.iv_star_flag).isShown());
        detail.onBackPressed();
        MailTestSupport.await(starred::isEmailListEmpty);
    }

    /** J56: a mail marked read from its swiped row in the unread box leaves the box. */
    @Test
    public void mailMarkedReadInTheUnreadBoxLeavesIt() throws Exception {
        markSeen("Library hours");
        EmailPullHomeActivity home = mailboxWithMailFromZhang();
        EmailPullFragment unread = unreadBox(home);
        MailTestSupport.await(() -> !unread.isEmailListEmpty());
        unread.markReadAt(0); // the swiped row's 标为已读
        MailTestSupport.await(unread::isEmailListEmpty);
    }

    /** J56: of two unread mails, the one opened from the unread box leaves it and the other keeps its row. */
    @Test
    public void mailReadFromTheUnreadBoxLeavesTheOtherUnreadMailsRow() throws Exception {
        EmailPullHomeActivity home = mailboxWithMailFromZhang();
        EmailPullFragment unread = unreadBox(home);
        ListView list = (ListView) unread.getView().findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> list.getAdapter().getCount() == 3); // the header and both unread mails
        String other = ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.receiver_email_subject)).getText().toString();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        MailTestSupport.await(() -> list.getAdapter().getCount() == 2);
        CountDownLatch idle = new CountDownLatch(1);
        ThreadUtils.executeSingle(idle::countDown); // after the page's own reads
        idle.await();
        shadowOf(Looper.getMainLooper()).idle();
        detail.onBackPressed();
        assertEquals(other, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.receiver_email_subject)).getText().toString());
    }

    /** J56: a mail deleted on its page, opened from 已发送, leaves the inbox's mail of the same number listed. */
    @Test
    public void mailDeletedFromTheSentBoxLeavesTheInboxAlone() throws Exception {
        deletedMessagesFolder();
        EmailPullHomeActivity home = openMailbox();
        EmailPullFragment inbox = ReflectionHelpers.getField(home, "inboxFragment");
        EmailDetailActivity detail = sentMailOpened(home);
        EmailPullFragment sent = ReflectionHelpers.getField(home, "sentFragment");
        GroupTestSupport.tap(detail.findViewById(R.id.iv_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        MailTestSupport.await(sent::isEmailListEmpty);
        assertFalse(inbox.isEmailListEmpty()); // Library hours still listed
    }

    /** J56: an inbox mail whose delete the server refused (kept for a retry) leaves 已发送's mail of the same number listed. */
    @Test
    public void refusedDeleteLeavesTheSentMailOfTheSameNumberListed() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        ReflectionHelpers.<EmailPullFragment>getField(home, "inboxFragment").deleteAt(0); // Library hours, UID 1
        MailTestSupport.await(() -> new FailedQueueDao(home).queryAllFailedQueues() != null);
        sentMailOpened(home); // Minutes, UID 1 in 已发送, listed there and opened
        ListView sent = (ListView) ReflectionHelpers.<EmailPullFragment>getField(home, "sentFragment").getView().findViewById(R.id.box_data_lv);
        assertEquals("Minutes", label(sent.getAdapter().getView(1, null, sent).findViewById(R.id.receiver_email_subject)));
    }

    /** A mail of mine to carol, with the flags given, put in the server's folder of that name, which it makes. */
    private void myMailInTheServersFolder(String folderName, String subject, String text, Flags.Flag... flags) throws Exception {
        Folder folder = serverStore().getFolder(folderName);
        folder.create(Folder.HOLDS_MESSAGES);
        MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()));
        mail.setFrom(new InternetAddress(MailTestSupport.ADDRESS));
        mail.setRecipients(Message.RecipientType.TO, "carol@example.com");
        mail.setSubject(subject);
        mail.setText(text);
        for (Flags.Flag flag : flags) {
            mail.setFlag(flag, true);
        }
        folder.appendMessages(new Message[]{mail});
    }

    /** "Minutes" put in the server's 已发送 (UID 1 there, as Library hours is in the inbox) and opened from that box. */
    private EmailDetailActivity sentMailOpened(EmailPullHomeActivity home) throws Exception {
        myMailInTheServersFolder(AppConfig.sentFolderName, "Minutes", "Attached below.");
        tapMenuRow(home, "已发送");
        ListView list = shownList(ReflectionHelpers.getField(home, "sentFragment"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        MailTestSupport.settle(); // the page has loaded the mail and marked it read: the test server fails a fetch made while another connection sets flags
        return detail;
    }

    /** J56: a mail replied to from 已发送 shows the reply sign there, and the inbox's mail of the same number none. */
    @Test
    public void mailRepliedToFromTheSentBoxLeavesTheInboxRowUnmarked() throws Exception {
        EmailPullHomeActivity home = openMailbox();
        EmailPullFragment inbox = ReflectionHelpers.getField(home, "inboxFragment");
        EmailDetailActivity detail = sentMailOpened(home);
        EmailPullFragment sent = ReflectionHelpers.getField(home, "sentFragment");
        ListView sentList = (ListView) sent.getView().findViewById(R.id.box_data_lv);
        sendFromDetail(detail, R.id.btn_no); // 回复
        MailTestSupport.await(() -> ((Email) sentList.getAdapter().getItem(1)).isReplysign());
        ListView inboxList = (ListView) inbox.getView().findViewById(R.id.box_data_lv);
        assertFalse(((Email) inboxList.getAdapter().getItem(1)).isReplysign());
    }

    /** J56: a mail marked read in 批量编辑 of 已删除 leaves the inbox's unread mail of the same number (UID 1 in each) unread. */
    @Test
    public void mailMarkedReadInBatchInTheDeletedBoxLeavesTheInboxMailUnread() throws Exception {
        MimeMessage old = new MimeMessage(Session.getInstance(new Properties()));
        old.setFrom(new InternetAddress("dan@example.com"));
        old.setRecipients(Message.RecipientType.TO, MailTestSupport.ADDRESS);
        old.setSubject("Old news");
        old.setText("Out of date.");
        deletedMessagesFolder().appendMessages(new Message[]{old}); // unread there
        EmailPullHomeActivity home = openMailbox();
        EmailPullFragment inbox = ReflectionHelpers.getField(home, "inboxFragment");
        ReflectionHelpers.callInstanceMethod(home, "showDeleteFolder"); // the menu's 已删除 row, below its shown rows
        EmailPullFragment deleted = ReflectionHelpers.getField(home, "deleteFragment");
        shownList(deleted);
        tapMenuRow(home, "批量编辑", 1);
        BatchEditingEmailActivity batch = Robolectric.buildActivity(BatchEditingEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) batch.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        list.performItemClick(null, 1, 1); // "Old news" ticked
        GroupTestSupport.tap(batch.findViewById(R.id.tv_mark));
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_mark_read)); // 标为已读
        MailTestSupport.await(batch::isFinishing);
        ListView deletedList = (ListView) deleted.getView().findViewById(R.id.box_data_lv);
        assertTrue(((Email) deletedList.getAdapter().getItem(1)).isSeen()); // read where it was marked
        ListView inboxList = (ListView) inbox.getView().findViewById(R.id.box_data_lv);
        View row = inboxList.getAdapter().getView(1, null, inboxList);
        assertEquals("Library hours", ((TextView) row.findViewById(R.id.receiver_email_subject)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.receiver_iv_blue).getVisibility()); // still unread
    }

    /** J56: after an older mail's delete, a mail marked unread from its swiped row is the one the server marks unread, not the mail now at its old number. */
    @Test
    public void mailMarkedUnreadAfterADeleteIsTheOneMarkedOnTheServer() throws Exception {
        deletedMessagesFolder();
        EmailPullHomeActivity home = mailboxWith(
                GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "zhang@example.com", "Reading group", "Thursday at seven.", server.getSmtp().getServerSetup()),
                GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "carol@example.com", "Room change", "Room 2 today.", server.getSmtp().getServerSetup()));
        markSeen("Reading group");
        markSeen("Room change");
        EmailPullFragment inbox = ReflectionHelpers.getField(home, "inboxFragment");
        inbox.deleteAt(rowOf(home, "Library hours")); // the oldest, number 1 on the server
        Folder serverInbox = serverStore().getFolder("INBOX");
        MailTestSupport.await(() -> messageCount(serverInbox) == 2);
        inbox.markUnreadAt(rowOf(home, "Reading group")); // the swiped row's 标为未读
        MailTestSupport.await(() -> !seenOnServer("Reading group") || !seenOnServer("Room change"));
        assertFalse(seenOnServer("Reading group"));
        assertTrue(seenOnServer("Room change"));
    }

    /** J57: after an older mail's delete, a mail replied to shows the reply sign in the list, and the mail now listed with its new number none. */
    @Test
    public void mailRepliedToAfterADeleteShowsTheReplySign() throws Exception {
        deletedMessagesFolder();
        EmailPullHomeActivity home = mailboxWith(
                GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "zhang@example.com", "Reading group", "Thursday at seven.", server.getSmtp().getServerSetup()),
                GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "carol@example.com", "Room change", "Room 2 today.", server.getSmtp().getServerSetup()));
        EmailPullFragment inbox = ReflectionHelpers.getField(home, "inboxFragment");
        inbox.deleteAt(rowOf(home, "Library hours")); // the oldest, number 1 on the server
        Folder serverInbox = serverStore().getFolder("INBOX");
        MailTestSupport.await(() -> messageCount(serverInbox) == 2);
        sendFromDetail(openRow(home, rowOf(home, "Room change") + 1), R.id.btn_no); // 回复
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> ((Email) list.getAdapter().getItem(rowOf(home, "Room change") + 1)).isReplysign());
        assertFalse(((Email) list.getAdapter().getItem(rowOf(home, "Reading group") + 1)).isReplysign());
    }

    /** The place of the mail of this subject among the mailbox's mails. */
    private static int rowOf(EmailPullHomeActivity home, String subject) {
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object mail = list.getAdapter().getItem(i);
            if (mail instanceof Email && subject.equals(((Email) mail).getSubject())) {
                return i - 1;
            }
        }
        throw new AssertionError("no mail " + subject);
    }

    private boolean seenOnServer(String subject) {
        try {
            Folder inbox = serverStore().getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            for (Message m : inbox.getMessages()) {
                if (m.getSubject().equals(subject)) return m.isSet(Flags.Flag.SEEN);
            }
            throw new AssertionError("no mail " + subject);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** J56: a mail marked read in 批量编辑 of the unread box leaves the box, as one read on its page or from its swiped row does. */
    @Test
    public void mailMarkedReadInBatchInTheUnreadBoxLeavesIt() throws Exception {
        EmailPullHomeActivity home = mailboxWithMailFromZhang();
        EmailPullFragment unread = unreadBox(home);
        ListView box = (ListView) unread.getView().findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> box.getAdapter().getCount() == 3); // the header and both unread mails
        tapMenuRow(home, "批量编辑", 2);
        BatchEditingEmailActivity batch = Robolectric.buildActivity(BatchEditingEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) batch.findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        String other = ((Email) list.getAdapter().getItem(2)).getSubject();
        list.performItemClick(null, 1, 1); // the first ticked
        GroupTestSupport.tap(batch.findViewById(R.id.tv_mark));
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_mark_read)); // 标为已读
        MailTestSupport.await(batch::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, box.getAdapter().getCount()); // the header and the other unread mail
        assertEquals(other, ((Email) box.getAdapter().getItem(1)).getSubject());
    }

    /** 草稿箱's list, opened from the mailbox's menu, once it shows a mail. */
    private static ListView draftBox(EmailPullHomeActivity home) throws Exception {
        tapMenuRow(home, "草稿箱");
        return shownList(ReflectionHelpers.getField(home, "draftFragment"));
    }

    /** The box's list once it shows a mail: a load from the server fills the box's mails in the background before its list shows them. */
    private static ListView shownList(EmailPullFragment box) throws Exception {
        MailTestSupport.await(() -> !box.isEmailListEmpty());
        ListView list = (ListView) box.getView().findViewById(R.id.box_data_lv);
        MailTestSupport.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    /** J56: a draft kept on the server (flagged a draft, never read, as 保存草稿 keeps it) shows no unread dot in 草稿箱. */
    @Test
    public void draftShowsNoUnreadDot() throws Exception {
        myMailInTheServersFolder(AppConfig.draftFolderName, "Agenda", "To be finished.", Flags.Flag.DRAFT);
        EmailPullHomeActivity home = openMailbox();
        ListView list = draftBox(home);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Agenda", ((TextView) row.findViewById(R.id.receiver_email_subject)).getText().toString());
        assertFalse(row.findViewById(R.id.receiver_iv_blue).getVisibility() == View.VISIBLE);
    }

    /** J57, J56: a draft opened from 草稿箱, edited (编辑) and sent leaves 草稿箱 on the way back, as it left the server's drafts. */
    @Test
    public void draftSentFromItsEditorLeavesTheDraftBox() throws Exception {
        myMailInTheServersFolder(AppConfig.draftFolderName, "Agenda", "To be finished.", Flags.Flag.DRAFT);
        EmailPullHomeActivity home = openMailbox();
        ListView list = draftBox(home);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        android.app.Instrumentation mailbox = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        mailbox.callActivityOnPause(home); // the mailbox behind the draft's page and its editor
        mailbox.callActivityOnStop(home);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // 编辑 once the page shows the draft and has marked it read: the test server fails a fetch made while another connection sets flags
        MailTestSupport.await(() -> ((TextView) detail.findViewById(R.id.tv_mailcontent)).getText().toString().contains("To be finished."));
        com.icegreen.greenmail.store.MailFolder kept = server.getManagers().getImapHostManager().getFolder(server.getUserManager().getUser(MailTestSupport.ADDRESS), AppConfig.draftFolderName);
        MailTestSupport.await(() -> kept.getMessages().get(0).isSet(Flags.Flag.SEEN));
        detail.findViewById(R.id.btn_relay).performClick(); // 编辑
        EditEmailActivity editor = Robolectric.buildActivity(EditEmailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        EditText subject = (EditText) editor.findViewById(R.id.write_email_et_subject);
        MailTestSupport.await(() -> subject.getText().length() > 0);
        int received = server.getReceivedMessages().length;
        editor.findViewById(R.id.actionbar_tv_send).performClick();
        Folder drafts = serverStore().getFolder(AppConfig.draftFolderName);
        // sent and gone from the drafts, in either order: one mail more and one less
        MailTestSupport.await(() -> messageCount(drafts) == 0 && server.getReceivedMessages().length == received);
        mailbox.callActivityOnRestart(home); // back on the mailbox
        mailbox.callActivityOnStart(home);
        mailbox.callActivityOnResume(home);
        MailTestSupport.await(((EmailPullFragment) ReflectionHelpers.getField(home, "draftFragment"))::isEmailListEmpty);
    }

    /** J56, J57: a draft kept with a 密送 (as 保存草稿 keeps it) and opened again from 草稿箱 to finish lost its 密送, so it went out without him. */
    @Test
    public void draftOpenedAgainKeepsItsBlindCopy() throws Exception {
        MimeMessage draft = new MimeMessage(Session.getInstance(new Properties()));
        draft.setRecipients(Message.RecipientType.BCC, "dave@example.com");
        draft.setText("To be finished.");
        EditEmailActivity edit = draftOpenedToFinish(draft);

        assertEquals("carol@example.com", ((RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver)).getObjects().get(0).getEmail());
        RecipientSelectView bcc = (RecipientSelectView) edit.findViewById(R.id.write_email_et_bline_mi);
        assertTrue(bcc.isShown());
        assertEquals(1, bcc.getObjects().size());
        assertEquals("dave@example.com", bcc.getObjects().get(0).getEmail());
    }

    /** J56, J57: a plain-text draft (as another mail program keeps one on the server) opened from 草稿箱 to finish had its lines run together into one. */
    @Test
    public void plainTextDraftOpenedToFinishKeepsItsLines() throws Exception {
        MimeMessage draft = new MimeMessage(Session.getInstance(new Properties()));
        draft.setText("Line one\nLine two");
        EditEmailActivity edit = draftOpenedToFinish(draft);

        assertTrue(((RichEditor) edit.findViewById(R.id.write_email_et_content)).getHtml().contains("Line one<br/>Line two"));
    }

    /** The draft, of mine to carol under Agenda, kept in the server's 草稿箱 and opened from there with 编辑, once its subject is filled in. */
    private EditEmailActivity draftOpenedToFinish(MimeMessage draft) throws Exception {
        Folder drafts = serverStore().getFolder(AppConfig.draftFolderName);
        drafts.create(Folder.HOLDS_MESSAGES);
        draft.setFrom(new InternetAddress(MailTestSupport.ADDRESS));
        draft.setRecipients(Message.RecipientType.TO, "carol@example.com");
        draft.setSubject("Agenda");
        draft.setFlag(Flags.Flag.DRAFT, true);
        drafts.appendMessages(new Message[]{draft});
        EmailPullHomeActivity home = openMailbox();
        ListView list = draftBox(home);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        MailTestSupport.settle(); // 编辑 once the page has marked the draft read, as above
        detail.findViewById(R.id.btn_relay).performClick(); // 编辑
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        EditText subject = (EditText) edit.findViewById(R.id.write_email_et_subject);
        MailTestSupport.await(() -> subject.getText().length() > 0);
        return edit;
    }
}
