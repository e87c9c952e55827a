/*
 * Tests the profile screen, the avatar viewer and the person card under Robolectric against a stub
 * backend. Each test starts a fresh server with user ann. It signs the shared session in directly
 * from the server's login answer, without going through the sign-in screen. The profile form is
 * reached by child position: 0 nickname, 1 showing ann, 2 real name, 4 sex, 5 department, 6 save,
 * 7 message line, 8 avatar options. Tests wait on the message line because saves and uploads
 * answer through the server on background threads. The avatar tests cover the image cache, the
 * options popup, and album and camera results delivered to activities rebuilt while they were
 * away.
 */
package com.elnoren.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.group.widget.PhotoView;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.util.HashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import java.util.function.BooleanSupplier;
import com.elnoren.mobile.login.ui.PersonQRCodeActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.login.LoginSession;

/** My profile: changed fields are sent and kept, an album image becomes my avatar, a cached avatar shows without a download; a refused change leaves the session as it was. */
@RunWith(RobolectricTestRunner.class)
public class PersonProfileTest {
    /**
     * Started in setUp and stopped in tearDown, so the users and received requests each test
     * inspects are its own.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // parseLoginResponse is given the login URL for ann and returns her user and unit. login
        // stores them in the shared session, so every screen below opens as ann.
        LoginResult result = new LoginParser().parseLoginResponse(ApiUrls.getLoginUrl("ann", "secret", 1));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(result.getUserInfo(), result.getUnitInfo());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sleeps and idles the main looper in turns until done holds or 1400 rounds pass, then asserts
     * done, so a result still missing after about 35 s fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the profile from the Mine tab's entry, changes nickname and department, and saves. */
    private TextView editAndSave() throws InterruptedException {
        // Built with no intent, the profile reads its fields from the session ann was signed into
        // in setUp.
        PersonProfileActivity activity = Robolectric.buildActivity(PersonProfileActivity.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // Checked before editing, so a test that starts with the wrong user fails here rather than
        // at the save.
        assertEquals("ann", ((EditText) form.getChildAt(1)).getText().toString());
        ((EditText) form.getChildAt(0)).setText("Annie");
        ((EditText) form.getChildAt(5)).setText("History");
        form.getChildAt(6).performClick();
        TextView message = (TextView) form.getChildAt(7);
        // The save answers asynchronously; the message line staying empty means no answer has
        // arrived yet.
        await(() -> message.length() > 0);
        return message;
    }

    @Test
    public void changedFieldsAreSentAndKept() throws Exception {
        assertEquals("保存成功", editAndSave().getText().toString());
        assertEquals("Annie", server.getUser("ann").getString("nick"));
        assertEquals("History", server.getUser("ann").getString("dept"));
        BackendServer.Request sent = server.getReceived().stream()
                .filter(r -> r.path.equals("/apis/user/update")).findFirst().get();
        // The phone field was left untouched, so the update request must carry no phone parameter.
        assertFalse(sent.params.containsKey("phone"));
        // The session's UserInfo must hold the saved values too, not only the server's record.
        UserInfo user = LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser();
        assertEquals("Annie", user.getNickName());
        assertEquals("History", user.getDepartment());
    }

    /** J12: 性别 is kept as a number; a letter typed there (女) is not taken, so the save goes through. */
    @Test
    public void sexTakesDigitsOnly() throws Exception {
        PersonProfileActivity activity = Robolectric.buildActivity(PersonProfileActivity.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        EditText sex = (EditText) form.getChildAt(4);
        // Appending through the Editable runs the field's input filters on the new text. From "女2"
        // only "2" is kept, and the save then stores sex 2 in the session.
        sex.getText().clear();
        sex.getText().append("女2");
        assertEquals("2", sex.getText().toString());
        form.getChildAt(6).performClick();
        TextView message = (TextView) form.getChildAt(7);
        await(() -> message.length() > 0);
        assertEquals("保存成功", message.getText().toString());
        assertEquals(2, LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser().getSex());
    }

    @Test
    public void refusedChangeIsNotKept() throws Exception {
        LoginSession session = LoginSession.getInstance(RuntimeEnvironment.getApplication());
        UserInfo stranger = session.getUser();
        // The session user's id is changed to one the server does not have, so the save is refused
        // with "用户不存在" and the nickname must stay ann.
        stranger.setId("999");
        session.updateUser(stranger);
        assertEquals("用户不存在", editAndSave().getText().toString());
        assertEquals("ann", session.getUser().getNickName());
    }

    /** The Mine tab shows the real name changed in the profile it opened, once Back returns to it. */
    @Test
    public void mineTabShowsTheRealNameChangedInTheProfile() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.setCurTab(MainTabActivity.TAB_MINE);
        ViewGroup mine = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MINE).getView();
        ListView entries = (ListView) mine.getChildAt(2);
        // getView supplies a row view for the click; position 0 is the profile entry, whose click
        // starts PersonProfileActivity.
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0); // 个人资料
        Intent opened = shadowOf(main).getNextStartedActivity();
        PersonProfileActivity profile = Robolectric.buildActivity(PersonProfileActivity.class, opened).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.container)).getChildAt(0);
        ((EditText) form.getChildAt(2)).setText("Ann Real");
        form.getChildAt(6).performClick();
        await(() -> ((TextView) form.getChildAt(7)).length() > 0);
        // Back finishes the profile with a result. Delivering it to main for the same intent makes
        // the Mine tab's name row show the real name.
        profile.onBackPressed();
        shadowOf(main).receiveResult(opened, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertEquals("Ann Real", ((TextView) mine.getChildAt(0)).getText().toString());
    }

    /** J12: the phone turned while 保存 is answered: the form still shows the name saved and says so (a second 保存 sent the old one back). */
    @Test
    public void profileSavedWhileThePhoneTurnsSaysSaved() throws Exception {
        org.robolectric.android.controller.ActivityController<PersonProfileActivity> controller =
                Robolectric.buildActivity(PersonProfileActivity.class).setup();
        ViewGroup form = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.container)).getChildAt(0);
        ((EditText) form.getChildAt(2)).setText("Ann Real");
        // arrived opens when the update request reaches the server. The latch returned by hold is
        // counted down to let the answer go out, so the rotation happens while the answer is
        // pending.
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/user/update", arrived);
        form.getChildAt(6).performClick();
        arrived.await();
        android.content.res.Configuration turned = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change rebuilds the activity while the save is unanswered; the answer
        // must then reach the rebuilt screen's form.
        PersonProfileActivity shown = controller.configurationChange(turned).get();
        release.countDown();
        // Waits on the session instead of the form, since the form's fields are what is asserted
        // next.
        await(() -> "Ann Real".equals(LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser().getRealName()));
        // The form is looked up again in the rebuilt activity; the old form belongs to the
        // activity the change replaced.
        ViewGroup shownForm = (ViewGroup) ((ViewGroup) shown.findViewById(R.id.container)).getChildAt(0);
        assertEquals("Ann Real", ((EditText) shownForm.getChildAt(2)).getText().toString());
        assertEquals("保存成功", ((TextView) shownForm.getChildAt(7)).getText().toString());
    }

    /** J12, J13: my own card, opened before, shows the real name changed in the profile since. */
    @Test
    public void ownCardShowsTheRealNameChangedInTheProfile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginInfoActivity.class)
                .putExtra("uid", LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser().getId());
        // The card is opened and loaded once before the change, so any cache it fills holds the
        // old name; the card built after the save must show the new real name.
        ViewGroup card = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get()
                .findViewById(R.id.container)).getChildAt(0);
        await(() -> ((TextView) card.getChildAt(0)).length() > 0);
        PersonProfileActivity profile = Robolectric.buildActivity(PersonProfileActivity.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.container)).getChildAt(0);
        ((EditText) form.getChildAt(2)).setText("Ann Real");
        form.getChildAt(6).performClick();
        await(() -> ((TextView) form.getChildAt(7)).length() > 0);
        ViewGroup again = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get()
                .findViewById(R.id.container)).getChildAt(0);
        await(() -> ((TextView) again.getChildAt(0)).length() > 0);
        assertEquals("Ann Real", ((TextView) again.getChildAt(0)).getText().toString());
    }

    /** J12, J13: my own card, opened before, shows the department changed in the profile since. */
    @Test
    public void ownCardShowsTheDepartmentChangedInTheProfile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginInfoActivity.class)
                .putExtra("uid", LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser().getId());
        ViewGroup card = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get()
                .findViewById(R.id.container)).getChildAt(0);
        await(() -> ((TextView) card.getChildAt(0)).length() > 0);
        assertEquals("保存成功", editAndSave().getText().toString()); // department History
        ViewGroup again = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get()
                .findViewById(R.id.container)).getChildAt(0);
        await(() -> ((TextView) again.getChildAt(0)).length() > 0);
        // Child 2 of the card shows the department.
        assertEquals("History", ((TextView) again.getChildAt(2)).getText().toString());
    }

    /** An avatar in the app's image cache shows full screen without being downloaded again. */
    @Test
    public void cachedAvatarShowsFromTheImageCache() throws Exception {
        UserAvatarViewerActivity viewer = cachedAvatarViewer().setup().get();
        Drawable shown = ((ImageView) viewer.findViewById(R.id.ivImage)).getDrawable();
        // The cached PNG is 8 by 6, so a width of 8 shows the bitmap came from the cache file. The
        // hidden progress bar and the absence of any /avatars request show no download ran.
        assertEquals(8, shown.getIntrinsicWidth());
        assertEquals(View.GONE, viewer.findViewById(R.id.pbLoading).getVisibility());
        assertTrue(server.getReceived().stream().noneMatch(r -> r.path.startsWith("/avatars")));
    }

    /** J12: the big avatar stood in a strip at the top as tall as the picture, the screen under it blank and deaf to the tap that closes the viewer. */
    @Test
    public void bigAvatarFillsTheScreen() throws Exception {
        // visible() attaches the window so layout runs and views get real sizes before they are
        // compared.
        UserAvatarViewerActivity viewer = cachedAvatarViewer().setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoView avatar = (PhotoView) viewer.findViewById(R.id.ivImage);
        View screen = viewer.findViewById(android.R.id.content);
        assertEquals(screen.getHeight(), avatar.getHeight());
        // The photo view must be as tall as the content area, and the image it draws as wide as
        // the screen, rounded to whole pixels.
        assertEquals(screen.getWidth(), Math.round(avatar.getDisplayRect().width()));
    }

    /**
     * Writes an 8 by 6 PNG where the image cache keeps the avatar URL's download. It returns an
     * unstarted controller for the viewer with that URL in the args bundle, leaving setup and
     * visibility to each caller.
     */
    private org.robolectric.android.controller.ActivityController<UserAvatarViewerActivity> cachedAvatarViewer() throws Exception {
        String url = server.getBaseUrl() + "/avatars/ann.png";
        // the app's image cache is set up at start (a process keeps the first one)
        File images = AppCacheDir.getInstance().getFile(AppCacheDir.IMAGES);
        assertNotNull(images);
        // The file name is img_ followed by HashUtils.hash of the whole URL; the test relies on
        // the viewer computing the same name to find it.
        File cached = new File(images, "img_" + HashUtils.hash(url));
        // The directory may not exist yet, and FileOutputStream cannot create a file in a missing
        // directory.
        images.mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle args = new Bundle();
        args.putString("imageUrl", url);
        return Robolectric.buildActivity(UserAvatarViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAvatarViewerActivity.class).putExtra("args", args));
    }

    /** J12: a tap on the dimmed area above the avatar options closes them. */
    @Test
    public void tapOnTheDimmedAreaClosesTheAvatarOptions() {
        PersonProfileActivity activity = Robolectric.buildActivity(PersonProfileActivity.class).setup().visible().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // Child 8 opens the avatar options popup; the shadow application hands back the latest
        // popup shown.
        form.getChildAt(8).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // viewContainer is the area around the option rows; a tap there must dismiss the popup.
        GroupTestSupport.tap(options.getContentView().findViewById(R.id.viewContainer));
        assertFalse(options.isShowing());
    }

    @Test
    public void albumImageBecomesMyAvatar() throws Exception {
        PersonProfileActivity activity = Robolectric.buildActivity(PersonProfileActivity.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        form.getChildAt(8).performClick();
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // J12: each option row says what it does
        assertEquals("拍照", ((TextView) options.getContentView().findViewById(R.id.btnTakePhoto)).getText().toString());
        assertEquals("取消", ((TextView) options.getContentView().findViewById(R.id.btnCancel)).getText().toString());
        options.getContentView().findViewById(R.id.btnSelectImage).performClick();
        // Selecting an image starts AlbumActivity for a result with crop set true, so the album is
        // asked for a cropped file.
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertTrue(album.intent.getBooleanExtra("crop", false));

        File cut = File.createTempFile("avatar", ".jpg");
        Files.write(cut.toPath(), new byte[]{1, 2, 3, 4});
        // The album's answer is simulated by a four-byte temp file passed as cutImagePath. The
        // screen uploads it, and the server's new .jpg pic must become the session's avatar URL.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putExtra("cutImagePath", cut.getPath()));
        TextView message = (TextView) form.getChildAt(7);
        await(() -> message.length() > 0);
        assertEquals("头像已更新", message.getText().toString());
        String pic = server.getUser("ann").getString("pic");
        assertTrue(pic.endsWith(".jpg"));
        assertEquals(pic, LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser().getAvatarUrl());

        // With an avatar the options offer its preview, the big avatar screen.
        form.getChildAt(8).performClick();
        TextView previewRow = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btnPreview);
        assertEquals("预览", previewRow.getText().toString());
        previewRow.performClick();
        // The preview opens the big avatar viewer, with the new pic URL passed as imageUrl in the
        // args bundle.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAvatarViewerActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(pic, preview.getBundleExtra("args").getString("imageUrl"));
    }

    /** J12: a photo taken for the avatar went nowhere when Android had ended the profile behind the camera (or the cropper). */
    @Test
    public void photoTakenWhileTheProfileWasRebuiltBecomesMyAvatar() throws Exception {
        GroupTestSupport.openableSystemCamera();
        org.robolectric.android.controller.ActivityController<PersonProfileActivity> controller =
                Robolectric.buildActivity(PersonProfileActivity.class).setup();
        ((ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.container)).getChildAt(0)).getChildAt(8).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnTakePhoto).performClick();
        // The camera writes to the file named by EXTRA_OUTPUT, so the test writes that file
        // itself. The profile is recreated before the result arrives, so the rebuilt activity must
        // still find the photo from the request code alone.
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Files.write(new File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                new byte[]{1, 2, 3, 4});
        PersonProfileActivity rebuilt = controller.recreate().get();
        shadowOf(rebuilt).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        // The cropper must open on the photo; its output file gets different bytes to stand for
        // the cut.
        ShadowActivity.IntentForResult crop = shadowOf(rebuilt).getNextStartedActivityForResult();
        assertNotNull("the cropper opens on the photo", crop);
        Files.write(new File(((android.net.Uri) crop.intent.getParcelableExtra("output")).getPath()).toPath(), new byte[]{5, 6, 7, 8});
        // The profile is rebuilt again before the crop result, whose intent is empty, so the cut
        // file's path must come from what the activity kept.
        rebuilt = controller.recreate().get();
        shadowOf(rebuilt).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        TextView message = (TextView) ((ViewGroup) ((ViewGroup) rebuilt.findViewById(R.id.container)).getChildAt(0)).getChildAt(7);
        await(() -> message.length() > 0);
        assertEquals("头像已更新", message.getText().toString());
    }

    /** J12: a picture chosen in the album for the avatar, the album rebuilt behind the cropper (Android ended it), went nowhere. */
    @Test
    public void albumRebuiltBehindTheCropperStillHandsOverTheCrop() throws Exception {
        PersonProfileActivity activity = Robolectric.buildActivity(PersonProfileActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0)).getChildAt(8).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSelectImage).performClick();
        GroupTestSupport.phoneHolds(GroupTestSupport.picture(activity, "beach.png"));
        org.robolectric.android.controller.ActivityController<AlbumActivity> album =
                Robolectric.buildActivity(AlbumActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        // The album's grid is the second child of its content layout; clicking its first picture
        // starts the cropper for a result.
        android.widget.GridView grid = (android.widget.GridView) ((ViewGroup) ((ViewGroup) album.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the picture: the cropper opens on it
        ShadowActivity.IntentForResult crop = shadowOf(album.get()).getNextStartedActivityForResult();
        File cut = new File(((android.net.Uri) crop.intent.getParcelableExtra("output")).getPath());
        Files.write(cut.toPath(), new byte[]{1, 2, 3, 4});
        // The album is recreated before the crop result comes back; the rebuilt album must finish
        // and hand back the cut file's path as cutImagePath.
        AlbumActivity rebuilt = album.recreate().get();
        shadowOf(rebuilt).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        assertTrue(rebuilt.isFinishing());
        assertEquals(cut.getPath(), shadowOf(rebuilt).getResultIntent().getStringExtra("cutImagePath"));
    }

    /** After a turn the profile form, the QR code card and a person's card show once (a second one stood over each). */
    @Test
    public void profileCardsShowOnceAfterATurn() throws Exception {
        // setup().recreate() rebuilds each screen once; each container must then hold a single
        // child.
        PersonProfileActivity profile = Robolectric.buildActivity(PersonProfileActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.container)).getChildCount());
        PersonQRCodeActivity code = Robolectric.buildActivity(PersonQRCodeActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) code.findViewById(R.id.fl_container)).getChildCount());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginInfoActivity.class)
                .putExtra("uid", LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser().getId());
        LoginInfoActivity card = Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().recreate().get();
        assertEquals(1, ((ViewGroup) card.findViewById(R.id.container)).getChildCount());
        // the card's load ends in this test, not left in flight in the shared person loader for a later card
        await(() -> ContactPersonInfoDao.getInstance(card).getPersonByUid(intent.getStringExtra("uid")) != null);
    }
}
