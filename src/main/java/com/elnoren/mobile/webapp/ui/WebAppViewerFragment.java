/*
 * Hosts one web page under a title bar and progress bar, and connects the page to the client's
 * protocol executors. Page calls come in through the JavascriptInterface bridge and are posted to
 * the UI thread. There the JsProtocolRouter picks an executor, which gets this listener, the
 * params, the fragment and the account binder before it runs. Results go back to the page as
 * script through sendToJs. Resume, pause, destroy and activity results are passed on to the
 * executors the router holds. setupView must run before loadPage or any protocol call, because it
 * creates the web view, bridge and router, while the account binder arrives later from the bound
 * service.
 */
package com.elnoren.mobile.webapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.webapp.JsProtocolRouter;
import com.elnoren.mobile.webapp.WebAppListener;
import com.elnoren.mobile.webapp.WebHistoryHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsProtocalExecutor;
import com.elnoren.mobile.webapp.jsprotocal.FileInputAction;
import com.gartetor.ui.WebClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

/**
 * 网页应用界面：一个标题栏和一个 X5 网页。页面通过 androidjsbridge.postNotification(name, json)
 * 调用客户端协议，协议由 JsProtocolRouter 找到对应的执行类；客户端通过 jsBridge.trigger(name, json)
 * 回传结果。
 */
public class WebAppViewerFragment extends Fragment implements WebClient, WebAppListener {

    private static final String TAG = "WebAppViewerFragment";
    /** Name of the native object the page posts its protocol calls to. */
    public static final String JS_INTERFACE_NAME = "androidjsbridge";

    /** ssid of a book the page asked to read while it was still downloading; read when the page comes back. */
    public static String pendingBookSsid;

    /**
     * Never null after onCreate: it comes from the arguments or else is a fresh WebViewerParams,
     * so later code reads it without checks.
     */
    protected WebViewerParams webViewerParams;
    protected WebViewer webViewer;
    protected WebView webView;

    protected View titleBar;
    protected TextView titleView;
    protected Button backButton;
    protected ImageView leftIcon;
    protected ProgressBar progressBar;

    /**
     * Created in setupView, so it is null until the view exists; every use in this class checks
     * for null first, and calls that arrive earlier are dropped.
     */
    private JsProtocolRouter router;
    private WebHistoryHelper historyHelper;
    private FragmentListener fragmentListener;
    /**
     * Set when AccountService connects and cleared on disconnect; a protocol call made before the
     * connection hands executors null.
     */
    private AccountService.AccountBinder accountBinder;

    /**
     * The page's pending file input; handleActivityResult passes it one Uri or null and then
     * clears it.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * When set through setFileInputType it wins over the page's own accept type in
     * startFileChooser.
     */
    private String fileInputType;
    /**
     * File the camera was told to write; it becomes the result when the camera returns OK without
     * a data Uri.
     */
    private String capturePath;

    /**
     * True from onPageStarted until onPageFinished; this is what isLoading reports.
     */
    private boolean loading;
    private boolean leftButtonCustomized;
    private boolean backButtonCustomized;

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        Bundle args = new Bundle();
        // Uses the same "webViewerParams" key that onCreate reads back.
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    private final ServiceConnection accountConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Executors created before the service connected get the binder here; later ones get
            // it in handleProtocol before each call.
            accountBinder = (AccountService.AccountBinder) service;
            if (router != null) {
                for (BaseJsProtocalExecutor executor : router.getProtocols()) {
                    executor.setAccountCallback(accountBinder);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the field is cleared here; executors are not told about the disconnect.
            accountBinder = null;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            webViewerParams = args.getParcelable("webViewerParams");
        }
        // Missing arguments fall back to empty params, so such a fragment shows a screen but
        // loadPage loads nothing.
        if (webViewerParams == null) {
            webViewerParams = new WebViewerParams();
        }
        // Bound here and unbound in onDestroy, both through getActivity(), so the fragment must be
        // attached at both points.
        getActivity().bindService(new Intent(getActivity(), AccountService.class), accountConnection,
                Context.BIND_AUTO_CREATE);
        WebAppManager.getInstance().register(this);
    }

