/*
 * Hosts catalog pages in a side popup sized to five sixths of the screen width and the full screen
 * height, with a select bar of tabs above them. Page swipes in the flipper move the select bar
 * highlight and tab taps move the flipper, so the two stay in step both ways. changeStyle dims the
 * hosting Activity window to half opacity and every dismiss restores it, so the context must be an
 * Activity as well as a BookReaderCallback. Colors follow the reader background in the reader info
 * held since construction.
 */
package com.elnoren.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.reader.R;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;

public class EpubReadCatalogPopupWindow extends PopupWindow {
	private Context mContext;
	private BookReaderCallback readerListener;
	private ImageButton ibtnBack;
	private View dividerLineView;
	private GestureViewFlipper gvfCatalogs;
	private SelectBar selectBar;
	private BookReader mBookReaderInfo;
	private LinearLayout llContainer;
	private View root;
	public EpubReadCatalogPopupWindow(Context context, int layoutId) {
		this(context,layoutId,-1,-1);
	}

	@SuppressLint("WrongViewCast")
	public EpubReadCatalogPopupWindow(Context context, int layoutId, int width, int height) {
		super(context);
		mContext = context;
		readerListener = (BookReaderCallback)mContext;
		mBookReaderInfo = readerListener.getBookReaderInfo();
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(layoutId, null);
		setContentView(root);
		
		// Focusable, outside touchable and a non-null transparent background together let taps
		// outside the popup and the back key close it through the overridden dismiss.
		this.setFocusable(true);
		// With clipping off, the popup may be placed so that it extends past the screen edges.
		this.setClippingEnabled(false);
		setBackgroundDrawable(new ColorDrawable(0));
		this.setOutsideTouchable(true);
		DisplayMetrics screenSize = DensityUtil.getDisplayMetrics(mContext);
		
		gvfCatalogs = (GestureViewFlipper) root.findViewById(R.id.gvf_read_catalog_lists);
		llContainer = (LinearLayout) root.findViewById(R.id.llContainer);
		ibtnBack = (ImageButton) root.findViewById(R.id.ibtn_read_catalog_back);
		selectBar = (SelectBar) root.findViewById(R.id.read_catalog_select_bar);
		dividerLineView = root.findViewById(R.id.dividerLineView);
		
		selectBar.setSelectedViewOnClickListener(selectedViewOnClickListener);
		selectBar.setSelectedDrawable(new ColorDrawable(mContext.getResources().getColor(com.elnoren.readerex.phone.R.color.epub_seekbar_blue)));

		gvfCatalogs.setPageChangeListener(pageChangedListener);
		
		
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// A tap on the container closes the popup, just like the back button.
		llContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// width and height arguments are not used; the size always follows the screen
		setWidth(screenSize.widthPixels*5/6);
		setHeight(screenSize.heightPixels);
		changeTheme();
	}
	
	private GestureViewFlipper.OnViewFlipperPageChangeListener pageChangedListener = new GestureViewFlipper.OnViewFlipperPageChangeListener() {
		
		@Override
		public void onPageSelected(int index) {
			selectBar.changeSelectedView(index);
		}
	};
	
	/**
	 * 根据阅读背景设置目录样式
	 */
	public void changeTheme(){
		// Exact match of the reader background color against four resource colors; an unmatched
		// color keeps the previous background and divider. The white theme uses a drawable
		// background and the other three use plain colors.
		if(mContext.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.readSetting.getBgColor()){
			root.setBackgroundResource(R.drawable.reader_toolbar_bottom_bg);
			dividerLineView.setBackgroundColor(mContext.getResources().getColor(com.elnoren.readerex.phone.R.color.divider_line_color));
		}else if(mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.readSetting.getBgColor()){
			root.setBackgroundColor(mContext.getResources().getColor(R.color.epub_black_bg_color));
			dividerLineView.setBackgroundColor(mContext.getResources().getColor(com.elnoren.readerex.phone.R.color.listView_night_divider_color));
		}else if(mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.readSetting.getBgColor()){
			root.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_f8f4ec));
			dividerLineView.setBackgroundColor(mContext.getResources().getColor(com.elnoren.readerex.phone.R.color.divider_line_color));
		}else if(mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.readSetting.getBgColor()){
			root.setBackgroundColor(mContext.getResources().getColor(R.color.green_cbe9cf));
			dividerLineView.setBackgroundColor(mContext.getResources().getColor(com.elnoren.readerex.phone.R.color.divider_line_color));
		}
	}
	
	public void changeStyle() {
		changeTheme();
		// The alpha is applied to the whole Activity window, which dims the page behind the popup;
		// a context that is not an Activity throws ClassCastException here.
		Window window = ((Activity) mContext).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.5f;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		((Activity) mContext).getWindow().setAttributes(lp);
	}
	
	@Override
	public void dismiss() {
		// Full opacity is restored after the popup closes, which covers every way of closing it,
		// including the back button, container taps and outside touches.
		super.dismiss();
		Window window = ((Activity) mContext).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	public void addCatalogView(View catalogView,String title){
		// Each added view becomes the next child of the flipper, so its page index follows the
		// order of these calls.
		gvfCatalogs.addView(catalogView);
	}

	public void removeAllViews(){
		gvfCatalogs.removeAllViews();
	}
	
	public void hiddenBtnBack(){
		ibtnBack.setVisibility(View.GONE);
	}
	
	public void showBtnBack(){
		ibtnBack.setVisibility(View.VISIBLE);
	}
	
	private SelectBar.SelectedViewOnClickListener selectedViewOnClickListener = new SelectBar.SelectedViewOnClickListener() {
		
		@Override
		public void onClick(View selectView) {
			// The tapped tab's tag must hold an Integer page index; a non-Integer tag fails the
			// cast and a null tag fails on unboxing.
			Integer index = (Integer) selectView.getTag();
			gvfCatalogs.setCurrentItem(index,true);
		}
		
		@Override
		public void moveAnimationOver() {
		}
	};
}
