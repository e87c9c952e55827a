package com.elnoren.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elnoren.email.activity.AccountActivity;
import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.dao.ServerDao;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J55: binding a mail account from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {
    private GreenMail server;

    @Before
    public void setUp() {
        server = MailTestSupport.startServer();
    }

    @After
    public void tearDown() {
        MailTestSupport.stopServer(server);
    }

    private AccountActivity bind(String address, String password) {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(address);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.bt_bind).performClick();
        return activity;
    }

    @Test
    public void bindsAccountAndOpensMailbox() throws Exception {
        AccountActivity activity = bind(MailTestSupport.ADDRESS, MailTestSupport.PASSWORD);
        MailTestSupport.await(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmailPullHomeActivity.class.getName(), next.getComponent().getClassName());
        List<AccountBind> binds = new AccountBindDao(activity).queryAccountBinds("1001");
        assertEquals(1, binds.size());
        assertEquals(MailTestSupport.ADDRESS, binds.get(0).getLoginName());
        assertNotNull(new ServerDao(RuntimeEnvironment.getApplication()).getServerByLoginName(MailTestSupport.ADDRESS));
    }
}
