/*
 * Maps a tapped app entry to the screen that opens it. launchApp compares the entry's id with a
 * fixed set of site-id string resources. Matching ids get a dedicated activity, an in-place
 * fragment switch, or a direct navigator call. Any other id falls back to a web viewer. When a
 * login checker is set and the entry needs login, the entry is parked in pendingApp and the launch
 * stops; resumePendingApp reruns it later, and clearPendingApp drops it. setLoginChecker and
 * setFragmentSwitcher must be called before launchApp for their branches to take effect.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.common.BaseHttpLoadFragment;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.fragment.FragmentSwitcher;
import com.elnoren.fanya.aphone.ui.courselist.MyClassActivity;
import com.elnoren.fanya.aphone.ui.courselist.StudentCourseListFragment;
import com.elnoren.fanya.aphone.ui.courselist.TeacherCourseListFragment;
import com.elnoren.fanya.common.AccountStore;
import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.ui.BestBeatifulLibActivity;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.main.home.ui.MyApps;
import com.elnoren.mobile.main.home.ui.MyAudios;
import com.elnoren.mobile.main.home.ui.MyNewspapers;
import com.elnoren.mobile.main.home.ui.MyRss;
import com.elnoren.mobile.main.home.ui.MySubjects;
import com.elnoren.mobile.main.home.ui.MyVideos;
import com.elnoren.mobile.microvideo.ui.TittleVideoActivity;
import com.elnoren.mobile.opencourse.ui.OpenCourseActivity;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.sign.ui.StartSignActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.gartetor.util.AppRunningHelper;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.bookstore.ui.BookStoreActivity;

public class AppLauncher {
    /**
     * Supplies the strings, the application context and startActivity for every launch.
     */
    private Activity activity;
    /**
     * Entry whose launch was held back by the login check; reset to null after a successful start
     * or fragment switch.
     */
    private AppInfo pendingApp = null;
    private AccountService.AccountBinder loginChecker;
    private FragmentSwitcher fragmentSwitcher;

    public AppLauncher(Activity activity) {
        this.activity = activity;
    }

    public void launchApp(AppInfo appInfo) {
        // The message toast is shown even when the entry is unavailable, before the availability
        // check returns.
        if (!TextUtils.isEmpty(appInfo.getMsg())) {
            ToastUtils.showText(activity.getApplicationContext(), appInfo.getMsg());
        }

        // Only an available value of exactly 0 blocks the launch; any other number goes on.
        if (appInfo.getAvailable() == 0) {
            return;
        }

        //pre-processing
        if (appInfo.getAppId().equals(activity.getString(R.string.site_id_best_library))) { //最美图书馆
            Intent intent = new Intent(activity, BestBeatifulLibActivity.class);
            intent.putExtra("url", appInfo.getUrl());
            startActivityAnimated(intent);

            AppRunningHelper.markAppOpened(activity,appInfo.getAppId());
            return;
        }

        Intent intent;
        if (appInfo.getAppId().equals(activity.getString(R.string.site_id_local_library_search))) {
            intent = buildLocalSearchIntent(appInfo);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_scholarship))) {
            intent = new Intent(activity, ResourceChannelActivity.class);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_my_bookshelf))) {
            intent = new Intent(activity, BookShelf.class);
            intent.putExtra("title", appInfo.getName());
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_my_newspaper))) {
            intent = new Intent(activity, MyNewspapers.class);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_my_video))) {
            intent = new Intent(activity, MyVideos.class);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_my_audio))) {
            intent = new Intent(activity, MyAudios.class);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_open_course))) {
            intent = new Intent(activity, OpenCourseActivity.class);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_tittle_video))) {
            intent = new Intent(activity, TittleVideoActivity.class);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_rss))) {
            intent = new Intent(activity, MyRss.class);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_subject))) {
            intent = new Intent(activity, MySubjects.class);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_journal))) {
            // The journals are searched in the scholarship resource channels.
            intent = new Intent(activity, ResourceChannelActivity.class);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_app))) {
            intent = new Intent(activity, MyApps.class);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_library))) {
            // The libraries the user added (OPDS book store).
            intent = new Intent(activity, BookStoreActivity.class);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_course))) {
            // Without a fragment switcher, the course entry falls through to the shared login
            // check and opens as an activity like the others.
            if (fragmentSwitcher == null) {
                intent = new Intent(activity, MyClassActivity.class);
            } else {
                // Same login gate as the shared one below, repeated here because this branch
                // returns before reaching it.
                AccountService.AccountBinder bs = loginChecker;
                if (bs != null) {
                    if (appInfo.getNeedLogin() == 1 && bs.requireLogin(activity, 992, appInfo.getLoginId(), appInfo.getProperties())) {
                        pendingApp = appInfo;
                        return;
                    }
                }

                BaseHttpLoadFragment fragment;

                // The literal comes first so a null roleid picks the student list instead of
                // throwing; every other value also picks the student list.
                if ("1".equals(AccountStore.readUserFile(activity).roleid)) { //Teacher
                    fragment = new TeacherCourseListFragment();
                } else {
                    fragment = new StudentCourseListFragment();
                }

                // The fragment path does not call markAppOpened, unlike the activity path below.
                fragmentSwitcher.switchFragment(fragment);
                pendingApp = null;
                return;
            }
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_cloud_dick))) { //云盘
            intent = new Intent(activity, CloudFileListActivity.class);
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_xiaozu))) { //小组
          // Returns at once, so the group entry skips the login check, pendingApp and
          // markAppOpened.
          GroupNavigator.open(activity,"9144",null,null);
            return;
        } else if (appInfo.getAppId().equals(activity.getString(R.string.site_id_scan))) {
            intent = new Intent(activity, CaptureISBNLoading.class);
            intent.putExtra("CaptureIsbn", appInfo.getDescription());
        } else if (StringUtils3.isEqual(appInfo.getAppId(),activity.getString(R.string.site_id_open_course))) {
            intent = new Intent(activity, OpenCourseActivity.class);
        } else if (StringUtils3.isEqual(appInfo.getAppId(),activity.getString(R.string.site_id_sign))) {
            intent = new Intent(activity, StartSignActivity.class);
            intent.putExtra("User_Id", LoginSession.getInstance(activity).getUid());
        } else {
            // The value picks the viewer class and is also passed on in the params. For example, 2
            // opens WebAppCommonViewer, while 0, 1 or any other value opens WebAppViewerActivity.
            int useClientTool = appInfo.getUseClientTool();

            if (useClientTool == 2) {
                intent = new Intent(activity, WebAppCommonViewer.class);
            } else {
                intent = new Intent(activity, WebAppViewerActivity.class);
            }

            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(useClientTool);
            params.setUrl(appInfo.getUrl());
            params.setTitle(appInfo.getName());
            intent.putExtra("webViewerParams", params);
        }

        // Runs only when both a checker is set and needLogin is 1. If requireLogin returns true,
        // the intent is discarded and the entry is rebuilt from scratch when resumePendingApp
        // calls launchApp again.
        AccountService.AccountBinder bs = loginChecker;
        if (bs != null) {
            if (appInfo.getNeedLogin() == 1 && bs.requireLogin(activity, 992, appInfo.getLoginId(), appInfo.getProperties())) {
                pendingApp = appInfo;
                return;
            }
        }

        // Marking the app as opened happens only after the activity has actually been started.
        startActivityAnimated(intent);
        pendingApp = null;

        AppRunningHelper.markAppOpened(activity,appInfo.getAppId());
    }

    /**
     * Reruns the whole launchApp path, so the toast and the login check apply again. A second true
     * from requireLogin simply parks the entry again.
     */
    public void resumePendingApp() {
        if (pendingApp != null) {
            launchApp(pendingApp);
        }
    }

    public void clearPendingApp() {
        pendingApp = null;
    }

    /**
     * Always opens the plain web viewer with client tool 1 and the home button shown, whatever the
     * entry's own useClientTool says.
     */
    public Intent buildLocalSearchIntent(AppInfo appInfo) {
        Intent intent;
        intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(appInfo.getUrl());
        params.setTitle(appInfo.getName());
        params.setShowWebHomeBtn(1);
        intent.putExtra("webViewerParams", params);
        return intent;
    }

    /**
     * Every activity launch from this class goes through here, so each intent carries an animType
     * of 2.
     */
    protected void startActivityAnimated(Intent intent) {
        intent.putExtra("animType", 2);
        activity.startActivity(intent);
    }

    public void setLoginChecker(AccountService.AccountBinder loginChecker) {
        this.loginChecker = loginChecker;
    }

    public void setFragmentSwitcher(FragmentSwitcher fragmentSwitcher) {
        this.fragmentSwitcher = fragmentSwitcher;
    }
}
