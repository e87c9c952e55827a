package com.elnoren.email;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.activity.EmailDetailActivity;
import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.loader.AccountLoader;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J56: the mailbox lists what the server holds and opens a message. */
@RunWith(RobolectricTestRunner.class)
public class MailboxTest {
    private GreenMail server;

    @Before
    public void setUp() {
        server = MailTestSupport.startServer();
        GreenMailUtil.sendTextEmail(MailTestSupport.ADDRESS, "bob@example.com", "Library hours",
                "Open until nine tonight.", server.getSmtp().getServerSetup());
        new AccountLoader(RuntimeEnvironment.getApplication(), MailTestSupport.ADDRESS, MailTestSupport.PASSWORD, false).loadSession();
    }

    @After
    public void tearDown() {
        MailTestSupport.stopServer(server);
    }

    @Test
    public void listsServerMessageAndOpensIt() throws Exception {
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        MailTestSupport.await(() -> {
            ListView shown = (ListView) home.findViewById(R.id.box_data_lv);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() > 1;
        });
        ListView list = (ListView) home.findViewById(R.id.box_data_lv);

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(EmailDetailActivity.class.getName(), open.getComponent().getClassName());
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, open).setup().get();
        TextView subject = (TextView) detail.findViewById(R.id.tv_mailsubject);
        MailTestSupport.await(() -> "Library hours".contentEquals(subject.getText()));
    }
}
