/*
 * Handles VIEW links from outside the app: once AppDelegate's third-party WebView wait ends, it
 * picks a target screen from the link's scheme and query, stacks the main tab under it when chat
 * is not initialised, launches them together and finishes. A cache-ready flag stays true in
 * AppDelegate while this activity lives, and SplashActivity reads it to close itself instead of
 * running its own start-up. When no user is logged in, an account service connection is bound here
 * and released in onDestroy.
 */
package com.elnoren.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppDelegate;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.ui.OtherCloudSaveActivity;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.live.RequestLiveParamsActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.AccountServiceConnector;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils3;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 外部启动apk，需要先跳转这个类，初始化所需资源，在启动其他界面
 */
public class JumpActivity extends BaseActivity2 {
    /**
     * URI schemes matched by buildIntentFromData; CX_STUDY_SCHEME is also matched by
     * LoginLinkIntents.
     */
    public static final String SHARE_BACK_SCHEME = "chaoxingshareback";
    public static final String CX_STUDY_SCHEME = "cxstudy";

    public static final String FILE_SCHEME = "file";

    /**
     * Bound only when no user was logged in at launch; otherwise it stays null, hence the null
     * check in onDestroy.
     */
    private AccountServiceConnector loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before anything else so that a SplashActivity created in the meantime sees it and
        // finishes; cleared again in onDestroy.
        AppDelegate.getInstance(this).setCacheReady(true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jump);

