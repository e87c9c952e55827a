package com.elnoren.mobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.settings.InviteFriend2AppActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.CountDownLatch;

/** Inviting friends (J50), from the Mine tab: the user's invite code and the people who signed up with it. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        UserInfo user = new UserInfo();
        user.setId("ann");
        user.setPuid("p-ann");
        user.setInvitecode("AB123");
        user.setUnitId(server.getUser("ann").getString("fid"));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        server.addRecord("/apis/user/inviteUserList", new JSONObject().put("inviterPuid", "p-ann")
                .put("uid", "bob").put("puid", "p-bob").put("name", "Bob"));
        server.addRecord("/apis/user/inviteUserList", new JSONObject().put("inviterPuid", "p-ann")
                .put("uid", "cat").put("puid", "p-cat").put("name", "Cat"));
        server.addRecord("/apis/user/inviteUserList", new JSONObject().put("inviterPuid", "p-dan")
                .put("uid", "eve").put("puid", "p-eve").put("name", "Eve"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheCodeAndTheUsersInvited() throws Exception {
        InviteFriend2AppActivity activity = FollowTest.openFromMineTab("邀请好友", InviteFriend2AppActivity.class);
        ListView list = activity.findViewById(R.id.lvInviteUser);
        View head = list.getAdapter().getView(0, null, list);
        TextView count = head.findViewById(R.id.tvInvitNum);
        FriendTest.await(() -> "2人".equals(count.getText().toString()));
        assertEquals("AB#123", ((TextView) head.findViewById(R.id.tvInviteCode)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        FriendTest.await(() -> !activity.getSupportLoaderManager().hasRunningLoaders()); // the invitees' flower fetch must not reach the next test
    }

    /** A code of digits only has no letters to set the # after: it is shown with the # before it, not a closed app. */
    @Test
    public void codeOfDigitsOnlyIsShown() throws Exception {
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser().setInvitecode("123456");
        InviteFriend2AppActivity activity = FollowTest.openFromMineTab("邀请好友", InviteFriend2AppActivity.class);
        ListView list = activity.findViewById(R.id.lvInviteUser);
        View head = list.getAdapter().getView(0, null, list);
        FriendTest.await(() -> "2人".equals(((TextView) head.findViewById(R.id.tvInvitNum)).getText().toString()));
        assertEquals("#123456", ((TextView) head.findViewById(R.id.tvInviteCode)).getText().toString());
        FriendTest.await(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
    }

    /**
     * A session that holds no code (the user got one after signing in) takes it from the user's profile, also when
     * the profile answers after the invitees (whose flower counts are fetched at once).
     */
    @Test
    public void codeMissingFromTheSessionComesFromTheProfile() throws Exception {
        JSONObject ann = server.getUser("ann").put("invitecode", "CD456");
        server.addRecord("/apis/user/inviteUserList", new JSONObject().put("inviterPuid", ann.getString("puid"))
                .put("uid", "bob").put("puid", "p-bob").put("name", "Bob"));
        CountDownLatch listed = new CountDownLatch(1);
        HttpServer http = ReflectionHelpers.getField(server, "server");
        http.createContext("/apis/user/personInfo", exchange -> new Thread(() -> {
            try {
                listed.await();
            } catch (InterruptedException e) {
                return;
            }
            ReflectionHelpers.callInstanceMethod(server, "handle", ClassParameter.from(HttpExchange.class, exchange));
        }).start());
        signInWithNoCode(ann);
        InviteFriend2AppActivity activity = FollowTest.openFromMineTab("邀请好友", InviteFriend2AppActivity.class);
        ListView list = activity.findViewById(R.id.lvInviteUser);
        View head = list.getAdapter().getView(0, null, list);
        FriendTest.await(() -> "1人".equals(((TextView) head.findViewById(R.id.tvInvitNum)).getText().toString()));
        listed.countDown();
        TextView code = head.findViewById(R.id.tvInviteCode);
        FriendTest.await(() -> "CD#456".equals(code.getText().toString()));
        FriendTest.await(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
    }

    /** The 邀请好友 screen's title stands above the list of users invited, not under it. */
    @Test
    public void titleStandsAboveTheInvitedList() throws Exception {
        InviteFriend2AppActivity activity = FollowTest.openFromMineTab("邀请好友", InviteFriend2AppActivity.class);
        int[] title = new int[2];
        int[] list = new int[2];
        activity.findViewById(R.id.tvTitle).getLocationInWindow(title);
        activity.findViewById(R.id.lvInviteUser).getLocationInWindow(list);
        FriendTest.await(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
        assertTrue(title[1] < list[1]);
    }

    /** J50: the invited list reaches the screen's foot (it stood in a 200 dp strip, the screen under it blank). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void invitedListReachesTheScreensFoot() throws Exception {
        InviteFriend2AppActivity activity = FollowTest.openFromMineTab("邀请好友", InviteFriend2AppActivity.class);
        FriendTest.await(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
        View list = activity.findViewById(R.id.lvInviteUser);
        View screen = activity.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight());
    }

    /** ann signed in as the app keeps her, with no invite code of her own on the user. */
    private static void signInWithNoCode(JSONObject ann) throws Exception {
        UserInfo user = new UserInfo();
        user.setId(ann.getString("uid"));
        user.setPuid(ann.getString("puid"));
        user.setInvitecode("");
        user.setUnitId(ann.getString("fid"));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
    }

    /** A user who has no invite code is shown none and told so on 邀请, not shown and sent a lone "#". */
    @Test
    public void userWithoutACodeIsToldSo() throws Exception {
        signInWithNoCode(server.getUser("ann"));
        InviteFriend2AppActivity activity = FollowTest.openFromMineTab("邀请好友", InviteFriend2AppActivity.class);
        FriendTest.await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/user/personInfo"))
                && !activity.getSupportLoaderManager().hasRunningLoaders());
        ListView list = activity.findViewById(R.id.lvInviteUser);
        View head = list.getAdapter().getView(0, null, list);
        assertEquals("", ((TextView) head.findViewById(R.id.tvInviteCode)).getText().toString());
        head.findViewById(R.id.btninviteFriend).performClick();
        assertEquals("邀请码为空，不能分享噢", ShadowToast.getTextOfLatestToast());
    }
}
