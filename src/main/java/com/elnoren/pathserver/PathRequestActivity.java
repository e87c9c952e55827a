/*
 * Resolves a book protocol URL through the path server while a loading view is shown, then opens a
 * reader activity. The buildResult override reads the launching intent's extras, configures the
 * shared AsynPathRequest, and runs PathRequestState.requestBook, which blocks on
 * AsynPathRequestHelper.executeBlocking. The helper's onSuccess and onFailure fill in state,
 * response and errorCode, which buildResult copies into the result intent. The finished flag, set
 * by onStop and onBackPressed, stops late results from opening a reader or being returned. Failure
 * messages are posted to messageHandler with what 300 and shown as a toast.
 */
package com.elnoren.pathserver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.http.HttpClientProvider;
import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class PathRequestActivity extends PathLoadingActivity {

    public final static int STYLE_READER = 1;
    public final static int STYLE_DOWNLOAD = 3;
    private static final String TAG = "PathRequestActivity";


    /**
     * These fields are filled from intent extras in buildResult and forwarded to the reader intent
     * by gotoBookReader.
     */
    private boolean fromJcxt = false;

    private boolean disableOnlineLibrary = false;

    private String title = null;

    private int pageType = 0;
    private int pageNo = 0;
    private int startPage = -1;
    private boolean readChapter = false;
    private boolean courseChapterBook = false;
    private String readerAction = "";

    public BookmarkDao recordDao;
    @Inject
    private SharedPreferences preferences;
    @Inject
    private ShelfDao shelfDao;
    @Inject
    private AsynPathRequest pathClient;
    @Inject
    private HttpClientProvider clientProvider;
    private TextView loadingView;

    private PathRequestState pathState;
    @Inject
    private BookDao bookDao;
    private String extraUserName;
    private String extraCloudSvr;

    /**
     * Once set, buildResult returns 0 without filling the intent, and onSuccess ignores results.
     */
    private boolean finished = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pathState and the client wiring are set up before startLoading.
        pathState = new PathRequestState();
        recordDao = new BookmarkDao(this);
        if (clientProvider == null) {
            Log.v(TAG, "clientProvider null");
        }
        // The provider serves as the HTTP client for every path request. It is bound in onStart
        // and unbound in onStop.
        pathClient.setClient(clientProvider);
        loadingView = (TextView) findViewById(ResourceUtil.getResourceId(this,
                "id", "tvLoading"));
        loadingView.setText(ResourceUtil.getResourceId(this, "string",
                "loading_book"));

        startLoading();

    }

    @Override
    protected void onStart() {
        super.onStart();
        clientProvider.bind(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finished = true;
        clientProvider.unbind();
    }

    @Override
    protected int buildResult(Intent intent) {

        Intent i = getIntent();
        String bookProtocal = i.getStringExtra("bookProtocal");
        readerAction = i.getStringExtra("readerAction");
        fromJcxt = i.getBooleanExtra("fromJCXT", false);
        title = i.getStringExtra("title");
        pageType = i.getIntExtra("page_type", 0);
        pageNo = i.getIntExtra("page_no", 0);
        startPage = i.getIntExtra("startPage", -1);
        readChapter = i.getBooleanExtra("readChapter", false);
        courseChapterBook = i.getBooleanExtra("courseChapterBook", false);

        String userName = i.getStringExtra("userName");
        String mAppKey = i.getStringExtra("uniqueId");

        extraUserName = i.getStringExtra("extra_user_name");
        // Encodes the name as UTF-8 form data and turns the '+' used for spaces into %20, so "a b"
        // becomes "a%20b".
        try {
            if (extraUserName != null) {
                extraUserName = URLEncoder.encode(extraUserName, "utf-8");
                extraUserName = extraUserName.replace("+", "%20");

            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        extraCloudSvr = i.getStringExtra("extra_cloud_svr");
        disableOnlineLibrary = i.getBooleanExtra("disableOnlineLibrary", false);


        pathClient.setUserName(userName);
        // The uniqueId extra is parsed as a decimal BigInteger and truncated to its low 32 bits.
        // For example, "4294967297" becomes 1.
        int uniqueId = new BigInteger(mAppKey).intValue();
        pathClient.setUniqueId(uniqueId + "");
        // An exception from requestBook is only printed; state and errorCode then keep whatever
        // the helper had set, which is -1 by default.
        try {
            pathState.requestBook(bookProtocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (finished) return 0;
        int state = pathState.getState();

        PathResponse response = pathState.getResponse();
        // state is 1 for reader, 2, or -1 when onSuccess saw neither style or never ran.
        intent.putExtra("usestyle", state);
        intent.putExtra("response", response);
        intent.putExtra("bookProtocal", bookProtocal);
        return pathState.getErrorCode();
    }


    /**
     * Created with the activity instance, so it is tied to the looper of the constructing thread.
     * Only what 300 is handled, and it toasts the String in obj.
     */
    final public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 300:  //提示错误信息
                    String str = (String) msg.obj;
                    Toast.makeText(PathRequestActivity.this, str, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };


    /**
     * Opens the reader only when a non-empty readerAction was supplied. It first stores the book
     * if its ssid is unknown and saves a bookmark when startPage was given.
     */
    private void gotoBookReader(String bookProtocol, PathResponse res) {
        Log.v(TAG, "gotoBookReader " + readerAction);


        if (readerAction != null && !readerAction.equalsIgnoreCase("")) {
            Book book = new Book();
            book.ssid = res.getSSId();
            book.bookType = 0;
            Boolean ext = bookDao.exist(book.ssid);
            if (!ext) {
                book.title = res.getBookName();
                book.author = res.getAuthor();
                book.publisher = res.getPublisher();
                book.publishdate = res.getPublishDate();
                book.pageNum = res.getPages();
                book.book_source = 2;
                bookDao.insertIfNotExist(book);
            }

            if (startPage != -1) {
                recordDao.saveBookmark(book.ssid, 6, startPage, 0, "", "");
            }

            book.fromType = 1;
            book.extInfo = bookProtocol;
            book.bookProtocol = bookProtocol;

            // A caller-supplied readerIntent extra is reused as it is; otherwise a new intent with
            // readerAction is built.
            Intent intent = getIntent().getParcelableExtra("readerIntent");

            if (intent == null) {
                intent = new Intent();
                intent.setAction(readerAction);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle data = new Bundle();

            int style = STYLE_READER;
            data.putInt("readtype", style);
            data.putSerializable("resdata", res);
            data.putString("ssid", book.ssid);
            data.putString("title", this.title);
            intent.putExtras(data);

            intent.putExtra("fromType", 1);

            intent.putExtra("bookProtocal", bookProtocol);

            intent.putExtra("fromJCXT", fromJcxt);
            intent.putExtra("bookInfo", book);
            intent.putExtra("page_type", pageType);
            intent.putExtra("page_no", pageNo);
            intent.putExtra("extra_user_name", extraUserName);
            intent.putExtra("extra_cloud_svr", extraCloudSvr);
            // Limits reading to a window that starts five pages before pageNo, with a minimum of
            // 1. For example, pageNo 20 gives start 15 and pages 25, and pageNo 3 gives start 1
            // and pages 11.
            if (readChapter) {
                intent.putExtra("readChapter", readChapter);
                int ep;
                if (pageNo - 5 > 0) {
                    ep = pageNo - 5;
                } else {
                    ep = 1;
                }
                res.setStartPage(ep);
                res.setPages(ep + 10);
            }

            // This runs after the readChapter block, so when both flags are set, startPage and
            // pageNo take precedence.
            if (courseChapterBook) {
                intent.putExtra("courseChapterBook", courseChapterBook);
                res.setStartPage(startPage);
                res.setPages(pageNo);
            }


            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top of the visible display frame is passed as the status bar height.
            int statusBarHeight = frame.top;
            intent.putExtra("statustop", statusBarHeight);
            startActivity(intent);
        } else {
            Log.v(TAG, "gotoBookReader readerAction null");
        }
    }


    @Override
    public void onBackPressed() {
        // finished is set before finish so that a result still in progress is discarded.
        finished = true;
        finish();
    }

    /**
     * Holds the outcome of one blocking path request for buildResult to read: the style, the
     * response and the error code.
     */
    class PathRequestState {

        /**
         * useStyle comes from the URL's usestyle parameter; errorCode stays -1 unless onFailure
         * runs.
         */
        int useStyle = 0, errorCode = -1;

        private PathResponse response;
        private int state = -1;
        /**
         * Errors are not shown by the helper itself (setShowErrors(false)); onFailure posts them
         * to messageHandler instead.
         */
        private AsynPathRequestHelper pathHelper = new AsynPathRequestHelper() {
            @Override
            protected void onSuccess(String bookProtocol, PathResponse response) {
                if (finished) return;
                Log.v(TAG, "BookProtocolHelper AsynPathRequestHelper proccesPathResponse " + " usestyle " + useStyle + "  bookProtocol " + bookProtocol);
                // Style 1 records state 1 and opens the reader, and style 2 only records state 2.
                // Any other style leaves state at -1, but the response is still stored.
                if (useStyle == STYLE_READER) {

                    setState(STYLE_READER);
                    gotoBookReader(bookProtocol, response);// 跳到阅读器在线模式
                } else if (useStyle == 2) {
                    setState(2);

                }
                setResponse(response);
            }

            @Override
            protected void onFailure(int statusCode, PathResponse response) {
                // The server's own error message wins. Otherwise status 500, status 900, and all
                // other codes each map to their own string resource.
                String errMsg = "";

                if (response != null && !TextUtils.isEmpty(response.getErrorMsg())) {
                    errMsg = response.getErrorMsg();
                } else if (statusCode == 500) {
                    errMsg = getString(ResourceUtil.getStringId(context, "pathserver_http_error_500"));
                } else if (statusCode == 900) {
                    errMsg = getString(ResourceUtil.getStringId(context,
                            "pathserver_http_error_connect"));
                } else {
                    errMsg = getString(ResourceUtil.getStringId(context, "pathserver_http_error_400"));

                }

                Message msg = messageHandler.obtainMessage();
                msg.what = 300;
                msg.obj = errMsg;
                messageHandler.sendMessage(msg);
                errorCode = statusCode;

            }
        }.setContext(PathRequestActivity.this).setRequest(pathClient).setShowErrors(false);


        public PathRequestState() {
            super();

        }

        public PathResponse getResponse() {
            return response;
        }

        public void setResponse(PathResponse response) {
            this.response = response;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }


        /**
         * Returns false for an unparsable URL or a missing or zero ssid. It connects the client if
         * needed, then blocks until the helper finishes. It returns true whenever executeBlocking
         * does not throw, even if onFailure ran.
         */
        public boolean requestBook(final String url) {
            final List<NameValuePair> parse;
            try {
                parse = URLEncodedUtils.parse(new URI(url), "utf-8");
            } catch (final URISyntaxException e) {
                Log.e(TAG, "", e);
                return false;
            } catch (final IllegalArgumentException e) {
                Log.e(TAG, "", e);
                return false;
            }
            int ssid = 0;
            for (final NameValuePair parseUri : parse) {
                if (parseUri.getName().equals("ssid")) {
                    // If ssid appears more than once, the last value is used.
                    ssid = StringUtil.parseInt((Object) parseUri.getValue());
                } else if (parseUri.getName().equals("usestyle")) {
                    useStyle = StringUtil.parseInt((Object) parseUri.getValue());

                }

            }
            if (ssid == 0)
                return false;

            if (!clientProvider.isAvailable()) {
                clientProvider.bind(PathRequestActivity.this);
                clientProvider.connect();
            }
            Log.v(TAG, "penbook pathRequestHelper.blockRequest(url)");
            try {
                pathHelper.executeBlocking(url);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }


}