        // The result flag is ignored: the target is launched whether or not the wait succeeded.
        AppDelegate.getInstance(this).awaitThirdPartWebView(new AppDelegate.InitCallback() {
            @Override
            public void onResult(boolean r) {
                launchTarget();
            }
        });
    }

    private void launchTarget() {
        try {
            if (!com.elnoren.mobile.login.LoginSession.getInstance(this).isLoggedIn()) {
                loadingDialog = new AccountServiceConnector(this);
                loadingDialog.bindAccountService();
            }

            List<Intent> startIntents = new ArrayList<Intent>();
            // The main tab goes into the array first, so it sits below the link target and Back
            // from the target lands on it.
            if (!AppDelegate.getInstance(this).isChatInitialized()) {
                startIntents.add(buildMainTabIntent());
            }

            Intent targetIntent = null;
            // Integer.parseInt in buildShareBackIntent throws on a non-numeric topicId or
            // noticeId; catching that here drops only the target, and a queued main tab still
            // opens.
            try {
                targetIntent = buildIntentFromData();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (targetIntent != null) {
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntents.add(targetIntent);
            }

            // An empty list means chat was ready and the link gave no target; the app's launcher
            // intent is started instead, and nothing opens if the package has none.
            if (!startIntents.isEmpty()) {
                startActivities(startIntents.toArray(new Intent[startIntents.size()]));
            } else {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, exceptions included, so this screen never stays open.
            finish();
        }
    }

    private Intent buildMainTabIntent() {
        Intent mainTabIntent = new Intent(this, MainTabActivity.class);
        mainTabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return mainTabIntent;
    }

    /**
     * Only an ACTION_VIEW intent with a non-empty URI and scheme is considered; any scheme other
     * than the three constants gives null.
     */
    private Intent buildIntentFromData() {
        if (!StringUtils3.isEqual(getIntent().getAction(), Intent.ACTION_VIEW)) {
            return null;
        }

        Uri targetUri = getIntent().getData();

        if (targetUri == null) {
            return null;
        }

        String target = targetUri.toString();
        String scheme = targetUri.getScheme();
        if (StringUtils3.isEmpty(target) || StringUtils3.isEmpty(scheme)) {
            return null;
        }

        if (StringUtils3.isEqual(scheme, SHARE_BACK_SCHEME)) {
            return buildShareBackIntent(target);
        }

        if (StringUtils3.isEqual(scheme, CX_STUDY_SCHEME)) {
            return LoginLinkIntents.buildLoginIntent(this, targetUri);
        }

        if (StringUtils3.isEqual(scheme, FILE_SCHEME)) {
            // Only the path of the file URI is forwarded; its authority and query are dropped.
            return buildFileIntent(targetUri.getPath());
        }

        return null;
    }

    // chaoxingshareback://?sharebacktype=a&a=b
    private Intent buildShareBackIntent(String shareBackUrl) {
        Intent shareBackIntent = null;
        String queryStr = shareBackUrl.substring((SHARE_BACK_SCHEME + "://?").length());
        Map<String, String> queryMap = parseQuery(queryStr);
        // A null map means the parse threw, and it is handled like an empty one.
        if (queryMap == null || queryMap.isEmpty())
            return null;

        String type = queryMap.get("sharebacktype");
        if (StringUtils3.isEmpty(type))
            return null;

        // Each case builds an intent only when its required keys are present and non-empty; type
        // 5, an unlisted type or a missing key returns null.
        switch (type) {
            case "1": // url
            case "7":
                String url = queryMap.get("url");
                if (!StringUtils3.isEmpty(url)) {
                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }
                    WebViewerParams params = new WebViewerParams();
                    params.setTitle(queryMap.get("title"));
                    params.setUrl(url);
                    params.setUseClientTool(1);
                    shareBackIntent = new Intent(this, WebAppViewerActivity.class);
                    shareBackIntent.putExtra("webViewerParams", params);
                }
                break;
            case "2": // topic
                String groupId = queryMap.get("groupId");
                String topicId = queryMap.get("topicId");
                if (!StringUtils3.isEmpty(groupId) && !StringUtils3.isEmpty(topicId)) {
                    Bundle args = new Bundle();
                    args.putInt("from", 2);
                    args.putString("groupId", groupId);
                    args.putInt("topicId", Integer.parseInt(topicId));

                    shareBackIntent = new Intent(this, TopicBodyActivity.class);
                    shareBackIntent.putExtra("args", args);
                }
                break;
            case "3": // note
                String cid = queryMap.get("cid");
                if (!StringUtils3.isEmpty(cid)) {
                    shareBackIntent = new Intent(this, ShowNoteActivity.class);
                    shareBackIntent.putExtra("noteId", cid);
                }
                break;
            case "4": // notice
                String noticeId = queryMap.get("noticeId");
                if (!StringUtils3.isEmpty(noticeId)) {
                    shareBackIntent = new Intent(this, NoticeBodyActivity.class);
                    shareBackIntent.putExtra("noticeId", Integer.parseInt(noticeId));
                }
                break;
            case "5":
                break;
            case "6": // group
                // Reuses the groupId variable declared in the topic case, which stays in scope
                // across the whole switch.
                groupId = queryMap.get("groupId");
                if (!StringUtils3.isEmpty(groupId)) {
                    shareBackIntent = GroupNavigator.buildGroupIntent(this, groupId, null, null);
                }
                break;
            case "8": // live channel
                String streamName = queryMap.get("streamName");
                String vdoid = queryMap.get("vdoid");
                if (!StringUtils3.isEmpty(streamName) && !StringUtils3.isEmpty(vdoid)) {
                    shareBackIntent = new Intent(this, RequestLiveParamsActivity.class);
                    shareBackIntent.putExtra("streamName", streamName);
                    shareBackIntent.putExtra("vdoid", vdoid);
                }
                break;
        }
        return shareBackIntent;
    }

    private Intent buildFileIntent(String filePath) {
        // A blank path gives null, so this link starts no target.
        if (StringUtils3.isBlank(filePath)) {
            return null;
        }

        Intent shareBackIntent = new Intent(this, OtherCloudSaveActivity.class);
        shareBackIntent.putExtra("filePath", filePath);
        return shareBackIntent;
    }

    /**
     * Splits on '&'; each key is the text before the first '=', and its value is the URL-decoded
     * rest, with '+' turned into a space. Pairs with no value, an empty value or a leading '=' are
     * skipped, and a repeated key keeps its last value: a=1&b&=c&a=2 gives {a=2}. Empty input
     * gives an empty map; null comes back only when decoding throws.
     */
    private Map<String, String> parseQuery(String queryStr) {
        try {
            Map<String, String> queryMap = new LinkedHashMap<>();
            if (StringUtils3.isEmpty(queryStr)) {
                return queryMap;
            }

            String[] queryList = queryStr.split("&");
            if (queryList == null)
                return queryMap;

            for (String q : queryList) {
                String name = null;
                String value = null;
                int index = q.indexOf("=");
                if (index > 0) {
                    name = q.substring(0, index);
                } else {
                    name = q;
                }

                if (index > 0 && q.length() > index + 1) {
                    value = URLDecoder.decode(q.substring(index + 1), "UTF-8");
                }

                if (!StringUtils3.isEmpty(name) && !StringUtils3.isEmpty(value)) {
                    queryMap.put(name, value);
                }
            }
            return queryMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Clears the flag set in onCreate so that later splash launches run normally again.
        AppDelegate.getInstance(this).setCacheReady(false);
        if (loadingDialog != null) {
            loadingDialog.unbindAccountService();
        }
        super.onDestroy();
    }
}
