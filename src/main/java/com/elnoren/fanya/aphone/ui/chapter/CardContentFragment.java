/*
 * Shows one card inside a web view. The constructor receives the card and its course context, and
 * onCreateView configures the web view from those fields. It then either loads the card
 * description directly or hands the view mode to the web view, and routes the page's JavaScript
 * alert, confirm, prompt and image-picking requests to native dialogs and intents. Pages talk back
 * through a named JavaScript interface: each postNotification call is moved to the UI thread and
 * delivered to the first bridge whose name matches. Activity results go to a pending upload
 * callback first and then to every bridge. With the no-argument constructor, card stays null, web
 * view setup is skipped and the empty tip is shown.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.utils.VersionUtil;
import com.android.common.widget.LoadingView;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.webapp.AccountJsBridge;
import com.elnoren.fanya.aphone.ui.webapp.CourseRoleJsBridge;
import com.elnoren.fanya.aphone.ui.webapp.DialogJsBridge;
import com.elnoren.fanya.aphone.ui.webapp.FileJsBridge;
import com.elnoren.fanya.aphone.ui.webapp.JsBridge;
import com.elnoren.fanya.aphone.ui.webapp.MediaJsBridge;
import com.elnoren.fanya.aphone.ui.webapp.NavigationJsBridge;
import com.elnoren.fanya.aphone.ui.webapp.PageJsBridge;
import com.elnoren.fanya.aphone.ui.webapp.ShareJsBridge;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.fanya.common.AppConstants;
import com.elnoren.fanya.common.FeatureFlags;
import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.gartetor.util.StringUtils3;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 微格子展示界面
 *
 */
@SuppressLint("ValidFragment")
public class CardContentFragment extends BaseFragment {

    /**
     * When this is null, onCreateView skips all web view configuration and content loading.
     */
    private Card card;
    private CardWebView cardWebView;
    private LayoutInflater layoutInflater;
    private TextView emptyTipView;
    private List<JsBridge> webappHandlers;
    /**
     * Supplied by the host rather than created here. It is started when the web view reports that
     * loading began and ended when it reports that loading finished.
     */
    private LoadingView loadingView;
    private boolean loadedFlag = false;
    private String control;
    private String clazzId,courseId,comeFrom;
    private int viewMode;
    private int displayType;	//1为content形式
    /**
     * Request code for the image picker. onActivityResult matches it for the upload callback, and
     * the same result is still passed on to every bridge afterwards.
     */
    public static final int REQUEST_FILE_CHOOSER = 1;
    /**
     * Holds the page's pending upload callback between opening the picker and onActivityResult. It
     * is cleared after one answer so the same callback is not answered twice.
     */
    private ValueCallback<Uri> filePathCallback;

    public CardContentFragment(){}

    /**
     * Keeps every value onCreateView needs in fields rather than in the fragment's arguments
     * bundle, so they must be set through this constructor before the view is created.
     */
    public CardContentFragment(Card card, String classId,String courseId,LoadingView loadingView,String control,String comeFrom, int viewMode, int displayType)
    {
        this.card=card;
        this.clazzId = classId;
        this.courseId = courseId;
        this.loadingView=loadingView;
        this.control = control;
        this.comeFrom = comeFrom;
        this.viewMode = viewMode;
        this.displayType = displayType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflated without a parent, so layout parameters on the root element are not resolved
        // against a container.
        View view = layoutInflater.inflate(R.layout.card_content_fragment, null);
        cardWebView=view.findViewById(R.id.wvCard);
        if (card!=null)
        {
            cardWebView.setKnowledgeId(card.knowledgeid);
            cardWebView.setClazzId(clazzId);
            cardWebView.setCourseId(courseId);
            cardWebView.setCard(card);
            cardWebView.setControl(control);
            cardWebView.setComeFrom(comeFrom);

            // Replaces the user agent rather than extending it: the new value is the app's tag
            // immediately followed by the app version name, with no separator.
            String defaultTag= AppConstants.defaultTag+VersionUtil.getAppVersionName(getActivity());
            cardWebView.getSettings().setUserAgentString(defaultTag);

            // Third-party cookies are switched on just from Lollipop upward; older releases keep
            // the cookie manager's default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(cardWebView, true);
            }

            cardWebView.setLoadingListener(new CardWebView.LoadingListener() {
                @Override
                public void onload(boolean enabled) {
                    // enabled false means loading finished and ends the shared loading view; true
                    // means a load began and starts it again.
                    if (!enabled) {
                        loadingView.loadEnd(true,null);
                    } else {
                        loadingView.loadBegin();
                    }
                }
            });

            cardWebView.setWebChromeClient(new WebChromeClient() {

                // Returning true tells the web view the alert is handled here. The dialog is not
                // cancelable, so the OK button's result.confirm is what lets the page continue.
                @Override
                public boolean onJsAlert(com.tencent.smtt.sdk.WebView view, String url, String message,final JsResult result) {
                    CustomerDialog CustomerDialog = new CustomerDialog(view.getContext());
                    CustomerDialog.setMessage(message);
                    CustomerDialog.setOkButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();

                        }
                    });
                    CustomerDialog.setCancelable(false);
                    CustomerDialog.show();
                    return true;
                }

