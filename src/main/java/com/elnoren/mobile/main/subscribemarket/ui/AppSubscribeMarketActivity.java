/*
 * Market screen for apps that sets a fixed title, hides the page indicator and supplies a pager
 * adapter whose pages are catalogue fragments. The catalogue id is read from a string resource in
 * initViews and is later turned into the request URL when each page is built.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.coverFlow.listener.CoverFlowListener;

import java.util.ArrayList;

public class AppSubscribeMarketActivity extends MarketBaseActivity  implements CoverFlowListener{

	private String url;
	private Context context;
	
	@Override
	protected void initViews() {
		super.initViews();
		context = this;
		// getItem reads this value, so pages are only correct when built after initViews has run.
		url = getString(R.string.app_cataid_app);
		titleView.setText("应用市场");
		indicatorView.setVisibility(View.GONE);
		
	}
	
	
	class AppMarketPagerAdapter extends MarketPagerAdapter<SubscribeMarketFragment> {

		private ArrayList<SubscribeMarketFragment> fragments = new ArrayList<SubscribeMarketFragment>();
		
		public AppMarketPagerAdapter(FragmentManager fm) {
			super(fm);

		}
	
		@Override
		public Fragment getItem(int position) {
			SubscribeMarketFragment smf = new SubscribeMarketFragment();
			Bundle b = new Bundle();
			b.putInt("animType", 2);
			// Each page gets a fresh fragment whose arguments carry the full catalogue URL built
			// from the resource id, plus fixed type and flag values.
			b.putString("url", ApiUrls.getCataUrl(context,url));
			b.putInt("resType", 15);
			b.putInt("isCata", 0);
			smf.setArguments(b);
			// Inserting at index 0 keeps the newest fragment first.
			fragments.add(0, smf);
			return smf;
		}

		
	}


	@Override
	public MarketPagerAdapter<?> createAdapter(FragmentManager fm) {
		// Each call builds a new adapter.
		return new AppMarketPagerAdapter(fm);
	}


	@Override
	public void onRefresh() {

	}

	@Override
	public void onUpdate(Object updateData) {

	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
}
