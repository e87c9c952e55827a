/*
 * Drives the notice screens end to end under Robolectric against a stub backend started fresh for
 * each test: the list, a notice's body, its readers and praisers, and the form that sends one.
 * Each test seeds users and notices through BackendServer, signs a user in through LoginSession,
 * builds activities, and polls with await until background answers have reached the views. It then
 * checks views, toasts and the requests the server recorded. The fields server, ann and bob are
 * set in setUp and shared by all tests, as is the system property naming the server's URL. Tests
 * that point that property elsewhere set it back to getBaseUrl before the app must reach the
 * server again.
 */
package com.elnoren.mobile.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.PhotoUploadTask;
import com.elnoren.mobile.contacts.widget.FriendItemView;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeListAdapter;
import com.elnoren.mobile.notify.ui.NoticePraiseUserActivity;
import com.elnoren.mobile.notify.ui.NoticeReadersActivity;
import com.elnoren.mobile.notify.ui.NoticeReadersSearchActivity;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Notices: the list (pinned first), a body read and praised, a notice sent, refusals and failures. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * The stub backend for this test. setUp starts it and tearDown stops it, and tests read the
     * requests it took through getReceived, so counts of recorded requests only cover the current
     * test.
     */
    private BackendServer server;
    /**
     * Uid read from the server's record of the user it was started with, not one chosen by the
     * test.
     */
    private String ann;
    /**
     * Uid that addUser returns for the second user. The user is created with ann's fid, so both
     * users share that value.
     */
    private String bob;

    /**
     * Runs before every test. The server must be up and the property set before any activity is
     * built, or the first request would have no server to reach.
     */
    @Before
    public void setUp() throws Exception {
        // "Unit" is the unit later asserted under a reader's name on the 已读 list, so the two must
        // agree.
        server = BackendServer.start("ann", "secret", "Unit");
        // The record is read once and used twice, for ann's uid and for the fid passed to bob's
        // creation.
        JSONObject record = server.getUser("ann");
        ann = record.getString("uid");
        bob = server.addUser("bob", "secret", record.getString("fid"));
        // The app's client builds its request URLs from this property, so setting it here sends
        // every request to this test's server. Tests that set it to a dead address rely on this
        // same lookup.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // ann is the default signed-in user. Tests that act as the sender call login(bob) before
        // building the screens bob would see.
        login(ann);
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port and any requests it is holding for the next test.
        server.stop();
    }

    /**
     * Signs in with a bare UserInfo carrying only the id and the puid. For example, uid "7" gives
     * puid "p7". sendersAvatarShowsOnHisNoticesRow builds the same "p" + uid when it uploads bob's
     * photo, so the two must stay in step.
     */
    private static void login(String uid) {
        UserInfo user = new UserInfo();
        user.setId(uid);
        user.setPuid("p" + uid);
        // The session is a per-application singleton, so each call replaces the user whose
        // requests every screen built afterwards makes.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
    }

    /**
     * Polls until done holds: 1400 rounds of 25 ms each come to 35 s. The condition is checked
     * before the first sleep, so one that already holds returns at once. If it still fails after
     * the last round, the final assertTrue fails the test and does not let it go on with stale
     * views.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            // Answers from worker threads reach the views as messages posted to the main looper.
            // Robolectric only runs them when the looper is idled, so without this step no view
            // would ever change and every await would time out.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a round that ends on the limit is not taken as
        // success.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the text of a view found by id. A missing id gives a NullPointerException and a view
     * that is not a TextView gives a ClassCastException, and inside await either one fails the
     * test rather than making it retry.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNoticesPinnedFirstAndOpensOne() throws Exception {
        int pinned = server.addNotice(bob, "Holiday", "School is closed", ann);
        server.addNotice(bob, "Sports day", "Bring trainers", ann);
        login(ann);
        // A fresh list for ann. Its load runs in the background, so the adapter starts empty and
        // fills in only after await.
        NoticeListActivity anns = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView annList = anns.findViewById(R.id.lvNotice);
        // Waiting for both rows keeps getView(1, ...) from reaching past the end of the adapter.
        await(() -> annList.getAdapter().getCount() == 2);
        // ann pins the older one in her own list; the sender's list keeps newest first.
        annList.getAdapter().getView(1, null, annList).findViewById(R.id.tvStick).performClick();
        // Waits until the server has the pin request, so the lists built next load the pinned
        // state.
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/notice/top")));
        login(bob);
        // As bob, the sender: the same two notices in his own list.
        ListView bobList = Robolectric.buildActivity(NoticeListActivity.class).setup().get().findViewById(R.id.lvNotice);
        await(() -> bobList.getAdapter().getCount() == 2);
        // The pin was made in ann's list, so bob's list still shows the newest notice, "Sports
        // day", first.
        assertEquals("Sports day", ((NoticeListAdapter) bobList.getAdapter()).getNotice(0).getTitle());

        login(ann);
        // A new list for ann loads from the server again, so the order checked below comes from
        // the server and not from the earlier screen.
        NoticeListActivity activity = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvNotice);
        await(() -> list.getAdapter().getCount() == 2);
        NoticeListAdapter adapter = (NoticeListAdapter) list.getAdapter();
        // The pinned notice is older but comes first; "Sports day" drops to position 1.
        assertEquals(pinned, adapter.getNotice(0).getId());
        assertEquals("Sports day", adapter.getNotice(1).getTitle());

        // Clicks row 1 with position 1 and id 1. Under Robolectric the started activity is only
        // recorded, so the test builds it from the intent it takes next.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent body = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeBodyActivity.class.getName(), body.getComponent().getClassName());
        NoticeBodyActivity bodyActivity = Robolectric.buildActivity(NoticeBodyActivity.class, body).setup().get();
        // The content arrives in the background, so the test waits for it and does not assert it
        // straight away.
        await(() -> "Bring trainers".equals(text(bodyActivity, R.id.tvContent)));
        // The receivers line is built from the name of the one receiver, ann.
        assertEquals("发给: ann", text(bodyActivity, R.id.tvReceivers));

        bodyActivity.findViewById(R.id.tvPraise).performClick();
        // With one praise, from ann, the count reads 1, and the praise button now offers to take
        // it back.
        await(() -> "1人觉得很赞".equals(text(bodyActivity, R.id.tvPraiseCount)));
        assertEquals("取消赞", text(bodyActivity, R.id.tvPraise));

        // The sender sees that ann has read it.
        login(bob);
        // The intent is built by hand with the id of the notice at row 1 ("Sports day"), which ann
        // opened above, so the server counts her as a reader.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class)
                .putExtra("noticeId", adapter.getNotice(1).getId());
        NoticeBodyActivity senderView = Robolectric.buildActivity(NoticeBodyActivity.class, again).setup().get();
        // One reader out of one receiver: ann opened the body before this point, and there are no
        // other receivers.
        await(() -> text(senderView, R.id.tvReadCount).equals("已读1/1"));
        senderView.findViewById(R.id.tvReadCount).performClick();
        Intent readersIntent = shadowOf(senderView).getNextStartedActivity();
        // The started intent is reused as is, so the readers screen gets whatever extras the body
        // screen put in it.
        NoticeReadersActivity readers = Robolectric.buildActivity(NoticeReadersActivity.class, readersIntent).setup().get();
        // Tab labels are filled in from the server's answer, so the test waits for the 已读 count to
        // reach 1.
        await(() -> "已读(1)".equals(text(readers, R.id.rb_notice_tab_left)));
        assertTrue(((RadioButton) readers.findViewById(R.id.rb_notice_tab_left)).isChecked()); // it opens on 已读
        assertEquals("未读(0)", text(readers, R.id.rb_notice_tab_right));
        // The first fragment created is the 已读 page; the lists on both tabs use R.id.lvUser.
        ListView readList = readers.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lvUser);
        // Position getHeaderViewsCount() is the first reader, past the header rows. Position 0 is
        // the search bar tapped below.
        View reader = readList.getAdapter().getView(readList.getHeaderViewsCount(), null, readList);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tvTime).getVisibility());
        assertEquals("Unit", ((TextView) reader.findViewById(R.id.tv_unit)).getText().toString()); // the unit under the name
        assertEquals(View.GONE, readers.findViewById(R.id.head_progressBar).getVisibility()); // no spinner once listed
        readList.getAdapter().getView(0, null, readList).performClick(); // the search bar: a name nobody has is asked for once
        NoticeReadersSearchActivity search = Robolectric.buildActivity(NoticeReadersSearchActivity.class,
                shadowOf(readers).getNextStartedActivity()).setup().recreate().get(); // turned: one list, not two
        // After recreate, the container of the rebuilt search screen must hold a single child.
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.fl_container)).getChildCount());
        // The search field is found among the touchable views rather than by id. Each EditText
        // gets "zzz" and the search action.
        for (View field : search.getWindow().getDecorView().getTouchables()) {
            if (field instanceof EditText) {
                ((EditText) field).setText("zzz");
                GroupTestSupport.pressAction((EditText) field, EditorInfo.IME_ACTION_SEARCH);
            }
        }
        // The tip is looked up inside the container, so a tip from anywhere else on the screen
        // does not count.
        View nobody = search.findViewById(R.id.fl_container).findViewById(R.id.tvNoDataTip);
        await(nobody::isShown); // the search's answer is in: nobody (the search runs on a worker that may lag)
        // Exactly one request with keyword "zzz": a second one would mean the search was sent
        // twice.
        assertEquals(1, server.getReceived().stream().filter(r -> "zzz".equals(r.params.get("keyword"))).count());

        // Tapping the count on the sender's view of the notice opens the praisers screen, which is
        // built from the intent that was recorded.
        senderView.findViewById(R.id.tvPraiseCount).performClick();
        Intent praisersIntent = shadowOf(senderView).getNextStartedActivity();
        NoticePraiseUserActivity praisers = Robolectric.buildActivity(NoticePraiseUserActivity.class, praisersIntent).setup().get();
        ListView praiseList = praisers.findViewById(R.id.lvPraiseUser);
        // Waits for more than one item. The adapter count includes the footer, which the other
        // praiser tests subtract, so this means ann's row has arrived.
        await(() -> praiseList.getAdapter().getCount() > 1);
        // Position 0 holds ann's PraiseUser, the only praiser.
        assertEquals("ann", ((PraiseUser) praiseList.getItemAtPosition(0)).getUname());
        assertFalse(praisers.findViewById(R.id.btnQuitGroup).isShown()); // the list's footer offers no group to quit
    }

    /** J51, J12: a reader's avatar, chosen on her profile, shows on her row of the notice's 已读 list. */
    @Test
    public void readersAvatarChosenOnHerProfileShowsOnHerRow() throws Exception {
        // ann is the only receiver, so her opening the body below makes the read count 1/1.
        int id = server.addNotice(bob, "Trip", "Bus at 8", ann);
        login(ann);
        // Opening the body as ann is what makes her a reader, before her avatar changes.
        NoticeBodyActivity anns = Robolectric.buildActivity(NoticeBodyActivity.class, new Intent().putExtra("noticeId", id)).setup().get();
        await(() -> "Bus at 8".equals(text(anns, R.id.tvContent)));
        PersonProfileActivity profile = Robolectric.buildActivity(PersonProfileActivity.class).setup().get();
        // The profile form is the container's first child. The rows are reached by index, so a
        // change in row order breaks this test.
        ViewGroup form = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.container)).getChildAt(0);
        form.getChildAt(8).performClick(); // the avatar row: its options, 从相册选择
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSelectImage).performClick();
        // Delivers the picker's result directly: RESULT_OK with a cutImagePath to a picture the
        // helper writes, which the profile then uploads.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("cutImagePath", GroupTestSupport.picture(profile, "ann.png").getPath()));
        // Row 7 shows the confirmation text once the upload has finished on the server, so bob's
        // view below loads the new picture.
        await(() -> "头像已更新".equals(((TextView) form.getChildAt(7)).getText().toString()));

        login(bob);
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, new Intent().putExtra("noticeId", id)).setup().get();
        await(() -> text(body, R.id.tvReadCount).equals("已读1/1"));
        body.findViewById(R.id.tvReadCount).performClick();
        NoticeReadersActivity readers = Robolectric.buildActivity(NoticeReadersActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().visible().get();
        ListView readList = readers.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lvUser);
        // Waits for the first reader's row to exist and for its icon to hold a BitmapDrawable, the
        // form the loaded picture takes in this test.
        await(() -> readList.getChildCount() > readList.getHeaderViewsCount()
                && ((FriendItemView) readList.getChildAt(readList.getHeaderViewsCount())).iconView.getDrawable() instanceof BitmapDrawable);
        Drawable avatar = ((FriendItemView) readList.getChildAt(readList.getHeaderViewsCount())).iconView.getDrawable();
        // 30 × width / height gives the picture's shape whatever its scale. The 40 × 30 picture
        // gives 30 × 40 / 30 = 40, while a square image would give 30.
        assertEquals(40, Math.round(30f * avatar.getIntrinsicWidth() / avatar.getIntrinsicHeight())); // her 40 x 30 picture
    }

    /** J51, J12: the sender's avatar, chosen on his profile, shows on his notice's row of the receiver's list. */
    @Test
    public void sendersAvatarShowsOnHisNoticesRow() throws Exception {
        // Still signed in as ann from setUp: she receives bob's notice.
        server.addNotice(bob, "Trip", "Bus at 8", ann);
        // Uploads for puid "p" + bob, the puid login would give bob. A bare Activity supplies the
        // context the helper needs to write the picture.
        new PhotoUploadTask(RuntimeEnvironment.getApplication()).execute("p" + bob,
                GroupTestSupport.picture(Robolectric.buildActivity(Activity.class).get(), "bob.png").getPath());
        // Waits until the server's record for bob has a pic, so the list built next finds it.
        await(() -> !server.getUser("bob").optString("pic").isEmpty());
        // visible() is needed so the rows are laid out and getChildAt(0) has something to return.
        ListView list = Robolectric.buildActivity(NoticeListActivity.class).setup().visible().get().findViewById(R.id.lvNotice);
        await(() -> {
            // When there are no rows yet, the lambda gives null rather than throwing, so await
            // tries again.
            Drawable avatar = list.getChildCount() == 0 ? null
                    : ((ImageView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.iv_icon)).getChildAt(0)).getDrawable();
            // Uses the same shape test as the readers' row: 40 × 30 gives 40.
            return avatar != null && Math.round(30f * avatar.getIntrinsicWidth() / avatar.getIntrinsicHeight()) == 40;
        }); // his 40 x 30 picture, not the grey head
    }

    /** J51: a notice's 已读 list reaches the screen's foot over the views under it (it stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void readersListReachesTheScreensFoot() throws Exception {
        int id = server.addNotice(bob, "Trip", "Bus at 8", ann);
        login(bob);
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, new Intent().putExtra("noticeId", id)).setup().get();
        // 0 of 1: no one has opened the notice yet.
        await(() -> text(body, R.id.tvReadCount).equals("已读0/1"));
        body.findViewById(R.id.tvReadCount).performClick();
        NoticeReadersActivity readers = Robolectric.buildActivity(NoticeReadersActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().visible().get();
        // Idling runs the layout passes and callbacks posted after visible(), so the list's size
        // is final before it is measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View list = readers.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lvUser);
        GroupTestSupport.assertReachesTheScreensFoot(list);
    }

    /** J51: the sender pulls his 未读 list down once everyone has read the notice; the tabs count them read. */
    @Test
    public void unreadListRefreshedAfterAllHaveReadCountsThemRead() throws Exception {
        // ann is the only receiver and has not opened the notice yet.
        int id = server.addNotice(bob, "Trip", "Bus at 8", ann);
        login(bob);
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class,
                new Intent().putExtra("noticeId", id)).setup().get();
        await(() -> text(body, R.id.tvReadCount).equals("已读0/1"));
        body.findViewById(R.id.tvReadCount).performClick();
        NoticeReadersActivity readers = Robolectric.buildActivity(NoticeReadersActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().visible().get();
        // Switching to the 未读 tab before the fragment is looked up, so that tab's page exists.
        readers.findViewById(R.id.rb_notice_tab_right).performClick();
        // The unread page is the fragment whose "read" argument is false.
        ListView unread = readers.getSupportFragmentManager().getFragments().stream()
                .filter(f -> !f.getArguments().getBoolean("read")).findFirst().get().getView().findViewById(R.id.lvUser);
        // The tab label and the list's own count must both be filled. The count includes the
        // list's header, so more than one item means ann's row is in.
        await(() -> "未读(1)".equals(text(readers, R.id.rb_notice_tab_right)) && unread.getAdapter() != null && unread.getAdapter().getCount() > 1);

        login(ann); // ann reads it meanwhile
        NoticeBodyActivity anns = Robolectric.buildActivity(NoticeBodyActivity.class, new Intent().putExtra("noticeId", id)).setup().get();
        await(() -> "Bus at 8".equals(text(anns, R.id.tvContent)));
        login(bob);
        // All three events share one timestamp, so the gesture is judged by distance alone.
        long now = android.os.SystemClock.uptimeMillis();
        // Down at y 10, then move and up at y 400, all at x 50: a downward drag of 390 pixels.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // onTouchEvent goes to the list itself, not through dispatch, so the gesture reaches
            // the list's pull handling without passing its parents.
            unread.onTouchEvent(MotionEvent.obtain(now, now, step[0], 50, step[1], 0)); // pulled down from the top
        }
        // The pull's reload recounts both tabs: ann moves from 未读 to 已读.
        await(() -> "已读(1)".equals(text(readers, R.id.rb_notice_tab_left)));
        assertEquals("未读(0)", text(readers, R.id.rb_notice_tab_right));
    }

    /** J51: a praiser another user does not follow is offered to him under 关注. */
    @Test
    public void praiserRowOffersToFollowInWords() throws Exception {
        // Signed in as bob, with ann as the only praiser.
        ListView list = praisersOfBobsTrip();
        // Row 0 is ann's row.
        TextView follow = list.getAdapter().getView(0, null, list).findViewById(R.id.tvAddFriend);
        assertTrue(follow.getVisibility() == View.VISIBLE);
        assertEquals("关注", follow.getText().toString());
    }

    /** J51: a notice's praisers reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void praisersReachTheScreensFoot() throws Exception {
        // Both the qualifiers and the helper's praisers screen are in place before the check on
        // its height.
        GroupTestSupport.assertReachesTheScreensFoot(praisersOfBobsTrip());
    }

    /** Bob's notice Trip, praised by ann, and its praisers' screen as bob sees it, once ann is listed. */
    private ListView praisersOfBobsTrip() throws Exception {
        // The notice is sent to ann only, so she is the one user who praises it.
        int id = server.addNotice(bob, "Trip", "Friday", ann);
        // The praise is sent straight to the stub over HTTP. The stream is opened and closed
        // without being read, which is enough to have the request made.
        new java.net.URL(server.getBaseUrl() + "/apis/notice/praise?uid=" + ann + "&noticeId=" + id + "&praise=1").openStream().close();
        login(bob);
        // The praise count passed in matches the single praise above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticePraiseUserActivity.class)
                .putExtra("noticeId", id).putExtra("praiseCount", 1);
        ListView list = Robolectric.buildActivity(NoticePraiseUserActivity.class, intent).setup().get().findViewById(R.id.lvPraiseUser);
        // Getting the footer count out of the adapter count leaves the praiser rows: exactly ann.
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        return list;
    }

    /** J51: a notice nobody has read yet says 没有数据 on its readers' 已读 tab (the tip had no room under the list). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void readersTabWithNobodySaysNoData() throws Exception {
        // Nobody has opened the notice, so the 已读 tab has no rows.
        int id = server.addNotice(bob, "Trip", "Bus at 8", ann);
        login(bob);
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class,
                new Intent().putExtra("noticeId", id)).setup().get();
        await(() -> text(body, R.id.tvReadCount).equals("已读0/1"));
        body.findViewById(R.id.tvReadCount).performClick();
        NoticeReadersActivity readers = Robolectric.buildActivity(NoticeReadersActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().visible().get();
        // This time the page with "read" set to true, the 已读 tab.
        TextView tip = (TextView) readers.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getBoolean("read")).findFirst().get().getView().findViewById(R.id.tvNoDataTip);
        // Waits for both the tab label and the tip's visibility, since both depend on the server's
        // answer.
        await(() -> "已读(0)".equals(text(readers, R.id.rb_notice_tab_left)) && tip.isShown());
        assertEquals("没有数据", tip.getText().toString());
        android.graphics.Rect shown = new android.graphics.Rect();
        // getGlobalVisibleRect gives true only if part of the tip is on screen. A visible height
        // equal to the full height means no part of it is cut off.
        assertTrue(tip.getHeight() > 0 && tip.getGlobalVisibleRect(shown) && shown.height() == tip.getHeight());
    }

    /** A notice's praisers, once listed, show no reload or loading view over the rows; opened with the server out of reach they offer the reload, a word to tap (J51). */
    @Test
    public void praisersListedShowNoReloadOverTheRows() throws Exception {
        int id = server.addNotice(bob, "Trip", "Friday", ann);
        // ann's praise, sent straight to the stub as in praisersOfBobsTrip.
        new java.net.URL(server.getBaseUrl() + "/apis/notice/praise?uid=" + ann + "&noticeId=" + id + "&praise=1").openStream().close();
        login(bob);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticePraiseUserActivity.class)
                .putExtra("noticeId", id).putExtra("praiseCount", 1);
        NoticePraiseUserActivity praisers = Robolectric.buildActivity(NoticePraiseUserActivity.class, intent).setup().get();
        ListView list = praisers.findViewById(R.id.lvPraiseUser);
        // Rows minus footer equals 1, ann, before the absence of the overlays is checked.
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertFalse(praisers.findViewById(R.id.viewReload).isShown());
        assertFalse(praisers.findViewById(R.id.viewLoading1).isShown());

        // From here on the app's requests go to this address, which the test treats as
        // unreachable. The second screen, built with the same intent, starts its load against it.
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:9");
        NoticePraiseUserActivity offline = Robolectric.buildActivity(NoticePraiseUserActivity.class, intent).setup().get();
        // The loading view goes away once the failed request has been handled, and only then is
        // the reload view checked.
        await(() -> !offline.findViewById(R.id.viewLoading).isShown());
        View reload = offline.findViewById(R.id.viewReload); // a retry that can be seen and tapped
        assertTrue(reload.isShown() && reload instanceof TextView && ((TextView) reload).getText().length() > 0 && reload.getHeight() > 0);
        // Setting the property back before the tap makes the retry reach the live server.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        reload.performClick();
        // The list is looked up in the same screen, so the retry fills the screen that failed and
        // not a new one.
        ListView again = offline.findViewById(R.id.lvPraiseUser);
        await(() -> again.getAdapter().getCount() - again.getFooterViewsCount() == 1);
    }

    /** A next page of a notice's praisers that could not load (network down) is offered again by 加载更多 (J51). */
    @Test
    public void praisersPageThatFailedLoadsOnTheNextTap() throws Exception {
        // Starts with 40 rows shown, out of 41 praisers.
        NoticePraiseUserActivity praisers = praisersOfTwoPages();
        ListView list = praisers.findViewById(R.id.lvPraiseUser);
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:9");
        // The next page is asked for against the unreachable address.
        praisers.findViewById(R.id.rlLoadMore).performClick();
        View more = praisers.findViewById(R.id.tvLoadMore); // the footer may lie below the screen: its own visibility is read
        // Checked at once, before any idling: the label is hidden while the page loads.
        assertEquals(View.GONE, more.getVisibility()); // loading
        await(() -> more.getVisibility() == View.VISIBLE); // the page failed: 加载更多 again, not a spinner that never ends
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // With the server back, the same footer asks again.
        praisers.findViewById(R.id.rlLoadMore).performClick();
        // 40 from the first page plus the one left: 41 rows.
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 41);
    }

    /** A notice's 41 praisers, one more than the list's page of 40, listed signed in as ann: the first page once shown. */
    private NoticePraiseUserActivity praisersOfTwoPages() throws Exception {
        // Receivers: ann, then 41 uids from 9000 to 9040, comma separated:
        // "<ann>,9000,9001,…,9040".
        StringBuilder to = new StringBuilder(ann);
        for (int i = 0; i < 41; i++) {
            to.append(',').append(9000 + i);
        }
        // The uids from 9000 up are not created with addUser; the server takes them as receivers
        // as they stand.
        int id = server.addNotice(bob, "Trip", "Friday", to.toString());
        // Each of the 41 praises the notice, one more than the first page of 40.
        for (int i = 0; i < 41; i++) {
            new java.net.URL(server.getBaseUrl() + "/apis/notice/praise?uid=" + (9000 + i) + "&noticeId=" + id + "&praise=1")
                    .openStream().close();
        }
        login(ann);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticePraiseUserActivity.class)
                .putExtra("noticeId", id).putExtra("praiseCount", 41);
        NoticePraiseUserActivity praisers = Robolectric.buildActivity(NoticePraiseUserActivity.class, intent).setup().get();
        ListView list = praisers.findViewById(R.id.lvPraiseUser);
        // The first page is 40 rows without the footer.
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 40);
        return praisers;
    }

    /** J51: a notice's next page of praisers (the footer's 加载更多) shows a wait sign while it loads (the footer went blank). */
    @Test
    public void praisersNextPageShowsAWaitSign() throws Exception {
        NoticePraiseUserActivity praisers = praisersOfTwoPages();
        ListView list = praisers.findViewById(R.id.lvPraiseUser);
        // Selecting the last adapter position brings the footer onto the screen.
        list.setSelection(list.getAdapter().getCount() - 1); // scrolled down to the footer
        // Holds answers to the praiser list until the latch is counted down, so the loading state
        // lasts while it is checked.
        java.util.concurrent.CountDownLatch held = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/notice/praiseUserList");
        praisers.findViewById(R.id.rlLoadMore).performClick();
        // Idling lets the click's view changes run; the held request keeps the loading state in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        View loading = praisers.findViewById(R.id.rlLoading);
        // If the loading view has children, the first one is the sign; otherwise the view itself
        // is taken.
        View sign = ((android.view.ViewGroup) loading).getChildCount() > 0 ? ((android.view.ViewGroup) loading).getChildAt(0) : loading;
        // The latch is released before the assert, so a failing assert does not leave the request
        // held and tying up the background pool for later tests.
        held.countDown();
        assertTrue(sign instanceof android.widget.ProgressBar && sign.isShown() && sign.getHeight() > 0);
        // Once released, the last praiser arrives: 41 rows.
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 41);
    }

    @Test
    public void recalledNoticeAndFailedListAreReported() throws Exception {
        // A notice from bob to ann, which bob then recalls.
        int id = server.addNotice(bob, "Oops", "Wrong class", ann);
        login(bob);
        NoticeListActivity bobs = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView bobList = bobs.findViewById(R.id.lvNotice);
        // One row in bob's list before its recall button is tapped.
        await(() -> bobList.getAdapter().getCount() == 1);
        bobList.getAdapter().getView(0, null, bobList).findViewById(R.id.tvRecall).performClick();
        // Waiting for the recorded recall makes sure the server has removed the notice before ann
        // opens it.
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/notice/recall")));

        login(ann);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class).putExtra("noticeId", id);
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, intent).setup().get();
        // Opening a recalled notice shows the empty text and not its content.
        await(() -> "通知不存在或已被撤回".equals(text(body, R.id.tvEmpty)));

        // With the server stopped, the new list's load fails. tearDown stops the server again
        // afterwards.
        server.stop();
        Robolectric.buildActivity(NoticeListActivity.class).setup();
        // The failure shows up as a toast, which is checked once it has been raised.
        await(() -> "获取通知失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noticeActionsLieBeyondTheRowUntilSwipedAndDelete() throws Exception {
        server.addNotice(bob, "Oops", "Wrong class", ann);
        login(bob);
        NoticeListActivity bobs = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView list = bobs.findViewById(R.id.lvNotice);
        // The row's view must be laid out, not only counted in the adapter, since its buttons'
        // positions are checked.
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        TextView delete = row.findViewById(R.id.tvDelete);
        assertEquals("删除", delete.getText().toString());
        // Laid out at or past the row's width, the action sits off screen to the right.
        assertTrue(delete.getLeft() >= row.getWidth()); // past the row's right edge, not over the notice
        long now = android.os.SystemClock.uptimeMillis();
        // The swipe runs along the middle of the row.
        float y = row.getTop() + row.getHeight() / 2f;
        // Down 10 pixels from the right edge, then move and up at x 5: a leftward drag across most
        // of the row. dispatchTouchEvent sends it through the list, so the list can intercept it
        // the way it would a real touch.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, row.getWidth() - 10}, {MotionEvent.ACTION_MOVE, 5}, {MotionEvent.ACTION_UP, 5}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], step[1], y, 0));
        }
        // Getting the row's scroll out of the button's left edge gives where it now shows; less
        // than the width means it is on screen.
        assertTrue(delete.getLeft() - row.getScrollX() < row.getWidth()); // the swipe reveals it
        GroupTestSupport.tap(delete);
        // The deleted notice was the only one, so the adapter empties.
        await(() -> list.getAdapter().getCount() == 0);
        assertTrue(bobs.findViewById(R.id.tvEmpty).isShown()); // deleting the last notice leaves the empty label
        assertEquals("暂无通知", text(bobs, R.id.tvEmpty));
    }

    /** J51: a sent notice's row offers 置顶, 删除 and 撤回 in words once swiped. */
    @Test
    public void sentNoticeRowNamesItsActionsInWords() throws Exception {
        server.addNotice(bob, "Oops", "Wrong class", ann);
        login(bob);
        // bob is the sender, so his row offers the sender's actions.
        ListView list = Robolectric.buildActivity(NoticeListActivity.class).setup().get().findViewById(R.id.lvNotice);
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // Joining the three labels with spaces checks their text and their order in one assert.
        assertEquals("置顶 删除 撤回", ((TextView) row.findViewById(R.id.tvStick)).getText() + " "
                + ((TextView) row.findViewById(R.id.tvDelete)).getText() + " " + ((TextView) row.findViewById(R.id.tvRecall)).getText());
    }

    /** J51: after a swiped row's 删除, the notice now standing in that row shows closed, its own buttons hidden. */
    @Test
    public void noticeTakingTheRowOfASwipedDeleteShowsClosed() throws Exception {
        // Added before "Oops", so it is older and, newest first, ends up in the second row.
        server.addNotice(bob, "Kept", "Stays", ann);
        server.addNotice(bob, "Oops", "Wrong class", ann);
        login(bob);
        NoticeListActivity bobs = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView list = bobs.findViewById(R.id.lvNotice);
        await(() -> list.getChildCount() == 2);
        // Row 0 holds "Oops", the newest notice.
        View row = list.getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // The same leftward swipe as in the delete test: down near the right edge, then up at x 5.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, row.getWidth() - 10}, {MotionEvent.ACTION_MOVE, 5}, {MotionEvent.ACTION_UP, 5}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], step[1], y, 0));
        }
        assertTrue(row.getScrollX() > 0); // swiped open
        GroupTestSupport.tap(row.findViewById(R.id.tvDelete));
        // Only "Kept" is left.
        await(() -> list.getAdapter().getCount() == 1);
        // Advancing the clock by one second lets the list's removal animation and any scroll reset
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A 480 × 800 bitmap is drawn into only so that drawing runs; the pixels are never
        // checked.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        bobs.getWindow().getDecorView().draw(new android.graphics.Canvas(frame)); // the frames of the slide
        bobs.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
        // The notice that now stands in row 0 is the one kept.
        assertEquals("Stays", ((NoticeListAdapter) list.getAdapter()).getNotice(0).getContent());
        // Scroll 0 means the row shows closed, with its swipe state not carried over from the
        // deleted notice.
        assertEquals(0, list.getChildAt(0).getScrollX()); // its 删除/撤回/置顶 stay hidden
    }

    /**
     * The form is the content view's first child. The tests use its children by index: 1 the
     * title, 2 the text, 3 send, 4 the picture strip, 5 the panel with the view pager.
     */
    private static ViewGroup form(CreateNoticeActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void sendsNoticeToTheChosenPeople() throws Exception {
        // A single chosen receiver, bob, in the SelPersonInfo the form reads from the
        // "selPersonInfo" extra.
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(bob);
        SelPersonInfo receivers = new SelPersonInfo();
        receivers.addItem(person);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNoticeActivity.class).putExtra("selPersonInfo", receivers);
        CreateNoticeActivity activity = Robolectric.buildActivity(CreateNoticeActivity.class, intent).setup().get();
        ((EditText) form(activity).getChildAt(1)).setText("Meeting");
        ((EditText) form(activity).getChildAt(2)).setText("At three in the hall");
        // the picture panel's first item (图片) opens the album; the picture chosen shows in the strip
        GridView panel = (GridView) ((ViewGroup) ((ViewPager) ((ViewGroup) form(activity).getChildAt(5)).findViewById(R.id.viewPager)).getChildAt(0)).getChildAt(1);
        // The panel's first item must be on screen before it is clicked.
        assertTrue(panel.getChildAt(0).isShown());
        panel.performItemClick(panel.getChildAt(0), 0, 0);
        // The helper stands in for the album's answer with a picture it writes, which then shows
        // up in the strip.
        GroupTestSupport.chooseInAlbum(activity, GroupTestSupport.picture(activity, "hall.png"));
        // One item in the strip: the picture just chosen.
        assertEquals(1, ((RecyclerView) form(activity).getChildAt(4)).getAdapter().getItemCount());
        // Child 3 is the send control.
        form(activity).getChildAt(3).performClick();
        // The form closes once the send succeeds, so finishing marks the end of the request.
        await(activity::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // As bob, the receiver, the new notice should be in his list.
        login(bob);
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.lvNotice);
        await(() -> listView.getAdapter().getCount() == 1);
        NoticeInfo sent = ((NoticeListAdapter) listView.getAdapter()).getNotice(0);
        assertEquals("At three in the hall", sent.getContent());
        // The picture's URL begins with the server's base plus /apps/upload/, which shows the file
        // was uploaded to this server.
        assertTrue(sent.getImgs().get(0).getImgUrl().startsWith(server.getBaseUrl() + "/apps/upload/"));
        Intent body = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class).putExtra("noticeId", sent.getId());
        NoticeBodyActivity bodyActivity = Robolectric.buildActivity(NoticeBodyActivity.class, body).setup().get();
        // One image view on the body page for the one picture.
        await(() -> ((ViewGroup) bodyActivity.findViewById(R.id.llImages)).getChildCount() == 1); // the notice page shows it
    }

    /** J52: a notice's title and text typed before the album (or camera) and the screen rebuilt meanwhile were gone on return. */
    @Test
    public void typedNoticeOutlivesTheScreenRebuiltBehindThePicker() {
        // The controller is kept so that recreate can rebuild the same activity through saved
        // state, as the platform does while the picker is open.
        org.robolectric.android.controller.ActivityController<CreateNoticeActivity> controller =
                Robolectric.buildActivity(CreateNoticeActivity.class).setup();
        ((EditText) form(controller.get()).getChildAt(1)).setText("Meeting");
        ((EditText) form(controller.get()).getChildAt(2)).setText("At three in the hall");
        // recreate saves state, destroys the activity and builds a new instance, which the asserts
        // then read.
        CreateNoticeActivity rebuilt = controller.recreate().get();
        assertEquals("Meeting", ((EditText) form(rebuilt).getChildAt(1)).getText().toString());
        assertEquals("At three in the hall", ((EditText) form(rebuilt).getChildAt(2)).getText().toString());
    }

    /** J52: a picture added to a notice was gone from the screen rebuilt behind the camera or album (or turned). */
    @Test
    public void pickedPictureOutlivesTheScreenRebuiltBehindThePicker() throws Exception {
        // Built without receivers; only the picture is under test.
        org.robolectric.android.controller.ActivityController<CreateNoticeActivity> controller =
                Robolectric.buildActivity(CreateNoticeActivity.class).setup();
        // The same path into the picture panel as in sendsNoticeToTheChosenPeople.
        GridView panel = (GridView) ((ViewGroup) ((ViewPager) ((ViewGroup) form(controller.get()).getChildAt(5)).findViewById(R.id.viewPager)).getChildAt(0)).getChildAt(1);
        panel.performItemClick(panel.getChildAt(0), 0, 0);
        GroupTestSupport.chooseInAlbum(controller.get(), GroupTestSupport.picture(controller.get(), "hall.png"));
        CreateNoticeActivity rebuilt = controller.recreate().get();
        // The strip of the rebuilt form still holds the one picture.
        assertEquals(1, ((RecyclerView) form(rebuilt).getChildAt(4)).getAdapter().getItemCount());
    }

    @Test
    public void noticeWithoutContentOrReceiversIsRefused() {
        // Built without a "selPersonInfo" extra, so there are no receivers.
        CreateNoticeActivity activity = Robolectric.buildActivity(CreateNoticeActivity.class).setup().get();
        View send = form(activity).getChildAt(3);
        // Checked with empty content first, which is refused before receivers are looked at.
        send.performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) form(activity).getChildAt(2)).setText("Hello");
        send.performClick();
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
        // Neither refusal sent anything: the server recorded no send request.
        assertTrue(server.getReceived().stream().noneMatch(r -> r.path.equals("/apis/notice/send")));
    }

    /** J52: a phone turned while a notice is being sent: the screen closes once it is sent, not left to send it twice. */
    @Test
    public void noticeSentWhileThePhoneTurnsClosesTheScreen() throws Exception {
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(bob);
        SelPersonInfo receivers = new SelPersonInfo();
        receivers.addItem(person);
        org.robolectric.android.controller.ActivityController<CreateNoticeActivity> controller = Robolectric.buildActivity(CreateNoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNoticeActivity.class).putExtra("selPersonInfo", receivers)).setup();
        ((EditText) form(controller.get()).getChildAt(2)).setText("At three in the hall");
        // Counts down when the send request reaches the server, so the turn happens while the send
        // is in flight.
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        // Holds the server's answer to the send until release is counted down, and signals arrived
        // when the request comes in.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/notice/send", arrived);
        form(controller.get()).getChildAt(3).performClick();
        // Blocks the test thread until the request is in; the request runs on a worker, not on the
        // main looper.
        arrived.await();
        // The current configuration is copied, so only the orientation differs.
        android.content.res.Configuration turned = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange rebuilds the activity, and the send's answer has to reach this new
        // instance.
        CreateNoticeActivity shown = controller.configurationChange(turned).get();
        // The answer is let go only after the rebuild.
        release.countDown();
        await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The rebuilt screen, not the one it replaced, closes.
        assertTrue(shown.isFinishing());
    }

    /** A notice with no title is named in the list by its text; a long text stays one line, not a row screens high (J51). */
    @Test
    public void longNoticeWithoutTitleIsOneLineInTheList() throws Exception {
        // An empty title and a text of 40 identical lines joined by newlines.
        server.addNotice(bob, "", String.join("\n", java.util.Collections.nCopies(40, "第一节课改在礼堂上，请带好课本和笔记")), ann);
        ListView list = Robolectric.buildActivity(NoticeListActivity.class).setup().get().findViewById(R.id.lvNotice);
        // Still signed in as ann, the receiver.
        await(() -> list.getAdapter().getCount() == 1);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tvName);
        // Measured at an exact width of 720 with no limit on height, so the line count comes from
        // the row's own limits.
        name.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(1, name.getLineCount());
    }

    /** A sender's name over 6 characters is cut to 5 and "..." in the list, an emoji in it kept whole (J51). */
    @Test
    public void longSenderNameIsCutWithItsEmojiWhole() throws Exception {
        String carol = server.addUser("一二三四\uD83D\uDE00五六", "secret", server.getUser("ann").getString("fid"));
        server.addNotice(carol, "Trip", "Bring lunch", ann);
        ListView list = Robolectric.buildActivity(NoticeListActivity.class).setup().get().findViewById(R.id.lvNotice);
        await(() -> list.getAdapter().getCount() == 1);
        TextView sender = list.getAdapter().getView(0, null, list).findViewById(R.id.tvContent);
        // The first five characters are kept, which is six UTF-16 units; cutting at five units
        // would split the emoji's pair.
        assertEquals("发送人：一二三四\uD83D\uDE00...", sender.getText().toString());
    }

    /** A notice recalled by its sender while it is listed goes from the list once the receiver finds it gone (J51). */
    @Test
    public void noticeRecalledWhileListedLeavesTheListWhenOpened() throws Exception {
        // ann, signed in from setUp, receives the notice.
        int id = server.addNotice(bob, "Oops", "Wrong class", ann);
        NoticeListActivity anns = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView list = anns.findViewById(R.id.lvNotice);
        await(() -> list.getAdapter().getCount() == 1);
        // The recall goes straight to the stub, so the list on screen still shows the notice.
        new java.net.URL(server.getBaseUrl() + "/apis/notice/recall?uid=" + bob + "&noticeId=" + id).openStream().close();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(anns).getNextStartedActivity();
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, open).setup().get();
        await(() -> "通知不存在或已被撤回".equals(text(body, R.id.tvEmpty)));
        // Going back sets the body screen's result before it finishes.
        body.onBackPressed();
        // Robolectric does not pass results between activities on its own, so the body's result
        // code and intent are handed to the list here.
        shadowOf(anns).receiveResult(open, shadowOf(body).getResultCode(), shadowOf(body).getResultIntent());
        // On that result the list drops the notice and is left empty.
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals("暂无通知", text(anns, R.id.tvEmpty));
    }

    /** A reload of the notice list that failed (network down) leaves the next page to follow the rows shown, not repeat them (J51). */
    @Test
    public void nextPageAfterAFailedReloadFollowsTheRowsShown() throws Exception {
        // Newest first, the first page shows Notice 24 down to Notice 5.
        for (int i = 0; i < 25; i++) { // a page of 20 and 5 more
            server.addNotice(bob, "Notice " + i, "Text " + i, ann);
        }
        NoticeListActivity anns = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView list = anns.findViewById(R.id.lvNotice);
        await(() -> list.getAdapter().getCount() == 20);
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:9"); // the network is down
        // Opens Notice 24 while the network is down.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(anns).getNextStartedActivity();
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, open).setup().get();
        // The body shows the failure in its empty view.
        await(() -> "获取通知失败".equals(text(body, R.id.tvEmpty)));
        // Clearing toasts means the one awaited next can only come from the list's reload.
        ShadowToast.reset();
        body.onBackPressed();
        // Hands the result to the list, which reloads and fails.
        shadowOf(anns).receiveResult(open, shadowOf(body).getResultCode(), shadowOf(body).getResultIntent());
        await(() -> "获取通知失败".equals(ShadowToast.getTextOfLatestToast())); // the list's reload failed; its rows stay
        // The server is back before the list asks for its next page.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // A 100000-pixel height puts every row on screen, which is what triggers the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY)); // scrolled to its end
        list.layout(0, 0, 480, 100000);
        await(() -> list.getAdapter().getCount() > 20);
        // 20 plus the 5 left is 25, with none repeated.
        assertEquals(25, list.getAdapter().getCount());
        // Newest first, Notice 0 is the oldest and comes last, at index 24.
        assertEquals("Notice 0", ((NoticeListAdapter) list.getAdapter()).getNotice(24).getTitle());
    }

    /** A notice pinned while the list's next page is on its way comes to the top: the reload is not lost to that page (J51). */
    @Test
    public void noticePinnedWhileAPageLoadsComesToTheTop() throws Exception {
        // Newest first, row 0 is Notice 24 and row 1 is Notice 23.
        for (int i = 0; i < 25; i++) { // a page of 20 and 5 more
            server.addNotice(bob, "Notice " + i, "Text " + i, ann);
        }
        NoticeListActivity anns = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView list = anns.findViewById(R.id.lvNotice);
        await(() -> list.getAdapter().getCount() == 20);
        java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(2); // the next page, then the pin's reload
        // Holds the list's answers and counts each request on asked.
        java.util.concurrent.CountDownLatch slow = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/notice/list", asked);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY)); // scrolled to its end: the next page is asked for
        list.layout(0, 0, 480, 100000);
        // The pin triggers a reload of the list, the second request held.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tvStick).performClick(); // 置顶 on "Notice 23"
        await(() -> asked.getCount() == 0); // the pin's answer is taken: its reload is asked for (its worker may lag)
        // Lets both held answers go; the order in which they reach the list is what the test
        // checks.
        slow.countDown();
        // Waits for the adapter to change from the first page's 20.
        await(() -> list.getAdapter().getCount() != 20);
        assertEquals("Notice 23", ((NoticeListAdapter) list.getAdapter()).getNotice(0).getTitle());
    }

    /** J51: a notice's 未读 list turned after its second page had come (scrolled down) showed only the first page again, from the top. */
    @Test
    public void unreadOfTheSecondPageStayListedAfterATurn() throws Exception {
        // ann and 29 new users make 30 receivers.
        StringBuilder to = new StringBuilder(ann);
        for (int i = 0; i < 29; i++) {
            to.append(',').append(server.addUser("reader" + i, "pw", server.getUser("ann").getString("fid")));
        }
        int id = server.addNotice(bob, "Trip", "Bus at 8", to.toString());
        login(bob);
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, new Intent().putExtra("noticeId", id)).setup().get();
        // 0 of 30: none has opened it.
        await(() -> text(body, R.id.tvReadCount).equals("已读0/30"));
        body.findViewById(R.id.tvReadCount).performClick();
        org.robolectric.android.controller.ActivityController<NoticeReadersActivity> readers = Robolectric.buildActivity(NoticeReadersActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().visible();
        readers.get().findViewById(R.id.rb_notice_tab_right).performClick();
        // More than 28 items: the first page has arrived. Each part is null-checked, since the
        // page or its adapter may not exist yet.
        await(() -> "未读(30)".equals(text(readers.get(), R.id.rb_notice_tab_right)) && unreadList(readers.get()) != null
                && unreadList(readers.get()).getAdapter() != null && unreadList(readers.get()).getAdapter().getCount() > 28);
        ListView unread = unreadList(readers.get());
        // The count after the first page, which the second page must exceed.
        int firstPage = unread.getAdapter().getCount();
        await(() -> { // the finger scrolls to the end (again while the list is busy) until the second page comes
            unread.requestLayout();
            unread.measure(View.MeasureSpec.makeMeasureSpec(unread.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            unread.layout(0, 0, unread.getWidth(), 100000);
            return unread.getAdapter().getCount() > firstPage;
        });
        int bothPages = unread.getAdapter().getCount();
        // A copy of the configuration with only the orientation changed.
        android.content.res.Configuration turned = new android.content.res.Configuration(readers.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange rebuilds the activity and its fragments, so the lists are looked up
        // again through unreadList.
        NoticeReadersActivity shown = readers.configurationChange(turned).get();
        // Waits for at least the first page on the rebuilt list.
        await(() -> unreadList(shown) != null && unreadList(shown).getAdapter() != null && unreadList(shown).getAdapter().getCount() >= firstPage);
        // Idling runs any answer still posted, so a late reload that drops to one page would show
        // before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bothPages, unreadList(shown).getAdapter().getCount());
        // The rebuilt screen stays on the 未读 tab.
        assertTrue(((RadioButton) shown.findViewById(R.id.rb_notice_tab_right)).isChecked());
    }

    /** J51: a notice's praisers turned after their next page had come (the footer's 加载更多) showed only the first page again. */
    @Test
    public void praisersOfTheNextPageStayListedAfterATurn() throws Exception {
        // ann and 40 new users make 41 praisers.
        java.util.List<String> praisers = new java.util.ArrayList<String>(java.util.List.of(ann));
        for (int i = 0; i < 40; i++) {
            praisers.add(server.addUser("reader" + i, "pw", server.getUser("ann").getString("fid")));
        }
        // All praisers are also receivers.
        int id = server.addNotice(bob, "Trip", "Bus at 8", String.join(",", praisers));
        for (String uid : praisers) {
            new java.net.URL(server.getBaseUrl() + "/apis/notice/praise?uid=" + uid + "&noticeId=" + id + "&praise=1").openStream().close();
        }
        login(bob);
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, new Intent().putExtra("noticeId", id)).setup().get();
        // The count must be shown and include 41 before it is tapped.
        await(() -> body.findViewById(R.id.tvPraiseCount).isShown() && text(body, R.id.tvPraiseCount).contains("41"));
        body.findViewById(R.id.tvPraiseCount).performClick();
        org.robolectric.android.controller.ActivityController<NoticePraiseUserActivity> screen = Robolectric.buildActivity(
                NoticePraiseUserActivity.class, shadowOf(body).getNextStartedActivity()).setup();
        ListView list = screen.get().findViewById(R.id.lvPraiseUser);
        // More than 40 items: the first page and the footer, which the adapter counts.
        await(() -> list.getAdapter().getCount() > 40);
        int firstPage = list.getAdapter().getCount();
        // The footer asks for the next page.
        screen.get().findViewById(R.id.rlLoadMore).performClick();
        await(() -> list.getAdapter().getCount() > firstPage);
        int bothPages = list.getAdapter().getCount();
        android.content.res.Configuration turned = new android.content.res.Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // The rebuilt screen has its own list, found again by id.
        ListView shown = screen.configurationChange(turned).get().findViewById(R.id.lvPraiseUser);
        // At least the first page on the rebuilt list.
        await(() -> shown.getAdapter().getCount() >= firstPage);
        // Idling lets any late answer land before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bothPages, shown.getAdapter().getCount());
    }

    /** J51: a notice's readers show a wait sign on their tab until the server answers (the tab was blank). */
    @Test
    public void readersShowAWaitSignUntilTheyCome() throws Exception {
        // One receiver, ann, who has not read it.
        int id = server.addNotice(bob, "Trip", "Bus at 8", ann);
        login(bob);
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, new Intent().putExtra("noticeId", id)).setup().get();
        await(() -> text(body, R.id.tvReadCount).equals("已读0/1"));
        body.findViewById(R.id.tvReadCount).performClick();
        // Held before the readers screen is built, so its first request is the one held.
        java.util.concurrent.CountDownLatch held = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/notice/readers");
        NoticeReadersActivity readers = Robolectric.buildActivity(NoticeReadersActivity.class, shadowOf(body).getNextStartedActivity()).setup().get();
        // Idling lays out the loading view while its request is held.
        shadowOf(Looper.getMainLooper()).idle();
        View waiting = readers.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.viewLoading);
        // A ProgressBar that is shown and has a height, not an empty space.
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        // Releasing the answer lets the loading view hide once it arrives.
        held.countDown();
        await(() -> waiting.getVisibility() == View.GONE);
    }

    /** J51: a notice's praisers show a wait sign until the server answers (the page was blank). */
    @Test
    public void praisersShowAWaitSignUntilTheyCome() throws Exception {
        // Still signed in as ann, with no praise sent; only the wait sign is under test.
        int id = server.addNotice(bob, "Trip", "Friday", ann);
        // Held before the screen is built, so its first load waits.
        java.util.concurrent.CountDownLatch held = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/notice/praiseUserList");
        NoticePraiseUserActivity praisers = Robolectric.buildActivity(NoticePraiseUserActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NoticePraiseUserActivity.class).putExtra("noticeId", id).putExtra("praiseCount", 1)).setup().get();
        View waiting = praisers.findViewById(R.id.viewLoading);
        // The sign is checked right after setup, while the answer is held.
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        // Once released, the answer comes in and the sign is hidden.
        held.countDown();
        await(() -> waiting.getVisibility() == View.GONE);
    }

    /**
     * Finds the list on the first page with "read" false that has a view. It returns null if no
     * such page or view exists yet, and the callers' awaits treat null as not ready.
     */
    private static ListView unreadList(NoticeReadersActivity readers) {
        for (android.support.v4.app.Fragment page : readers.getSupportFragmentManager().getFragments()) {
            if (!page.getArguments().getBoolean("read") && page.getView() != null) {
                return page.getView().findViewById(R.id.lvUser);
            }
        }
        return null;
    }
}
