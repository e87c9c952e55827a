package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.WidgetNotifyingShelfDao;
import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.elnoren.document.Book;
import com.elnoren.mobile.activity.JumpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J18: the phone's own web server (here on loopback) receives a book from a PC's browser and shelves it. */
@RunWith(RobolectricTestRunner.class)
public class WifiSendTest {
    /**
     * The application context, shared by the Wi-Fi shadows, the broadcasts and the shelf DAOs, so
     * the page and the test see the same system state.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private void wifi(boolean connected) throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(connected);
        // A fresh info has no address; only the connected branch fills one in.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (connected) {
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        }
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Opens the Wi-Fi send page with Wi-Fi on, once its server's address shows. */
    private ActivityController<WifiSendActivity> openSendPage() throws Exception {
        wifi(true);
        ActivityController<WifiSendActivity> controller = Robolectric.buildActivity(WifiSendActivity.class).setup();
        // The server starts in the background and its address reaches the view through the main
        // looper. Every test reads the port from this text, so it must wait until the text starts
        // with the loopback URL.
        TestBooks.await(() -> text(controller.get(), R.id.tv_severAddress).getText().toString().startsWith("http://127.0.0.1:"));
        return controller;
    }

    private TextView text(WifiSendActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Posts the body to address + "/upload" and returns the HTTP status. The response is read and
     * discarded: from the input stream below 400, otherwise from the error stream, which can be
     * null. The call therefore returns only after the server has answered the whole request.
     */
    private static int post(String address, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address + "/upload").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // getResponseCode blocks until the server has answered, so a caller's later await starts
        // after the whole body has reached the server.
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                in.readAllBytes();
            }
        }
        return code;
    }

    /**
     * Lists the shelf without the entry whose ssid is ADD_BOOK_SSID. The counts the tests check
     * are then only the books that uploads added.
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
     * Depth-first search: the view itself is tested before its children, and the children in index
     * order. It returns the first view of the type, or null if there is none. This lets tests
     * reach the shelf's first ImageButton and first BookView without knowing their ids.
     */
    private static android.view.View first(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = first(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void shelfAddMenuOpensWifiTransferAndCloudDisk() {
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        // Opens the add menu twice, picking item 0 and then item 2. The started intents queue in
        // order, so the first getNextStartedActivity below belongs to item 0 and the second to
        // item 2.
        for (int item : new int[]{0, 2}) {
            first(shelf.getWindow().getDecorView(), android.widget.ImageButton.class).performClick();
            // The latest popup is the one this round's click just showed, so each round picks from
            // its own menu.
            android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            android.widget.ListView items = (android.widget.ListView) menu.getContentView().findViewById(R.id.lvMenu);
            // performItemClick takes a null view here, with the position and the id both set to
            // the item index.
            items.performItemClick(null, item, item);
        }
        // Item 0's intent is checked through resolveActivity, so it may be implicit; item 2's
        // intent must name WifiSendActivity as its component.
        assertEquals(com.elnoren.mobile.clouddisk.ui.CloudFileListActivity.class.getName(),
                shelf.getPackageManager().resolveActivity(shadowOf(shelf).getNextStartedActivity(), 0).activityInfo.name);
        assertEquals(WifiSendActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }

    /** J18: the page's back arrow can be tapped, and leaves as Back does. */
    @Test
    public void backArrowLeavesThePage() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        com.elnoren.mobile.group.GroupTestSupport.tap(controller.get().findViewById(R.id.btnBack));
        // The page must be finishing as soon as the arrow is tapped; the controller is then taken
        // through the rest of its lifecycle.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void browserUploadLandsOnShelf() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        WifiSendActivity activity = controller.get();
        String address = text(activity, R.id.tv_severAddress).getText().toString();
        // Before any transfer the progress bar is INVISIBLE, not GONE.
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.upload_proBar).getVisibility()); // no transfer yet

        // A two-page PDF made by TestBooks stands in for the file on the PC; its length is
        // compared with the stored copy below.
        File pdf = TestBooks.pdf(new File(context.getCacheDir(), "pc"), "Chemistry.pdf", 2);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The Content-Type header names boundary XyZ. The part opens with "--XyZ", and the file
        // bytes are followed by CRLF and the closing "--XyZ--".
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Chemistry.pdf\"\r\n"
                + "Content-Type: application/pdf\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(Files.readAllBytes(pdf.toPath()));
        body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post(address, "multipart/form-data; boundary=XyZ", body.toByteArray()));

        TestBooks.await(() -> shelfBooks().size() == 1);
        Book book = shelfBooks().get(0);
        assertEquals("Chemistry.pdf", book.title);
        // The shelf entry's ssid leads through SqliteBookDao to the record whose bookPath is the
        // stored file. An equal length shows that the whole body landed, with nothing added from
        // the multipart framing.
        assertTrue(new File(new com.elnoren.dao.SqliteBookDao(context).getBook(book.ssid).bookPath).length() == pdf.length());
        // A finished transfer shows a state starting with "传输完成".
        TestBooks.await(() -> text(activity, R.id.tvSendState).getText().toString().startsWith("传输完成"));
        controller.pause().stop().destroy();
    }

    @Test
    public void sentOfficeDocumentTappedOnShelfOpensWithTheSystemViewer() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        WifiSendActivity activity = controller.get();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.doc\"\r\n"
                + "Content-Type: application/msword\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        // An eight-byte binary body under the part type application/msword; the shelved book must
        // come out as Book_Type_Doc.
        body.write(new byte[]{(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, 1, 2, 3, 4});
        body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post(text(activity, R.id.tv_severAddress).getText().toString(), "multipart/form-data; boundary=XyZ", body.toByteArray()));
        TestBooks.await(() -> shelfBooks().size() == 1);
        assertEquals(Book.Book_Type_Doc, shelfBooks().get(0).bookType);
        controller.pause().stop().destroy();

        // A fresh shelf activity is built after the send page is closed; its first BookView is the
        // one book just sent.
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        com.elnoren.mobile.group.GroupTestSupport.tap(first(shelf.getWindow().getDecorView(), BookView.class));
        // the document goes to the viewers of its type; with none other installed, this app's own file entry takes it
        Intent viewer = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/msword", viewer.getType());
        // The intent is ACTION_VIEW with the document's MIME type. It must resolve to
        // JumpActivity, the app's own handler for the type.
        assertEquals(JumpActivity.class.getName(), viewer.resolveActivity(shelf.getPackageManager()).getClassName());
    }

    @Test
    public void pageAnswersWhileABrowserPreconnectSitsIdle() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        WifiSendActivity activity = controller.get();
        URL address = new URL(text(activity, R.id.tv_severAddress).getText().toString());
        // A socket that is opened and sent nothing stays open, through the try block, while the
        // page is requested. If the server served connections one at a time and waited on this
        // one, the 5-second read timeout would fail the test.
        try (java.net.Socket preconnect = new java.net.Socket(address.getHost(), address.getPort())) { // opened, nothing sent
            HttpURLConnection page = (HttpURLConnection) address.openConnection();
            page.setReadTimeout(5000);
            assertEquals(200, page.getResponseCode());
        }
        controller.pause().stop().destroy();
    }

    /** J18: two books sent in one upload both land on the shelf (the second part's first line was read with the boundary, and its book left out). */
    @Test
    public void twoBooksInOneUploadBothLandOnShelf() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        // Two parts in one body. The CRLF before each "--XyZ" ends the previous part's content
        // ("one"), and the body ends with "--XyZ--". Both files must be shelved.
        byte[] body = (fileHead("One.txt") + "Content-Type: text/plain\r\n\r\none\r\n"
                + fileHead("Two.txt") + "Content-Type: text/plain\r\n\r\ntwo\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8);
        assertEquals(200, post(text(controller.get(), R.id.tv_severAddress).getText().toString(), "multipart/form-data; boundary=XyZ", body));
        TestBooks.await(() -> shelfBooks().size() == 2);
        controller.pause().stop().destroy();
    }

    @Test
    public void notMultipartIsRefused() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        WifiSendActivity activity = controller.get();
        // A text/plain body is not multipart. The status is not checked; the page must report
        // "传输失败" and shelve nothing.
        post(text(activity, R.id.tv_severAddress).getText().toString(), "text/plain", "hello".getBytes(StandardCharsets.UTF_8));
        TestBooks.await(() -> text(activity, R.id.tvSendState).getText().toString().startsWith("传输失败"));
        assertTrue(shelfBooks().isEmpty());
        controller.pause().stop().destroy();
    }

    /** J18: a book sent after a failed one: the tip counts both ended transfers, one of them failed. */
    @Test
    public void bookSentAfterAFailedOneCountsBothEndedTransfers() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        WifiSendActivity activity = controller.get();
        String address = text(activity, R.id.tv_severAddress).getText().toString();
        post(address, "text/plain", "hello".getBytes(StandardCharsets.UTF_8));
        TestBooks.await(() -> text(activity, R.id.tvSendState).getText().toString().startsWith("传输失败"));
        byte[] body = ("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Notes.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nsome notes\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8);
        assertEquals(200, post(address, "multipart/form-data; boundary=XyZ", body));
        // Exact match: the state is the completion prefix followed directly by the file name.
        TestBooks.await(() -> "传输完成Notes.txt".equals(text(activity, R.id.tvSendState).getText().toString()));
        // The tip is wifi_send_over formatted with 2 and 1.
        assertEquals(context.getString(R.string.wifi_send_over, 2, 1), text(activity, R.id.tvSendTip).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void uploadWithNoFileChosenLeavesNoTransferRunning() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        WifiSendActivity activity = controller.get();
        // The part's filename is empty, its content is empty (the blank line after the headers is
        // followed at once by the CRLF and the closing boundary), and the server still answers
        // 200.
        byte[] body = ("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"\"\r\n" // 上传 with no file chosen
                + "Content-Type: application/octet-stream\r\n\r\n\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8);
        assertEquals(200, post(text(activity, R.id.tv_severAddress).getText().toString(), "multipart/form-data; boundary=XyZ", body));
        // post has already waited for the response, so whatever the server posted is in the main
        // queue; a single idle runs it before the bar is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.upload_proBar).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void wifiLossStopsTheServer() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        WifiSendActivity activity = controller.get();
        // The address is kept so that, after Wi-Fi is lost, the test can try the old host and port
        // again.
        URL address = new URL(text(activity, R.id.tv_severAddress).getText().toString());

        wifi(false);
        context.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Wi-Fi loss shows "WIFI服务已关闭" in the open state and "网络连接异常" in the address view.
        TestBooks.await(() -> "WIFI服务已关闭".equals(text(activity, R.id.tv_wifi_open_state).getText().toString()));
        assertEquals("网络连接异常", text(activity, R.id.tv_severAddress).getText().toString());
        // Polls until a connect to the old port fails with IOException, meaning nothing listens
        // there any more. A connect that succeeds returns false and closes the socket, so await
        // keeps trying until its 10-second limit.
        TestBooks.await(() -> {
            try (java.net.Socket socket = new java.net.Socket(address.getHost(), address.getPort())) {
                return false;
            } catch (IOException refused) {
                return true;
            }
        });
        controller.pause().stop().destroy();
    }

    /** J18: Wi-Fi lost on the page: it no longer names the network it was connected to, as a page opened without Wi-Fi. */
    @Test
    public void wifiLostOnThePageNoLongerNamesTheNetwork() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        WifiSendActivity activity = controller.get();
        // While Wi-Fi is on, the name view starts with "已连接WI-FI名称为"; after the loss it must be
        // exactly empty.
        assertTrue(text(activity, R.id.tv_wifi_name).getText().toString().startsWith("已连接WI-FI名称为"));
        wifi(false);
        context.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        TestBooks.await(() -> "WIFI服务已关闭".equals(text(activity, R.id.tv_wifi_open_state).getText().toString()));
        assertEquals("", text(activity, R.id.tv_wifi_name).getText().toString());
        controller.pause().stop().destroy();
    }

    /** J18: a turn while a book arrives from the PC: the book lands on the shelf and the turned page tells its end. */
    @Test
    public void turnWhileABookArrivesShowsItsEndOnTheTurnedPage() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        URL address = new URL(text(controller.get(), R.id.tv_severAddress).getText().toString());
        // The upload is left unfinished; the state shows just the bare name "Turned.txt" while the
        // transfer is running.
        try (java.net.Socket upload = startUpload(address, "Turned.txt")) {
            TestBooks.await(() -> "Turned.txt".equals(text(controller.get(), R.id.tvSendState).getText().toString()));
            android.content.res.Configuration landscape = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
            landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            // configurationChange may recreate the activity; the later check reads "turned", the
            // instance the controller holds after the change, not the one from before the turn.
            WifiSendActivity turned = controller.configurationChange(landscape).get();
            upload.getOutputStream().write(REST.getBytes(StandardCharsets.UTF_8));
            // readAllBytes returns only at end of stream, so this waits until the server has
            // answered and closed the connection.
            upload.getInputStream().readAllBytes();
            TestBooks.await(() -> "传输完成Turned.txt".equals(text(turned, R.id.tvSendState).getText().toString()));
        }
        // The book counts once, even though it was received across the turn.
        assertEquals(1, shelfBooks().size());
        controller.pause().stop().destroy();
    }

    /** The end of an upload that startUpload began: the file's last bytes and the closing boundary. */
    private static final String REST = "second half\r\n--XyZ--\r\n";

    /** Starts a browser's upload of one text file: the request and the file's first bytes, without REST. */
    private static java.net.Socket startUpload(URL address, String name) throws IOException {
        // The start is the part head, a text/plain type, the blank line and "first half, ".
        // Content-Length counts these UTF-8 bytes plus the bytes of REST. REST is 22 bytes
        // ("second half" 11, CRLF 2, "--XyZ--" 7, CRLF 2), so the server waits for exactly 22
        // more.
        String head = fileHead(name) + "Content-Type: text/plain\r\n\r\nfirst half, ";
        return startUpload(address, (head + REST).getBytes(StandardCharsets.UTF_8).length, head);
    }

    /** Starts a browser's upload of the given length: the request and the start of its body. */
    private static java.net.Socket startUpload(URL address, long length, String start) throws IOException {
        // A raw socket lets the test decide when, or whether, the rest of the body is sent. The
        // declared length can be larger than the start, and the server sees an unfinished body
        // until more is written. The caller owns the socket; closing it short of the length is how
        // tests act out a closed tab.
        java.net.Socket socket = new java.net.Socket(address.getHost(), address.getPort());
        socket.getOutputStream().write(("POST /upload HTTP/1.1\r\nHost: " + address.getHost() + "\r\nContent-Type: multipart/form-data; boundary=XyZ\r\n"
                + "Content-Length: " + length + "\r\n\r\n" + start).getBytes(StandardCharsets.UTF_8));
        // Flushed so the request line, headers and start reach the server before the caller's next
        // wait.
        socket.getOutputStream().flush();
        return socket;
    }

    /** The head of the form's file part, up to the part's own headers. */
    private static String fileHead(String name) {
        // The opening delimiter and the Content-Disposition line for form field "file". Callers
        // add the part's own Content-Type line if any, then the blank line.
        return "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n";
    }

    /** J18: two books sent at once from two browser tabs: the page shows one transfer at a time, the second's after the first's end. */
    @Test
    public void secondBookSentWhileTheFirstArrivesShowsItsOwnTransfer() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        WifiSendActivity activity = controller.get();
        URL address = new URL(text(activity, R.id.tv_severAddress).getText().toString());
        android.view.View bar = activity.findViewById(R.id.upload_proBar);
        // The first upload is held open until its state shows, so the second one arrives while the
        // first is still running.
        try (java.net.Socket first = startUpload(address, "First.txt")) {
            TestBooks.await(() -> "First.txt".equals(text(activity, R.id.tvSendState).getText().toString()));
            try (java.net.Socket second = startUpload(address, "Second.txt")) {
                // A fixed sleep, not an await, because the check is that the state does not
                // change; there is nothing to wait for.
                Thread.sleep(300); // the second tab's request has reached the phone
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertEquals("First.txt", text(activity, R.id.tvSendState).getText().toString());

                first.getOutputStream().write(REST.getBytes(StandardCharsets.UTF_8));
                first.getInputStream().readAllBytes(); // the phone has answered the first tab
                // The second transfer must take over the state and show the bar only after the
                // first one's response.
                TestBooks.await(() -> "Second.txt".equals(text(activity, R.id.tvSendState).getText().toString())
                        && bar.getVisibility() == android.view.View.VISIBLE);

                second.getOutputStream().write(REST.getBytes(StandardCharsets.UTF_8));
                second.getInputStream().readAllBytes();
                TestBooks.await(() -> "传输完成Second.txt".equals(text(activity, R.id.tvSendState).getText().toString()));
            }
        }
        // Once both transfers have ended, the bar is hidden again.
        assertEquals(android.view.View.INVISIBLE, bar.getVisibility());
        assertEquals(2, shelfBooks().size());
        controller.pause().stop().destroy();
    }

    /** J18: a book sent after one that broke off half way shows its own progress from 0, not the broken one's 50%. */
    @Test
    public void bookSentAfterAFailedOneStartsItsBarAtZero() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        WifiSendActivity activity = controller.get();
        URL address = new URL(text(activity, R.id.tv_severAddress).getText().toString());
        android.widget.ProgressBar bar = (android.widget.ProgressBar) activity.findViewById(R.id.upload_proBar);
        // The declared length is 131072 bytes, and the start is only the part head and a blank
        // line, with no Content-Type. 65536 zero bytes follow. A bar at 50 means about half of the
        // declared length has been counted; closing the socket then leaves the rest unsent.
        try (java.net.Socket broken = startUpload(address, 128 * 1024, fileHead("Broken.txt") + "\r\n")) { // 64 KB of 128 KB, then the tab is closed
            broken.getOutputStream().write(new byte[64 * 1024]);
            broken.getOutputStream().flush();
            TestBooks.await(() -> bar.getProgress() == 50);
        }
        // The closed connection must end in "传输失败" before the next upload begins.
        TestBooks.await(() -> text(activity, R.id.tvSendState).getText().toString().startsWith("传输失败"));

        try (java.net.Socket next = startUpload(address, "Next.txt")) {
            TestBooks.await(() -> "Next.txt".equals(text(activity, R.id.tvSendState).getText().toString())
                    && bar.getVisibility() == android.view.View.VISIBLE);
            // Read when the new transfer first shows, while REST is still unsent.
            assertEquals(0, bar.getProgress());
            next.getOutputStream().write(REST.getBytes(StandardCharsets.UTF_8));
            next.getInputStream().readAllBytes();
            TestBooks.await(() -> "传输完成Next.txt".equals(text(activity, R.id.tvSendState).getText().toString()));
        }
        controller.pause().stop().destroy();
    }

    /** J18: a book sent again under the same name that breaks off half way leaves the shelf's book of that name as it was, not without its file. */
    @Test
    public void sameNamedBookThatBreaksOffLeavesTheShelvedOne() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        WifiSendActivity activity = controller.get();
        URL address = new URL(text(activity, R.id.tv_severAddress).getText().toString());
        byte[] body = (fileHead("Notes.txt") + "Content-Type: text/plain\r\n\r\nsome notes\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8);
        assertEquals(200, post(address.toString(), "multipart/form-data; boundary=XyZ", body));
        TestBooks.await(() -> "传输完成Notes.txt".equals(text(activity, R.id.tvSendState).getText().toString()));
        // A second upload under the same name, closed as soon as its state shows, so it never gets
        // its REST.
        try (java.net.Socket broken = startUpload(address, "Notes.txt")) { // the tab is closed half way
            TestBooks.await(() -> "Notes.txt".equals(text(activity, R.id.tvSendState).getText().toString()));
        }
        TestBooks.await(() -> text(activity, R.id.tvSendState).getText().toString().startsWith("传输失败"));
        assertEquals(1, shelfBooks().size());
        File shelved = new File(new com.elnoren.dao.SqliteBookDao(context).getBook(shelfBooks().get(0).ssid).bookPath);
        // The stored file of the first upload must still exist, with its content "some notes"
        // unchanged.
        assertTrue(shelved.isFile()); // a tap opens it, not 文件不存在
        assertEquals("some notes", new String(Files.readAllBytes(shelved.toPath()), StandardCharsets.UTF_8));
        controller.pause().stop().destroy();
    }

    /** J18: of a book over 4 GB, the first 128 KB are no part of a percent (its size cut to 32 bits is 128 KB, which read as 100%). */
    @Test
    public void bookOverFourGigabytesShowsNoFullBarAfterItsFirstBytes() throws Exception {
        ActivityController<WifiSendActivity> controller = openSendPage();
        WifiSendActivity activity = controller.get();
        URL address = new URL(text(activity, R.id.tv_severAddress).getText().toString());
        android.widget.ProgressBar bar = (android.widget.ProgressBar) activity.findViewById(R.id.upload_proBar);
        // The 4L makes the product a long: in int arithmetic 4*1024*1024*1024 is 2^32 and wraps to
        // 0. The declared length is 4294967296 + 131072 = 4295098368, which cut to 32 bits is
        // 131072.
        try (java.net.Socket browser = startUpload(address, 4L * 1024 * 1024 * 1024 + 128 * 1024, fileHead("Atlas.pdf") + "\r\n")) {
            // 131072 bytes of the body are sent. Against 4295098368 bytes that is about 0.003%, so
            // the bar must stay at 0.
            browser.getOutputStream().write(new byte[128 * 1024]); // 128 KB of the body
            browser.getOutputStream().flush();
            TestBooks.await(() -> "Atlas.pdf".equals(text(activity, R.id.tvSendState).getText().toString())
                    && bar.getVisibility() == android.view.View.VISIBLE);
            // A fixed sleep, because the check is that the bar does not move.
            Thread.sleep(300); // the 128 KB have reached the phone
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(0, bar.getProgress());
        }
        TestBooks.await(() -> text(activity, R.id.tvSendState).getText().toString().startsWith("传输失败")); // the rest never came
        controller.pause().stop().destroy();
    }

    /** The page opened without Wi-Fi says so; once Wi-Fi comes on and its address shows, it no longer does. */
    @Test
    public void wifiTurnedOnOnThePageClearsItsOffState() throws Exception {
        wifi(false);
        ActivityController<WifiSendActivity> controller = Robolectric.buildActivity(WifiSendActivity.class).setup();
        WifiSendActivity activity = controller.get();
        // Opened without Wi-Fi, the page shows "WIFI服务未开启". After Wi-Fi comes on and the address
        // shows, this text must be empty.
        assertEquals("WIFI服务未开启", text(activity, R.id.tv_wifi_open_state).getText().toString());
        wifi(true);
        context.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        TestBooks.await(() -> text(activity, R.id.tv_severAddress).getText().toString().startsWith("http://127.0.0.1:"));
        assertEquals("", text(activity, R.id.tv_wifi_open_state).getText().toString());
        controller.pause().stop().destroy();
    }

    /** A server that could not start on the phone's Wi-Fi address (创建服务失败) starts once Wi-Fi connects again. */
    @Test
    public void serverThatFailedToStartStartsWhenWifiConnectsAgain() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo stale = ShadowWifiInfo.newInstance();
        // Wi-Fi is set up by hand rather than through wifi(true), so the page starts with this
        // address instead of loopback.
        shadowOf(stale).setInetAddress(InetAddress.getByName("198.51.100.2")); // an address the phone no longer has
        shadowOf(wifi).setConnectionInfo(stale);
        ActivityController<WifiSendActivity> controller = Robolectric.buildActivity(WifiSendActivity.class).setup();
        WifiSendActivity activity = controller.get();
        // Checked straight after setup, with no await: the page shows "创建服务失败" in tv_pc_input.
        assertEquals("创建服务失败", text(activity, R.id.tv_pc_input).getText().toString());
        wifi(true); // connected again, with its own address
        context.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // After the broadcast, a server on the loopback address must come up and show its URL.
        TestBooks.await(() -> text(activity, R.id.tv_severAddress).getText().toString().startsWith("http://127.0.0.1:"));
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutWifiNoServerStarts() throws Exception {
        wifi(false);
        WifiSendActivity activity = Robolectric.buildActivity(WifiSendActivity.class).setup().get();
        assertEquals("WIFI服务未开启", text(activity, R.id.tv_wifi_open_state).getText().toString());
        // With no Wi-Fi, the address view stays empty.
        assertEquals("", text(activity, R.id.tv_severAddress).getText().toString());
    }

    /** After a turn the Wi-Fi page shows once, with its address (a second page, with a second server, stood over it). */
    @Test
    public void oneSendPageAfterATurn() throws Exception {
        wifi(true);
        ActivityController<WifiSendActivity> controller = Robolectric.buildActivity(WifiSendActivity.class).setup();
        // recreate replaces the activity; get returns the new one, and the same controller later
        // tears it down.
        WifiSendActivity activity = controller.recreate().get();
        // The view with id content must hold exactly one child, one page, after the turn.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.content)).getChildCount());
        TestBooks.await(() -> text(activity, R.id.tv_severAddress).getText().toString().startsWith("http://"));
        controller.pause().stop().destroy();
    }
}
