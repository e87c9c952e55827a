/*
 * Opens a rich text editor for the page and reacts when it closes. A JSON param with a "from"
 * field opens the native RichEditorActivity, for a student when from is 1 or for an activity when
 * from is 2. A param without "from" builds an editor configuration and URL and opens
 * RichEditorWebActivity. Each path uses its own request code. onActivityResult reloads the page's
 * WebView after the web editor, or finishes the host activity after a successful native edit. Any
 * other from value opens nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.editor.operation.RichEditorActivity;
import com.elnoren.mobile.editor.operation.RichEditorWebActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新建编辑区域
 */
@ApiInfo(name = "CLIENT_RICHEIDTOR_CREATE")
public class RichEditorCreateExecutor extends BaseJsProtocalExecutor {
    /**
     * Derived from the string's hash. The arithmetic shift by 17 keeps the top 15 bits with their
     * sign, so the code lies between -16384 and 16383. It therefore can never equal 0x8501 or
     * 0x8502 (34049 and 34050).
     */
    private static final int REQUEST_CODE_EDITOR_CONF = "RichEidtorCreateJsProtocalExecutor".hashCode() >> 17;
    private static final int REQUEST_CODE_EDITOR_STUDENT = 0x8501;// 学生编辑
    private static final int REQUEST_CODE_EDITOR_ACTIVITY = 0x8502;

    public RichEditorCreateExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.has("from")) {
                // optInt gives 0 when "from" is not a number, and any value other than 1 or 2
                // opens no editor.
                int from = jsonObject.optInt("from");
                if (from == 1) {
                    //区分from字段
                    String stuId = jsonObject.optString("stuId");
                    String activeId = jsonObject.optString("activeId");
                    int mode = jsonObject.optInt("mode");
                    Intent intent = new Intent(getActivity(), RichEditorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", from);
                    bundle.putString("stuId", stuId);
                    bundle.putInt("mode", mode);
                    bundle.putString("aid", activeId);
                    intent.putExtras(bundle);
                    // The student path sends from 1, stuId, mode and activeId, the last under the
                    // key aid.
                    startActivityWithCode(intent, REQUEST_CODE_EDITOR_STUDENT);
                } else if (from == 2) {
                    String activeId = jsonObject.optString("activeId");
                    int mode = jsonObject.optInt("mode");
                    Intent intent = new Intent(getActivity(), RichEditorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", mode);
                    bundle.putString("aid", activeId);
                    // The activity path sends from 0 to the editor, not the 2 it received, and
                    // sends no stuId.
                    bundle.putInt("from", 0);
                    intent.putExtras(bundle);
                    startActivityWithCode(intent, REQUEST_CODE_EDITOR_ACTIVITY);
                }
            } else {
                WebViewerParams params = new WebViewerParams();
                JSONObject confJsonObject = new JSONObject();
                // nojob and the tools list below make a fixed configuration that is the same on
                // every call.
                confJsonObject.put("nojob", true);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put("image");
                jsonArray.put("camera");
                jsonArray.put("audio");
                jsonArray.put("video");
                jsonArray.put("cloud");
                jsonArray.put("file");
                jsonArray.put("mySpace");
                jsonArray.put("work");
                jsonArray.put("chapter");
                jsonArray.put("note");
                jsonArray.put("qa");
                jsonArray.put("bbs");
                confJsonObject.put("tools", jsonArray);

                String conf = confJsonObject.toString();
                String confStr = "";
                // conf cannot be empty here, because it is the text of a non-empty object. confStr
                // keeps the raw JSON for the extra, while conf becomes its URL-encoded form for
                // the query string.
                if (!TextUtils.isEmpty(conf)) {
                    confStr = conf;
                    conf = URLEncoder.encode(conf, "utf-8");
                }

                String pe = jsonObject.optString("params", "");
                String paramsStr = "";
                // An absent params leaves both strings empty, so the URL ends with params=
                // followed by nothing. A value like a=b&c is encoded to a%3Db%26c, so it cannot
                // split the query.
                if (!TextUtils.isEmpty(pe)) {
                    paramsStr = pe;
                    pe = URLEncoder.encode(pe, "utf-8");
                }

                // t is the current time in milliseconds, so opens made in different milliseconds
                // get different URLs.
                params.setUrl(String.format("http://editor.example/ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                        conf, pe, System.currentTimeMillis() + ""));
                params.setTitle(jsonObject.optString("title"));
                if (TextUtils.isEmpty(params.getTitle())) {
                    params.setTitle("新建章节");
                }
                params.setUseClientTool(1);


                Intent intent = new Intent(activity, RichEditorWebActivity.class);
                // The raw, unencoded params and conf travel as extras alongside the encoded URL.
                intent.putExtra("webViewerParams", params);
                intent.putExtra("params", paramsStr);
                intent.putExtra("conf", confStr);

                startActivityWithCode(intent, REQUEST_CODE_EDITOR_CONF);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web editor's return reloads the WebView whatever the result code, so a cancelled
        // edit also reloads.
        if (requestCode == REQUEST_CODE_EDITOR_CONF) {
            // 编辑器操作完成
            webClient.getWebView().reload();
        } else if (requestCode == REQUEST_CODE_EDITOR_STUDENT || requestCode == REQUEST_CODE_EDITOR_ACTIVITY) {
            // Returns from the native editors finish the host activity only on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
    }
}
