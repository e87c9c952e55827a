/*
 * Receives calls from card page JavaScript through EditorNativeObject.JsCall and turns them into
 * native actions. play parses the JSON and branches on its "type". An exit notice shows a one-time
 * blocking dialog. "video" passes a network check and goes to openVideoPlayer. Every other type is
 * treated as a file extension for openDocument. doWork builds a work page URL and opens it in
 * WebAppActivity. The public fields are read at the moment each call runs. The static videoBeans
 * list and mobileDataAllowed flag are shared by every instance until cleared or reassigned.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.android.common.utils.DownloadUtils;
import com.android.common.utils.EditorNativeObject;
import com.android.common.utils.FileUtils;
import com.android.common.utils.LogUtils;
import com.android.common.utils.StringUtils;
import com.android.common.utils.UnicodeUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.webapp.WebAppActivity;
import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.fanya.aphone.ui.video.VideoPlayerActicity;
import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.FeatureFlags;
import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.fanya.common.config.ApiUrls;
import com.elnoren.fanya.common.model.DownloadBean;
import com.elnoren.fanya.common.model.VideoBean;
import com.elnoren.video.support.AppConfig;
import com.gartetor.core.R;
import com.gartetor.util.NetworkUtils2;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片Webview JS交互类
 */
public class CardWebJsBridge implements EditorNativeObject.JsCall {

    public static final String TAG = "CardWebView";

    public String clazzId;
    public String courseId;

    private Context context;
    /**
     * Target path for the native library download in showDownloadLibDialog, under the external
     * storage root.
     */
    private File libFile = new File(Environment.getExternalStorageDirectory(), "elnoren/libarm.so");
    public String title;
    public String defaultTitle;
    public String extraInfo;
    /**
     * knowledgeId is part of the key that finds a cached VideoBean and is also a work URL
     * parameter. Like clazzId, courseId and title, it is read only when a call runs, so it must
     * hold the current value before the page's script calls in.
     */
    public String knowledgeId;

    /**
     * 本次会话过程中已打开过的视频列表
     */
    public static List<VideoBean> videoBeans = new ArrayList<VideoBean>();
    /**
     * 本次会话过程中允许使用非WiFi网络播放
     */
    public static boolean mobileDataAllowed;

    public CardWebJsBridge(Context context) {
        this.context = context;
    }

    /**
     * 对应js内play接口
     */
    @Override
    public void play(final String json, final WebView view, final String comeFrom) {
        Log.d(TAG, json);
        try {
            final JSONObject obj = new JSONObject(json);

            // getString throws when "type" is absent, and the catch below only logs it, so a
            // message without a type does nothing.
            if ("CLIENT_EXIT_CARDPAGE".equals(obj.getString("type"))) {
                showOnlyOneClientDialog();
            } else if ("video".equals(obj.getString("type"))) {
                String objectId = obj.optString("objectid");
                // A downloaded copy at videoDir/<objectid>.mp4 plays with no network check.
                // Otherwise WiFi, or a permission granted earlier in the process, is required.
                if (new File(AppConfig.videoDir + File.separator + objectId + ".mp4").exists()) {
                    openVideoPlayer(json, obj, view, comeFrom);
                } else if (NetworkUtils2.isWifiConnected(context) || mobileDataAllowed) {
                    openVideoPlayer(json, obj, view, comeFrom);
                } else {
                    CustomerDialog dialog = new CustomerDialog(context);
                    // On mobile data the user is asked first. Allow sets mobileDataAllowed for
                    // every later video. Forbid has no listener, so it only closes the dialog and
                    // nothing plays.
                    dialog.setMessage("\u5f53\u524d\u4e3a2G/3G/4G\u7f51\u7edc\uff0c\u662f\u5426\u5141\u8bb8\u7ee7\u7eed\u64ad\u653e\uff1f")
                            .setOkButton(R.string.dialog_network_allow,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            mobileDataAllowed = true;
                                            openVideoPlayer(json, obj, view, comeFrom);
                                        }
                                    }).setCancelButton(
                            R.string.dialog_network_forbid, null);
                    dialog.show();
                }
            } else {
                // Any other type is passed on as the file extension, for example "pdf".
                openDocument(obj.getString("type"), obj);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
    }

