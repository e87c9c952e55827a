/*
 * Hosts a full-screen guide: one fragment holding a ViewPager that pages through the drawables
 * listed in a resource array, with a close button laid over the top-right corner. onCreate reuses
 * the fragment tagged "newHelper" if the fragment manager still has it, as after recreation.
 * Otherwise it creates one with the launching intent's extras as arguments. The fragment reads the
 * drawable ids in onCreate, before onCreateView builds the pager, and the adapter makes one image
 * page per id. A "fromLast" argument of true opens the pager on the last page. Closing finishes
 * the activity with a slide-out-left exit animation.
 */
package com.elnoren.mobile.settings;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.base.ImageResourceFragment;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.Logger2;

/**
 * 引导界面，引导新人用户了解平台功能
 */
public class IntroducedFunctionActivity extends LegacyFragmentActivity {
	private static final String TAG = "IntroducedFunctionActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_newhand_navigation);
		FragmentManager fm = getSupportFragmentManager();
		// The tag lookup finds a fragment the system restored, so a second copy is not stacked
		// into the container.
		Fragment fg = fm.findFragmentByTag("newHelper");
		if (fg == null) {
			fg = NewHandFragment.newInstance(getIntent().getExtras());
			fm.beginTransaction().add(R.id.fragmentContainer, fg, "newHelper").commit();
			Logger2.log(TAG, "add fragment");
		} else {
			fm.beginTransaction().replace(R.id.fragmentContainer, fg, "newHelper").commit();
			Logger2.log(TAG, "replace fragment");
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so these animations replace the default transition: hold for the
		// screen coming back, slide_out_left for this one.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_left);
	}
	
	public static class NewHandFragment extends Fragment{
		protected ViewPager viewPager;

		/**
		 * Static, so all instances and the adapter share it; each fragment onCreate refills it
		 * from the resource array.
		 */
		private static int[] drawableIds;
		
		public static NewHandFragment newInstance(Bundle args){
			NewHandFragment fragment = new NewHandFragment();
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			TypedArray typed = getResources().obtainTypedArray(R.array.introduce_function_drawables);
			drawableIds = new int[typed.length()];
			for (int i = 0; i < typed.length(); i++) {
				// An entry that is not a resource reference is stored as -1.
				drawableIds[i] = typed.getResourceId(i, -1);
			}
			typed.recycle();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_new_navigation, container,
					false);
			viewPager = (ViewPager) root.findViewById(R.id.myContentContainer);
			// The child fragment manager makes the page fragments belong to this fragment, not to
			// the activity.
			FragmentManager fm = getChildFragmentManager();
			viewPager.setAdapter(new ImagePagerAdapter(fm));
			viewPager.setOnPageChangeListener(new PageChangeListener());
			// Arguments are null when the intent had no extras, and then the pager stays on page
			// 0.
			if(getArguments()!=null&&getArguments().getBoolean("fromLast")){
				// With four drawables, for example, this selects index 3, the last page.
				viewPager.setCurrentItem(drawableIds.length-1);
			}
			
			ImageButton closeBtn = new ImageButton(getActivity());
			closeBtn.setBackgroundResource(android.R.color.transparent);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			closeBtn.setImageResource(R.drawable.function_out_btn);
			// 22dp of padding on every side enlarges the touch area around the close icon.
			int padding = DisplayUtils.dp2px(getActivity(),22.0F);
			closeBtn.setPadding(padding, padding, padding, padding);
			// The close button sits in the top-right corner above the pager.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			root.addView(closeBtn, params);
			return root;
		}

		class PageChangeListener implements ViewPager.OnPageChangeListener {

			private int scrollState = 0;

			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

		}

		public class ImagePagerAdapter extends FragmentStatePagerAdapter {
		

			public ImagePagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public int getCount() {
				return drawableIds.length;
			}

			@Override
			public Fragment getItem(int position) {
				// Each page is built from its drawable id and its position as a string; the third
				// page, for example, gets drawableIds[2] and "2".
				return ImagePageFragment.newInstance(new ImagePageFragment(), drawableIds[position], position + "");
			}

		}

		public static class ImagePageFragment extends ImageResourceFragment {

			@Override
			protected int getLayoutId() {
				// The layout the base class inflates for every guide page.
				return R.layout.newhand_navigation_fragment_image;
			}
			
			@Override
			public void onViewCreated(View view, Bundle savedInstanceState) {
				super.onViewCreated(view, savedInstanceState);
			}
			@Override
			public void onClick(View v) {
				
			}



		}

	
	}
}
