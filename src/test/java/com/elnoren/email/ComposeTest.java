package com.elnoren.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.email.activity.AddAccountActivity;
import com.elnoren.email.activity.EditEmailActivity;
import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.activity.RecipientSelectActivity;
import com.elnoren.email.account.CurrentUserCache;
import com.elnoren.email.bean.Recipient;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.enums.LoginError;
import com.elnoren.email.loader.AccountLoader;
import com.elnoren.email.photopicker.PhotoPickerActivity;
import com.elnoren.email.service.MailParser;
import com.elnoren.email.view.recipients.RecipientSelectView;
import com.elnoren.email.view.recipients.Sidebar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.contacts.ContactsSyncManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.stub.backend.BackendServer;
import com.icegreen.greenmail.util.GreenMail;
import jp.wasabeef.richeditor.RichEditor;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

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
        return compose(Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get(), to, subject);
    }

    private EditEmailActivity compose(EmailPullHomeActivity home, String to, String subject) {
        GroupTestSupport.tap(home.findViewById(R.id.bar_iv_pic)); // new mail, from the mailbox
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecipientSelectView receiver = (RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver);
        receiver.requestFocus();
        receiver.setText(to);
        assertTrue(edit.findViewById(R.id.write_email_et_subject).getHeight() > 0); // the form scrolls: each field can be typed into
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

    /** J57: an address with an apostrophe (o'brien@, as Irish names have it) is an address: it was refused as not one. */
    @Test
    public void addressWithAnApostropheReceivesTheMail() throws Exception {
        EditEmailActivity edit = compose("o'brien@example.com", "Reading group");
        assertNotEquals(edit.getString(R.string.please_input_correct_email_address), ShadowToast.getTextOfLatestToast());
        MailTestSupport.await(() -> server.getReceivedMessages().length == 1);
        assertEquals("o'brien@example.com", server.getReceivedMessages()[0].getRecipients(Message.RecipientType.TO)[0].toString());
    }

    /** J84, J57: a page's 写邮件 naming subject, receiver and text (CLIENT_OPEN_EMAIL) is addressed to the receiver, as an address's 写邮件 is. */
    @Test
    public void mailAPageWritesShowsItsReceiverAsTheRecipient() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("http://127.0.0.1/portal.html");
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebAppViewerActivity.class).putExtra("webViewerParams", params)).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.wv_ccs)).getChildAt(0);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(web).getJavascriptInterface(WebAppViewerFragment.JS_INTERFACE_NAME))
                .postNotification("CLIENT_OPEN_EMAIL", "{\"option\":\"writeMail\",\"param\":"
                        + "\"{\\\"subject\\\":\\\"Trip\\\",\\\"receiver\\\":\\\"bob@example.com\\\",\\\"content\\\":\\\"Hi\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("bob@example.com, ", ((TextView) edit.findViewById(R.id.write_email_et_receiver)).getText().toString());
        assertEquals("Trip", ((TextView) edit.findViewById(R.id.write_email_et_subject)).getText().toString());
    }

    /** J57: the picture, file and cloud-disk buttons show once the add-attachment button is tapped, not before; a second tap puts them away. */
    @Test
    public void attachmentKindsShowOnlyOnceTheAddButtonIsTapped() {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        assertFalse(edit.findViewById(R.id.write_email_pic).isShown());
        openAttachmentKinds(edit);
        assertTrue(edit.findViewById(R.id.write_email_pic).isShown());
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_bt_add_attach));
        assertFalse(edit.findViewById(R.id.write_email_pic).isShown());
    }

    /** J57: a mail without files shows no blank band under the send button: the files' row (a wrap-measured row) took 200 dp. */
    @Test
    public void mailWithoutFilesShowsNoBlankFilesRow() {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        assertEquals(0, edit.findViewById(R.id.attachment_container).getHeight());
    }

    /** J57: the from-collection button beside the add-attachment button has a face and answers a tap (it was 0 px high). */
    @Test
    public void fromCollectionButtonCanBeTapped() {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_attachment));
        assertEquals(edit.getString(R.string.add_from_collection), ShadowToast.getTextOfLatestToast());
    }

    /** J57: with the attachment kinds closed again, the add button's count of the files added (its blue 1) reads on its ground. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileCountReadsOnTheClosedAddButton() {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        openAttachmentKinds(edit);
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_pic));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("picker_result", new ArrayList<>(Collections.singletonList("/sdcard/DCIM/map.jpg"))));
        openAttachmentKinds(edit); // closes them
        TextView count = (TextView) edit.findViewById(R.id.write_email_bt_add_attach);
        assertEquals("1", count.getText().toString());
        Bitmap shown = Bitmap.createBitmap(count.getWidth(), count.getHeight(), Bitmap.Config.ARGB_8888);
        count.draw(new Canvas(shown));
        float text = Color.luminance(count.getCurrentTextColor()), ground = Color.luminance(shown.getPixel(1, 1));
        assertTrue((Math.max(text, ground) + 0.05f) / (Math.min(text, ground) + 0.05f) >= 3); // contrast of 3:1 at least
    }

    /** Taps the add-attachment button, which opens the attachment kinds (picture, file, cloud disk). */
    static void openAttachmentKinds(EditEmailActivity edit) {
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_bt_add_attach));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attachmentButtonsOpenTheirPickers() {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        openAttachmentKinds(edit);
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_pic));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result",
                new ArrayList<>(Collections.singletonList("/sdcard/DCIM/map.jpg"))));
        RecyclerView files = (RecyclerView) edit.findViewById(R.id.attachment_container);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.write_email_et_receiver)); // a field holds the focus, as on a device
        for (View touchable : files.getChildAt(0).getTouchables()) {
            assertFalse(touchable instanceof CheckBox); // the row offers no check box of its own
        }
        files.getChildAt(0).performClick(); // the picked photo's menu: its delete says so and removes it
        shadowOf(Looper.getMainLooper()).idle();
        TextView delete = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_del);
        assertEquals("删除", delete.getText().toString());
        GroupTestSupport.tap(delete);
        assertEquals(0, files.getAdapter().getItemCount());
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_yunpan));
        assertEquals(CloudFileListActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_file));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the file picker
    }

    /** J57: a file named in capitals (as scanners name them), picked from the phone, is listed with its kind's icon. */
    @Test
    public void fileNamedInCapitalsIsListedWithItsKindsIcon() throws Exception {
        View row = attachPhoneFile("SCAN.PDF");
        assertEquals("SCAN.PDF", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.file_img);
        assertEquals(R.mipmap.email_pdf_img, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** J57: a text file picked from the phone is listed with the text icon, as the mail page shows it, not Word's. */
    @Test
    public void textFileIsListedWithTheTextIcon() throws Exception {
        ImageView icon = (ImageView) attachPhoneFile("list.txt").findViewById(R.id.file_img);
        assertEquals(R.mipmap.email_attach_txt_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** J57: the kinds' icons of files added to a mail tell them apart: a ZIP's is not drawn as a PDF's, a text file's not as another file's. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void kindsIconsOfFilesAddedLookApart() throws Exception {
        assertTrue(looksApart(iconColour("notes.zip"), iconColour("minutes.pdf")));
        assertTrue(looksApart(iconColour("list.txt"), iconColour("minutes.docx")));
    }

    /** The colour of the kind icon the row of a file of this name shows, as drawn. */
    private static int iconColour(String name) throws Exception {
        ImageView icon = (ImageView) attachPhoneFile(name).findViewById(R.id.file_img);
        Bitmap shown = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        icon.getDrawable().setBounds(0, 0, 4, 4);
        icon.getDrawable().draw(new Canvas(shown));
        return shown.getPixel(2, 2);
    }

    private static boolean looksApart(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) >= 96;
    }

    /** J57: a phone file's row in the mail's file picker tells when it was last changed after a label, not run into it. */
    @Test
    public void filePickerRowGivesTheLastChangeAfterALabel() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "plan.txt");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        openAttachmentKinds(edit);
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_file));
        ViewGroup content = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView files = (ListView) content.getChildAt(1);
        View row = files.getAdapter().getView(files.getAdapter().getCount() - 1, null, files); // the file, after the folders
        assertEquals("修改时间：" + new java.text.SimpleDateFormat("dd/MM/yyyy").format(file.lastModified()),
                ((TextView) row.findViewById(R.id.ftype)).getText().toString().split(",")[0]);
    }

    /** Puts an empty file of this name on the phone, attaches it to a new mail with 文件 and gives its row there. */
    private static View attachPhoneFile(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        openAttachmentKinds(edit);
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_file));
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView files = (ListView) content.getChildAt(1);
        for (int i = 0; i < files.getAdapter().getCount(); i++) { // its row, below the app's own folders
            View row = files.getAdapter().getView(i, null, files);
            if (name.contentEquals(((TextView) row.findViewById(R.id.fname)).getText())) {
                row.findViewById(R.id.file_mark).performClick();
            }
        }
        ((ViewGroup) content.getChildAt(2)).getChildAt(1).performClick(); // the picker's commit
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) edit.findViewById(R.id.attachment_container)).getChildAt(0);
    }

    /** J57: a picked file is listed by the last 8 characters of its name, an emoji among them whole. */
    /** J57: photos ticked in the mail's photo picker were unticked after a turn, so 完成 attached none. */
    @Test
    public void photoPickerKeepsItsTicksOverATurn() throws Exception {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        openAttachmentKinds(edit);
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_pic));
        java.io.File map = GroupTestSupport.picture(edit, "map.png");
        GroupTestSupport.phoneHolds(map, GroupTestSupport.picture(edit, "hall.png"));
        org.robolectric.android.controller.ActivityController<PhotoPickerActivity> picker =
                Robolectric.buildActivity(PhotoPickerActivity.class, shadowOf(edit).getNextStartedActivity()).setup().visible();
        ListView photos = (ListView) ((ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        ViewGroup turned = (ViewGroup) ((ViewGroup) picker.recreate().get().findViewById(android.R.id.content)).getChildAt(0);
        turned.getChildAt(1).performClick(); // 完成
        assertEquals(Collections.singletonList(map.getPath()),
                shadowOf(picker.get()).getResultIntent().getStringArrayListExtra(PhotoPickerActivity.KEY_RESULT));
    }

    /** J57: the mail's photo picker, opened with its camera asked for, offers 拍照, and the photo taken is attached to the mail. */
    @Test
    public void photoPickerTakesAPhotoForTheMail() throws Exception {
        GroupTestSupport.openableSystemCamera();
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        openAttachmentKinds(edit);
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_pic));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().visible().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        View camera = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TextView && "拍照".contentEquals(((TextView) root.getChildAt(i)).getText())) {
                camera = root.getChildAt(i);
            }
        }
        assertNotNull(camera);
        GroupTestSupport.tap(camera);
        Intent capture = shadowOf(picker).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        java.io.File photo = new java.io.File(((android.net.Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3}); // the camera writes its photo
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView files = (RecyclerView) edit.findViewById(R.id.attachment_container);
        assertEquals(1, files.getAdapter().getItemCount());
    }

    /** J57: a file added to a new mail was gone when Android had rebuilt the compose screen behind the picture picker; only the next went out. */
    @Test
    public void attachmentOutlivesTheComposeScreenRebuiltBehindThePicker() {
        ActivityController<EditEmailActivity> controller = Robolectric.buildActivity(EditEmailActivity.class).setup();
        openAttachmentKinds(controller.get());
        GroupTestSupport.tap(controller.get().findViewById(R.id.write_email_pic));
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", new ArrayList<>(Collections.singletonList("/sdcard/DCIM/map.jpg"))));
        GroupTestSupport.tap(controller.get().findViewById(R.id.write_email_pic)); // the picker again, the screen rebuilt behind it
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(controller.get()).getNextStartedActivityForResult();
        android.os.Bundle saved = new android.os.Bundle();
        controller.pause().stop().saveInstanceState(saved).destroy();
        Parcel p = Parcel.obtain(); // Android keeps the saved state through a Parcel
        p.writeBundle(saved);
        p.setDataPosition(0);
        EditEmailActivity rebuilt = Robolectric.buildActivity(EditEmailActivity.class).setup(p.readBundle(EditEmailActivity.class.getClassLoader())).get();
        p.recycle();
        shadowOf(rebuilt).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", new ArrayList<>(Collections.singletonList("/sdcard/DCIM/hall.jpg"))));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView files = (RecyclerView) rebuilt.findViewById(R.id.attachment_container);
        assertEquals(2, files.getAdapter().getItemCount());
        assertEquals("map.jpg", ((TextView) files.getChildAt(0).findViewById(R.id.file_name)).getText().toString()); // the first, then hall.jpg
        assertEquals("2", ((TextView) rebuilt.findViewById(R.id.write_email_bt_add_attach)).getText().toString());
    }

    @Test
    public void attachmentListedByItsNamesEndKeepsAnEmojiWhole() {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        openAttachmentKinds(edit);
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_pic));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result",
                new ArrayList<>(Collections.singletonList("/sdcard/DCIM/照片\uD83D\uDE00abc.jpg"))));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView files = (RecyclerView) edit.findViewById(R.id.attachment_container);
        assertEquals("\uD83D\uDE00abc.jpg", ((TextView) files.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
    }

    /** J57: the recipient picker, opened from 收件人's add button, is titled 收件人选择. */
    @Test
    public void recipientPickerIsTitledInWords() throws Exception {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_add_receiver));
        RecipientSelectActivity picker = Robolectric.buildActivity(RecipientSelectActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        MailTestSupport.await(() -> picker.findViewById(R.id.side_bar).getVisibility() == View.GONE);
        assertEquals("收件人选择", ((TextView) picker.findViewById(R.id.tv_actionbar)).getText().toString());
    }

    @Test
    public void recipientPickerWithoutContactEmailsListsNone() throws Exception {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        assertFalse(edit.findViewById(R.id.write_email_et_copy).isShown()); // copy, blind copy and sender open from their summary line
        GroupTestSupport.tap(edit.findViewById(R.id.lessInfoTv));
        assertTrue(edit.findViewById(R.id.write_email_et_copy).isShown());
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_add_receiver));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        RecipientSelectActivity picker = Robolectric.buildActivity(RecipientSelectActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.recipientLv);
        // no contact has an email: the bundled local list (empty) is shown
        MailTestSupport.await(() -> picker.findViewById(R.id.side_bar).getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void recipientPickerListsEachRecipientOfARecentMail() throws Exception {
        // a mail to two people: the first typed address is taken with Enter, the second when the send button takes the focus
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        RecipientSelectView receiver = (RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver);
        receiver.requestFocus();
        receiver.setText("bob@example.com");
        receiver.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        receiver.append("cat@example.com");
        edit.findViewById(R.id.actionbar_tv_send).performClick();
        MailTestSupport.await(() -> server.getReceivedMessages().length == 2); // one copy for each recipient
        // the sent mail as the mailbox stores it once the sent folder is fetched
        new MailDao(edit).saveMails(Collections.singletonList(new MailParser(server.getReceivedMessages()[0], "1")),
                AppConfig.sentFolderName);
        // then a mail to one of them alone: the picker lists that address once
        compose("bob@example.com", "Just you");
        MailTestSupport.await(() -> server.getReceivedMessages().length == 3);
        MimeMessage alone = null; // the server's received order is not the sending order
        for (MimeMessage m : server.getReceivedMessages()) if ("Just you".equals(m.getSubject())) alone = m;
        new MailDao(edit).saveMails(Collections.singletonList(new MailParser(alone, "2")), AppConfig.sentFolderName);

        EditEmailActivity next = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        ListView list = openRecipientPicker(next);
        assertEquals(Arrays.asList(MailTestSupport.ADDRESS, "bob@example.com", "cat@example.com"), sortedAddresses(list));
        View first = list.getChildAt(0); // the recent recipients' title tops the first of them
        assertTrue(first.findViewById(R.id.sortTitleTv).isShown() && first.findViewById(R.id.sortTitleTv).getTop() < first.findViewById(R.id.receiver_name).getTop());
        assertNotNull(((ImageView) first.findViewById(R.id.recipient_select)).getDrawable()); // each row shows its tick box
    }

    /** J57: with a mail to "Zhang, San" (a name holding a comma, as Outlook writes Last, First) stored, the picker still lists its recipients. */
    @Test
    public void recipientPickerListsANameHoldingAComma() throws Exception {
        MimeMessage mail = GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "bob@example.com", "Minutes", "Attached.", server.getSmtp().getServerSetup());
        mail.setRecipients(Message.RecipientType.TO, "\"Zhang, San\" <zhang@example.com>");
        GreenMailUtil.sendMimeMessage(mail);
        MailTestSupport.await(() -> server.getReceivedMessages().length == 1);
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        new MailDao(edit).saveMails(Collections.singletonList(new MailParser(server.getReceivedMessages()[0], "1")), AppConfig.inboxFolderName);
        assertEquals(Arrays.asList("\"Zhang, San\" <zhang@example.com>", "bob@example.com"), sortedAddresses(openRecipientPicker(edit))); // named addresses as stored
    }

    /** J57: with no contact holding an email, a word typed in the picker's search narrows its recent recipients. */
    @Test
    public void pickerSearchNarrowsTheRecentRecipients() throws Exception {
        ListView list = pickerWithCatAsARecentRecipient();
        ((EditText) ((Activity) list.getContext()).findViewById(R.id.searchView)).setText("cat");
        assertEquals(Arrays.asList("cat@example.com"), sortedAddresses(list));
    }

    /** J57: a word typed in the picker's search with a capital (Cat), or with a space after it as a keyboard's suggestion leaves it, found nobody, while the editor's own suggestions and 搜索联系人 take both. */
    @Test
    public void pickerSearchTakesACapitalAndATrailingSpace() throws Exception {
        ListView list = pickerWithCatAsARecentRecipient();
        EditText search = (EditText) ((Activity) list.getContext()).findViewById(R.id.searchView);
        search.setText("Cat");
        assertEquals(Arrays.asList("cat@example.com"), sortedAddresses(list));
        search.setText("cat@example.com ");
        assertEquals(Arrays.asList("cat@example.com"), sortedAddresses(list));
    }

    /** The recipient picker of a new mail, with no contact holding an email and cat@example.com a recent sender. */
    private ListView pickerWithCatAsARecentRecipient() throws Exception {
        GreenMailUtil.sendMimeMessage(GreenMailUtil.createTextEmail("cat@example.com", "bob@example.com", "Minutes", "Attached.", server.getSmtp().getServerSetup()));
        MailTestSupport.await(() -> server.getReceivedMessages().length == 1);
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        new MailDao(edit).saveMails(Collections.singletonList(new MailParser(server.getReceivedMessages()[0], "1")), AppConfig.inboxFolderName);
        return openRecipientPicker(edit);
    }

    /** J57: the recipient picker's list reaches the screen's foot over its search field (it stood in a 200 dp strip, blank under it). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void recipientListReachesTheScreensFoot() throws Exception {
        ListView list = openRecipientPicker(Robolectric.buildActivity(EditEmailActivity.class).setup().get());
        GroupTestSupport.assertReachesTheScreensFoot(list);
    }

    /** The recipient picker opened with the editor's +, its list filled. */
    private static ListView openRecipientPicker(EditEmailActivity edit) throws InterruptedException {
        edit.findViewById(R.id.write_email_add_receiver).performClick();
        RecipientSelectActivity picker = Robolectric.buildActivity(RecipientSelectActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().visible().get();
        MailTestSupport.await(() -> picker.findViewById(R.id.side_bar).getVisibility() == View.GONE);
        return (ListView) picker.findViewById(R.id.recipientLv);
    }

    private static List<String> sortedAddresses(ListView list) {
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add(((Recipient) list.getAdapter().getItem(i)).getEmail());
        }
        Collections.sort(listed);
        return listed;
    }

    @Test
    public void keyboardsActionKeyEndsEachTypedRecipient() throws Exception {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        RecipientSelectView receiver = (RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver);
        receiver.requestFocus();
        receiver.append("bob@example.com");
        GroupTestSupport.pressAction(receiver, EditorInfo.IME_ACTION_DONE); // the keyboard's key after an address
        receiver.append("cat@example.com");
        edit.findViewById(R.id.actionbar_tv_send).performClick();
        MailTestSupport.await(() -> server.getReceivedMessages().length == 2); // one copy for each recipient
    }

    /** The user's friends as the back end serves them: with an email and the name's pinyin. */
    private static final String[] PICKER_PINYIN = {"an ran", "bai lu", "cao yu", "chen mo", "deng yi", "fang hua", "gao shan",
            "han xue", "jiang he", "li ming", "ma li", "sun qi", "wang fang", "xu yang", "zhang san"};

    /** The recipient picker the compose screen's add button opens, the friends of PICKER_PINYIN listed in it. */
    private static RecipientSelectActivity pickerWithFriends() throws Exception {
        return pickerControllerWithFriends().get();
    }

    private static ActivityController<RecipientSelectActivity> pickerControllerWithFriends() throws Exception {
        ContactPersonInfoDao contacts = ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < PICKER_PINYIN.length; i++) {
            ContactPersonInfo friend = new ContactPersonInfo();
            friend.setUid("pick" + i);
            friend.setName(PICKER_PINYIN[i]);
            friend.setEmail(PICKER_PINYIN[i].replace(" ", "") + "@example.com");
            friend.setFullpinyin(PICKER_PINYIN[i]);
            friend.setSimplepinyin(PICKER_PINYIN[i].replaceAll("(\\w)\\w* ?", "$1"));
            friend.setCata(2);
            contacts.insertPerson(friend);
        }
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        edit.findViewById(R.id.write_email_add_receiver).performClick();
        ActivityController<RecipientSelectActivity> controller = Robolectric.buildActivity(RecipientSelectActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup();
        awaitFriendsListed(controller.get());
        return controller;
    }

    private static void awaitFriendsListed(RecipientSelectActivity picker) throws InterruptedException {
        ListView list = (ListView) picker.findViewById(R.id.recipientLv);
        MailTestSupport.await(() -> list.getAdapter().getCount() >= PICKER_PINYIN.length
                && picker.findViewById(R.id.side_bar).getVisibility() == View.VISIBLE);
    }

    private static void removePickerFriends() {
        for (int i = 0; i < PICKER_PINYIN.length; i++) {
            // the contact database outlives one test
            ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).deleteFriend("pick" + i);
        }
    }

    @Test
    public void sidebarLetterScrollsPickerToThatLetter() throws Exception {
        try {
            RecipientSelectActivity picker = pickerWithFriends();
            ListView list = (ListView) picker.findViewById(R.id.recipientLv);
            Sidebar bar = (Sidebar) picker.findViewById(R.id.side_bar);
            // touch "J", the tenth of the bar's 27 letters
            MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 9.5f / 27, 0);
            bar.dispatchTouchEvent(touch);
            touch.recycle();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("jiang he", ((Recipient) list.getItemAtPosition(list.getFirstVisiblePosition())).getFullpinyin());
        } finally {
            removePickerFriends();
        }
    }

    /** J57: a recipient ticked in the picker is still handed to the mail after a turn. */
    @Test
    public void recipientTickedInThePickerIsHandedOnAfterATurn() throws Exception {
        try {
            ActivityController<RecipientSelectActivity> controller = pickerControllerWithFriends();
            ListView list = (ListView) controller.get().findViewById(R.id.recipientLv);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            android.content.res.Configuration landscape = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
            landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            RecipientSelectActivity turned = controller.configurationChange(landscape).get();
            awaitFriendsListed(turned);
            turned.findViewById(R.id.actionbar_tv_send).performClick();
            assertEquals(1, ((java.util.List<?>) shadowOf(turned).getResultIntent().getSerializableExtra(RecipientSelectActivity.SELECT_DATA_KEY)).size());
        } finally {
            removePickerFriends();
        }
    }

    /** J57: the recipient picker's title shows on the screen (the letter bar below the list pushed it under the bottom). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void recipientPickersTitleShowsOnTheScreen() throws Exception {
        try {
            RecipientSelectActivity picker = pickerControllerWithFriends().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            TextView title = (TextView) picker.findViewById(R.id.tv_actionbar);
            android.graphics.Rect shown = new android.graphics.Rect();
            assertTrue(title.getGlobalVisibleRect(shown));
            assertEquals(title.getHeight(), shown.height());
        } finally {
            removePickerFriends();
        }
    }

    /** J57: turned after a search, the picker showed the searched word over every friend, the search no longer applied. */
    @Test
    public void pickerTurnedAfterASearchListsWhatItsFieldSays() throws Exception {
        try {
            ActivityController<RecipientSelectActivity> controller = pickerControllerWithFriends();
            ((EditText) controller.get().findViewById(R.id.searchView)).setText("ng");
            RecipientSelectActivity turned = controller.recreate().get();
            awaitFriendsListed(turned);
            String typed = ((EditText) turned.findViewById(R.id.searchView)).getText().toString();
            ListView list = (ListView) turned.findViewById(R.id.recipientLv);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                assertTrue(((Recipient) list.getAdapter().getItem(i)).getFullpinyin().contains(typed));
            }
        } finally {
            removePickerFriends();
        }
    }

    /** J57: flinging the picker's list found by a search, the letter shown is that of the rows at the top (it was the unsearched list's). */
    @Test
    public void letterShownWhileFlingingFollowsTheSearchedList() throws Exception {
        try {
            RecipientSelectActivity picker = pickerWithFriends();
            ListView list = (ListView) picker.findViewById(R.id.recipientLv);
            ((EditText) picker.findViewById(R.id.searchView)).setText("ng"); // deng yi, fang hua, jiang he, ...
            shadowOf(Looper.getMainLooper()).idle();
            list.fling(2000);
            shadowOf(Looper.getMainLooper()).runOneTask(); // the letter shown as the fling starts
            String top = ((Recipient) list.getItemAtPosition(list.getFirstVisiblePosition())).getFullpinyin();
            assertEquals(top.substring(0, 1).toUpperCase(), ((TextView) picker.findViewById(R.id.indexTv)).getText().toString());
        } finally {
            removePickerFriends();
        }
    }

    /** J57: a friend's whole pinyin typed as one word in the picker's search finds the friend (the pinyin is kept with a space between syllables). */
    @Test
    public void pickerFindsAFriendByTheWholePinyinTypedAsOneWord() throws Exception {
        ContactPersonInfo friend = new ContactPersonInfo();
        friend.setUid("pick-dy");
        friend.setName("邓一");
        friend.setEmail("d1@example.com");
        friend.setFullpinyin("deng yi");
        friend.setSimplepinyin("dy");
        friend.setCata(2);
        ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).insertPerson(friend);
        try {
            EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
            edit.findViewById(R.id.write_email_add_receiver).performClick();
            RecipientSelectActivity picker = Robolectric.buildActivity(RecipientSelectActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
            ListView list = (ListView) picker.findViewById(R.id.recipientLv);
            MailTestSupport.await(() -> list.getAdapter().getCount() > 0); // the recipients bound, not the layout's side bar
            ((EditText) picker.findViewById(R.id.searchView)).setText("dengyi");
            assertEquals(Arrays.asList("d1@example.com"), sortedAddresses(list));
        } finally {
            ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).deleteFriend("pick-dy"); // the contact database outlives one test
        }
    }

    /** J57: a colleague the sign-in synced from the server, with an email, is listed in the picker and found by his initials (he was left out). */
    @Test
    public void colleagueSyncedFromTheServerIsFoundInThePickerByHisInitials() throws Exception {
        BackendServer backend = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, backend.getBaseUrl());
        try {
            String fid = backend.getUser("ann").getString("fid");
            backend.addRecord("/apis/contacts/departmentPersons", new JSONObject().put("uid", "77").put("name", "邓一")
                    .put("email", "d1@example.com").put("fid", fid).put("deptID", "d1"));
            UserInfo ann = new UserInfo();
            ann.setId(backend.getUser("ann").getString("uid"));
            ann.setUnitId(fid);
            LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(ann, null);
            new ContactsSyncManager(RuntimeEnvironment.getApplication()).syncDepartments(null); // as the sign-in does
            FutureTask<Void> synced = new FutureTask<Void>(() -> { }, null);
            ReflectionHelpers.<Executor>getStaticField(ContactsSyncManager.class, "EXECUTOR").execute(synced);
            MailTestSupport.await(synced::isDone);
            EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
            edit.findViewById(R.id.write_email_add_receiver).performClick();
            RecipientSelectActivity picker = Robolectric.buildActivity(RecipientSelectActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
            ListView list = (ListView) picker.findViewById(R.id.recipientLv);
            MailTestSupport.await(() -> list.getAdapter().getCount() > 0 || picker.findViewById(R.id.side_bar).getVisibility() == View.GONE);
            ((EditText) picker.findViewById(R.id.searchView)).setText("dy");
            assertEquals(Arrays.asList("d1@example.com"), sortedAddresses(list));
        } finally {
            ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).deleteContacts(); // the contact database outlives one test
            backend.stop();
        }
    }

    /** J57: a search in the picker ended with the keyboard's key keeps listing its friends (the key put a line break into it, and nothing matched). */
    @Test
    public void pickerSearchEndedWithTheKeyboardKeyKeepsItsMatches() throws Exception {
        try {
            RecipientSelectActivity picker = pickerWithFriends();
            EditText search = (EditText) picker.findViewById(R.id.searchView);
            search.setText("ng");
            search.setSelection(search.length()); // typed: the cursor after the word
            EditorInfo shown = new EditorInfo();
            search.onCreateInputConnection(shown);
            GroupTestSupport.pressAction(search, shown.imeOptions & EditorInfo.IME_MASK_ACTION); // the key the keyboard shows
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) picker.findViewById(R.id.recipientLv);
            assertTrue(list.getAdapter().getCount() > 0);
            assertEquals("deng yi", ((Recipient) list.getAdapter().getItem(0)).getFullpinyin());
        } finally {
            removePickerFriends();
        }
    }

    /** J57: the text of a mail written before the phone was turned goes with the mail (the turn emptied it). */
    @Test
    public void mailTextOutlivesATurn() throws Exception {
        ActivityController<EditEmailActivity> controller = Robolectric.buildActivity(EditEmailActivity.class).setup();
        ((RichEditor) controller.get().findViewById(R.id.write_email_et_content)).setHtml("See you on Thursday.");
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        EditEmailActivity edit = controller.configurationChange(turned).get();
        RecipientSelectView receiver = (RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver);
        receiver.requestFocus();
        receiver.setText("bob@example.com");
        ((EditText) edit.findViewById(R.id.write_email_et_subject)).setText("Reading group");
        edit.findViewById(R.id.actionbar_tv_send).performClick();
        MailTestSupport.await(() -> server.getReceivedMessages().length == 1);
        assertTrue(GreenMailUtil.getBody(server.getReceivedMessages()[0]).contains("See you on Thursday."));
    }

    @Test
    public void recipientOutlivesTheComposeScreenBeingRebuilt() {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        RecipientSelectView receiver = (RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver);
        receiver.requestFocus();
        receiver.setText("bob@example.com");
        edit.findViewById(R.id.write_email_et_subject).requestFocus(); // the typed address becomes a recipient
        receiver.getText().append("cat@exam"); // and a second one is half typed
        Parcel p = Parcel.obtain(); // a turn or a restored process: the field's state goes through a Parcel
        p.writeParcelable(receiver.onSaveInstanceState(), 0);
        p.setDataPosition(0);
        Parcelable state = p.readParcelable(edit.getClassLoader());
        p.recycle();
        RecipientSelectView again = (RecipientSelectView) Robolectric.buildActivity(EditEmailActivity.class).setup().get()
                .findViewById(R.id.write_email_et_receiver);
        again.onRestoreInstanceState(state);
        assertEquals("bob@example.com", again.getObjects().get(0).getEmail());
        assertEquals(1, again.getObjects().size());
        assertTrue(again.getText().toString(), again.getText().toString().endsWith(", cat@exam"));
    }

    /** J57: the keyboard's backspace after a recipient took off one character at a time, leaving a half address still sent to; it takes the recipient off whole, as the delete key does. */
    @Test
    public void keyboardBackspaceTakesOffTheWholeRecipient() {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        RecipientSelectView receiver = (RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver);
        receiver.requestFocus();
        for (String address : new String[]{"bob@example.com", "cat@example.com"}) {
            receiver.append(address);
            receiver.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
        InputConnection keyboard = receiver.onCreateInputConnection(new EditorInfo());
        keyboard.deleteSurroundingText(1, 0); // a soft keyboard's backspace takes the space after the comma,
        keyboard.deleteSurroundingText(1, 0); // then the recipient before it
        assertEquals("bob@example.com, ", receiver.getText().toString());
        assertEquals(1, receiver.getObjects().size());
    }

    /** J57: an address typed in 收件人 and then a recipient picked with its + button: the picked one was glued to the typed address, which was then left out of the mail. */
    @Test
    public void typedAddressStaysWhenAnotherIsPicked() {
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        RecipientSelectView receiver = (RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver);
        receiver.requestFocus();
        receiver.append("bob@example.com");
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_add_receiver));
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_data",
                new ArrayList<>(Collections.singletonList(new Recipient("Cat", "cat@example.com")))));
        assertEquals("bob@example.com, Cat, ", receiver.getText().toString());
        assertEquals(2, receiver.getObjects().size());
        assertEquals("bob@example.com", receiver.getObjects().get(0).getEmail());
    }

    @Test
    public void addressesTypedWithCommasAllReceiveTheMail() throws Exception {
        compose("bob@example.com, carol@example.com", "Two readers");

        MailTestSupport.await(() -> server.getReceivedMessages().length > 0);
        assertEquals(2, server.getReceivedMessages()[0].getRecipients(Message.RecipientType.TO).length);
    }

    /** J57: an address typed with a comma after it, then a second one picked from the suggestions: the typed one was left out of the mail. */
    @Test
    public void typedAddressStaysWhenTheNextIsASuggestion() throws Exception {
        CurrentUserCache.getInstance().saveRecipients(RuntimeEnvironment.getApplication(),
                "[{\"name\":\"Cat\",\"email\":\"cat@example.com\",\"fullpinyin\":\"cat\",\"simplepinyin\":\"c\"}]");
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().visible().get();
        RecipientSelectView receiver = (RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver);
        receiver.requestFocus();
        MailTestSupport.await(() -> receiver.getAdapter() != null);
        receiver.onCreateInputConnection(new EditorInfo()).commitText("bob@example.com, ca", 1);
        MailTestSupport.await(() -> receiver.getAdapter().getCount() == 1);
        receiver.showDropDown(); // shown by a device's focused window once the suggestions are filtered
        ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        assertEquals("bob@example.com, Cat, ", receiver.getText().toString());
        assertEquals(2, receiver.getObjects().size());
        assertEquals("bob@example.com", receiver.getObjects().get(0).getEmail());
    }

    /** J57: the sender of a kept mail was suggested once more each time 写邮件 had opened (zhang twice on the second). */
    @Test
    public void recentSenderIsSuggestedOnceOnTheNextMail() throws Exception {
        CurrentUserCache.getInstance().saveRecipients(RuntimeEnvironment.getApplication(),
                "[{\"name\":\"Cat\",\"email\":\"cat@example.com\",\"fullpinyin\":\"cat\",\"simplepinyin\":\"c\"}]");
        GreenMailUtil.sendMimeMessage(GreenMailUtil.createTextEmail(MailTestSupport.ADDRESS, "zhang@example.com", "Reading group",
                "Thursday at seven.", server.getSmtp().getServerSetup()));
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        MailTestSupport.await(() -> {
            ListView shown = (ListView) home.findViewById(R.id.box_data_lv);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() > 1 && shown.getAdapter().getItem(1) != null;
        });
        RecipientSelectView receiver = null;
        for (int i = 0; i < 2; i++) { // 写邮件 opened, left, and opened again
            GroupTestSupport.tap(home.findViewById(R.id.bar_iv_pic));
            EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
            RecipientSelectView field = (RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver);
            MailTestSupport.await(() -> field.getAdapter() != null);
            receiver = field;
        }
        RecipientSelectView typed = receiver;
        typed.requestFocus();
        typed.onCreateInputConnection(new EditorInfo()).commitText("zh", 1);
        MailTestSupport.await(() -> typed.getAdapter().getCount() > 0);
        assertEquals(1, typed.getAdapter().getCount());
    }

    /** J57: 发送 with the phone offline closed the editor, the mail neither sent nor kept; the editor stays with it and says why. */
    @Test
    public void mailSentOfflineStaysInTheEditor() {
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null); // the network lost while the mail is written
        EditEmailActivity edit = compose(home, "bob@example.com", "Field trip");

        assertEquals(edit.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("Field trip", ((EditText) edit.findViewById(R.id.write_email_et_subject)).getText().toString());
    }

    /** J57: Back on a mail being written offers to keep it under 保存草稿. */
    @Test
    public void backOffersToSaveTheDraftInWords() throws Exception {
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        GroupTestSupport.tap(home.findViewById(R.id.bar_iv_pic));
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        EditText subject = (EditText) edit.findViewById(R.id.write_email_et_subject);
        subject.setText("Field trip");
        shadowOf(edit).setCurrentFocus(subject);
        edit.onBackPressed();
        PopupWindow choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("保存草稿", ((TextView) choices.getContentView().findViewById(R.id.btn_yes)).getText().toString());
        choices.dismiss();
    }

    /** J57: 保存草稿 on Back with the mail server unreachable closed the editor, the draft kept nowhere; the editor stays and says why. */
    @Test
    public void draftTheServerCannotTakeStaysInTheEditor() throws Exception {
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        GroupTestSupport.tap(home.findViewById(R.id.bar_iv_pic));
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        EditText subject = (EditText) edit.findViewById(R.id.write_email_et_subject);
        subject.setText("Field trip");
        shadowOf(edit).setCurrentFocus(subject); // a field holds the focus, as on a device
        server.getImap().stopService();
        edit.onBackPressed();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_yes).performClick();

        MailTestSupport.await(() -> edit.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(edit.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("Field trip", subject.getText().toString());
    }

    @Test
    public void emptyRecipientSendsNothing() {
        EditEmailActivity edit = compose("", "No one");

        assertEquals(edit.getString(R.string.recipient_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(0, server.getReceivedMessages().length);
    }

    /** The server's 草稿箱, read by another mail program, opened once it holds one mail. */
    private Folder serversDraftBoxWithOneMail() throws Exception {
        Session session = Session.getInstance(server.getImap().getServerSetup().configureJavaMailSessionProperties(null, false));
        Store store = session.getStore("imap");
        store.connect(MailTestSupport.ADDRESS, MailTestSupport.PASSWORD);
        MailTestSupport.await(() -> draftCount(store) == 1);
        Folder drafts = store.getFolder(AppConfig.draftFolderName);
        drafts.open(Folder.READ_ONLY);
        return drafts;
    }

    @Test
    public void unsentEmailIsKeptAsServerDraft() throws Exception {
        server.getSmtp().stopService();
        compose("bob@example.com", "Try again later");

        Folder drafts = serversDraftBoxWithOneMail();
        assertEquals("Try again later", drafts.getMessage(1).getSubject());
        drafts.getStore().close();
    }

    /** 添加邮箱 refused for a wrong password leaves the mailbox's account: a new mail shows it as sender and goes out from it. */
    @Test
    public void refusedAddedAccountLeavesTheSender() throws Exception {
        server.setUser("bob@example.com", "bob@example.com", "bobpw");
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_account)).setText("bob@example.com");
        ((EditText) add.findViewById(R.id.et_password)).setText("wrong");
        add.findViewById(R.id.bt_bind).performClick();
        MailTestSupport.await(() -> LoginError.AUTHENTICATIONFAILED.toString().equals(ShadowToast.getTextOfLatestToast()));

        EditEmailActivity edit = compose(home, "cat@example.com", "After a refused account"); // back in the mailbox
        assertEquals(MailTestSupport.ADDRESS, ((EditText) edit.findViewById(R.id.write_email_et_send)).getText().toString());
        MailTestSupport.await(() -> server.getReceivedMessages().length == 1);
        assertEquals(MailTestSupport.ADDRESS, server.getReceivedMessages()[0].getFrom()[0].toString());
    }

    private static int draftCount(Store store) {
        try {
            Folder drafts = store.getFolder(AppConfig.draftFolderName);
            return drafts.exists() ? drafts.getMessageCount() : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** J57: an address typed in 收件人 and not yet ended, then Back and 保存草稿, was not in the draft kept: it went to 草稿箱 with no recipient. */
    @Test
    public void addressBeingTypedIsKeptInTheDraft() throws Exception {
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        GroupTestSupport.tap(home.findViewById(R.id.bar_iv_pic));
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.write_email_et_subject)).setText("Field trip");
        RecipientSelectView receiver = (RecipientSelectView) edit.findViewById(R.id.write_email_et_receiver);
        receiver.requestFocus();
        receiver.onCreateInputConnection(new EditorInfo()).commitText("bob@example.com", 1);
        shadowOf(edit).setCurrentFocus(receiver);
        edit.onBackPressed();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_yes).performClick();

        Folder drafts = serversDraftBoxWithOneMail();
        Message draft = drafts.getMessage(1);
        assertEquals("Field trip", draft.getSubject());
        assertNotNull(draft.getRecipients(Message.RecipientType.TO));
        assertEquals("bob@example.com", ((javax.mail.internet.InternetAddress) draft.getRecipients(Message.RecipientType.TO)[0]).getAddress());
        drafts.getStore().close();
        MailTestSupport.await(edit::isFinishing);
    }
}
