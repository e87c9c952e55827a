/*
 * A reading-settings popup that finds its controls in the inflated popup layout by resource name
 * and styles them for day or night reading. It preselects each control from the reader's stored
 * preferences and reports every user choice through BookReaderCallback.onClickButton, as an
 * EnumReaderButton plus one int value. State comes from the callback's BookReader, so
 * setReaderListener has to run before initViews, because initViews reads mBookReaderInfo.prefs at
 * once. initViews also calls initZoomBtnEnable, which uses the navigator, so setEpubBookZoom has
 * to run before initViews too. The page-mode and screen-close sections behave as an accordion:
 * opening one collapses the other.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.reader.PageModeAdapter;
import com.elnoren.reader.PageNavigator;
import com.elnoren.reader.PopupViewController;
import com.elnoren.reader.ReaderSpacingConfig;
import com.elnoren.reader.ScreenCloseModeAdapter;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.notexml.PageModeProvider;
import com.elnoren.util.BookFileUtils;

/**
 * Builds on PopupViewController, which supplies the mPopubView root searched by injectViews and
 * the dismiss() used by most listeners.
 */
public class ReadSettingsPopupWindow extends PopupViewController {

	
	
	/**
	 * Stays null until setReaderListener runs. Its prefs give the read mode (1 is night in
	 * adjustViews), page mode, screen-close mode and lightness.
	 */
	protected BookReader mBookReaderInfo;
	private Context mContext;
	private ImageButton mEpubZoomInBtn, mEpubZoomOutBtn;
	private Button mReadModeNormalBtn, mReadModeNightBtn;

	private View mReadModeNormalView, mReadModeNightView;

	private PageModeAdapter mPageModeAdapter;
	private ScreenCloseModeAdapter mSCModeAdapter;
	/**
	 * The only outlet for user choices. Every listener below ends in onClickButton with a button
	 * kind and an int value.
	 */
	private BookReaderCallback actionListener;
	
	private LinearLayout mLayoutPageModeView;
	private LinearLayout mLayoutReadModeView;
	private LinearLayout mLayoutScreenCloseView;
	private LinearLayout mLayoutPageModeSubView,mLayoutPageModeTitleView;
	/**
	 * mScreenCloseSub and mLayoutScreenCloseTitleView are looked up from the same "sc_title" id,
	 * so the row that is clicked is the same row that gets hidden on expand.
	 */
	private LinearLayout mLayoutScreenCloseSubView,mLayoutScreenCloseTitleView,mLayoutLightAdjuestViewBack,mLayoutZoom,mScreenCloseSub;
	private ListView mPageModeLv,mScreenCloseModeLv;
	/**
	 * Both bars share one listener and load the same stored lightness. adjustViews shows only the
	 * bar that matches the read mode.
	 */
	private SeekBar mSeekBarLightness,mSeekBarLightnessNight;
	private ImageView mIvPageModeIcon,mIvScreenCloseIcon;
	private TextView mTvPageMode,mTvScreenClose;
	
	private View mZoomSplit;

	/**
	 * Passes mode 1 and a Y offset of 20 to the base class. The adapters are created here, before
	 * any view exists, so initViews can bind them.
	 */
	public ReadSettingsPopupWindow(final Context context, View popup_layout, View parent_layout) {
		super(popup_layout, parent_layout);
		mContext  = context;
		setMode(1);
		setOffsetY(20);
		mPageModeAdapter = new PageModeAdapter(mContext);
		mSCModeAdapter = new ScreenCloseModeAdapter(mContext);
	}

