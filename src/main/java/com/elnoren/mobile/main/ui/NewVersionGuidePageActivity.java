/*
 * First-run guide for a new version: a ViewPager shows four full-screen images, and the exit
 * button appears only on the last page. Tapping it records the guide as shown through
 * CoverGuideManager, opens MainTabActivity and finishes. Back presses are ignored, so the button
 * is the only way out.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.CoverGuideManager;

import java.util.ArrayList;
import java.util.List;

public class NewVersionGuidePageActivity extends LegacyFragmentActivity implements View.OnClickListener{

	private ViewPager pager;
	private View backButton;
	
	/**
	 * The page count and the "last page" test both follow this array's length.
	 */
	private int[] guideImages = {R.drawable.img_guide_group, R.drawable.img_guide_smail, R.drawable.img_guide_live, R.drawable.img_guide_note};
	/**
	 * One ImageView per image, built once in populatePages and reused by the adapter for the life
	 * of the activity.
	 */
	private List<ImageView> pageViews = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newversion);
		pager = (ViewPager) findViewById(R.id.vpShowGuidePage);
		backButton = findViewById(R.id.ivBack);
		// Hidden at the start because the first page is not the last one.
		backButton.setVisibility(View.GONE);
		populatePages();
		bindListeners();
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(this);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// With four images, only position 3 shows the button; swiping back to an earlier
				// page hides it again.
				if (position == guideImages.length - 1) {
					backButton.setVisibility(View.VISIBLE);
				} else {
					backButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
			
		});
	}

	private void populatePages() {
		// One LayoutParams object is shared by all the page views.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		for (int i = 0; i < guideImages.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(guideImages[i]);
			imageView.setLayoutParams(params);
			pageViews.add(imageView);
		}
		pager.setAdapter(new GuidePagerAdapter());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			// Marks the guide as shown before moving on to the main tabs.
			CoverGuideManager.getInstance().markNewVersionGuideShown(this, 1);
			Intent moveIntent = new Intent(this, MainTabActivity.class);
		    startActivity(moveIntent);
		    finish();
			break;

		default:
			break;
		}
	}
	
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored view is added and returned as the page key, which is why isViewFromObject
			// can compare by identity.
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Empty on purpose of the flow shown: back is swallowed, so the exit button on the last page
	 * is the only way to leave.
	 */
	@Override
	public void onBackPressed() {
	}
}
