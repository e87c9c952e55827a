/*
 * An image view that places itself at absolute coordinates kept in its own fields rather than
 * taking its bounds from its parent. moveTo sets the top-left corner and derives right and bottom
 * from the stored size. onDraw reapplies those bounds before each draw. Size changes through
 * setBoxSize or the setters take effect only at the next moveTo.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.widget.ImageView;

public class NoteBoxView extends ImageView{

	private int  mWidth = 140;   
    private int  mHeight = 64;
    private int  left = 0;
    private int  top = 0;
    private int right = 0;
    private int bottom = 0;
    
	public NoteBoxView(Context context){
		super(context);
	}
	
	@Override  
	protected void onDraw(Canvas canvas)
	{  	
		layout(left, top, right, bottom);
		super.onDraw(canvas);  
	}

	// places the box with its top-left corner at (l, t), keeping the current size
	public void moveTo(int l, int t) {
		left = l;
		top = t;
		bottom = top + mHeight;
		right = left + mWidth;
		layout(left, top, right, bottom);
		invalidate();
	}
	
	public int getmWidth() {
		return mWidth;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public Point getLeftTopPoint()
	{
		return new Point(left, top);
	}
	
	/**
	 * Reflects the last moveTo. For example, moveTo(10, 20) at the default 140 by 64 size gives
	 * (150, 84).
	 */
	public Point getRightBottomPoint()
	{
		return new Point(right, bottom);
	}

	// a value of 0 leaves that dimension unchanged
	public void setBoxSize(int width, int height) {
		if (width != 0) {
			this.mWidth = width;
		}
		if (height != 0) {
			this.mHeight = height;
		}
	}

}