	@Override
	protected void initViews() {
		super.initViews();

		// Has to come before all listener wiring, because the view fields stay null until
		// injectViews fills them.
		injectViews();

		// Epub 缩放功能
		mEpubZoomInBtn.setOnTouchListener(mTouchListener);
		// The touch listener only tints the buttons while pressed. It returns false, so the click
		// listener still fires.
		mEpubZoomInBtn.setOnClickListener(mZoomInListener);
		mEpubZoomOutBtn.setOnTouchListener(mTouchListener);
		mEpubZoomOutBtn.setOnClickListener(mZoomOutListener);

		// 阅读模式
		mReadModeNormalBtn.setOnClickListener(mReadModeNormalListener);
		mReadModeNightBtn.setOnClickListener(mReadModeNightListener);
		
		// The surrounding rows share the buttons' listeners, so a tap anywhere in a row picks that
		// mode.
		mReadModeNormalView.setOnClickListener(mReadModeNormalListener);
		mReadModeNightView.setOnClickListener(mReadModeNightListener);

		//翻页模式
		mPageModeLv.setAdapter(mPageModeAdapter);
		mPageModeLv.setOnItemClickListener(mOnPageModeItemClickListener);
		//息屏模式
		mScreenCloseModeLv.setAdapter(mSCModeAdapter);
		mScreenCloseModeLv.setOnItemClickListener(mOnSCModeItemClickListener);
		
		// 100 is the "never close" mode, shown as the fifth list entry
		if (mBookReaderInfo.prefs.getScreenCloseMode() == 100) {
			mSCModeAdapter.setSelectedIndex(4);
		}
		else {
			// Any other stored value is used directly as the list index; for example, mode 2
			// selects the third entry. This mirrors positions 0 to 3 in
			// mOnSCModeItemClickListener.
			mSCModeAdapter.setSelectedIndex(mBookReaderInfo.prefs.getScreenCloseMode());
		}
		
		mLayoutPageModeTitleView.setOnClickListener(mPageModeSubListener);
		mScreenCloseSub.setOnClickListener(mScreenCloseSubListener);
		
		// Runs after injectViews because it restyles the views that injectViews found.
		adjustViews() ;

		mPageModeAdapter.setNightMode(mBookReaderInfo.prefs.getReadMode());
		mSCModeAdapter.setReadMode(mBookReaderInfo.prefs.getReadMode());
		
		// The adapter selects by list position, so the stored page mode is converted to a position
		// first.
		mPageModeAdapter.setSelectedPosition(PageModeProvider.getPositionForMode(mBookReaderInfo.prefs.getPageMode()));
		
		// The range is 0 to 255, and progress is sent unchanged as the lightness value. The
		// progress is set before the listener is attached, so loading the stored value does not
		// send a callback.
		mSeekBarLightness.setMax(255);
		mSeekBarLightness.setProgress(mBookReaderInfo.prefs.getLightness());
		mSeekBarLightness.setOnSeekBarChangeListener(mLightnessSBListener);
		
		mSeekBarLightnessNight.setMax(255);
		mSeekBarLightnessNight.setProgress(mBookReaderInfo.prefs.getLightness());
		mSeekBarLightnessNight.setOnSeekBarChangeListener(mLightnessSBListener);
		
		// Depends on mEpubBookZoom, which setEpubBookZoom has to have set by now.
		initZoomBtnEnable();
	}
	
