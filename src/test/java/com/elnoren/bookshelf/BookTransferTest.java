/*
 * Runs the book transfer end to end inside one Robolectric process: WifiSendActivity2 or
 * BluetoothSendActivity sends, AcceptFileService receives, and they talk over real loopback
 * sockets or Robolectric's shadow RFCOMM sockets. setUp turns Wi-Fi on, fixes the multicast group
 * property and the phone's DHCP address before every test, and tearDown destroys whatever sender
 * and receiver a test created and interrupts the service's worker thread. Tests poll with await,
 * which sleeps and idles the main looper so work posted by background threads runs between checks.
 * Private fields are read by reflection, and two shadow classes record every notification and open
 * RFCOMM server sockets.
 */
package com.elnoren.bookshelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.WidgetNotifyingShelfDao;
import com.elnoren.booktransfer.AcceptFileService;
import com.elnoren.booktransfer.BluetoothFileSender;
import com.elnoren.booktransfer.BluetoothSendActivity;
import com.elnoren.booktransfer.BookJson;
import com.elnoren.booktransfer.ProtocolConstants;
import com.elnoren.booktransfer.TransferProgressActivity;
import com.elnoren.booktransfer.WifiSendActivity2;
import com.elnoren.document.Book;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.util.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.Thread.State;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J19: a book sent phone to phone. Over Wi-Fi both phones are this process: the sender screen announces itself to
 * the multicast group (set by ProtocolConstants.MULTICAST_GROUP_PROPERTY, looped back to this host), the receiving
 * AcceptFileService answers with its name, and the book goes over TCP to its port 20386. Over Bluetooth the found
 * phone is a stand-in on Robolectric's RFCOMM socket.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTransferTest {
    /**
     * Sender and receiver run against this one application context, so the notification manager
     * and shelf database the tests inspect are the ones both ends use.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by startReceiver or directly by a test; tearDown destroys it only when a test created
     * one.
     */
    private ServiceController<AcceptFileService> receiver;
    /**
     * Set by openSender or by the home-menu test; tearDown destroys it only when non-null.
     */
    private ActivityController<WifiSendActivity2> sender;

    @Before
    public void setUp() {
        // Set before any sender or service starts, since both read the group from this property;
        // tearDown clears it so it does not carry into other test classes.
        System.setProperty(ProtocolConstants.MULTICAST_GROUP_PROPERTY, "239.255.0.122");
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi on, the sender searches instead of showing the turn-on dialog that
        // wifiOffAsksToTurnItOn checks.
        wifi.setWifiEnabled(true);
        // the phone's own Wi-Fi address (a documentation address): announces from other addresses are answered
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the IPv4 address with the first octet in the low byte; since shift binds
        // tighter than or, 198 | 51<<8 | 100<<16 | 2<<24 reads as 198.51.100.2.
        dhcp.ipAddress = 198 | 51 << 8 | 100 << 16 | 2 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() {
        // Each controller is destroyed only if the test created it; tests that never open a sender
        // leave the field null.
        if (sender != null) {
            sender.destroy();
        }
        if (receiver != null) {
            receiver.destroy();
            // the service's worker waits for good in onHandleIntent; end it with the test
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // The worker is found by its thread name because the test holds no reference to
                // it; a thread under any other name is not interrupted.
                if (thread.getName().equals("IntentService[AcceptFileService]")) {
                    thread.interrupt();
                }
            }
        }
        // Cleared after every test so a later test class sees no group override.
        System.clearProperty(ProtocolConstants.MULTICAST_GROUP_PROPERTY);
    }

    /**
     * Lets a polling check throw, so reflection and stream reads can be used inside await lambdas
     * without wrapping.
     */
    private interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Polls for up to 20000 ms: each failed check sleeps 50 ms and then idles the main looper, so
     * main-thread work posted by background threads runs between checks. Once the deadline has
     * passed it fails with an AssertionError. A condition that is already true returns at once,
     * without idling.
     */
    private static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the receiving phone's service and waits until it has joined the group (it does so after 3 s). */
    private void startReceiver(Intent intent) throws Exception {
        // startCommand(0, 1) delivers the intent with start id 1; the accept intents delivered
        // later use id 2.
        receiver = Robolectric.buildService(AcceptFileService.class, intent).create().startCommand(0, 1);
        // Reads multicastSocket by reflection, so renaming that field in AcceptFileService makes
        // this wait fail at once with NoSuchFieldException rather than time out.
        await(() -> field(receiver.get(), AcceptFileService.class, "multicastSocket") != null);
        Thread.sleep(300);
    }

    private ListView openSender(Book book) {
        // The book travels as a Serializable extra under "book", the same key the shelf's own send
        // intent carries in the home-menu test.
        Intent intent = new Intent(context, WifiSendActivity2.class).putExtra("book", book);
        // setup() takes the activity through create, start and resume; the controller is kept in
        // sender so tearDown can destroy it.
        sender = Robolectric.buildActivity(WifiSendActivity2.class, intent).setup();
        return (ListView) sender.get().findViewById(R.id.wifi_list);
    }

    /**
     * ssid is "transfer-" plus the file name, so Algebra.pdf gives transfer-Algebra.pdf, the id
     * the tests compare the received book and the cover messages against. The received file is
     * then looked for at BOOKS_DIR/Algebra/Algebra.pdf.
     */
    private static Book book(File file) {
        Book book = new Book();
        book.ssid = "transfer-" + file.getName();
        book.title = "Algebra";
        book.bookType = Book.Book_Type_Pdf;
        book.bookPath = file.getAbsolutePath();
        return book;
    }

    /**
     * Searches only the notifications the shadow NotificationManager currently holds, matching by
     * content title; it returns null when none matches, which await treats as not met yet.
     */
    private Notification notification(String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(shadowOf(notification).getContentTitle().toString())) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Unlike notification, this searches every notification ever posted through
     * PostedNotifications, so one replaced since then still counts.
     */
    private static Notification posted(String title) {
        for (Notification notification : PostedNotifications.posted) {
            if (title.equals(shadowOf(notification).getContentTitle().toString())) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Drops the shelf's add-book entry (ADD_BOOK_SSID) from what the DAO returns, so an empty
     * shelf gives an empty list and counts mean real books.
     */
    private List<Book> shelfBooks() {
        List<Book> books = new ArrayList<Book>();
        for (Book book : new WidgetNotifyingShelfDao(context).getAllshelfbooks()) {
            if (!BookShelfFragment.ADD_BOOK_SSID.equals(book.ssid)) {
                books.add(book);
            }
        }
        return books;
    }

    /**
     * Looks the field up with getDeclaredField on type itself, so inherited fields are not found;
     * owner must be an instance of type or a subclass of it.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Keeps every notification posted: here both phones are one app, and the sender's 发送完成 takes the book's id too. */
    @Implements(NotificationManager.class)
    public static class PostedNotifications extends ShadowNotificationManager {
        /**
         * Static, so it outlives each test and must be cleared by the test that uses it;
         * CopyOnWriteArrayList lets posted() iterate while other threads may add to it, without
         * ConcurrentModificationException.
         */
        static final List<Notification> posted = new CopyOnWriteArrayList<Notification>();

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // The notification is recorded first, and super is then called so the shadow manager
            // still holds it for notification() lookups.
            posted.add(notification);
            super.notify(tag, id, notification);
        }
    }

    @Test
    @Config(shadows = PostedNotifications.class)
    public void wifiSendShelvesTheBookOnTheReceivingPhone() throws Exception {
        // The static list may still hold notifications from earlier tests that used this shadow,
        // so it is emptied before anything is posted here.
        PostedNotifications.posted.clear();
        startReceiver(new Intent(context, AcceptFileService.class));
        File pdf = TestBooks.pdf(new File(context.getCacheDir(), "sender"), "Algebra.pdf", 40);
        ListView devices = openSender(book(pdf));

        // the search window is 8 s; then the phones that answered are listed by name
        await(() -> devices.getAdapter() != null);
        // The receiver in this process is the only answerer on the looped-back group, so exactly
        // one row is expected.
        assertEquals(1, devices.getAdapter().getCount());
        TextView row = (TextView) devices.getAdapter().getView(0, null, devices).findViewById(R.id.tv_item);
        assertEquals(Build.MODEL + "-" + Build.ID, row.getText().toString());
        devices.performItemClick(null, 0, 0);
        // Picking a phone finishes the sender screen at once, while the transfer still reaches the
        // shelf later in this test.
        assertTrue(sender.get().isFinishing());

        // the receiving phone's user accepts the book from the notification, with the progress screen open
        await(() -> notification(context.getString(R.string.file_accept)) != null);
        // The accept intent is taken from the notification's PendingIntent and fed back to the
        // service as start command 2, so the service gets the intent that tapping the notification
        // would deliver.
        Intent accept = shadowOf(notification(context.getString(R.string.file_accept)).contentIntent).getSavedIntent();
        // The progress screen is opened before the accept is delivered, and is later expected to
        // finish on its own once the transfer ends.
        TransferProgressActivity progress = Robolectric.buildActivity(TransferProgressActivity.class).setup().get();
        receiver.withIntent(accept).startCommand(0, 2);

        await(() -> shelfBooks().size() == 1);
        Book shelved = shelfBooks().get(0);
        // The shelved book keeps the sender's ssid as built by book().
        assertEquals("transfer-Algebra.pdf", shelved.ssid);
        File received = new File(new File(AppConstants.BOOKS_DIR, "Algebra"), "Algebra.pdf");
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(received.toPath()));
        // both ends report the end of the transfer: their progress rows go and the screen closes
        await(progress::isFinishing);
        // the "received" notification opens the book in this app's reader
        await(() -> posted(context.getString(R.string.accept_over)) != null);
        Intent open = shadowOf(posted(context.getString(R.string.accept_over)).contentIntent).getSavedIntent();
        // resolveActivity is non-null only when a declared activity matches the saved intent, so
        // this proves the notification's target exists.
        assertNotNull(context.getPackageManager().resolveActivity(open, 0));
    }

    @Test
    public void aPhoneThatDropsItsConnectionLeavesWifiReceivingOn() throws Exception {
        startReceiver(new Intent(context, AcceptFileService.class));
        // Opening and closing a plain TCP socket on 20386 sends no command int, so the service
        // sees a connection end before it has read anything.
        new Socket(InetAddress.getLoopbackAddress(), 20386).close(); // connects and drops before its command

        // the next phone's offer still reaches the user
        File pdf = TestBooks.pdf(new File(context.getCacheDir(), "sender"), "Algebra.pdf", 1);
        try (Socket phone = new Socket(InetAddress.getLoopbackAddress(), 20386)) {
            DataOutputStream out = new DataOutputStream(phone.getOutputStream());
            // An offer goes on the wire as int command 2, then the book as JSON through writeUTF,
            // which adds a two-byte length and so caps the encoded JSON at 65535 bytes.
            out.writeInt(2);
            out.writeUTF(BookJson.toJson(book(pdf)));
            // Waiting inside the try keeps this socket open until the offer's notification has
            // appeared.
            await(() -> notification(context.getString(R.string.file_accept)) != null);
        }
    }

    /**
     * Depth-first search of the view tree for the BookView whose book has this ssid; it returns
     * the first match, or null. The loop checks instanceof ViewGroup on every pass, so a leaf view
     * is never cast.
     */
    private static BookView cell(View view, String ssid) {
        if (view instanceof BookView && ((BookView) view).getBook() != null && ssid.equals(((BookView) view).getBook().ssid)) {
            return (BookView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BookView found = cell(((ViewGroup) view).getChildAt(i), ssid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * J19 from the start: the main screen runs the receiving service; Home's "+" menu item 书房传书 opens the shelf,
     * where a tapped book is sent the chosen way (WLAN传书 or 蓝牙传书), and the Wi-Fi sender finds the phone.
     */
    @Test
    public void bookRoomTransferFromTheHomeMenuSendsAShelfBook() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Started services are taken in order until the one for AcceptFileService turns up; its
        // intent then starts the receiver the way the app itself would.
        Intent service = shadowOf(main).getNextStartedService(); // the services it binds come first
        while (!new ComponentName(context, AcceptFileService.class).equals(service.getComponent())) {
            service = shadowOf(main).getNextStartedService();
        }
        startReceiver(service);

        Book book = book(TestBooks.pdf(new File(context.getCacheDir(), "sender"), "Algebra.pdf", 1));
        book.completed = 1;
        // The book is inserted through WidgetNotifyingShelfDao, the same DAO that shelfBooks
        // reads, so the shelf opened below lists it.
        new WidgetNotifyingShelfDao(context).insert(book);
        // The Home view is found by the TAB_HOME fragment tag; the click target is reached by
        // child index, so reordering that layout breaks this step.
        ViewGroup home = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME).getView();
        ((ViewGroup) home.getChildAt(0)).getChildAt(1).performClick(); // the title bar's "+"
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.elnoren.mobile.R.id.listView);
        // The popup list is scanned for the item equal to 书房传书, so the test does not depend on
        // that item's position; the loop has no bound other than finding a match.
        int row = 0;
        while (!"书房传书".equals(items.getAdapter().getItem(row))) {
            row++;
        }
        items.performItemClick(null, row, row);
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Tapping a shelf book opens a dialog of send ways; choosing item 1 starts
        // BluetoothSendActivity, and item 0 starts WifiSendActivity2.
        cell(shelf.getWindow().getDecorView(), book.ssid).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1); // 蓝牙传书
        assertEquals(BluetoothSendActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        // The cell is looked up again and tapped again, so a fresh dialog is open before item 0 is
        // chosen.
        cell(shelf.getWindow().getDecorView(), book.ssid).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // WLAN传书
        Intent send = shadowOf(shelf).getNextStartedActivity();
        // The Wi-Fi sender is built from the very intent the shelf started, so the book extra
        // checked next is the shelf's own.
        sender = Robolectric.buildActivity(WifiSendActivity2.class, send).setup();
        assertEquals(book.ssid, ((Book) send.getSerializableExtra("book")).ssid);
        ListView devices = (ListView) sender.get().findViewById(R.id.wifi_list);
        await(() -> devices.getAdapter() != null);
        // The first phone found is picked; with one receiver running, it is the only one.
        devices.performItemClick(null, 0, 0);
        // the receiving phone is offered the book
        await(() -> notification(context.getString(R.string.file_accept)) != null);
    }

    @Test
    public void withoutAnswerNoPhoneIsFound() throws Exception {
        File pdf = TestBooks.pdf(new File(context.getCacheDir(), "sender"), "Alone.pdf", 1);
        ListView devices = openSender(book(pdf));
        TextView status = (TextView) sender.get().findViewById(R.id.wifi_status);
        // No receiver is started here, so no phone answers the announce, and after the search
        // window the status reads wifi_dev_not_found.
        await(() -> context.getString(R.string.wifi_dev_not_found).equals(status.getText().toString()));
        assertNull(devices.getAdapter());
    }

    @Test
    public void reopenedWhileItsSearchRunsTheSenderStillEndsItsSearch() throws Exception {
        File pdf = TestBooks.pdf(new File(context.getCacheDir(), "sender"), "Alone.pdf", 1);
        openSender(book(pdf));
        TextView first = (TextView) sender.get().findViewById(R.id.wifi_status);
        // Half a second lets the first search get under way before its screen is destroyed.
        Thread.sleep(500);
        sender.destroy();
        // the first search keeps its port for its 8 s; the reopened screen reports no phone found
        openSender(book(pdf));
        TextView status = (TextView) sender.get().findViewById(R.id.wifi_status);
        await(() -> context.getString(R.string.wifi_dev_not_found).equals(status.getText().toString()));
        // Both screens must reach not-found: the reopened one, and the destroyed one, whose status
        // view is still updated by its own search after destroy.
        await(() -> context.getString(R.string.wifi_dev_not_found).equals(first.getText().toString()));
    }

    @Test
    public void wifiOffAsksToTurnItOn() throws Exception {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        File pdf = TestBooks.pdf(new File(context.getCacheDir(), "sender"), "Off.pdf", 1);
        openSender(book(pdf));
        // With WifiManager reporting Wi-Fi off, opening the sender shows this dialog instead of
        // searching.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.wifi_not_open), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets anything the click posted to the main looper run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sender.get().isFinishing());
    }

    @Test
    public void bluetoothSendsTheBookToAFoundPhone() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        File pdf = TestBooks.pdf(new File(context.getCacheDir(), "sender"), "Algebra.pdf", 40);
        Intent intent = new Intent(context, BluetoothSendActivity.class).putExtra("book", book(pdf));
        ActivityController<BluetoothSendActivity> screen = Robolectric.buildActivity(BluetoothSendActivity.class, intent).setup();
        // The shadow adapter reports enabled, so the screen's setup has started discovery by the
        // time setup returns.
        assertTrue(adapter.isDiscovering());

        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(phone).setName("Reader phone");
        // Discovery is driven by hand: an ACTION_FOUND broadcast carrying the device, then
        // ACTION_DISCOVERY_FINISHED, both delivered to the screen's receivers by the idle that
        // follows.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = (ListView) screen.get().findViewById(R.id.bluetooth_list);
        TextView row = (TextView) devices.getAdapter().getView(0, null, devices).findViewById(R.id.tv_item);
        assertEquals("Reader phone", row.getText().toString());
        devices.performItemClick(null, 0, 0);
        await(() -> screen.get().isFinishing());

        // the found phone (a stand-in on the RFCOMM socket) takes the book the way AcceptFileService does
        Object task = field(screen.get(), BluetoothSendActivity.class, "connectTask");
        // The screen's private connectTask is a BluetoothFileSender; its socket field gives the
        // shadow socket, whose output sink reads what the sender writes and whose input feeder
        // supplies what it reads.
        BluetoothSocket socket = (BluetoothSocket) field(task, BluetoothFileSender.class, "socket");
        DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        DataOutputStream out = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
        // The test plays the receiving side: it reads command 2 and the book JSON, answers 1,
        // reads a long size and exactly that many bytes, then answers 12, the same values
        // bluetoothReceivedBookGoesOnTheShelf expects AcceptFileService to send.
        assertEquals(2, in.readInt());
        assertEquals("transfer-Algebra.pdf", BookJson.fromJson(in.readUTF()).ssid);
        out.writeInt(1);
        byte[] book = new byte[(int) in.readLong()];
        in.readFully(book);
        out.writeInt(12);
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), book);
        // then a second connection says the book has no cover, and the sender reports it sent
        await(() -> field(task, BluetoothFileSender.class, "socket") != socket);
        BluetoothSocket coverSocket = (BluetoothSocket) field(task, BluetoothFileSender.class, "socket");
        DataInputStream cover = new DataInputStream(shadowOf(coverSocket).getOutputStreamSink());
        assertEquals(4, cover.readInt());
        assertEquals("transfer-Algebra.pdf", cover.readUTF());
        await(() -> notification(context.getString(R.string.send_over)) != null);
        // The screen is destroyed only once the send_over notification has appeared, that is,
        // after both connections have done their part.
        screen.destroy();
    }

    /** Robolectric leaves the hidden listenUsingRfcommOn unshadowed: here it opens a shadow RFCOMM server socket. */
    @Implements(BluetoothAdapter.class)
    public static class RfcommAdapter extends ShadowBluetoothAdapter {
        /**
         * Static, so the test can reach the server socket that the service opened through the
         * shadow; each call replaces it, and each test that uses it resets it to null first, since
         * it outlives the test.
         */
        static BluetoothServerSocket server;

        @Implementation
        protected BluetoothServerSocket listenUsingRfcommOn(int channel) {
            server = ShadowBluetoothServerSocket.newInstance(BluetoothSocket.TYPE_RFCOMM, true, true, channel);
            return server;
        }
    }

    @Test
    @Config(shadows = RfcommAdapter.class)
    public void bluetoothReceivedBookGoesOnTheShelf() throws Exception {
        // Cleared first because server is static and may still hold a socket from another test.
        RfcommAdapter.server = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Started without an intent; server turning non-null shows that the service has reached
        // its RFCOMM listen.
        receiver = Robolectric.buildService(AcceptFileService.class).create().startCommand(0, 1);
        await(() -> RfcommAdapter.server != null);

        // a phone (the stand-in) connects and offers a book
        File pdf = TestBooks.pdf(new File(context.getCacheDir(), "sender"), "Algebra.pdf", 40);
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        // deviceConnected hands the service a newly accepted socket and returns it here too; bytes
        // written to its input feeder reach the service, and its output sink reads the service's
        // replies.
        BluetoothSocket socket = shadowOf(RfcommAdapter.server).deviceConnected(phone);
        DataOutputStream out = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
        DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        out.writeInt(2);
        out.writeUTF(BookJson.toJson(book(pdf)));

        await(() -> notification(context.getString(R.string.file_accept)) != null);
        Intent accept = shadowOf(notification(context.getString(R.string.file_accept)).contentIntent).getSavedIntent();
        receiver.withIntent(accept).startCommand(0, 2);
        // After the accept command, the service answers 1 on the same socket that carried the
        // offer.
        assertEquals(1, in.readInt());
        // the pipe wants its reader waiting before the size and the book are written
        await(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getState() == State.TIMED_WAITING
                && Arrays.stream(e.getValue()).anyMatch(frame -> frame.getMethodName().equals("receiveBook"))));
        byte[] book = Files.readAllBytes(pdf.toPath());
        // The size goes as a long ahead of the raw bytes, matching what the Bluetooth sender test
        // reads with readLong.
        out.writeLong(book.length);
        out.write(book);
        // The service writes 12 back once it has read all the bytes.
        assertEquals(12, in.readInt());

        // A second connection from the same device carries command 4 and the ssid, the message the
        // sender test saw for a book with no cover; the shelf is checked only after it.
        BluetoothSocket noCover = shadowOf(RfcommAdapter.server).deviceConnected(phone);
        DataOutputStream done = new DataOutputStream(shadowOf(noCover).getInputStreamFeeder());
        done.writeInt(4);
        done.writeUTF("transfer-Algebra.pdf");
        await(() -> shelfBooks().size() == 1);
        File received = new File(new File(AppConstants.BOOKS_DIR, "Algebra"), "Algebra.pdf");
        assertArrayEquals(book, Files.readAllBytes(received.toPath()));
    }

    @Test
    @Config(shadows = RfcommAdapter.class)
    public void bluetoothTakesTheNextBookAfterACancelledOne() throws Exception {
        RfcommAdapter.server = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startReceiver(new Intent(context, AcceptFileService.class));
        await(() -> RfcommAdapter.server != null);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        // This local File named sender hides the sender field for the rest of the method, so
        // tearDown still sees that field as null.
        File sender = new File(context.getCacheDir(), "sender");

        // a phone offers a book, then cancels it
        DataOutputStream offer = new DataOutputStream(shadowOf(shadowOf(RfcommAdapter.server).deviceConnected(phone)).getInputStreamFeeder());
        offer.writeInt(2);
        offer.writeUTF(BookJson.toJson(book(TestBooks.pdf(sender, "Algebra.pdf", 1))));
        // Waiting for one notification ensures the offer has been read before the cancel is sent.
        await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        DataOutputStream cancel = new DataOutputStream(shadowOf(shadowOf(RfcommAdapter.server).deviceConnected(phone)).getInputStreamFeeder());
        // Command 5 with the ssid withdraws the offer.
        cancel.writeInt(5);
        cancel.writeUTF("transfer-Algebra.pdf");

        // its next book is offered to the user as well
        DataOutputStream next = new DataOutputStream(shadowOf(shadowOf(RfcommAdapter.server).deviceConnected(phone)).getInputStreamFeeder());
        next.writeInt(2);
        next.writeUTF(BookJson.toJson(book(TestBooks.pdf(sender, "Geometry.pdf", 1))));
        // The count reaching 2 shows that the service went on taking new connections and offers
        // after the cancel.
        await(() -> shadowOf(manager).getAllNotifications().size() == 2);
    }
}
