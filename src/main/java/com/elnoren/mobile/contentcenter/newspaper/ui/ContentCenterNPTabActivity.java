/*
 * Shows a swipeable pager of three newspaper channel tabs. TabPagerAdapter builds each tab's
 * fragment from a Bundle whose "requestUrl" tells the fragment what to load. The all and hot tabs
 * use plain channel list fragments with fixed URLs, and the area tab uses an expandable list fed
 * by an area-list URL. The done button and finish close the screen with a slide-out-to-bottom
 * animation.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.gartetor.util.DisplayUtils;

public class ContentCenterNPTabActivity extends LegacyFragmentActivity implements
		android.view.View.OnClickListener {
	private Context context;
	private ViewPager viewPager;
	private PagerTitleStrip titleStrip;
	private TabPagerAdapter pagerAdapter;
	private final String hotTabTitle = "热门", allTabTitle = "全部", areaTabTitle = "地区";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.content_center_fragment_tabs);
		findViewById(R.id.btnDone).setOnClickListener(this);
		titleStrip = (PagerTitleStrip) findViewById(R.id.pagerTitle);
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(R.string.newspaper);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Styling is queued on the pager's message queue before the tabs are added, so it runs
		// later, once the queue reaches it, against whatever child views the strip has by then.
		styleTitleStrip();

		pagerAdapter = new TabPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);

		// Tab order is all, area, hot. The starting page is index TAB_COUNT / 2, using integer
		// division.
		addAllTab();
		addAreaTab();
		addHotTab();
		viewPager.setCurrentItem(TabPagerAdapter.TAB_COUNT / 2);
	}

	private void styleTitleStrip() {
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				titleStrip
						.setBackgroundResource(R.drawable.tab_indicator_holo);
				for (int i = 0; i < titleStrip.getChildCount(); i++) {
					TextView tab = (TextView) titleStrip.getChildAt(i);
					// Only the child at index 1 gets half the screen width, the selected state and
					// the indicator background. Every child gets centred 16sp text, the blue
					// colour and 10dp padding, with 5 extra pixels at the bottom.
					if (i == 1) {
						tab.setWidth(DisplayUtils.getScreenWidth(context) / 2);
						tab.setSelected(true);
						tab.setBackgroundResource(R.drawable.tab_indicator_holo);
					}
					tab.setGravity(Gravity.CENTER);
					tab.setTextSize(16);
					tab.setTextColor(Color.parseColor("#0488BE"));
					int padding = DisplayUtils.dipToPx(
							ContentCenterNPTabActivity.this, 10);
					tab.setPadding(padding, padding, padding, padding + 5);
				}
			}
		});
	}

	private void addHotTab() {
		Bundle args = new Bundle();
		args.putString("requestUrl", AppUrls.NP_HOT_URL);
		pagerAdapter.addTab(NPCommonListFragmentActivity.ChannelListFragment.class, args, hotTabTitle);
	}

	private void addAreaTab() {
		Bundle args = new Bundle();
		// The value 2 goes to the URL builder unchanged; the channel list fragment passes the same
		// value when it builds area channel URLs.
		args.putString("requestUrl", ApiUrls.getAreaListUrl(2));
		pagerAdapter.addTab(NPExpandableListFragmentActivity.ExpandableChannelListFragment.class, args,
				areaTabTitle);
	}

	private void addAllTab() {
		Bundle args = new Bundle();
		args.putString("requestUrl", AppUrls.NP_ALL_URL);
		pagerAdapter.addTab(NPCommonListFragmentActivity.ChannelListFragment.class, args, allTabTitle);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
}