    /**
     * 0 builds the default screen (title bar, progress bar and web page) in code; a subclass
     * returns its own layout, which holds the same ids.
     */
    protected int getLayoutId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        // getLayoutId is called twice, so a subclass must return the same id each time.
        if (getLayoutId() != 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else {
            rootView = buildDefaultView(inflater.getContext());
        }
        // setupView must come first: setListener needs backButton, and loadPage needs webView.
        setupView(rootView);
        setListener();
        loadPage();
        return rootView;
    }

    private View buildDefaultView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout bar = new RelativeLayout(context);
        bar.setId(R.id.viewTitleBar);
        // 48dp in pixels, so at density 3.0 the bar is 144 px tall; the side icons below are
        // squares of the same size.
        int barHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        Button back = new Button(context);
        back.setId(R.id.btnBack);
        back.setText("返回");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(back, lp);

        // Shares the left edge with the back button and starts hidden.
        ImageView left = new ImageView(context);
        left.setId(R.id.ivLeftOper);
        left.setVisibility(View.GONE);
        lp = new RelativeLayout.LayoutParams(barHeight, barHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(left, lp);

        Button right = new Button(context);
        right.setId(R.id.btnRight2);
        right.setVisibility(View.GONE);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(right, lp);

        ImageView done = new ImageView(context);
        done.setId(R.id.btnDone);
        done.setVisibility(View.GONE);
        lp = new RelativeLayout.LayoutParams(barHeight, barHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(done, lp);

        // Added after the side buttons, so it is drawn above them where they overlap.
        TextView title = new TextView(context);
        title.setId(R.id.title);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(title, lp);

        // Takes the same centre spot as the title; the group and all four tabs start hidden.
        RadioGroup tabs = new RadioGroup(context);
        tabs.setId(R.id.rgTabs);
        tabs.setOrientation(RadioGroup.HORIZONTAL);
        tabs.setVisibility(View.GONE);
        int[] tabIds = {R.id.rb_tab01, R.id.rb_tab02, R.id.rb_tab03, R.id.rb_tab04};
        for (int id : tabIds) {
            RadioButton tab = new RadioButton(context);
            tab.setId(id);
            tab.setVisibility(View.GONE);
            tabs.addView(tab);
        }
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(tabs, lp);

        RelativeLayout classRow = new RelativeLayout(context);
        classRow.setId(R.id.rl_class);
        classRow.setVisibility(View.GONE);
        TextView classChecked = new TextView(context);
        classChecked.setId(R.id.class_checked);
        classRow.addView(classChecked);
        ImageView select = new ImageView(context);
        select.setId(R.id.iv_select);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        classRow.addView(select, lp);
        root.addView(classRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setId(R.id.view_line);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // Max 100 matches the 0 to 100 progress that onProgressChanged reports; the bar is 3dp
        // tall.
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progress.setId(R.id.pb_loading);
        progress.setMax(100);
        root.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * context.getResources().getDisplayMetrics().density)));

        WebView web = new WebView(context);
        web.setId(R.id.wv_ccs);
        // Height 0 with weight 1 gives the web view all the height the bars leave.
        root.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupView(View rootView) {
        titleBar = rootView.findViewById(R.id.viewTitleBar);
        titleView = (TextView) rootView.findViewById(R.id.title);
        backButton = (Button) rootView.findViewById(R.id.btnBack);
        leftIcon = (ImageView) rootView.findViewById(R.id.ivLeftOper);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        // A subclass layout must hold these ids with these view types. Unlike the title views,
        // webView is used below without a null check.
        webView = (WebView) rootView.findViewById(R.id.wv_ccs);
        webViewer = new WebViewer();

        if (titleView != null) {
            titleView.setText(webViewerParams.getTitle());
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsInterfaceBridge(), JS_INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same view instead of another app; returning true
                // tells the view the load is already handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading = false;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // setProgress hides the bar once progress reaches 100.
                setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title given by the opener stays; otherwise the page's own title is shown.
                if (TextUtils.isEmpty(webViewerParams.getTitle())) {
                    setTitle(title);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // Kept until the chooser's result comes back through handleActivityResult.
                uploadCallback = valueCallback;
                startFileChooser(acceptType);
            }
        });

