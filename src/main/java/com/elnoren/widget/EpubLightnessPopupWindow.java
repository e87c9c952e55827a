/*
 * Shows a brightness slider and four reader background swatches, and keeps the swatch selection,
 * panel color and slider end icons in step with the chosen background. Slider movement is
 * forwarded straight to the host's BookReaderCallback. Swatch taps restyle the panel and then
 * notify an optional onColorSelectChanged listener. The constructor reads the stored lightness and
 * background color once, so changeTheme must be called again to reflect a later change.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.bookreader.EnumReaderButton;

public class EpubLightnessPopupWindow extends PopupWindow implements View.OnClickListener{
	private Context mContext;
	private BookReaderCallback actionListener;
	private SeekBar sbLightness;
	private TextView whiteTv,yellowTv,greenTv;
	private ImageButton blackIbn;
	private ImageView lowDarkIv,highBrightIv;
	private BookReader mBookReaderInfo;
	private View light_adjust_view;
	private onColorSelectChanged mOnColorSelectChanged;
	public EpubLightnessPopupWindow(Context context, int layoutId) {
		super(context);
		mContext = context;
		// The host context must implement BookReaderCallback, otherwise this cast throws.
		actionListener = (BookReaderCallback) mContext;
		mBookReaderInfo = actionListener.getBookReaderInfo();
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutId, null);
		setContentView(view);
		
		this.setFocusable(false);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		light_adjust_view = view.findViewById(R.id.light_adjust_view);
		
		sbLightness = (SeekBar) view.findViewById(R.id.sb_light_adjust);
		whiteTv = (TextView) view.findViewById(R.id.tv_white);
		yellowTv = (TextView) view.findViewById(R.id.tv_yellow);
		greenTv = (TextView) view.findViewById(R.id.tv_green);
		blackIbn = (ImageButton) view.findViewById(R.id.ib_dark);
		lowDarkIv = (ImageView) view.findViewById(com.elnoren.readerex.phone.R.id.lum_dark);
		highBrightIv = (ImageView) view.findViewById(com.elnoren.readerex.phone.R.id.lum_light);
		// The listener is attached before setProgress, so a stored lightness other than 0 fires
		// onProgressChanged during construction, and the callback receives that value with
		// fromUser false.
		sbLightness.setOnSeekBarChangeListener(mLightnessSBListener);
		// The range is set before the progress because SeekBar clamps progress to its max, which
		// defaults to 100; a stored lightness of 200 set first would become 100.
		sbLightness.setMax(255);
		sbLightness.setProgress(mBookReaderInfo.readSetting.getLightness());
		setThumbTheme();
		
		whiteTv.setOnClickListener(this);
		yellowTv.setOnClickListener(this);
		greenTv.setOnClickListener(this);
		blackIbn.setOnClickListener(this);
		
		changeTheme();
	}
	/**
	 * 设置阅读器背景样式
	 */
	public void changeTheme(){
		// Exact match of the stored background color against the four reader colors; for any other
		// value no swatch, panel color or icon is updated.
		if(mContext.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.readSetting.getBgColor()){
			setWhite();
		}else if(mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.readSetting.getBgColor()){
			setDark();
		}else if(mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.readSetting.getBgColor()){
			setYellow();
		}
		else if(mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.readSetting.getBgColor()){
			setGreen();
		}
	}
	
	private void setThumbTheme() {
	}
	
	
	/**
	 * Each of the four set methods selects exactly one swatch and clears the other three, so their
	 * selected states stay mutually exclusive. The panel color each one paints differs from the
	 * reader color its swatch reports.
	 */
	private void setWhite() {
		whiteTv.setSelected(true);
		yellowTv.setSelected(false);
		greenTv.setSelected(false);
		blackIbn.setSelected(false);
		light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		setDarkIcon();
	}
	
	private void setYellow() {
		whiteTv.setSelected(false);
		yellowTv.setSelected(true);
		greenTv.setSelected(false);
		blackIbn.setSelected(false);
		light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_f8f4ec));
		setDarkIcon();
	}
	
	private void setGreen() {
		whiteTv.setSelected(false);
		yellowTv.setSelected(false);
		greenTv.setSelected(true);
		blackIbn.setSelected(false);
		light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.green_cbe9cf));
		setDarkIcon();
	}
	
	private void setDark() {
		whiteTv.setSelected(false);
		yellowTv.setSelected(false);
		greenTv.setSelected(false);
		blackIbn.setSelected(true);
		light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.epub_black_bg_color));
		// The dark panel gets the light-colored end icons, and all three light panels use the dark
		// ones.
		setWhiteIcon();
	}
	
	private void setWhiteIcon(){
		lowDarkIv.setImageResource(com.elnoren.readerex.phone.R.drawable.low_white);
		highBrightIv.setImageResource(com.elnoren.readerex.phone.R.drawable.high_bright);
	}
	private void setDarkIcon(){
		lowDarkIv.setImageResource(com.elnoren.readerex.phone.R.drawable.lightness_dark);
		highBrightIv.setImageResource(com.elnoren.readerex.phone.R.drawable.lightness_bright);
	}
	
	private SeekBar.OnSeekBarChangeListener mLightnessSBListener =new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Forwards every change, including programmatic ones, with progress in 0..255.
			actionListener.onClickButton(EnumReaderButton.LightnessSeekBar, seekBar, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};
	
	
	/**
	 * drawableId is 1 for the dark swatch and 0 for the other three; color is the reader
	 * background color that changeTheme later matches against.
	 */
	public static interface onColorSelectChanged{
		public void onColorSelectChanged(int drawableId,int color);
	}
	
	public void setOnColorSelectChanged(onColorSelectChanged mListener){
		this.mOnColorSelectChanged = mListener;
	}
	@Override
	public void onClick(View v) {
		// The panel is restyled before the listener runs, and with no listener set only the panel
		// changes; this method itself does not write the new color to readSetting.
		if(v==whiteTv){
			setWhite();
			if(mOnColorSelectChanged != null){
				mOnColorSelectChanged.onColorSelectChanged(0,mContext.getResources().getColor(R.color.color_f5f6f8));
			}
		}else if(v==blackIbn){
			setDark();
			if(mOnColorSelectChanged != null){
				mOnColorSelectChanged.onColorSelectChanged(1,mContext.getResources().getColor(R.color.epub_black_bg_color));
			}
		}else if(v==greenTv){
			setGreen();
			if(mOnColorSelectChanged != null){
				mOnColorSelectChanged.onColorSelectChanged(0,mContext.getResources().getColor(R.color.color_add0b2));
			}
		}else if(v==yellowTv){
			setYellow();
			if(mOnColorSelectChanged != null){
				mOnColorSelectChanged.onColorSelectChanged(0,mContext.getResources().getColor(R.color.color_faf3e3));
			}
		}
	}
}
