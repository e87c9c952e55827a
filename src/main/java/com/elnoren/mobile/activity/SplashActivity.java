/*
 * Start-up screen. A logged-out user who arrives with a login link is sent straight to login, and
 * the screen finishes at once when the app is already running. Otherwise, after AppDelegate's
 * third-party WebView wait, it starts a doodle data load, binds the account service and, three
 * seconds later, opens a stack of screens: a start screen, the first-run guide when due, and a
 * push target or cached doodle ad on top. The ad shown comes from what the last finished load
 * saved in preferences; the load started now refreshes that cache and prefetches the ad images.
 */
package com.elnoren.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.bumptech.glide.Glide;
import com.elnoren.core.CoreApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppDelegate;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.main.ui.DbDataMoveActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.NewVersionGuidePageActivity;
import com.elnoren.mobile.main.ui.NewhandNavigationActivity;
import com.elnoren.mobile.main.ui.AccountServiceConnector;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.push.PushMessageHandler;
import com.elnoren.mobile.push.PushNotificationActivity;
import com.gartetor.util.StringUtils3;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class SplashActivity extends BaseActivity2 {
    /**
     * Preference key for the raw doodle response text; the loader listener writes it and
     * buildDoodleAdIntent reads it.
     */
    private static final String DOODLE_DATA_KEY = "doodleData";
    private static final int DOODLE_LOADER_ID = 0x8080;
    private AccountServiceConnector loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (getIntent().getData() != null) {
            if (!com.elnoren.mobile.login.LoginSession.getInstance(this).isLoggedIn()) {
                Intent loginIntent = LoginLinkIntents.buildLoginIntent(this, getIntent().getData());
                // When the link builds a login intent, other live activities are closed first and
                // login opens in a new task; super.onCreate must still run before finish and
                // return.
                if (loginIntent != null) {
                    ((CoreApplication) getApplication()).finishLiveActivities();
                    super.onCreate(savedInstanceState);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loginIntent);
                    finish();
                    return;
                }
            }
        }

        super.onCreate(savedInstanceState);
        // Set when the launch brought an existing task forward, so the app is already open and no
        // splash is shown.
        boolean broughtToFront = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;

        if (AppDelegate.getInstance(this).isCacheReady()
                || AppDelegate.getInstance(this).isChatInitialized()
                || broughtToFront) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);

        AppDelegate.getInstance(this).awaitThirdPartWebView(
                new AppDelegate.InitCallback() {
                    @Override
                    public void onResult(boolean r) {
                        // The wait can end after this activity has been finished, and the timer
                        // must not start then.
                        if (isFinishing()) {
                            return;
                        }
                        startSplashDelay();
                    }
                }
        );
    }

    private void startSplashDelay() {
        // The load and the binding run alongside the 3000 ms timer; navigation does not wait for
        // the load to finish.
        loadDoodleData();
        loadingDialog = new AccountServiceConnector(this);
        loadingDialog.bindAccountService();

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }

                        navigateAfterSplash();
                    }
                },
                3000
        );
    }

    private void navigateAfterSplash() {
        AppDelegate.getInstance(this).initApp();

        List<Intent> startIntents = new ArrayList<Intent>();
        boolean firstRun = !(Boolean) PreferenceUtil.getValue(this, DbDataMoveActivity.SUCCESS_KEY, false);
        // The first intent ends up lowest in the stack and the last one on top, so the order of
        // the adds decides what Back reveals.
        startIntents.add(buildMainTabIntent());
        if (firstRun) { // the first start (the data not moved yet) shows the first-run guide above it
            startIntents.add(new Intent(this, NewhandNavigationActivity.class));
        }
        try {
            // A push target takes priority, and the doodle ad is only tried when there are no push
            // extras.
            Intent pushIntent = buildPushIntent();
            if (pushIntent != null) {
                startIntents.add(pushIntent);
            } else {
                Intent doodleIntent = buildDoodleAdIntent();
                if (doodleIntent != null) {
                    startIntents.add(doodleIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the start screen still opens when building the push or ad
            // intent throws.
            startActivities(startIntents.toArray(new Intent[startIntents.size()]));
        }
    }

    // The one-off data move, else the new version's guide, when not done yet: each opens the main screen at its end.
    private Intent buildMainTabIntent() {
        if (!(Boolean) PreferenceUtil.getValue(this, DbDataMoveActivity.SUCCESS_KEY, false)) {
            return new Intent(this, DbDataMoveActivity.class);
        }
        if (CoverGuideManager.getInstance().shouldShowNewVersionGuide()) {
            return new Intent(this, NewVersionGuidePageActivity.class);
        }
        return new Intent(this, MainTabActivity.class);
    }

    /**
     * Reads extras from the launching intent: isFromPush selects the push path, and
     * isCustomMessage chooses between a MessageProfile handed to PushMessageHandler and a plain
     * screen whose title and message pass through as null when absent.
     */
    protected Intent buildPushIntent() {
        if (getIntent().getBooleanExtra("isFromPush", false)) {
            if (getIntent().getBooleanExtra("isCustomMessage", false)) {
                return buildCustomMessageIntent((MessageProfile) getIntent().getSerializableExtra("pushMessage"));
            } else {
                String title = getIntent().getStringExtra("title");
                String message = getIntent().getStringExtra("message");

                Intent customTitleIntent = new Intent(this, PushNotificationActivity.class);
                customTitleIntent.putExtra("title", title);
                customTitleIntent.putExtra("message", message);
                return customTitleIntent;
            }
        }
        return null;
    }

    private Intent buildCustomMessageIntent(MessageProfile message) {
        // A custom push with no pushMessage extra gives null, so navigateAfterSplash falls back to
        // the doodle ad.
        if (message != null) {
            return PushMessageHandler.buildIntent(this, message);
        }
        return null;
    }

    private Intent buildDoodleAdIntent() {
        Intent intentDoodle = null;
        // Uses the text cached by an earlier completed load; the load started in this launch may
        // not have finished yet.
        String cacheDate = PreferenceUtil.getString3(this, DOODLE_DATA_KEY, null);
        DoodleData data = null;
        if (!StringUtils3.isEmpty(cacheDate)) {
            Result r = new Result();
            r.setRawData(cacheDate);
            DataParser.parseObject(this, r, DoodleData.class);
            // Only a parse status of 1 yields data; any other status leaves data null, so no ad is
            // shown.
            if (r.getStatus() == 1) {
                data = (DoodleData) r.getData();
            }
        }

        if (data != null && data.getCurUserConfig() != null) {
            data.getCurUserConfig().getIndustry();
        }
        Ad ad = null;
        // Only the first ad is considered. It is dropped if its expire value, compared with the
        // current epoch milliseconds, is not in the future, or if it has no images; for example,
        // expire equal to now gives no ad.
        if (data != null && data.getAd() != null && !data.getAd().isEmpty()) {
            long now = System.currentTimeMillis();
            ad = data.getAd().get(0);
            if (ad.getExpire() <= now || ad.getImgs() == null || ad.getImgs().isEmpty()) {
                ad = null;
            }
        }

        if (ad != null) {
            intentDoodle = new Intent(this, DoodleActivity.class);
            intentDoodle.putExtra(DoodleActivity.AD_EXTRA, ad);
        }
        return intentDoodle;
    }

    /**
     * Left empty so Back cannot close the splash while the timer runs.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Parses the finished doodle load; with status 1 the raw text replaces the cached copy and the
     * images of every ad are prefetched, while any other status leaves the old cache in place.
     */
    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case DOODLE_LOADER_ID:
                    DataParser.parseObject(context, result, DoodleData.class);
                    if (result.getStatus() == 1) {
                        PreferenceUtil.putValue(context, DOODLE_DATA_KEY, result.getRawData());

                        prefetchAdImages(context, (DoodleData) result.getData());
                    }
                    break;
            }
        }
    };

    private void loadDoodleData() {
        int id = DOODLE_LOADER_ID;
        // initLoader reuses an existing loader with the same id, so that loader is destroyed first
        // to force a fresh request.
        getSupportLoaderManager().destroyLoader(id);
        Bundle args = new Bundle();
        String url = ApiUrls.getDoodleUrl();
        args.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(id, args, new DataLoaderCallbacks());
    }

    private class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case DOODLE_LOADER_ID:
                    loader = new DataLoader(SplashActivity.this, args);
                    loader.setOnCompleteListener(loadCompleteListener);
                    break;

            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            onLoadResult(loader, data);
        }

        public void onLoadResult(Loader<Result> loader, Result data) {
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    private void prefetchAdImages(Context context, final DoodleData doodleData) {
        final Context appContext = context.getApplicationContext();
        // Runs on its own thread because submit().get() blocks until each image is in Glide's
        // cache; images download one at a time, and a failed one is logged and skipped. The
        // application context keeps the thread from holding on to the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (doodleData.getAd() != null) {
                    for (Ad ad : doodleData.getAd()) {
                        if (ad.getImgs() == null) {
                            continue;
                        }
                        for (String imgUrl : ad.getImgs()) {
                            try {
                                Glide.with(appContext).downloadOnly().load(imgUrl).submit().get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // The service is bound only once startSplashDelay has run; the early exits in onCreate
        // never bind it.
        if (loadingDialog != null) {
            loadingDialog.unbindAccountService();
        }
        super.onDestroy();
    }
}