        historyHelper = new WebHistoryHelper(this);
        // From here on the router exists; protocol calls made before this point return early in
        // handleProtocol.
        router = new JsProtocolRouter(getActivity(), this);
        router.setContentView(rootView);
    }

    protected void setListener() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no web history to step back through, the button closes the whole
                    // activity, not just this fragment.
                    if (!onBackPressed()) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Loads what the params name: the url (posted with postData when given) or else the html.
     */
    protected void loadPage() {
        String url = webViewerParams.getUrl();
        // A url wins over html, and with both empty nothing is loaded. Post data is sent as
        // getBytes() in the platform default charset.
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(webViewerParams.getPostData())) {
                systemWebView().postUrl(url, webViewerParams.getPostData().getBytes());
            } else {
                webView.loadUrl(url);
            }
        } else if (!TextUtils.isEmpty(webViewerParams.getHtml())) {
            // With a null base URL, relative links in the html have no site to resolve against.
            webView.loadDataWithBaseURL(null, webViewerParams.getHtml(), "text/html", "utf-8", null);
        }
    }

    /** The system web view that the X5 view wraps; it alone offers history steps, post and title. */
    private android.webkit.WebView systemWebView() {
        // The cast needs the X5 view's first child to be an android.webkit.WebView; otherwise it
        // throws ClassCastException.
        return (android.webkit.WebView) webView.getChildAt(0);
    }

    private void startFileChooser(String acceptType) {
        String type = !TextUtils.isEmpty(fileInputType) ? fileInputType : acceptType;
        Intent intent;
        if (type != null && type.startsWith("camera")) {
            File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The name uses the current time in milliseconds, so each capture gets its own file in
            // the app's external pictures folder.
            capturePath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
            intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (type != null && type.startsWith(".")) { // an accept value may name an extension; the picker takes MIME types
                type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.substring(1).toLowerCase());
            }
            intent.setType(TextUtils.isEmpty(type) ? "*/*" : type);
        }
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // under this request code.
        startActivityForResult(intent, FileInputAction.REQUEST_FILE_CHOOSER);
    }

    /**
     * A protocol call from the page. Runs on the UI thread.
     */
    protected void handleProtocol(String name, String data) {
        if (router == null) {
            return;
        }
        // Unknown names are only logged, and the page gets no reply.
        BaseJsProtocalExecutor executor = router.findProtocol(name);
        if (executor == null) {
            Log.d(TAG, "no protocol: " + name);
            return;
        }
        // These are set before every call, so an executor always sees the current account binder,
        // including one that connected after its first use.
        executor.setListener(this);
        executor.setViewerParams(webViewerParams);
        executor.setViewerFragment(this);
        executor.setAccountCallback(accountBinder);
        executor.handleCall(data);
    }

    public class JsInterfaceBridge {
        @JavascriptInterface
        public void postNotification(final String name, final String data) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleProtocol(name, data);
                }
            });
        }
    }

    /**
     * 返回：先回退网页历史，没有历史时返回 false，由宿主关闭界面。
     */
    public boolean onBackPressed() {
        // isAtBeginning() is true when there is a page (not only #INNER ones) to go back to
        if (webView != null && historyHelper != null && historyHelper.isAtBeginning()) {
            return historyHelper.goBack();
        }
        // false lets WebAppViewerActivity fall back to its default back action and lets the back
        // button finish the activity.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gives a result to the protocol that asked for it; the file chooser's result goes to
     * CLIENT_FILEINPUTTYPE's executor or, when the page never set an input type, straight to the page.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (router != null) {
            // A page opened by CLIENT_OPEN_URL is back: findProtocol makes sure CLIENT_EXIT_LEVEL's
            // executor exists, so the loop below gives it the result and it closes this page too while
            // levels are left to close.
            if (requestCode == 20565) {
                router.findProtocol("CLIENT_EXIT_LEVEL");
            }
            // The first executor that claims the result ends the search, and executors after it
            // never see it.
            for (BaseJsProtocalExecutor executor : router.getProtocols()) {
                if (executor.handleActivityResult(requestCode, resultCode, data)) {
                    return true;
                }
            }
            // Screens started without tracking (the file chooser, FaceRecognitionActivity ...):
            // every executor sees the result and picks out its own request code.
            boolean fileInputHandled = false;
            // Every executor gets the result here, whatever the code. fileInputHandled becomes
            // true if any registered executor is a FileInputAction.
            for (BaseJsProtocalExecutor executor : router.getProtocols()) {
                executor.onActivityResult(requestCode, resultCode, data);
                fileInputHandled |= executor instanceof FileInputAction;
            }
            // The page's own upload callback below is reached only when there is no router, or
            // when the code is REQUEST_FILE_CHOOSER and no FileInputAction executor exists.
            // Otherwise the result counts as handled whenever the router holds any executor.
            if (fileInputHandled || requestCode != FileInputAction.REQUEST_FILE_CHOOSER) {
                return !router.getProtocols().isEmpty();
            }
        }
        if (requestCode == FileInputAction.REQUEST_FILE_CHOOSER && uploadCallback != null) {
            // A cancel or missing data gives null. An OK result with no data Uri falls back to the
            // captured file when it exists on disk.
            Uri uri = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (uri == null && resultCode == Activity.RESULT_OK && capturePath != null && new File(capturePath).exists()) {
                uri = Uri.fromFile(new File(capturePath));
            }
            // The callback is always answered, with null on cancel, so the web view can open a
            // chooser again; it is then cleared so it is answered only once.
            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
            return true;
        }
        return false;
    }

    /**
     * 把结果交给页面：params 是结果 JSON，resultId 是页面等待的协议名（SegmentControlActivity 按此顺序传入）。
     */
    public void returnResult(String params, String resultId) {
        // The arguments are swapped, because sendToJs takes the protocol name first.
        sendToJs(resultId, params);
    }

    public void setFragmentListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public FragmentListener getFragmentListener() {
        return fragmentListener;
    }

    public void setTitleBarVisible(boolean visible) {
        if (titleBar != null) {
            // GONE frees the bar's height for the page, which INVISIBLE would not.
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (router != null) {
            for (BaseJsProtocalExecutor executor : router.getProtocols()) {
                executor.onShow();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (router != null) {
            for (BaseJsProtocalExecutor executor : router.getProtocols()) {
                executor.onHide();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops WebAppManager from firing events into a page that is being
        // destroyed.
        WebAppManager.getInstance().unregister(this);
        if (router != null) {
            for (BaseJsProtocalExecutor executor : router.getProtocols()) {
                // Executors are released before the web view is destroyed, so anything they run
                // during release still has a live view.
                executor.release();
            }
        }
        if (webView != null) {
            webView.destroy();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // In onDestroy the fragment is still attached, so getActivity() here is the same activity
        // that bound the service.
        getActivity().unbindService(accountConnection);
        super.onDestroy();
    }

    // ---------------------------------------------------------------- WebClient

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void executeJs(String script) {
        if (webView != null) {
            // A "javascript:" url runs the script in the current page, and the script is passed as
            // given.
            webView.loadUrl("javascript:" + script);
        }
    }

    @Override
    public void loadJs(String script) {
        executeJs(script);
    }

    @Override
    public void executeJsCallback(String protocolName, String jsonData) {
        sendToJs(protocolName, jsonData);
    }

    @Override
    public void invokeJsCallback(String protocolName, String jsonData) {
        sendToJs(protocolName, jsonData);
    }

    @Override
    public void sendToJs(String protocolName, String jsonData) {
        // jsonData is inserted raw, so it must be a valid script value. For example,
        // sendToJs("CLIENT_EXIT_LEVEL", "{\"a\":1}") runs jsBridge.trigger('CLIENT_EXIT_LEVEL',
        // {"a":1}), and a null jsonData becomes the word null. A quote inside protocolName would
        // end the string early.
        executeJs(String.format("jsBridge.trigger('%s', %s)", protocolName, jsonData));
    }

    @Override
    public void notifyProtocol(String protocolName) {
        // Triggers with no data argument; fireEvent below builds the same script.
        executeJs(String.format("jsBridge.trigger('%s')", protocolName));
    }

    @Override
    public void fireEvent(String eventName) {
        executeJs(String.format("jsBridge.trigger('%s')", eventName));
    }

    @Override
    public void dispatchEvent(String eventName) {
        fireEvent(eventName);
    }

    /**
     * An option is either an address to open in this page or a piece of script to run in it.
     */
    @Override
    public void executeOption(String option) {
        if (TextUtils.isEmpty(option)) {
            return;
        }
        if (option.startsWith("http://") || option.startsWith("https://")) {
            webView.loadUrl(option);
        } else {
            executeJs(option);
        }
    }

    @Override
    public void onSegmentSelected(String option) {
        executeOption(option);
    }

    /**
     * Opens the address in a new web page screen with the same client tools as this one.
     */
    @Override
    public void openUrl(String url, String title, String option) {
        // Only url, title and useClientTool carry over; every other parameter starts as in a new
        // WebViewerParams.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        params.setUseClientTool(webViewerParams.getUseClientTool());
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    /** The message a caller names for its wait (正在加入小组...), until hideLoading. */
    private ProgressDialog loadingDialog;

    @Override
    public void showLoading(String message) {
        // Without a message only the bar spins; the dialog is created once and reused for later
        // messages.
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(message) && getActivity() != null) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(getActivity());
            }
            loadingDialog.setMessage(message);
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (progressBar != null) {
            // Resets the bar from the spinning state that showLoading set; dismiss is harmless
            // when the dialog is not showing.
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showMessage(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setFileInputType(String type) {
        this.fileInputType = type;
    }

    @Override
    public ValueCallback<Uri> getUploadCallback() {
        return uploadCallback;
    }

    @Override
    public void setUploadCallback(ValueCallback<Uri> callback) {
        this.uploadCallback = callback;
    }

    @Override
    public String getCapturePath() {
        return capturePath;
    }

    @Override
    public void goBackOrForward(int steps) {
        systemWebView().goBackOrForward(steps);
    }

    @Override
    public void reload() {
        webView.reload();
    }

    // ---------------------------------------------------------------- WebAppListener

    @Override
    public void setProgress(int progress) {
        if (progressBar != null) {
            // For example, 35 shows the bar at 35% and 100 hides it. The indeterminate state set
            // by showLoading is not cleared here.
            progressBar.setProgress(progress);
            progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setStatusBarColor(int color) {
        if (getActivity() != null) {
            // Window.setStatusBarColor exists only from API 21 on.
            getActivity().getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setTitleVisible(boolean visible) {
        if (titleView != null) {
            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setPadding(int padding) {
        if (webView != null) {
            // The same padding goes on all four sides.
            webView.setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        setTitleBarVisible(visible);
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (getActivity() == null) {
            return;
        }
        if (fullscreen) {
            // Leaving fullscreen shows the title bar again, even if it had been hidden through
            // setTitleBarVisible before.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setTitleBarVisible(!fullscreen);
    }

    @Override
    public void setScrollable(boolean scrollable) {
        if (webView != null) {
            webView.setVerticalScrollBarEnabled(scrollable);
            // When not scrollable, the inner system view consumes ACTION_MOVE, so the page gets
            // taps but no drags; passing null removes that listener again.
            systemWebView().setOnTouchListener(scrollable ? null : new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, android.view.MotionEvent event) {
                    return event.getAction() == android.view.MotionEvent.ACTION_MOVE;
                }
            });
        }
    }

    @Override
    public boolean isCurrentPage() {
        // False while another screen covers this one (not resumed) or while the fragment is
        // hidden.
        return isResumed() && isVisible();
    }

    @Override
    public void setLeftButtonCustomized(boolean customized) {
        this.leftButtonCustomized = customized;
    }

    @Override
    public void setBackButtonCustomized(boolean customized) {
        this.backButtonCustomized = customized;
    }

    /**
     * Loads another address into this screen's page under a new title.
     */
    protected class WebViewer {
        public void loadUrl(String url, String title, String option) {
            // An empty title keeps the current one.
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
            webView.loadUrl(url);
        }
    }

    /**
     * 页面把结果交给宿主（如分段控制器界面）。
     */
    public interface FragmentListener {
        /**
         * Takes resultId first, the reverse of returnResult's order.
         */
        void fragmentCallBack(String resultId, String params);
    }
}
