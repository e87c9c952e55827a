package com.elnoren.mobile;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.elnoren.ReaderApplication;
import com.elnoren.bookshelf.BookShelfModule;
import com.elnoren.bookshelf.BookshelfManager;
import com.elnoren.download.book.DownloadModule;
import com.elnoren.email.account.ActivityDispatcher;
import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.account.CurrentUserCache;
import com.elnoren.http.HttpModule;
import com.elnoren.mobile.app.ActivityHolder;
import com.elnoren.mobile.app.AppDelegate;
import com.elnoren.mobile.book.download.BookActionHandler;
import com.elnoren.mobile.email.provider.EmailContactProvider;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.push.PushConfig;
import com.elnoren.mobile.push.PushManager2;
import com.elnoren.mobile.push.PushMessageHandler;
import com.elnoren.mobile.reminder.ReminderJumper;
import com.elnoren.pathserver.PathServerModule;
import com.elnoren.reader.ReaderModule;
import com.elnoren.reminder.callback.RemindDispatcher;
import com.gartetor.AppConfig;
import com.gartetor.cache.AppCacheDir;

import java.math.BigInteger;

import roboguice.RoboGuice;

/**
 * The application class of the mobile app (the one the manifest names). It completes the chain
 * CoreApplication, ElnorenApplication, ReaderApplication, so every cast of getApplication() in the
 * code holds, and sets up the RoboGuice injector with the app's modules.
 */
public class AppFlags extends ReaderApplication {

    /**
     * Device information bound as the "HDDINFO" constant by ElnoRenMobileModule.
     */
    public static String hddInfo = "";

    /**
     * Id of this installation, bound as the "uniqueId" constant by ElnoRenMobileModule.
     */
    public static String uniqueId = "";

    /**
     * Whether the warning about posting many pictures is still to be shown in this run.
     */
    public static boolean showManyPicsWarning = true;

    private WindowManager.LayoutParams floatLayoutParams;

    @Override
    public void onCreate() {
        super.onCreate();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // the path server's lookup (PathRequestActivity) reads the id as a decimal number: ANDROID_ID's hex digits as one
        uniqueId = TextUtils.isEmpty(androidId) ? "0" : new BigInteger(androidId, 16).toString();
        hddInfo = Build.MANUFACTURER + "|" + Build.MODEL + "|" + uniqueId;
        // The constants above must be set before the modules are configured.
        RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(this),
                new ElnoRenMobileModule(),
                new HttpModule(),
                new DownloadModule(),
                new PathServerModule(),
                new BookShelfModule(),
                new ReaderModule());
        EmailContactProvider emailHost = new EmailContactProvider();
        CurrentUidCache.getInstance().setDelegate(emailHost);
        CurrentUserCache.getInstance().setDelegate(emailHost);
        ActivityDispatcher.getInstance().setListener(emailHost);
        RemindDispatcher.getInstance().setListener(new ReminderJumper());
        BookshelfManager.getInstance().init(this, new BookActionHandler());
        // The task's base once the splash (no history) is gone.
        PushConfig.mainActivityClassName = MainTabActivity.class.getName();
        PushManager2.getInstance().register(this, new PushMessageHandler());
        // A saved sign-in signs the chat in, also when Android restores a screen in a new process.
        AppDelegate.getInstance(this).initChat();
        AppCacheDir.getInstance().init(getExternalCacheDir());
        // The new version's guide, shown once: its in-memory mark, which the splash reads, from its record.
        AppConfig.newVersionGuidePagerFlag = CoverGuideManager.getInstance().getNewVersionGuidePagerState(this);
    }

    /**
     * Records a running service so that exitApp() stops it.
     */
    public void register(String serviceClassName) {
        addServiceClass(serviceClassName);
    }

    /**
     * The resumed activity is the one a push shows its dialog on (ActivityHolder).
     */
    @Override
    public void addResumedActivity(Activity activity) {
        super.addResumedActivity(activity);
        ActivityHolder.getInstance().setActivity(activity);
    }

    @Override
    public void removeResumedActivity(Activity activity) {
        super.removeResumedActivity(activity);
        if (ActivityHolder.getInstance().getActivity() == activity) {
            ActivityHolder.getInstance().setActivity(null);
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Uid of the account signed in on this device; empty when nobody is signed in.
     */
    public String getHddUid() {
        String uid = LoginSession.getInstance(this).getUid();
        return uid != null ? uid : "";
    }

    /**
     * One set of layout params shared by the floating call/recording views, so a view dragged to
     * a place keeps it when another one replaces it.
     */
    public WindowManager.LayoutParams getFloatLayoutParams() {
        if (floatLayoutParams == null) {
            floatLayoutParams = new WindowManager.LayoutParams();
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            floatLayoutParams.format = PixelFormat.RGBA_8888;
            floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            floatLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            floatLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        return floatLayoutParams;
    }
}
