package com.elnoren.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.email.activity.EditEmailActivity;
import com.elnoren.email.activity.RecipientSelectActivity;
import com.elnoren.email.config.AppConfig;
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
import org.robolectric.shadows.ShadowToast;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/** J57: a composed email is sent through the server; no recipient sends nothing; an unsent email is kept as a draft. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
    private GreenMail server;

    @Before
    public void setUp() {
        server = MailTestSupport.startServer();
        new AccountLoader(RuntimeEnvironment.getApplication(), MailTestSupport.ADDRESS, MailTestSupport.PASSWORD, false).loadSession();
    }

    @After
    public void tearDown() throws Exception {
        MailTestSupport.stopServer(server);
    }

    private EditEmailActivity compose(String to, String subject) {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        RecipientSelectView receiver = (RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver);
        receiver.requestFocus();
        receiver.setText(to);
        ((EditText) edit.findViewById(R.id.write_email_et_subject)).setText(subject);
        edit.findViewById(R.id.actionbar_tv_send).performClick();
        return edit;
    }

    @Test
    public void composedEmailReachesServer() throws Exception {
        EditEmailActivity edit = compose("bob@example.com", "Reading group");

        MailTestSupport.await(() -> server.getReceivedMessages().length == 1);
        MimeMessage sent = server.getReceivedMessages()[0];
        assertEquals("Reading group", sent.getSubject());
        assertEquals("bob@example.com", sent.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals(MailTestSupport.ADDRESS, sent.getFrom()[0].toString());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void recipientPickerWithoutContactEmailsListsNone() throws Exception {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        edit.findViewById(R.id.write_email_add_receiver).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        RecipientSelectActivity picker = Robolectric.buildActivity(RecipientSelectActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.recipientLv);
        // no contact has an email: the bundled local list (empty) is shown
        MailTestSupport.await(() -> picker.findViewById(R.id.side_bar).getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void emptyRecipientSendsNothing() {
        EditEmailActivity edit = compose("", "No one");

        assertEquals(edit.getString(R.string.recipient_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(0, server.getReceivedMessages().length);
    }

    @Test
    public void unsentEmailIsKeptAsServerDraft() throws Exception {
        server.getSmtp().stopService();
        compose("bob@example.com", "Try again later");

        Session session = Session.getInstance(server.getImap().getServerSetup().configureJavaMailSessionProperties(null, false));
        Store store = session.getStore("imap");
        store.connect(MailTestSupport.ADDRESS, MailTestSupport.PASSWORD);
        MailTestSupport.await(() -> draftCount(store) == 1);
        Folder drafts = store.getFolder(AppConfig.draftFolderName);
        drafts.open(Folder.READ_ONLY);
        assertEquals("Try again later", drafts.getMessage(1).getSubject());
        store.close();
    }

    private static int draftCount(Store store) {
        try {
            Folder drafts = store.getFolder(AppConfig.draftFolderName);
            return drafts.exists() ? drafts.getMessageCount() : 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
