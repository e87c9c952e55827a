/*
 * Runs one live session screen. It reads LiveParams, a subtitle and a float-view flag from the
 * launch intent. It then puts one chat fragment into the chat container: a WebAppViewerFragment
 * showing a web chat page when the chat room id is -2, -1 or Integer.MIN_VALUE, otherwise a
 * LiveChatFragment. LiveController plays or streams the video. Its LiveCallback moves the chat
 * container below the video window, switches orientation for full screen, finishes the activity on
 * exit or close, and hands the session to LiveService when minimized. onCreate must run
 * initParams, then initViews, then startLive, because each step reads fields the one before set.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.util.StringUtils3;

public class LiveActivity extends BaseActivity2 {
    /**
     * Extra keys read by initParams. LIVE_PARAMS is required, since its value is dereferenced at
     * once. TYPE matches the "type" key written into the chat fragment's arguments.
     */
    public static final String LIVE_PARAMS = "liveParams";
    public static final String SUB_TITLE   = "subTitle";
    public static final String IS_START_FROM_FLOAT_VIEW = "isStartFromFloatView";
    public static final String TYPE = "type";

    /**
     * One of three chat room ids, with -1 and Integer.MIN_VALUE, that select the web chat instead
     * of the native chat fragment.
     */
    private static final int INVALID_CHAT_ROOM_ID = -2;

    private Context context;
    private LiveController liveController;
    private FrameLayout chatContainer;

    private LiveParams liveParams;
    private String subTitle;
    /**
     * Copied once from liveParams in initParams and never reassigned. This lets the window
     * callbacks repeat the same three-value test and land in the same branch that created the
     * fragment.
     */
    private int chatRoomId;
    private boolean startFromFloatView;
    /**
     * True when the logged-in user's puid matches the puid in liveParams. It decides the type
     * passed to the chat fragment.
     */
    private boolean isOwner;

    private LiveChatFragment chatFragment;
    private WebAppViewerFragment webAppFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // Starts in portrait. onFullScreenChanged switches to landscape and back, and
        // onConfigurationChanged hides the chat container while in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initParams();
        initViews();
        startLive();
    }

    private void initParams() {
        context = this;
        // Both the extras bundle and the parcelable under LIVE_PARAMS must be present; a missing
        // one throws NullPointerException by the getChatRoomId call.
        Bundle extra = getIntent().getExtras();
        liveParams = extra.getParcelable(LIVE_PARAMS);

        subTitle = extra.getString(SUB_TITLE);
        chatRoomId = liveParams.getChatRoomId();
        // getBoolean returns false when the extra is absent, so a normal launch counts as not
        // started from the float view.
        startFromFloatView = extra.getBoolean(IS_START_FROM_FLOAT_VIEW);
        isOwner = checkIsOwner(context, liveParams);
    }

    private void initViews() {
        liveController = (LiveController) findViewById(R.id.live_controller);
        chatContainer = (FrameLayout) findViewById(R.id.chat_container);

        // For example, chatRoomId -2 gives false here and takes the web branch, while an id of 15
        // gives true and takes the native branch.
        boolean useNativeChat = chatRoomId != INVALID_CHAT_ROOM_ID
                && chatRoomId != -1
                && chatRoomId != Integer.MIN_VALUE;
        if (!useNativeChat) {
            //使用web聊天
            WebViewerParams chatParams = new WebViewerParams();
            chatParams.setUseClientTool(0);
            // The chat URL combines the stream name, the logged-in user's puid and the vdoid. A
            // user must be in the session, or getUser().getPuid() fails.
            chatParams.setUrl(ApiUrls.getLiveChatUrl(liveParams.getStreamName(),
                    LoginSession.getInstance(this).getUser().getPuid(),
                    liveParams.getVdoid()));
            chatParams.setTitle("直播");
            webAppFragment = WebAppViewerFragment.newInstance(chatParams);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Both branches add their fragment into the same chat_container, so only the
            // container's top margin needs adjusting later.
            ft.add(R.id.chat_container, webAppFragment);
            ft.commit();
        } else {
            //使用手机聊天
            chatFragment = new LiveChatFragment();
            Bundle args = new Bundle();
            args.putParcelable("liveParams", liveParams);

            int type = 0;
            /**
             * 1表示当前用户是这场直播的发起者
             * 2表示当前用户是其他人
             */
            if (isOwner) {
                type = 1;
            } else {
                type = 2;
            }
            args.putInt("type", type);
            chatFragment.setArguments(args);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.chat_container, chatFragment);
            ft.commit();

            // The provider is read lazily, so it can be set after commit. It takes the danmaku
            // time from the streamer when the controller reports this user streams these params,
            // and from the player otherwise.
            chatFragment.setDanMuTimeProvider(new LiveChatFragment.DanMuTimeProvider() {
                @Override
                public String getDanMuTime2() {
                    if (liveController.isStreamer(liveParams)) {
                        return liveController.getLiveStreamer().getDanmakuTimeBySecond();
                    } else {
                        return liveController.getLivePlayer().getDanmakuTimeBySecond();
                    }
                }
            });
        }

        liveController.setOnLiveCallback(new LiveCallback() {
            @Override
            public void onWindowShown(WindowStyle style, int x, int y) {
                // Same three-value test as useNativeChat, so the web branch here only touches
                // webAppFragment and the other branch only touches chatFragment.
                if (chatRoomId == INVALID_CHAT_ROOM_ID || chatRoomId == -1 || chatRoomId == Integer.MIN_VALUE){
                    // Guards against a callback arriving when the fragment for this branch was not
                    // created.
                    if (webAppFragment == null || chatContainer == null) {
                        return;
                    }

                    // Only the NORMAL style moves the chat. Its top margin becomes the window's y,
                    // for example y = 600 starts the chat 600 px down. The web title bar is hidden
                    // here and shown again in onWindowHidden.
                    if (style == WindowStyle.NORMAL) {
                        webAppFragment.setTitleBarVisible(false);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                        params.topMargin = y;
                        chatContainer.setLayoutParams(params);
                    }
                }else{
                    if (chatFragment == null || chatContainer == null) {
                        return;
                    }

                    if (style == WindowStyle.NORMAL) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                        params.topMargin = y;
                        chatContainer.setLayoutParams(params);
                    }

                }

            }

            @Override
            public void onWindowHidden(WindowStyle style, int x, int y) {
                if (chatRoomId == INVALID_CHAT_ROOM_ID || chatRoomId == -1 || chatRoomId == Integer.MIN_VALUE){
                    if (webAppFragment == null || chatContainer == null) {
                        return;
                    }
                    // Mirrors onWindowShown. The margin again follows y, and the web title bar
                    // comes back.
                    if (style == WindowStyle.NORMAL) {
                        webAppFragment.setTitleBarVisible(true);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                        params.topMargin = y;
                        chatContainer.setLayoutParams(params);
                    }
                }else{
                    if (chatFragment == null || chatContainer == null) {
                        return;
                    }
                    if (style == WindowStyle.NORMAL) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                        params.topMargin = y;
                        chatContainer.setLayoutParams(params);
                    }
                }

            }

            @Override
            public void onLiveExit(LiveParams liveParams) {
                finish();
            }

            @Override
            public void onLiveClosed(LiveParams liveParams) {
                finish();
            }

            @Override
            public void onLiveStop(LiveParams liveParams) {
            }

            @Override
            public void onFullScreenChanged(boolean fullScreen, int x, int y) {
                if (fullScreen) {
                    // The requested orientation change is what onConfigurationChanged reacts to by
                    // hiding or showing the chat container.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }

            @Override
            public void onLiveMinimized(LiveParams liveParams, String title) {
                // Passes the same params and title on to LiveService under the keys this activity
                // reads ("liveParams", "subTitle"), plus flag "live", then closes this screen.
                Intent service = new Intent(context, LiveService.class);
                service.putExtra("flag", "live");
                service.putExtra("liveParams", liveParams);
                service.putExtra("subTitle", title);
                startService(service);
                finish();
            }
        });
    }

    public void startLive(){
        try {
            // A LiveException is only logged, so the activity stays open with the controller not
            // started.
            liveController.start(liveParams, subTitle, startFromFloatView);
        } catch (LiveException e) {
            Log.e("live_tag", Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            liveController.resume();
        } catch (LiveException e) {
            Log.e("live_tag", Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            liveController.pause();
        } catch (LiveException e) {
            Log.e("live_tag", Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The controller is torn down before super.onDestroy, while the activity's views still
            // exist.
            liveController.destroy();
        } catch (LiveException e) {
            Log.e("live_tag", Log.getStackTraceString(e));
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // The controller gets the first chance at back; true consumes it. If it throws, the
            // exception is logged and the default back handling runs.
            if (liveController.handleBackPressed()) {
                return;
            }
        } catch (LiveException e) {
            Log.e("live_tag", Log.getStackTraceString(e));
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the chat container's visibility as
        // it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            chatContainer.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            chatContainer.setVisibility(View.VISIBLE);
        }
    }

    private boolean checkIsOwner(Context context, LiveParams params) {
        String puid = LoginSession.getInstance(context).getUser().getPuid();
        // params.getPuid() is turned into its string form through "" + before comparing it with
        // the session puid; a null params gives false. The session user is read before that null
        // check.
        return (params != null) && StringUtils3.isEqual("" + params.getPuid(), puid);
    }

}
