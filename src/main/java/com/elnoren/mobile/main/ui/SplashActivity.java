/*
 * Shows a full-screen pager of launch ads with a skip countdown, then opens MainTabActivity. The
 * ads arrive in the intent's "args" bundle, and the first ad's duration sets the countdown, which
 * otherwise starts at 3 seconds. A Handler ticks once a second while the screen is resumed,
 * updating the skip label on each page and going to the main screen at zero. Tapping an ad stops
 * the countdown, starts the main screen and then, depending on the ad type, opens a web page, a
 * group topic or a note.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.Model.SplashAdvertisement;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;

public class SplashActivity extends LegacyFragmentActivity {
    /**
     * A single request code shared by every screen opened from an ad, and checked in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 0xEF20;

    private ViewPager viewPager;
    private ArrayList<SplashAdvertisement> ads;
    private long countdown = 3;// 跳过倒计时（秒）

    private PagerAdapter adapter;
    private static final int DELAY_MS = 1000;// 消息发送一次所需时长 ms
    private TextView skipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViews();
        initAds();
    }

    /**
     * A message with what 1 is the only tick. Each tick decrements countdown, relabels every page
     * the pager holds and posts the next tick DELAY_MS later until the count reaches 0. Starting
     * at 3, the ticks show 2s, 1s and 0s, and the third tick opens the main screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                countdown--;
                // getChildCount covers only the page views currently attached to the pager, which
                // is why instantiateItem labels pages created later.
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    TextView label = (TextView) viewPager.getChildAt(i).findViewById(R.id.btn_time);
                    label.setText("跳过" + countdown + "s");
                }
                if (countdown > 0) {
                    Message message = handler.obtainMessage(1);
                    handler.sendMessageDelayed(message, DELAY_MS);
                } else {
                    goToMain();
                }
                }
            super.handleMessage(msg);
            }
        };

    @Override
    protected void onResume() {
        // The first tick is posted on resume and all ticks are removed on pause, so the countdown
        // halts while the screen is hidden and continues from the remaining value when it returns.
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, DELAY_MS);
        super.onResume();
    }

    @Override
    protected void onPause() {
        handler.removeMessages(1);
        super.onPause();
    }

    private void initAds() {
        Bundle bundle = getIntent().getBundleExtra("args");
        if (null != bundle) {
            ads = bundle.getParcelableArrayList("ad");
            // Only the first ad's duration is used, so the bundle must hold at least one ad.
            // Milliseconds are divided by 1000 with integer division, so 3500 gives 3.
            countdown = ads.get(0).getDuration()/1000;
        }
        adapter = new AdPagerAdapter();
        viewPager.setAdapter(adapter);
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    /**
     * 进入主页
     */
    private void goToMain() {
        startActivity(new Intent(this, MainTabActivity.class));
        finish();
    }

    /**
     * 进入主页之后打开启动广告
     *
     * @param ad
     */
    private void onAdClick(int adType, SplashAdvertisement ad) {
        // The main screen is started first, so it sits underneath whatever screen the ad opens.
        goToMain();
        // Type 0 opens a web link, 1 a group topic and 2 a note. Other types, or ads with empty
        // IDs, lead only to the main screen.
        switch (adType) {
        case 0: {
            String link = ad.getLink();
            String title = ad.getTitle();
            openWebPage(title, link);
            break;
        }
        case 1: {
            String groupId = ad.getGroupId();
            String topicId = ad.getTopicId();
            if (!StringUtils3.isEmpty(groupId) && !StringUtils3.isEmpty(topicId)) {
                openTopic(groupId, topicId);
            }
            break;
        }
        case 2: {
            String uid = ad.getNoteUid();
            String nid = ad.getNoteCid();
            if (!StringUtils3.isEmpty(uid) && !StringUtils3.isEmpty(nid)) {
                openNote(uid, nid);
            }
            break;
        }
        default:
            break;
        }

    }

    /**
     * 打开帖子
     *
     * @param groupId
     * @param topicId
     */
    private void openTopic(String groupId, String topicId) {
        if (!LoginSession.getInstance(this).isLoggedIn()) {
            // 没有登录就直接跳过
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupBBSId", "");
        bundle.putString("groupName", "");
        // topicId must be a decimal integer string; Integer.parseInt throws NumberFormatException
        // for anything else.
        bundle.putInt("topicId", Integer.parseInt(topicId));
        bundle.putInt("from", 2);
        Intent intent = new Intent(this, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 打开笔记
     *
     * @param uid
     * @param nid
     */
    private void openNote(String uid, String nid) {
        // As with topics, a note is opened only for a logged-in user; otherwise the tap just leads
        // to the main screen.
        if (!LoginSession.getInstance(this).isLoggedIn()) {
            return;
        }
        Intent intent = new Intent(this, ShowNoteActivity.class);
        intent.putExtra("uId", uid);
        intent.putExtra("noteId", nid);
        intent.putExtra("edit", 1);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_CODE finish this activity.
        if (requestCode == REQUEST_CODE) {
            finish();
        }
    }

    /**
     * 打开网页
     *
     * @param link
     */
    private void openWebPage(String title, String link) {
        // An ad with an empty link opens nothing beyond the main screen.
        if (StringUtils3.isEmpty(link)) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(link);
        if (!StringUtils3.isBlank(title)) {
            params.setTitle(title);
        }
        params.setUseClientTool(1);

        Intent adInfoIntent = new Intent(this, WebAppCommonViewer.class);
        adInfoIntent.putExtra("webViewerParams", params);
        startActivityForResult(adInfoIntent, REQUEST_CODE);
    }

    private class AdPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return ads == null ? 0 : ads.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(SplashActivity.this);
            FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.item_advertisement, null);
            ImageView imageView = (ImageView) frameLayout.findViewById(R.id.image);
            // Only the first image URL of each ad is shown, so each ad needs at least one image.
            String imgUrl = ads.get(position).getImgs().get(0);
            ActivityUtils.displayImage(SplashActivity.this, imgUrl, imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticks are removed first so the countdown cannot also call goToMain while the
                    // ad is being opened.
                    handler.removeMessages(1);
                    SplashAdvertisement splashAdvertisement = ads.get(position);
                    int type = splashAdvertisement.getAdType();
                    onAdClick(type, splashAdvertisement);
                }
            });
            // skipView points to the view from the most recently created page. The handler updates
            // the label on every page that the pager holds.
            skipView = (TextView) frameLayout.findViewById(R.id.btn_time);
            // A page created partway through the countdown shows the current remaining value, not
            // the starting one.
            skipView.setText("跳过"+ countdown+"s");
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the ticks so that skipping calls goToMain only once.
                    handler.removeMessages(1);
                    goToMain();
                }
            });

            container.addView(frameLayout);

            return frameLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pager = (ViewPager) container;
            // Removes the view that instantiateItem added; isViewFromObject matches because the
            // returned object is the view itself.
            pager.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
