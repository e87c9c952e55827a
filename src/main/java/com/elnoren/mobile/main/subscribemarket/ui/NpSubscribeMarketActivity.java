/*
 * Newspaper market screen that sets a fixed title, hides the page indicator and supplies a pager
 * adapter whose pages are newspaper list fragments. The CoverFlowListener callbacks are empty, so
 * refresh and update events are ignored here.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.coverFlow.listener.CoverFlowListener;

import java.util.Objects;

public class NpSubscribeMarketActivity extends MarketBaseActivity implements CoverFlowListener {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void initViews() {
		super.initViews();
		titleView.setText("报纸市场");
		indicatorView.setVisibility(View.GONE);
		
	}

	
	class NpMarketPagerAdapter extends MarketPagerAdapter<Objects> {

		public NpMarketPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Every position gets a new fragment with the same request URL, so the page content
			// does not depend on position.
			Fragment npf = new NPExpandableListFragmentActivity.NewspaperListFragment();
			Bundle b = new Bundle();
			b.putString("requestUrl", ApiUrls.getNewspaperUrl(2));
			npf.setArguments(b);
			return npf;
		}
	}

	@Override
	public MarketPagerAdapter<?> createAdapter(FragmentManager fm) {
		return new NpMarketPagerAdapter(fm);
	}
	
	@Override
	public void onRefresh() {

	}

	@Override
	public void onUpdate(Object updateData) {

	}
}
