/*
 * RSS reading market screen that sets a fixed title, hides the page indicator and supplies a pager
 * adapter whose pages are market fragments. The CoverFlowListener callbacks are empty, so refresh
 * and update events are ignored.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.coverFlow.listener.CoverFlowListener;

import java.util.Objects;

public class RssSubscribeMarketActivity extends MarketBaseActivity implements CoverFlowListener{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void initViews() {
		super.initViews();
		titleView.setText("网络阅读市场");
		indicatorView.setVisibility(View.GONE);
	} 	
	
	class RssMarketPagerAdapter extends MarketPagerAdapter<Objects> {

		public RssMarketPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Every position gets a new fragment with the same RSS market URL and fixed type, so
			// the page content does not depend on position.
			SubscribeMarketFragment smf = new SubscribeMarketFragment();
			Bundle b = new Bundle();
			b.putInt("animType", 2);
			b.putString("url", ApiUrls.getRssMarketUrl());
			b.putInt("resType", 5);
			smf.setArguments(b);
			return smf;
		}

		
    }
	
	@Override
	public MarketPagerAdapter<?> createAdapter(FragmentManager fm) {
		return new RssMarketPagerAdapter(fm);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onUpdate(Object updateData) {

	}
	
}
