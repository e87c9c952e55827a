/*
 * About screen that shows the installed version and offers rows for a feature intro, the store
 * rating page, an upgrade check and a QR code of the download link. Update data lives in static
 * Global fields: fetchVersionInfo fills them on a worker thread through parseVersionInfo and
 * reports back through handler, first with MSG_LOADING to show the wait view and then with
 * MSG_RESULT. forQrCode, set by the tapped row, decides whether the result opens the QR screen or
 * runs the upgrade check. The checks counter and the paused flag decide whether a finished fetch
 * still reaches the screen.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.LegacyActivity;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.StringUtil;
import com.elnoren.document.Global;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.LoadingDialog;
import com.elnoren.mobile.main.ui.UpdateDialog;
import com.elnoren.mobile.rss.dao.RssPrefs;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.util.AppConstants;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.BackGestureListener;
import com.gartetor.util.Logger2;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.AppRunningHelper;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutSuperlibActivity extends LegacyActivity implements View.OnClickListener {

    private static final String TAG = "AboutSuperlibActivity";

    /**
     * Message ids sent from the fetch thread; handler processes each on the main thread.
     */
    private static final int MSG_LOADING = 0;

    private static final int MSG_RESULT = 1;

    private Context context;

    private TextView versionText;
    private RelativeLayout functionLayout;
    private RelativeLayout scoreLayout;
    private RelativeLayout upgradeLayout;
    private RelativeLayout sharedQrCodeLayout;
    private TextView newVersionText;
    private ImageView redTag;

    private LoadingDialog progressDialog;
    private View waitingView;
    private UpdateDialog updateDialog;

    private GestureDetector gestureDetector;

    /**
     * Created without a looper argument while the activity is constructed on the main thread, so
     * its messages run there and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADING:
                    // The wait text depends on which row started the fetch.
                    if (forQrCode)
                        ((TextView) waitingView.findViewById(R.id.tvLoading)).setText("正在加载，请稍候…");
                    else
                        ((TextView) waitingView.findViewById(R.id.tvLoading)).setText(R.string.checking_version);
                    waitingView.setVisibility(View.VISIBLE);
                    break;

                case MSG_RESULT:
                    waitingView.setVisibility(View.GONE);
                    // The QR path needs only downloadUrl; a fetch that left it empty ends in a
                    // toast.
                    if (forQrCode) {
                        if (!StringUtils3.isEmpty(Global.downloadUrl)) {
                            startQRCodeActivity();
                        } else {
                            ToastUtils.showText(AboutSuperlibActivity.this, "生成二维码的url为空");
                        }
                    } else {
                        // The tag is refreshed first, so it reflects the newly fetched verName
                        // even when checkUpgrade then returns early.
                        showNewVersionTag();
                        checkUpgrade();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.setting_about);
        initViews();
        initGesture();
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText(R.string.about_us);

        findViewById(R.id.btnDone).setVisibility(View.GONE);
        Button backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.tvVersion);
        // Global.localVerName is shown as it is; the comparisons below use the package's version
        // name instead.
        versionText.setText(Global.localVerName);

        functionLayout = (RelativeLayout) findViewById(R.id.rlFunction);
        scoreLayout = (RelativeLayout) findViewById(R.id.rlScore);
        upgradeLayout = (RelativeLayout) findViewById(R.id.rlUpgrade);
        newVersionText = (TextView) findViewById(R.id.tvNewVersion);
        redTag = (ImageView) findViewById(R.id.ivRedTag);
        sharedQrCodeLayout = (RelativeLayout) findViewById(R.id.rlSharedQRCode);

        waitingView = findViewById(R.id.vWaiting);

        functionLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);
        sharedQrCodeLayout.setOnClickListener(this);

        // Uses whatever verName an earlier fetch left in Global, so the tag can appear without a
        // new request.
        showNewVersionTag();
    }

    /**
     * Only ever shows the tag; once visible, it stays for the life of this activity even if a
     * later fetch finds no newer version.
     */
    private void showNewVersionTag() {
        if (!StringUtils3.isEmpty(Global.verName) && isNewerVersion(getLocalVersionName())) {
            newVersionText.setText(Global.verName);
            redTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while the activity is paused. When the server asked for an app switch, the
     * switch page takes priority and no version comparison runs.
     */
    private void checkUpgrade() {
        if (paused)
            return;

        if (Global.isSwitchApk) {
            openSwitchApk();
        } else {
            checkVersion();
        }
    }

    /**
     * An isForcedSwitch of 1 gives 0 for both back options, so the page cannot be left by its back
     * button or by system back; any other value, such as 0, gives 1 for both.
     */
    private void openSwitchApk() {
        if (paused)
            return;

        Intent switchApk = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(1);
        webViewerParams.setShowBackBtnOnFrontPage(Global.isForcedSwitch == 1 ? 0 : 1);
        webViewerParams.setSystemBtnCanBack(Global.isForcedSwitch == 1 ? 0 : 1);
        webViewerParams.setUrl(Global.switchApkUrl);
        String title = getResources().getString(R.string.switch_apk_title);
        webViewerParams.setTitle(title);
        switchApk.putExtra("webViewerParams", webViewerParams);
        startActivity(switchApk);
    }

    /**
     * An empty verName means the last fetch got no version: a non-empty updateInfo holds the
     * server's errorMsg and is shown, otherwise no network is assumed. The ignored version is
     * logged but does not change the outcome. Remote "5.9" against local "5.9" hits the equality
     * branch; remote "5.8" against local "5.9" is not newer and gets the same toast.
     */
    private void checkVersion() {
        if (paused)
            return;
        String localVersion = getLocalVersionName();

        if (StringUtil.isEmpty(Global.verName)) {
            if (StringUtil.isEmpty(Global.updateInfo)) {
                ToastUtils.showText(context, R.string.message_no_network);
            } else {
                ToastUtils.showText(context, Global.updateInfo);
            }
            return;
        }
        Logger2.log(TAG, "version local:" + localVersion + ", remote:" + Global.verName + ", ignore:" + RssPrefs.getIgnoreVersionName(context));

        if (Global.verName.equals(localVersion)) {
            ToastUtils.showText(context, R.string.no_need_to_update);
            return;
        }

        if (isNewerVersion(localVersion)) {
            showUpdateDialog();
        } else {
            ToastUtils.showText(context, R.string.no_need_to_update);
        }
    }

    /**
     * The message is update_tip1, the remote version, a blank line, update_tip2, a newline and the
     * release notes.
     */
    private void showUpdateDialog() {
        String updateInfo = getString(R.string.update_tip1) + Global.verName + "\n\n"
                + getString(R.string.update_tip2) + "\n" + Global.updateInfo;

        // The smaller 12 dp size covers everything from startIndex to the end; startIndex grows
        // with verName's length, and setSpan requires it to be no larger than the message length.
        int startIndex = 10 + 4 + Global.verName.length();
        SpannableString styledInfo = new SpannableString(updateInfo);
        styledInfo.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(this, 12.0f)),
                startIndex, updateInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        updateDialog = new UpdateDialog(this);
        updateDialog.setTitleText(getString(R.string.update_title))
            .setMessageText(styledInfo)
            .setPositiveButton(getString(R.string.update_ok),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(Global.downloadUrl));
                            startActivity(intent);
                            AppRunningHelper.onUpdateDownloadClicked(AboutSuperlibActivity.this);
                            // For a forced update, the dialog stays open after the download link
                            // is opened.
                            if (!Global.isForcedUpdate) {
                                updateDialog.dismiss();
                            }
                        }
                    });

                    updateDialog.setNegativeButton(getString(R.string.update_cancel), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A forced update cannot be cancelled either.
                            if (!Global.isForcedUpdate) {
                                dialog.dismiss();
                            }
                        }
                    }).setNeutralButton(getString(R.string.update_ignore), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the remote version as ignored; as with the other buttons, a
                            // forced update keeps the dialog open.
                            RssPrefs.setIgnoreVersionName(AboutSuperlibActivity.this, Global.verName);
                            if (!Global.isForcedUpdate) {
                                dialog.dismiss();
                            }
                        }
                    });
            // Touches outside never close the dialog, and Back closes it only when the update is
            // not forced. DialogManager receives it after it is shown.
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.setCancelable(!Global.isForcedUpdate);
            updateDialog.show();
            DialogManager.getInstance().addDialog(updateDialog);
    }

    // Compares the remote version with the given one part by part
    private boolean isNewerVersion(String localVersion) {
        // Each dot-separated part is compared as a number, so "5.10" is newer than "5.9". Only the
        // leading digits of a part count; a part without them counts as 0.
        String[] localVersionInfo = localVersion.split("\\.");
        String[] remoteVersionInfo = Global.verName.split("\\.");

        boolean isNewer = false;
        int index = -1;
        // Only the parts that both strings have are compared. For example, remote "5.10.2" against
        // local "5.9.7" stops at index 1 because 10 > 9, which gives true.
        int length = Math.min(remoteVersionInfo.length, localVersionInfo.length);
        for (int i = 0; i < length; i++) {
            if (parseVersionPart(remoteVersionInfo[i]) > parseVersionPart(localVersionInfo[i])) {
                isNewer = true;
                index = i;
                break;
            } else if (parseVersionPart(remoteVersionInfo[i]) < parseVersionPart(localVersionInfo[i])) {
                isNewer = false;
                index = i;
                break;
            }
        }

        // index stays -1 when all shared parts are equal, and then only a longer remote string
        // counts as newer: remote "5.9.1" against local "5.9" gives true, while remote "5.9"
        // against "5.9.0" gives false.
        if (index == -1) {
            if (remoteVersionInfo.length > localVersionInfo.length) {
                isNewer = true;
            }
        }
        return isNewer;
    }

    /**
     * Reads the leading digits, so "3beta" gives 3. A digit run too large for an int, such as
     * "99999999999", also makes parseInt throw and is mapped to 0.
     */
    private static int parseVersionPart(String part) {
        int end = 0;
        while (end < part.length() && part.charAt(end) >= '0' && part.charAt(end) <= '9') {
            end++;
        }
        try {
            return Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keeps the text before the first space: a versionName of "3.2.1 beta" gives "3.2.1". When
     * getPackageInfo throws, the empty string is returned.
     */
    private String getLocalVersionName() {
        String localVersionName = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersionName = pi.versionName;
            localVersionName = localVersionName.split(" ")[0];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return localVersionName;
    }

    /**
     * Set by onPause and cleared by onResume; checkUpgrade, openSwitchApk and checkVersion return
     * early while it is set, and the fetch thread reads it before reporting.
     */
    private boolean paused;
    /** Update checks started; only the last one's answer is shown. */
    private volatile int checks;
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Uses the cached verName when one is already known and fetches only when it is empty.
     */
    private void refreshVersionInfo() {
        if (StringUtils3.isEmpty(Global.verName)) {
            fetchVersionInfo();
        } else {
            checkUpgrade();
        }
    }

    private void fetchVersionInfo() {
        // Started from the screen in front, also after Back cancelled the last check's wait.
        paused = false;
        // checks is incremented only on the main thread, here and in onBackPressed; the worker
        // keeps its own number to compare. For example, a fetch takes 1, Back moves checks to 2
        // and a new tap takes 3, so the first worker sees 1 != 3 and drops its answer.
        final int check = ++checks;
        new Thread() {
            public void run() {
                handler.obtainMessage(MSG_LOADING).sendToTarget();
                // Cleared before the request, so a failed or rejected request leaves verName empty
                // and checkVersion reports the error instead of an older version.
                Global.updateInfo = "";
                Global.verName = "";
                String url = ApiUrls.getApkUpdateUrl(AppConstants.APP_CODE + "");
                // Blocks this worker on the network request and writes the results into Global.
                parseVersionInfo(url);
                if (check != checks) { // a newer check (after Back cancelled this one) gives the answer shown
                    return;
                }
                // Once paused, the result message is never sent; the wait ends, so it is not left
                // showing when the screen comes back.
                if (paused) {
                    handler.post(new Runnable() {
                        public void run() {
                            waitingView.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                handler.obtainMessage(MSG_RESULT).sendToTarget();
            }
        }.start();
    }

    /**
     * A right swipe anywhere on the screen leaves it through ActivityUtils.goBack.
     */
    private void initGesture() {
        gestureDetector = new GestureDetector(this, new BackGestureListener(this) {

            @Override
            public void onSwipeRight() {
                ActivityUtils.goBack(AboutSuperlibActivity.this);
            }

        });
    }

    /**
     * Every touch is fed to the swipe detector first, but its result is ignored, so all events
     * still reach the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // While loading, back cancels the wait instead of leaving: advancing the check count makes
        // the worker drop its result.
        if (waitingView.getVisibility() == View.VISIBLE) {
            checks++;
            waitingView.setVisibility(View.GONE);
        } else {
            // finish runs before overridePendingTransition, so the custom exit animation applies
            // to this activity's closing.
            finish();
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlFunction) {

            startActivity(new Intent(this, IntroducedFunctionActivity.class));

        } else if (id == R.id.rlScore) {

            // Opens this package's page through the market scheme.
            String url = "market://details?id=" + getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);

        } else if (id == R.id.btnCheckUpdate) {

            // Always fetches, even when verName is cached. forQrCode keeps its last value, so the
            // result follows the row tapped before, or the upgrade path when no row has been
            // tapped yet.
            fetchVersionInfo();
            AppRunningHelper.onCheckUpdateClicked(context);
        } else if (id == R.id.btnBack) {

            onBackPressed();
        } else if (id == R.id.rlUpgrade) {

            // Set before the fetch because handler reads forQrCode only when MSG_RESULT arrives.
            forQrCode = false;
            refreshVersionInfo();
        } else if (id == R.id.rlSharedQRCode) {
            forQrCode = true;
            showQRCode();
        }

    }

    /**
     * Written and read only on the main thread, by onClick and by handler.
     */
    private boolean forQrCode = false;

    /**
     * Opens the QR screen at once when downloadUrl is known; otherwise handler opens it when the
     * fetch reports.
     */
    private void showQRCode() {
        if (StringUtils3.isEmpty(Global.downloadUrl)) {
            fetchVersionInfo();
        } else {
            startQRCodeActivity();
        }
    }

    private void startQRCodeActivity() {
        Intent intent = new Intent(this, ShowAppQRCodeActivity.class);
        intent.putExtra("appDownloadUrl", Global.downloadUrl);
        startActivity(intent);
    }

    /**
     * Runs on the calling thread and blocks on the HTTP GET. A null response or malformed JSON,
     * whose JSONException is caught, leaves Global untouched. Only a result of 1 with a
     * msg.apkInfo object fills the update fields, and optString gives "" for missing keys.
     */
    public static void parseVersionInfo(String url) {
        try {
            String httpResult = NetworkUtils2.httpGet(url);
            if (httpResult == null) {
                return;
            }
            JSONObject object = new JSONObject(httpResult);
            if (object != null) {
                int success = object.optInt("result");
                if (success == 1) {
                    JSONObject json = object.optJSONObject("msg");
                    if (json != null) {
                        JSONObject jsonApkInfo = json.optJSONObject("apkInfo");
                        if (jsonApkInfo != null) {
                            Global.downloadUrl = jsonApkInfo.optString("downloadurl");
                            Global.verName = jsonApkInfo.optString("version");
                            Global.updateInfo = jsonApkInfo.optString("message");
                            // The update is forced only when this field is the string "1"; the
                            // switch flag below needs the integer 1 instead.
                            Global.isForcedUpdate = "1".equals(jsonApkInfo.optString("isForcedUpdate"));

                            Global.isSwitchApk = 1 == jsonApkInfo.optInt("needTooltip");
                            Global.isForcedSwitch = jsonApkInfo.optInt("isForcedTooltip");
                            if (Global.isSwitchApk) {
                                // switchApkUrl keeps its previous value when no switch is
                                // requested.
                                Global.switchApkUrl = jsonApkInfo.optString("tooltipUrl");
                            }
                        }
                    }
                } else {
                    // Any other result stores errorMsg in updateInfo, which checkVersion shows
                    // when verName is empty, as fetchVersionInfo leaves it.
                    Global.updateInfo = object.optString("errorMsg");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