                @Override
                public boolean onJsConfirm(com.tencent.smtt.sdk.WebView view, String url, String message,
                                           final JsResult result) {
                    // OK confirms and the neutral button or a cancel cancels, so the page's
                    // confirm() gets true or false.
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage(message)
                            .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setNeutralButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            result.cancel();
                        }
                    });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                            // Returning true consumes every key event, including back, so key
                            // presses never dismiss the dialog; only they are logged.
                            return true;
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    DialogManager.getInstance().register(dialog);
                    return true;
                }

                @Override
                public boolean onJsPrompt(com.tencent.smtt.sdk.WebView view, String url, String message,
                                          String defaultValue, final JsPromptResult result) {
                    // Same shape as onJsConfirm, but a single-line field starts with the page's
                    // default value, and OK returns the field's current text to the page.
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage(message);
                    final EditText et = new EditText(view.getContext());
                    et.setSingleLine();
                    et.setText(defaultValue);
                    builder.setView(et)
                            .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm(et.getText().toString());
                                }
                            })
                            .setNeutralButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            result.cancel();
                        }
                    });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                            return true;
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    DialogManager.getInstance().register(dialog);
                    return true;
                }

                //选择图片回调
                @Override
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    // The callback is stored before the picker opens because onActivityResult
                    // answers whichever callback is stored. A second request before a result
                    // replaces the earlier unanswered one.
                    filePathCallback = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), REQUEST_FILE_CHOOSER);
                }

                //选择图片回调
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
                {
                    // Same flow for the two-argument form: the picker asks for images whatever
                    // acceptType says.
                    filePathCallback = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), REQUEST_FILE_CHOOSER);
                }

                //选择图片回调
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    // Single-argument form, with the same store-then-pick flow as the others.
                    filePathCallback = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), REQUEST_FILE_CHOOSER);
                }
            });

            // With displayType 1, the description is loaded here, against the API address when the
            // feature flag is set and the course address otherwise. Any other value passes
            // viewMode to the web view, and nothing is loaded in this method.
            if(displayType == 1){ //content形式
                if (FeatureFlags.optionTwo) {
                    cardWebView.loadContent(card.description, ServerConfig.apiUrl, null);
                }else{
                    cardWebView.loadContent(card.description, ServerConfig.moocUrl, null);
                }
            }else{
                cardWebView.setViewMode(viewMode);
            }
        }
        // Runs even when card is null, so the empty tip still appears in that case.
        initEmptyTip(view);

        // Each bridge holds the activity and the web view. Their order matters because
        // dispatchNotification stops at the first one whose name matches.
        webappHandlers = new ArrayList<>();
        webappHandlers.add(new CourseRoleJsBridge(getActivity(), cardWebView, comeFrom));
        webappHandlers.add(new PageJsBridge(getActivity(), cardWebView));
        webappHandlers.add(new MediaJsBridge(getActivity(), cardWebView));
        webappHandlers.add(new FileJsBridge(getActivity(), cardWebView));
        webappHandlers.add(new DialogJsBridge(getActivity(), cardWebView));
        webappHandlers.add(new NavigationJsBridge(getActivity(), cardWebView));
        webappHandlers.add(new ShareJsBridge(getActivity(), cardWebView));
        webappHandlers.add(new AccountJsBridge(getActivity(), cardWebView));

        // Exposes JsInterfaceBridge to page scripts under the name androidjsbridge. Its methods
        // are called off the UI thread, which is why postNotification posts its work to the UI
        // thread.
        cardWebView.addJavascriptInterface(new JsInterfaceBridge(), "androidjsbridge");
        return view;
    }

    /**
     * The tip hides when the card has a non-empty description. Otherwise it shows role-specific
     * text for teacher or student, and the layout's own text for any other comeFrom value,
     * including null.
     */
    public void initEmptyTip(View view){
        emptyTipView=view.findViewById(R.id.tvEmptyTip);
        if(card !=null && !StringUtils3.isEmpty(card.description)){
            emptyTipView.setVisibility(View.GONE);
        }else{
            emptyTipView.setVisibility(View.VISIBLE);
            if(StringUtils3.isSameString(comeFrom,"teacher")){
                emptyTipView.setText(R.string.teacher_chapter_empty);
            }else if(StringUtils3.isSameString(comeFrom,"student")){
                emptyTipView.setText(R.string.student_chapter_empty);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) { // the picture chosen for the page's file field
            // A cancelled pick or a missing intent passes null, so the page still receives an
            // answer. Only an OK result carrying an intent passes the chosen Uri.
            filePathCallback.onReceiveValue(intent == null || resultCode != android.app.Activity.RESULT_OK ? null : intent.getData());
            filePathCallback = null;
        }
        // Every bridge sees every result, including the picker's, so each bridge has to skip
        // request codes it did not start.
        for (JsBridge bridge : webappHandlers) {
            bridge.handleActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Delivers data to the first bridge whose matchesName accepts the name and stops there; a name
     * no bridge matches is dropped. For example, if two bridges both match, the one added earlier
     * in onCreateView receives it.
     */
    public void dispatchNotification(String name, String data) {

        for (JsBridge bridge : webappHandlers) {
            if (bridge.matchesName(name)) {
                bridge.onMessage(data);
                return;
            }
        }
    }


    public class JsInterfaceBridge {
        @JavascriptInterface
        public void postNotification(final String name, final String value) {
            Log.d(CardContentFragment.class.getSimpleName(), "jsBridge : " + name + " : " + value);
            // getActivity is read at call time. Dispatching on the UI thread keeps bridge handling
            // and view changes on the main thread.
            getActivity().runOnUiThread(new DealNotificationRunnable(name, value));
        }
    }

    /**
     * Captures name and value when the call arrives, so the later dispatch uses exactly that
     * call's values.
     */
    class DealNotificationRunnable implements Runnable {

        protected String name;
        protected String value;

        public DealNotificationRunnable(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public void run() {
            dispatchNotification(name, value);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is destroyed together with the fragment, after the base class has run its
        // own onDestroy.
        cardWebView.destroy();
    }

}
