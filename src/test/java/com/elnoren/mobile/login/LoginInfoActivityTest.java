package com.elnoren.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.contacts.ContactCache;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Another user's card (from the stored contacts, else from the server's person info) offers a chat; my own card
 * offers none.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginInfoActivityTest {
    private BackendServer server;
    private String bobUid;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        bobUid = server.addUser("bob", "pw", server.getUser("ann").getString("fid"));
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        LoginResult result = new LoginParser().parseLoginResponse(ApiUrls.getLoginUrl("ann", "secret", 1));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(result.getUserInfo(), result.getUnitInfo());
        // no person an earlier class stored: the contact store and its cache outlive a test
        ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        ContactCache.getInstance().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opened the way the member and reader lists open it (LoginInfoActivity.start). */
    private ViewGroup open(String uid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginInfoActivity.class).putExtra("uid", uid);
        LoginInfoActivity activity = Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get();
        ViewGroup card = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        await(() -> ((TextView) card.getChildAt(0)).length() > 0);
        if (!uid.equals(ApiUrls.getUid(activity))) {
            await(com.elnoren.mobile.contacts.ContactManager::isFriendsLoaded); // its stores must not reach the next test
        }
        return card;
    }

    @Test
    public void otherUsersCardComesFromTheServer() throws Exception {
        ViewGroup card = open(bobUid);
        assertEquals("bob", ((TextView) card.getChildAt(0)).getText().toString());
        assertEquals("Unit", ((TextView) card.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, card.getChildAt(4).getVisibility());

        card.getChildAt(4).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bobUid, chat.getStringExtra("imUsername"));
    }

    @Test
    public void ownCardHasNoChat() throws Exception {
        ViewGroup card = open(server.getUser("ann").getString("uid"));
        assertEquals("ann", ((TextView) card.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, card.getChildAt(4).getVisibility());
    }

    /** J48: a friend the server keeps (added before signing in again, or on another phone) is offered 删除好友, not 加为好友. */
    @Test
    public void friendKeptByTheServerIsShownAsAFriend() throws Exception {
        String ann = server.getUser("ann").getString("uid");
        new java.net.URL(server.getBaseUrl() + "/apis/contacts/addFriend?uid=" + ann + "&friendId=" + bobUid).openStream().close();
        com.elnoren.mobile.contacts.ContactManager.getInstance(RuntimeEnvironment.getApplication()).clear(); // as a sign-out leaves it
        ViewGroup card = open(bobUid);
        await(() -> "删除好友".equals(((TextView) card.getChildAt(5)).getText().toString()));
    }
}
