/*
 * Bubble popup drawn above a given point: a rounded rectangle with a downward triangle pointing at
 * the point, holding a book name and book number. setPoint hands the point to the inner
 * TriangleView, which computes the rectangle, redraws, then calls addBookName to place the two
 * labels over it. The setters only store values, so they must run before setPoint to show.
 */
package com.elnoren.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;

@SuppressLint("NewApi")
public class TrianglePopWindow extends RelativeLayout {
	private int textColor;
	private String bookName,bookNo;
	private TextView tvBookName,tvBookNo;
	private Context mContext;
	private RectF rect;
	private int rectWidth = 250;
	private int rectHeight = 80;
	private int offY;
	private int round = 16;
	private int t_width = 36;
	private int t_height = 16;
	private TriangleView triangleView;
	private int topPadding = 10;
	private int topMargin = 26;
	private int mWidth;
	private int mHeight;
	private int readMode = 0;
	/**
	 * isNote 0 picks the smaller bubble, any other value the larger. Only rectWidth and rectHeight
	 * are converted from dp here; offY, round and the triangle sizes stay raw pixels, while
	 * topPadding and topMargin are converted in addBookName.
	 */
	public TrianglePopWindow(Context context, AttributeSet attrs,int isNote) {
		super(context, attrs);
		mContext = context;
		if(isNote == 0){
			rectWidth = 250;
			rectHeight = 80;
			offY = 70;
			topPadding = 10;
			topMargin = 26;
		}else{
			rectWidth = 300;
			rectHeight = 100;
			offY = 50;
			topPadding = 15;
			topMargin = 30;
		}

		mWidth = DensityUtil.getScreenWidth(context);
		mHeight = DensityUtil.getScreenHeight(context);
		
		rectWidth = DensityUtil.dpToPx(context, rectWidth);
		rectHeight = DensityUtil.dpToPx(context, rectHeight);
		
		triangleView = new TriangleView(context);
		addView(triangleView);
		tvBookName = new TextView(context);
		tvBookNo = new TextView(context);
	}
	public TrianglePopWindow(Context context,int isNote) {
		this(context, null,isNote);
	}
	
	private class TriangleView extends View{
		public TriangleView(Context context) {
			super(context);
			if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
				setLayerType(LAYER_TYPE_SOFTWARE, null);   
			}
		}

		private int pointX = 0;
		private int pointY = 0;
		private int r_left = 0;
		private int r_right = 0;
		private int r_top = 0;
		private int r_bottom = 0;
		
		/**
		 * Centres the bubble on pointX with its bottom offY pixels above pointY, then keeps it on
		 * screen: with rectWidth 500 and screen width 1080, pointX 100 gives left 0, right 500,
		 * and pointX 1000 gives right 1080, left 580.
		 */
		private void initRect(){

			r_left = pointX - rectWidth/2;
			r_right = pointX + rectWidth/2;
			r_bottom = pointY - offY;
			r_top = pointY - offY - rectHeight;
			if(pointX < rectWidth/2){
				r_left = 0;
				r_right = rectWidth;
			}
			if(pointX + rectWidth/2>mWidth){
				r_right = mWidth;
				r_left = mWidth - rectWidth;
			}
			rect = new RectF(r_left ,r_top,  r_right, r_bottom);
		}
		
		private int mode = 0;
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Zero in either coordinate counts as no point set, so nothing draws before setPoint.
			if(pointX == 0||pointY == 0) return;
			
