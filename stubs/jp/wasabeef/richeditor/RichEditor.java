// Stand-in for richeditor-android (wasabeef), in the app's fork: jp.wasabeef.richeditor.RichEditor. A WebView
// that shows (and, with input enabled, edits) an HTML body. The page reports edits back through a JavaScript
// interface, so getHtml() returns what the user typed; a tapped mailto: link goes to the mail click listener when
// the editor shows a received mail (setShowDetail(true)). The fork's cid helpers switch inline images between
// "cid:name" references and local file paths.
package jp.wasabeef.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichEditor extends WebView {
    /** Told of every change the user makes to the content. */
    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    /** Told of a tapped e-mail address (a mailto: link). */
    public interface onMailClickListener {
        void onMailClick(String email);
    }

    private static final String MAILTO = "mailto:";
    private static final Pattern CID_IMG = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']cid:", Pattern.CASE_INSENSITIVE);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String contents = "";
    private boolean showDetail;
    private boolean inputEnabled = true;
    private int editorHeight;
    private int editorBackgroundColor = Color.WHITE;
    private int textColor = Color.BLACK;
    private int textBackgroundColor = Color.TRANSPARENT;
    private OnTextChangeListener textChangeListener;
    private onMailClickListener mailClickListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "RichEditorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.toLowerCase(Locale.US).startsWith(MAILTO)) {
                    if (showDetail && mailClickListener != null) {
                        String address = url.substring(MAILTO.length());
                        int query = address.indexOf('?');
                        mailClickListener.onMailClick(query >= 0 ? address.substring(0, query) : address);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private class Bridge {
        @JavascriptInterface
        public void onTextChange(final String html) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    contents = html;
                    if (textChangeListener != null) {
                        textChangeListener.onTextChange(html);
                    }
                }
            });
        }
    }

    public void setHtml(String html) {
        contents = html == null ? "" : html;
        render();
        if (textChangeListener != null) {
            textChangeListener.onTextChange(contents);
        }
    }

    public String getHtml() {
        return contents;
    }

    private void render() {
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>"
                + "body{margin:0;padding:8px;" + (editorHeight > 0 ? "min-height:" + editorHeight + "px;" : "")
                + "color:" + css(textColor) + ";background-color:" + css(editorBackgroundColor) + ";}"
                + "body *{background-color:" + css(textBackgroundColor) + ";}"
                + "</style></head><body id=\"editor\" contenteditable=\"" + inputEnabled + "\""
                + " oninput=\"RichEditorBridge.onTextChange(document.getElementById('editor').innerHTML)\">"
                + contents + "</body></html>";
        loadDataWithBaseURL("file:///", page, "text/html", "utf-8", null);
    }

    private static String css(int color) {
        return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)", Color.red(color), Color.green(color),
                Color.blue(color), Color.alpha(color) / 255f);
    }

    /** The least height of the editing area, in pixels. */
    public void setEditorHeight(int px) {
        editorHeight = px;
        render();
    }

    public void setEditorBackgroundColor(int color) {
        editorBackgroundColor = color;
        setBackgroundColor(color);
        render();
    }

    public void setTextColor(int color) {
        textColor = color;
        render();
    }

    public void setTextBackgroundColor(int color) {
        textBackgroundColor = color;
        render();
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        render();
    }

    /** True while the editor shows a received mail: taps on mail addresses are then handed to the listener. */
    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public void setOnMailClickListener(onMailClickListener listener) {
        this.mailClickListener = listener;
    }

    public void focusEditor() {
        requestFocus();
        evaluateJavascript("document.getElementById('editor').focus();", null);
    }

    /** Drops the pending content callbacks and the listeners (the screen is going away). */
    public void removeCallBacks() {
        handler.removeCallbacksAndMessages(null);
        textChangeListener = null;
        mailClickListener = null;
    }

    /** Whether the HTML has an image that refers to a mail part ("cid:" source). */
    public boolean isCidImgAndReplace(String html) {
        return !TextUtils.isEmpty(html) && CID_IMG.matcher(html).find();
    }

    /** Points the images that refer to cid (e.g. "cid:logo.png") at the local file instead. */
    public String replaceLocalPathByImgCid(String html, String cid, String filePath) {
        if (TextUtils.isEmpty(html) || TextUtils.isEmpty(cid) || TextUtils.isEmpty(filePath)) {
            return html;
        }
        String localUrl = filePath.startsWith("file://") ? filePath : "file://" + filePath;
        return html.replace("\"" + cid + "\"", "\"" + localUrl + "\"").replace("'" + cid + "'", "'" + localUrl + "'");
    }

    /** Turns image sources that are local files named name back into "cid:name" references. */
    public String replaceToCidPath(String html, String name) {
        if (TextUtils.isEmpty(html) || TextUtils.isEmpty(name)) {
            return html;
        }
        Pattern localSrc = Pattern.compile("(<img[^>]+src\\s*=\\s*[\"'])(?!cid:)[^\"']*/" + Pattern.quote(name)
                + "([\"'])", Pattern.CASE_INSENSITIVE);
        Matcher m = localSrc.matcher(html);
        return m.replaceAll("$1" + Matcher.quoteReplacement("cid:" + name) + "$2");
    }
}
