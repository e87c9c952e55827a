/*
 * Drives an HTML editor page inside a WebView by turning Java calls into javascript: URLs that
 * call functions on a page-side HH object. Results come back through a JavaScript interface
 * registered as javaJs. Text arguments pass through escapeJsString before they are spliced into
 * single-quoted script literals. A call that needs a reply registers a JsCallback in a shared,
 * bounded list. The page then calls ResultReceiver.onResult with that callback's id, which finds
 * the callback, removes it and fires it on the handler's thread.
 */
package com.elnoren.mobile.editor.operation;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.elnoren.mobile.editor.JsCallback;
import com.elnoren.mobile.util.PreferenceUtil;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

public class EditorJsBridge {

    /**
     * Preference key from which restoreContent reads previously cached editor HTML.
     */
    private static final String CONTENT_PREF_KEY = "sp_html_editor_content";
    /**
     * Name under which the page reaches ResultReceiver; runWithCallback builds its wrapper script
     * with this same name, so the two must stay equal.
     */
    private static final String JS_INTERFACE_NAME = "javaJs";

    /**
     * Callbacks waiting for a reply from the page; every access synchronizes on the list itself
     * because onResult is entered from the script side, not from the caller of runWithCallback.
     */
    private List<JsCallback> jsCallbacks = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs the bridge; onResult posts callbacks
     * through it, so they run there.
     */
    protected Handler handler = new Handler();
    private WebView webView;

    public EditorJsBridge(WebView webView) {
        this.webView = webView;
        // Exposes a fresh ResultReceiver to page script as javaJs; replies requested by
        // runWithCallback arrive there.
        webView.addJavascriptInterface(new ResultReceiver(), JS_INTERFACE_NAME);
    }

    public void insertHtml(String html) {
        runFormatted("HH.insertHtml('%s')", escapeJsString(html));
    }

    public void insertImage(String path) {
        // Builds a one-element array literal with the path escaped, for example [{ src: '/a.jpg',
        // floatStyle : 'left' }]; it is passed unquoted, so the page receives an array rather than
        // a string.
        StringBuilder sb = new StringBuilder();
        sb.append("[{\n");
        sb.append("src: '").append(escapeJsString(path)).append("',\n");
        sb.append("floatStyle : 'left'\n");
        sb.append("}]");
        runFormatted("HH.insertImage(%s)", sb.toString());
    }


    public void invokeGetContent() {
        runJavascript("getContent()");
    }

    /**
     * 还原缓存的content数据
     */
    public void restoreContent() {
        // Loads HTML cached in preferences into the editor, using the supplied default when
        // nothing is stored under the key.
        String cacheHtml = PreferenceUtil.getString3(webView.getContext(), CONTENT_PREF_KEY, "");
        runFormatted("HH.setContent('%s')", escapeJsString(cacheHtml));
    }

    public void setContent(String content) {
        runFormatted("HH.setContent('%s')", escapeJsString(content));
    }

    public void fetchContent() {
        runJavascript("HH.getContent()");
    }

    public void getContentWithCallback(JsCallback callback) {
        runWithCallback("HH.getContent()", callback);
    }

    public void isDirtyWithCallback(JsCallback callback) {
        runWithCallback("HH.isDirty()", callback);
    }

    public void hasContentsWithCallback(JsCallback callback) {
        runWithCallback("HH.hasContents()", callback);
    }

    public void fetchAttachments() {
        runJavascript("HH.getAttachments()");
    }

    public void fetchAttachmentsWithCallback(JsCallback callback) {
        runWithCallback("HH.getAttachments()", callback);
    }

    public void insertObject(String json) {
        runFormatted("HH.insertObject('%s')", escapeJsString(json));
    }

    public void insertCloudObject(String json) {
        // The escaped JSON is passed as a quoted string and parsed on the page, so insertObject
        // receives a type tag plus an object; the other typed insert methods follow the same
        // pattern.
        runFormatted("HH.insertObject('cloud',JSON.parse('%s'))", escapeJsString(json));
    }

    public void insertMySpaceObject(String json) {
        runFormatted("HH.insertObject('mySpace',JSON.parse('%s'))", escapeJsString(json));
    }

    public void insertNoteObject(String json) {
        runFormatted("HH.insertObject('note',JSON.parse('%s'))", escapeJsString(json));
    }

    public void insertChapterObject(String json) {
        runFormatted("HH.insertObject('chapter',JSON.parse('%s'))", escapeJsString(json));
    }

    public void insertQaObject(String json) {
        runFormatted("HH.insertObject('qa',JSON.parse('%s'))", escapeJsString(json));
    }

    public void insertBbsObject(String json) {
        runFormatted("HH.insertObject('bbs',JSON.parse('%s'))", escapeJsString(json));
    }

    public void insertAudioObject(String json) {
        runFormatted("HH.insertObject('audio',JSON.parse('%s'))", escapeJsString(json));
    }

    public void setPlaceholder(String hints) {
        runFormatted("HH.setPlaceholder('%s')", escapeJsString(hints));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '#' || c == '<' || c == '>'
                    || c == '&' || c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void insertVideoObject(String json) {
        runFormatted("HH.insertObject('video',JSON.parse('%s'))", escapeJsString(json));
    }

    public void insertResourceLibraryObject(String json) {
        runFormatted("HH.insertObject('resourceLibrary',JSON.parse('%s'))", escapeJsString(json));
    }

    public void evaluateScript(String script) {
        runJavascript(script);
    }

    public void evaluateRawScript(String script) {
        runJavascript(script);
    }

    /**
     * run js method
     *
     * @param format format
     * @param script script
     */
    public void runFormatted(String format, String script) {
        // format must hold exactly one %s, and script is inserted verbatim, which is why every
        // caller escapes its argument first.
        runJavascript(String.format(format, script));
    }

    /**
     * run js method
     *
     * @param script script
     */
    public void runJavascript(String script) {
        // Runs the script by loading a javascript: URL, so any return value is lost;
        // runWithCallback is the way to read a result.
        webView.loadUrl("javascript:" + script);
    }

    /**
     * With a callback, wraps the script so that its value is handed to javaJs.onResult together
     * with the callback id; for example, id 7 and HH.isDirty() give
     * javaJs.onResult('7',HH.isDirty()). Without a callback, it simply runs the script.
     */
    public void runWithCallback(String script, JsCallback callback) {
        if (callback != null) {
            synchronized (jsCallbacks) {
                jsCallbacks.add(callback);
                // Caps pending callbacks at ten by dropping the oldest; a dropped callback is
                // never invoked, even if its reply arrives later.
                if (jsCallbacks.size() > 10) {
                    jsCallbacks.remove(0);
                }
            }
            webView.loadUrl("javascript:" + JS_INTERFACE_NAME + ".onResult('" + callback.getCallbackId() + "'," + script + ")");
        } else {
            runJavascript(script);
        }
    }

    public class ResultReceiver {

        @JavascriptInterface
        public void onResult(String callbackId, String result) {
            synchronized (jsCallbacks) {
            for (int i = 0; i < jsCallbacks.size(); i++) {
                final JsCallback callback = jsCallbacks.get(i);
                if (TextUtils.equals(callbackId, callback.getCallbackId())) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    }, 10);
                    jsCallbacks.remove(i);
                    return;
                }
            }
            }
        }

    }
}