	/**
	 * 根据夜间模式调节UI
	 */
	private void adjustViews(){
		// Picks one set of drawables and colors by read mode, where 1 means night and any other
		// value means day. It then applies that set through the shared steps after the branch.
		int bookColorTextColor,linerColor,fillColor,listDivide,selector ;
		
		if(mBookReaderInfo.prefs.getReadMode() == 1){
			mEpubZoomInBtn.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "btn_night"));
			mEpubZoomOutBtn.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "btn_night"));
			mSeekBarLightnessNight.setVisibility(View.VISIBLE);
			mSeekBarLightness.setVisibility(View.GONE);
			mIvPageModeIcon.setImageResource(ResourceUtil.getResourceId(mContext, "drawable", "site_arrow_down_night"));
			mIvScreenCloseIcon.setImageResource(ResourceUtil.getResourceId(mContext, "drawable", "site_arrow_down_night"));
			
			bookColorTextColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "night_mode_text_color"));
			linerColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "read_set_line_color_night"));
			fillColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "read_set_fill_color_night"));
			listDivide = ResourceUtil.getResourceId(mContext, "drawable", "epub_lum_back_nightmode");
			
			mReadModeNormalView.setBackgroundColor(fillColor);
			// The active mode's row gets a fixed dark gray, 26,26,26, and the other row gets the
			// fill color. The day branch reverses this with 204,204,204 on the normal row.
			mReadModeNightView.setBackgroundColor(Color.rgb(26, 26, 26));
			
			selector = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "list_selector_night"));
		}else{
			mEpubZoomInBtn.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "btn_normal"));
			mEpubZoomOutBtn.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "btn_normal"));
			mSeekBarLightnessNight.setVisibility(View.GONE);
			mSeekBarLightness.setVisibility(View.VISIBLE);
			mIvPageModeIcon.setImageResource(ResourceUtil.getResourceId(mContext, "drawable", "arrow_expand"));
			mIvScreenCloseIcon.setImageResource(ResourceUtil.getResourceId(mContext, "drawable", "arrow_expand"));
			
			bookColorTextColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "read_set_text_color"));
			linerColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "read_set_line_color"));
			fillColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "read_set_fill_color"));
			listDivide = ResourceUtil.getResourceId(mContext, "drawable", "epub_lum_back");
			
			mReadModeNormalView.setBackgroundColor(Color.rgb(204, 204, 204));
			mReadModeNightView.setBackgroundColor(fillColor);
			
			selector = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "list_selector"));
		}
		
		// All five section backgrounds share the one drawable that the branch chose.
		mLayoutLightAdjuestViewBack.setBackgroundResource(listDivide);
		mLayoutPageModeView.setBackgroundResource(listDivide);
		mLayoutScreenCloseView.setBackgroundResource(listDivide);
		mLayoutZoom.setBackgroundResource(listDivide);
		mLayoutReadModeView.setBackgroundResource(listDivide);
		
		mTvPageMode.setTextColor(bookColorTextColor);
		mTvScreenClose.setTextColor(bookColorTextColor);
		mReadModeNormalBtn.setTextColor(bookColorTextColor);
		mReadModeNightBtn.setTextColor(bookColorTextColor);
		mZoomSplit.setBackgroundColor(linerColor);
		
		// Gives the page-mode list a fixed height of dpToPx(90) + 1 pixels, so it does not size to
		// its content. The screen-close list keeps its layout height.
		mPageModeLv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(mContext,90.0F)+1));
		mPageModeLv.setDivider(new ColorDrawable(linerColor));
		mPageModeLv.setDividerHeight(1);
		
		mScreenCloseModeLv.setDivider(new ColorDrawable(linerColor));
		mScreenCloseModeLv.setDividerHeight(1);
		
		// The pressed-row selector color follows the read mode too.
		mPageModeLv.setSelector(new ColorDrawable(selector));
		mScreenCloseModeLv.setSelector(new ColorDrawable(selector));
	}

	
	/**
	 * Looks up each id by name through ResourceUtil, not through generated constants. Each cast
	 * assumes the view type in the layout, and an id that is not found leaves its field null.
	 */
	private void injectViews() {
		mEpubZoomInBtn = (ImageButton) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "btn_zoom_in"));
		mEpubZoomOutBtn = (ImageButton) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "btn_zoom_out"));
		
		mReadModeNormalBtn = (Button) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "btn_rm_normal"));
		mReadModeNightBtn = (Button) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "btn_rm_night"));
		
		mReadModeNormalView = mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "ll_rm_normal"));
		mReadModeNightView = mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "ll_rm_night"));
		
		mPageModeLv = (ListView) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "page_mode"));
		mScreenCloseModeLv = (ListView) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "screen_close_mode"));
		mLayoutPageModeTitleView = (LinearLayout) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "pm_title"));
		mScreenCloseSub = (LinearLayout) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "sc_title"));
		mLayoutLightAdjuestViewBack = (LinearLayout) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "light_adjust_view_back"));
		mLayoutReadModeView = (LinearLayout) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "read_mode_view"));
		
		mLayoutPageModeTitleView = (LinearLayout) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "pm_title"));
		mLayoutPageModeSubView = (LinearLayout) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "pm_sub"));
		mLayoutPageModeView = (LinearLayout) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "page_mode_view"));
		// This finds the same view as mScreenCloseSub.
		mLayoutScreenCloseTitleView = (LinearLayout) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "sc_title"));
		mLayoutScreenCloseSubView = (LinearLayout) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "sc_sub"));
		mLayoutScreenCloseView = (LinearLayout) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "screen_close_view"));
		
		mSeekBarLightness = (SeekBar) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "sb_light_adjust"));
		mSeekBarLightnessNight = (SeekBar) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "sb_light_adjust_night"));
		
		mIvPageModeIcon = (ImageView) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "pm_down_icon"));
		mIvScreenCloseIcon = (ImageView) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "sc_down_icon"));
		
		mTvPageMode = (TextView) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "tv_page_mode"));
		mTvScreenClose = (TextView) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "tv_screen_close"));
		
		mLayoutZoom = (LinearLayout) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "ll_zoom"));
		mZoomSplit = mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "v_zoom_split"));
	}

	/**
	 * Besides storing the callback, it caches the reader info from the callback. initViews
	 * dereferences that info, so this call has to come first.
	 */
	public void setReaderListener(BookReaderCallback listener) {
		actionListener = listener;
		mBookReaderInfo = actionListener.getBookReaderInfo() ;
	}

	/**
	 * Its canFlipPrevious and canFlipNext decide whether zoom out and zoom in are enabled.
	 */
	private PageNavigator mEpubBookZoom;

	/**
	 *
	 * 初始化放大、缩小按钮
	 */
	public void initZoomBtnEnable() {
		// The null checks skip buttons that have not been injected yet.
		if (null != mEpubZoomOutBtn) {
			// Zoom out follows canFlipPrevious, and zoom in follows canFlipNext. Enabling a button
			// also restores clickable, which the zoom click listeners clear. Disabling leaves
			// clickable as it is.
			if (!mEpubBookZoom.canFlipPrevious()) {
				mEpubZoomOutBtn.setEnabled(false);
			} else {
				mEpubZoomOutBtn.setEnabled(true);
				mEpubZoomOutBtn.setClickable(true);
			}
		}
		if (null != mEpubZoomInBtn) {
			if (!mEpubBookZoom.canFlipNext()) {
				mEpubZoomInBtn.setEnabled(false);
			} else {
				mEpubZoomInBtn.setEnabled(true);
				mEpubZoomInBtn.setClickable(true);
			}
		}
	}

	public void setEpubBookZoom(PageNavigator epubBookZoom) {
		mEpubBookZoom = epubBookZoom;
	}
	
	/**
	 * Disables the tapped button and makes both buttons unclickable, so repeated taps send no more
	 * zoom requests until initZoomBtnEnable turns them back on. Sends +1.
	 */
	private View.OnClickListener mZoomInListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			v.setEnabled(false);
			mEpubZoomOutBtn.setClickable(false);
			mEpubZoomInBtn.setClickable(false);
			actionListener.onClickButton(EnumReaderButton.EpubZoom, v, 1);
			
		}
	};
	
	/**
	 * Same lock as zoom in, but sends -1.
	 */
	private View.OnClickListener mZoomOutListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			v.setEnabled(false);
			mEpubZoomOutBtn.setClickable(false);
			mEpubZoomInBtn.setClickable(false);
			actionListener.onClickButton(EnumReaderButton.EpubZoom, v, -1);
		}
	};
	
	
	/**
	 * Hides the page-mode title row and animates the option list in. It also returns the
	 * screen-close section to its title row, so at most one list is open.
	 */
	private View.OnClickListener mPageModeSubListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mLayoutPageModeTitleView.setVisibility(View.GONE);
			
			Animation animation = AnimationUtils.loadAnimation(mContext, ResourceUtil.getResourceId(mContext, "anim", "grow_from_top_anim")) ;
			mLayoutPageModeSubView.setAnimation(animation);
			mLayoutPageModeSubView.setVisibility(View.VISIBLE);
			
			mLayoutScreenCloseSubView.setVisibility(View.GONE);
			mLayoutScreenCloseTitleView.setVisibility(View.VISIBLE);
			
		}
	};

	/**
	 * The mirror of mPageModeSubListener: it opens screen-close and collapses page-mode.
	 */
	private View.OnClickListener mScreenCloseSubListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mLayoutScreenCloseTitleView.setVisibility(View.GONE);
			
			Animation animation = AnimationUtils.loadAnimation(mContext, ResourceUtil.getResourceId(mContext, "anim", "grow_from_top_anim")) ;
			mLayoutScreenCloseSubView.setAnimation(animation);
			mLayoutScreenCloseSubView.setVisibility(View.VISIBLE);
			
			mLayoutPageModeSubView.setVisibility(View.GONE);
			mLayoutPageModeTitleView.setVisibility(View.VISIBLE);
			
		}
	};
	
	/**
	 * Sends 0 for normal mode and closes the popup. The popup does not restyle itself for the new
	 * mode.
	 */
	private View.OnClickListener mReadModeNormalListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			actionListener.onClickButton(EnumReaderButton.ReadMode, v, 0);
			dismiss() ;
		}
	};

	/**
	 * Sends 1, the same value that adjustViews treats as night, then closes the popup.
	 */
	private View.OnClickListener mReadModeNightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			actionListener.onClickButton(EnumReaderButton.ReadMode, v, 1);
			dismiss() ;
		}
	};
	
	// 触摸事件监听器
		private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
			// On down, applies a brightness filter to the background and, for image buttons, to
			// the image. On up or cancel, it resets both, so an aborted gesture does not leave the
			// pressed tint behind.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(v!=null){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.setBackgroundDrawable(BookFileUtils.applyBrightnessFilter(v.getBackground()));
						if(v instanceof ImageButton){
							((ImageButton) v).setImageDrawable(BookFileUtils.applyBrightnessFilter(((ImageButton) v).getDrawable()));
						}
					}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
						v.setBackgroundDrawable(BookFileUtils.resetColorFilter(v.getBackground()));
						if(v instanceof ImageButton){
							((ImageButton) v).setImageDrawable(BookFileUtils.resetColorFilter(((ImageButton) v).getDrawable()));
						}
					}
				}
				return false;
			}
		};
		
	/**
	 * Closes the popup first, then updates the selection. The value sent is the item's
	 * getPaddingBottom(), not its position.
	 */
	private AdapterView.OnItemClickListener mOnPageModeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dismiss() ;
			
			mPageModeAdapter.setSelectedPosition(position);
			mPageModeAdapter.notifyDataSetInvalidated();
			ReaderSpacingConfig pageModeItem = mPageModeAdapter.getItemAt(position);
			// A callback is sent only when the value differs from the stored page mode. For
			// example, if the stored mode is 2 and the tapped item yields 2, nothing is sent.
			boolean pageModeChanged = mBookReaderInfo.prefs.getPageMode() != pageModeItem.getPaddingBottom();
			if (pageModeChanged) {
				actionListener.onClickButton(EnumReaderButton.PageMode, view, pageModeItem.getPaddingBottom());
			}
		}
		
	};
	
	/**
	 * Positions 0 to 3 are sent as themselves, and position 4 is sent as 100, the reverse of the
	 * mapping in initViews. Any other position sends nothing, because the switch has no default.
	 */
	private AdapterView.OnItemClickListener mOnSCModeItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			mSCModeAdapter.setSelectedIndex(position);
			mSCModeAdapter.notifyDataSetInvalidated();
			
			dismiss();
			switch (position) {
			case 0 :
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, view, 0);
				break ;
			case 1 :
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, view, 1);
				break ;
			case 2 : 
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, view, 2);
				break ;
			case 3 :
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, view, 3);
				break ;
			case 4 :
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, view, 100);
				break ;
			}
		}
	};
	
	
	/**
	 * 屏幕亮度进度条改变监听器
	 */
	private SeekBar.OnSeekBarChangeListener mLightnessSBListener = new SeekBar.OnSeekBarChangeListener() {
		// The start and stop callbacks are empty. All the work happens in onProgressChanged.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Sent on every change whether or not fromUser is set, so setProgress after the
			// listener is attached also reaches the callback. The value lies between 0 and 255.
			actionListener.onClickButton(EnumReaderButton.LightnessSeekBar, seekBar, progress);
		}
	};
	
}