			int alpha = 200;
			int bgcolor = 0;
			int color = 0;
			if(mode == 0){
				bgcolor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "normal_reader_bg"));
				color = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "normal_reader_border"));
			}else if(mode == 1){
				bgcolor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "night_reader_bg"));
				color = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "night_reader_border"));
			}else{
				// Any other mode leaves both colours 0 and the bubble body fully transparent.
				alpha = 0;
			}
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(bgcolor);
			paint.setAlpha(alpha);
			canvas.drawRoundRect(rect, round, round, paint);			
			Paint paint2 = new Paint();
			paint2.setStyle(Paint.Style.STROKE);
			paint2.setAntiAlias(true);
			paint2.setColor(color);
			
			canvas.drawRoundRect(rect, round, round, paint2);
			
			

			Path triangle = new Path();
			Path triangle2 = new Path();
			
			// Keeps the tip at least round pixels from each screen edge, e.g. t_width 36 and round
			// 16 move any pointX below 34 to 34; this overwrites the stored pointX.
			if(pointX - t_width/2 < round){
				pointX = t_width/2+round;
			}
			if(mWidth - pointX - t_width/2 < round) {
				pointX = mWidth - t_width/2 - round;
			}
			// Starting one pixel above r_bottom lets the fill cover the bubble's bottom border
			// between the triangle's corners.
			triangle.moveTo(pointX - t_width/2 , r_bottom - 1);
			triangle.lineTo(pointX + t_width/2 , r_bottom - 1);
			triangle.lineTo(pointX , r_bottom + t_height);
			triangle.close();
			
			// Left unclosed, so the stroke draws only the two slanted sides.
			triangle2.moveTo(pointX - t_width/2 , r_bottom);
			triangle2.lineTo(pointX , r_bottom + t_height);
			triangle2.lineTo(pointX + t_width/2 , r_bottom);
			paint.setAlpha(255);
			canvas.drawPath(triangle, paint);
			canvas.drawPath(triangle2, paint2);
		
		}
		
		public void setPoint(int pointX,int pointY){
			this.pointX = pointX;
			this.pointY = pointY ;
			initRect();
			invalidate();
			addBookName();
		}

		public int getR_left() {
			return r_left;
		}

		public int getR_top() {
			return r_top;
		}

		public int getR_bottom() {
			return r_bottom;
		}
	

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}


	}
	
	
	/**
	 * Returns early when bookNo is null or empty, leaving earlier labels in place. Otherwise both
	 * labels are removed and re-added so each call repositions them on the current rectangle: the
	 * name fills its top, 26dp shorter, and the number sits topMargin dp above its bottom.
	 */
	private void addBookName() {
		if (bookNo == null || bookNo.equals("")) {
			return;
		}
		
		// A readMode other than 0 or 1 keeps the previous textColor.
		if(readMode == 0){
			textColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "normal_reader_text"));
		}else if(readMode == 1){
			textColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "night_mode_text_color"));
		}
		
		removeView(tvBookName);
		removeView(tvBookNo);
		LayoutParams layoutParams = new LayoutParams(rectWidth, rectHeight - DensityUtil.dpToPx(mContext, 26));
		layoutParams.leftMargin = triangleView.getR_left();
		layoutParams.topMargin = triangleView.getR_top();
		tvBookName.setLayoutParams(layoutParams);
		tvBookName.setGravity(Gravity.CENTER);
		tvBookName.setPadding(DensityUtil.dpToPx(mContext, 15), DensityUtil.dpToPx(mContext, topPadding), DensityUtil.dpToPx(mContext, 15), DensityUtil.dpToPx(mContext, 5));
		tvBookName.setGravity(Gravity.CENTER);
		tvBookName.setMaxLines(2);
		tvBookName.setTextSize(15);
		tvBookName.setTextColor(textColor);
		tvBookName.setText(bookName);
		addView(tvBookName);
		
		
		LayoutParams layoutParams2 = new LayoutParams(rectWidth,  LayoutParams.WRAP_CONTENT);
		layoutParams2.leftMargin = triangleView.getR_left();
		layoutParams2.topMargin = triangleView.getR_bottom() - DensityUtil.dpToPx(mContext, topMargin);
		tvBookNo.setLayoutParams(layoutParams2);
		tvBookNo.setPadding(30,0,30,0);
		tvBookNo.setGravity(Gravity.CENTER);
		tvBookNo.setSingleLine();
		tvBookNo.setTextSize(14);
		tvBookNo.setTextColor(textColor);
		tvBookNo.setText(bookNo);
		addView(tvBookNo);
	}


	public void setPoint(int pointX,int pointY){
		triangleView.setPoint(pointX, pointY);
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public void setBookNo(String bookNo) {
		this.bookNo = bookNo;
	}
	
	/**
	 * Only stores the mode; the new colours appear on the next draw or setPoint.
	 */
	public void setReadMode(int readMode){
		this.readMode = readMode;
		triangleView.setMode(readMode);
		
	}

}