    @Override
    public void doWork(JSONObject obj, WebView webView) {
        Log.d(TAG, "doWork:" + obj);
        // Uses the WebView's context, not the stored one, to read the account and start the
        // activity.
        Context context = webView.getContext();
        String loginUid = AccountStore.getUserId(context);
        // With no logged-in user id, nothing opens.
        if (StringUtils.isEmpty(loginUid)) {
            return;
        }

        String workUrl = ApiUrls.getWorkUrl();
        // When optionTwo is on, the course host in the template is replaced by the API host.
        if (FeatureFlags.optionTwo) {
            workUrl = workUrl.replace(ServerConfig.courseUrl, ServerConfig.apiUrl);
        }
        // Arguments fill the template's placeholders by position: work id, site id, knowledgeId,
        // courseId, site id again, user id. Their order must follow the template.
        String url = String.format(
                workUrl,
                obj.optString("workid"), AccountStore.readSite(context).id,
                knowledgeId, courseId, AccountStore.readSite(context).id,
                loginUid);

        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public void openVideoPlayer(String json, JSONObject obj, WebView view, String comeFrom) {
        String objectId = obj.optString("objectid");

        String downloadPath = obj.optString("http");
        // Appends the current time as an _rd parameter so each URL differs. "a.mp4" becomes
        // "a.mp4?_rd=" plus milliseconds; a URL that already holds "?" gets "&_rd=" instead.
        if (downloadPath.indexOf("?") < 0) {
            downloadPath += "?_rd=" + System.currentTimeMillis();
        } else
            downloadPath += "&_rd=" + System.currentTimeMillis();

        String mid = obj.optString("mid");
        String initDataUrl = obj.optString("initDataUrl");

        // A bean already opened for the same object and knowledge point is reused as is, keeping
        // its first URL, title and WebView. Only a new bean is built from this JSON and added to
        // the shared list.
        VideoBean videoBean = findVideoBean(objectId, knowledgeId);
        if (videoBean == null) {//未在已打开列表中找到
            videoBean = new VideoBean();
            videoBean.setTitle(title);
            videoBean.setUrl(downloadPath);
            videoBean.setDuration(obj.optInt("duration"));
            videoBean.setObjectid(objectId);
            videoBean.setJobid(obj.optString("jobid"));
            videoBean.setFastforward(obj.optBoolean("fastforward"));
            videoBean.setVbegin(obj.optInt("vbegin"));
            videoBean.setVend(obj.optInt("vend"));
            videoBean.setScreenshot(obj.optString("screenshot"));
            // -2 marks a missing key. A missing value gives 0, an explicit 0 becomes -1, and any
            // other value is kept, so 30 stays 30.
            int headOffset = obj.optInt("headOffset", -2);
            if (headOffset == -2) {
                videoBean.setHeadOffset(0);
            } else if (headOffset == 0) {
                videoBean.setHeadOffset(-1);
            } else {
                videoBean.setHeadOffset(headOffset);
            }
            videoBean.isFastforward();
            videoBean.setPlayTime(obj.optInt("playTime"));//播放时间点
            int reportTimeInterval = obj.optInt("reportTimeInterval");
            // A zero, negative or missing interval falls back to 60.
            videoBean.setReportTimeInterval(reportTimeInterval > 0 ? reportTimeInterval : 60);
            videoBean.setReportUrl(obj.optString("reportUrl"));
            videoBean.setKnowledgeId(knowledgeId);

            // A malformed cdn array only leaves the lines unset. The bean is still stored and the
            // player still opens.
            try {
                ArrayList<VideoLineBean> lines = parseVideoLines(obj
                        .optJSONArray("cdn"));
                videoBean.setVideoLines(lines);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            videoBean.setJsonStr(json);
            videoBean.setWebView(view);
            videoBeans.add(videoBean);
        }

        // The player receives identifiers only, not the VideoBean itself.
        Intent intent;
        intent = new Intent(context, VideoPlayerActicity.class);
        intent.putExtra("mid", mid);
        intent.putExtra("initDataUrl", initDataUrl);
        intent.putExtra("objectid", objectId);
        intent.putExtra("clazzId", clazzId);
        intent.putExtra("knowledgeId", knowledgeId);
        intent.putExtra("comeFrom", comeFrom);
        context.startActivity(intent);
    }

    private ArrayList<VideoLineBean> parseVideoLines(JSONArray array) throws JSONException {
        // Returns null, not an empty list, when there is no cdn data, so the bean's lines are set
        // to null.
        if (array == null || array.length() == 0) {
            return null;
        }
        ArrayList<VideoLineBean> lines = new ArrayList<VideoLineBean>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an entry is not an object, which ends the whole parse.
            JSONObject jsonObject = array.getJSONObject(i);
            VideoLineBean line = new VideoLineBean();
            line.setNetworkType(jsonObject.optInt("networkType", -1));
            line.setResolution(jsonObject.optInt("resolution", -1));
            String lineName = jsonObject.optString("name");
            // Names starting with "/u" go through UnicodeUtil. If decoding throws, the raw name is
            // kept.
            if (lineName.startsWith("/u")) {
                try {
                    lineName = UnicodeUtil.decodeUnicode(lineName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            line.setLineName(lineName);
            line.setLineUrl(jsonObject.optString("url"));
            line.setLine(jsonObject.optString("line"));
            line.setPx(jsonObject.optString("px"));
            lines.add(line);
        }
        return lines;
    }

    public void openDocument(String openType, JSONObject obj) {
        String objectId = obj.optString("objectid");
        String downloadPath = obj.optString("download");
        String filename = obj.optString("filename");

        // For a supported type, the path FileUtils gives for this object and type is opened when a
        // file is already there. Otherwise the document is downloaded to that same path.
        if (FileUtils.canOpenFileType(context, openType)) {
            Log.d(TAG, "can open file");
            File filePath = FileUtils.getFile(objectId, openType);
            if (filePath.isFile()) {
                openFile(openType, filePath);
            } else {
                downloadFile(openType, downloadPath, filePath, filename);
            }
        } else {
            String tip = context.getString(com.elnoren.mobile.R.string.can_not_open_doc_tip,
                    openType);
            // For these office, PDF and text types, the tip also gets a recommendation string in
            // parentheses.
            if ("doc".equals(openType) || "docx".equals(openType)
                    || "xls".equals(openType) || "xlsx".equals(openType)
                    || "ppt".equals(openType) || "pptx".equals(openType)
                    || "pdf".equals(openType) || "txt".equals(openType)) {
                tip += ("(" + context.getString(com.elnoren.mobile.R.string.recommend_wps) + ")");
            }
            Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Set after the first exit notice, so later notices from the page neither rebroadcast nor
     * stack more dialogs.
     */
    private boolean exitDialogShown = false;

    public void showOnlyOneClientDialog() {
        if (!exitDialogShown) {
            // Broadcasts the close-video action before the dialog appears. The dialog cannot be
            // cancelled, and its OK button finishes the context, which must be an Activity for
            // that cast.
            context.sendBroadcast(new Intent("com.elnoren.fanya.aphone.bcr.close.video"));
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(com.elnoren.mobile.R.string.page_only_one_client)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ((Activity) context).finish();
                                }
                            }).create();
            dialog.show();
            // The shown dialog is also registered with DialogManager.
            DialogManager.getInstance().addDialog(dialog);
        }
        exitDialogShown = true;
    }

    public void openFile(String openType, final File filePath) {
        FileUtils.openFile(context, openType, filePath);
    }

    public void downloadFile(String openType, final String downloadPath,
                             final File filePath, final String docName) {
        // Only fills the bean and queues it with DownloadUtils; this method does not wait for the
        // download.
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.fileType = openType;
        downloadBean.downloadUrl = downloadPath;
        downloadBean.filePath = filePath;
        downloadBean.docName = docName;
        DownloadUtils.addDownload(context, downloadBean);
    }

    public static VideoBean findVideoBean(String objectId, String knowledgeId) {
        // Builds a probe holding only the two keys. Returns the first cached bean that
        // VideoBean.equals matches against it, or null.
        VideoBean videoBean = new VideoBean();
        videoBean.setObjectid(objectId);
        videoBean.setKnowledgeId(knowledgeId);
        for (VideoBean cached : videoBeans) {
            if (cached.equals(videoBean)) {
                return cached;
            }
        }
        return null;
    }

    /**
     * Empties the list shared by all instances, so later plays rebuild their beans from the
     * incoming JSON.
     */
    public static void clearVideoBeans() {
        videoBeans.clear();
    }

    private void showDownloadLibDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(com.elnoren.mobile.R.string.tip_title))
                .setMessage(context.getString(com.elnoren.mobile.R.string.vitamio_info))
                .setPositiveButton(context.getString(com.elnoren.mobile.R.string.download_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fetches the library into libFile with an empty file type.
                        downloadFile("", ApiUrls.getLibDownloadUrl(), libFile, "libarm.so");
                    }
                }).setNegativeButton(context.getString(com.elnoren.mobile.R.string.back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        DialogManager.getInstance().addDialog(dialog);
    }

}
