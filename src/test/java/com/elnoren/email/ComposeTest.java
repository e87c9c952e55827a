package com.elnoren.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.elnoren.email.activity.EditEmailActivity;
import com.elnoren.email.loader.AccountLoader;
import com.elnoren.email.view.recipients.RecipientSelectView;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

/** J57: a composed email is sent through the server. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
    private GreenMail server;

    @Before
    public void setUp() {
        server = MailTestSupport.startServer();
        new AccountLoader(RuntimeEnvironment.getApplication(), MailTestSupport.ADDRESS, MailTestSupport.PASSWORD, false).loadSession();
    }

    @After
    public void tearDown() {
        MailTestSupport.stopServer(server);
    }

    @Test
    public void composedEmailReachesServer() throws Exception {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        RecipientSelectView to = (RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver);
        to.requestFocus();
        to.setText("bob@example.com");
        ((EditText) edit.findViewById(R.id.write_email_et_subject)).setText("Reading group");
        edit.findViewById(R.id.actionbar_tv_send).performClick();

        MailTestSupport.await(() -> server.getReceivedMessages().length == 1);
        MimeMessage sent = server.getReceivedMessages()[0];
        assertEquals("Reading group", sent.getSubject());
        assertEquals("bob@example.com", sent.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals(MailTestSupport.ADDRESS, sent.getFrom()[0].toString());
        assertTrue(edit.isFinishing());
    }
}
