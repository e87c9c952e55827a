/*
 * Places child views on a grid of equal cells. Each cell's size is the measured width and height
 * divided by two configurable cell counts. onMeasure uses the aspect to decide which count divides
 * which side, sets the landscape flag, and has each child's CellLayoutParams turn its cell
 * position and span into a pixel size and offset. onLayout only reads those stored pixels, so a
 * measure pass must come before layout. Every child must carry CellLayoutParams, which the
 * generate and check overrides ensure.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.ResourceUtil;

/**
 * 网格排列的视图容器
 *
 * <h1>如何声明</h1>
 * 为了能够识别并处理CellLayout中的CellLayout.LayoutParams，<b>必须直接继承CellLayout(推荐)</b>或
 * <b>在CellLayout子类中覆写{@link #generateDefaultLayoutParams()}、{@link #generateLayoutParams(AttributeSet)}和
 * {@link #generateLayoutParams(android.view.ViewGroup.LayoutParams) }方法</b>
 */
public class CellLayout extends ViewGroup {

	public CellLayout(Context context) {
		this(context, null);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Values come from the XML attributes, then from defStyle; either count falls back to 4
		// when unset.
		TypedArray attrsArray = context.obtainStyledAttributes(attrs, ResourceUtil.getStyleableArray(context, "CellLayout"), defStyle, 0);
		this.shortAxisCells = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_shortAxisCells"), 4);
		this.longAxisCells = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_longAxisCells"), 4);
		attrsArray.recycle();
	}
	
	/**
	 * Written on each onMeasure and passed to computeBounds; they hold no meaning before the first
	 * measure.
	 */
	int cellWidth, cellHeight;
	int shortAxisCells = 4;
	int longAxisCells = 4;
	/**
	 * True when the measured height exceeds the width. computeBounds uses this flag to choose
	 * between the two placements each child carries.
	 */
	boolean landscape;
	
	
	/**
	 * The l, t, r and b arguments are unused. Coordinates are relative to this view, and the size
	 * and offset come from the last computeBounds call.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		CellLayoutParams p;
		
		int childCount = getChildCount();
		int x, y;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// GONE children are still measured in onMeasure but are not positioned here.
			if(child.getVisibility() != View.GONE) {
				p = (CellLayoutParams) child.getLayoutParams();
				x = p.pixelLeft;
				y = p.pixelTop;
				
				// p.width and p.height are pixel sizes that computeBounds has already written, not
				// MATCH_PARENT or WRAP_CONTENT.
				child.layout(x, y, x + p.width, y + p.height);
			}
		}

	}
	   
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return createDefaultLayoutParams();
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return createLayoutParams(attrs);
	}
	
	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return createLayoutParams(p);
	}

	/**
	 * When this returns false, ViewGroup converts the params through
	 * generateLayoutParams(LayoutParams). That keeps the casts in onMeasure and onLayout valid.
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof CellLayoutParams;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Cell size needs a finite bound on both sides, so any UNSPECIFIED side is rejected
		// outright.
		if (widthMode == MeasureSpec.UNSPECIFIED
				|| heightMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");
		}

		// Worked example: 1080 by 1920 with shortAxisCells 4 and longAxisCells 6 takes this
		// branch, giving cellHeight 320 and cellWidth 270. A count of 0 would make these integer
		// divisions throw ArithmeticException.
		if (heightSize > widthSize) {
			landscape = true;
			cellHeight = heightSize / longAxisCells;
			cellWidth = widthSize / shortAxisCells;
		} else {
			landscape = false;
			cellHeight = heightSize / shortAxisCells;
			cellWidth = widthSize / longAxisCells;
		}

		int childcount = getChildCount();
		for (int i = 0; i < childcount; i++) {
			View child = getChildAt(i);
			CellLayoutParams p = (CellLayoutParams) child.getLayoutParams();

			// This overwrites the child's width and height with pixel values and stores pixelLeft
			// and pixelTop for onLayout.
			p.computeBounds(cellWidth, cellHeight, landscape);

			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(p.width,
					MeasureSpec.EXACTLY);
			int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(p.height,
					MeasureSpec.EXACTLY);
			child.measure(childWidthMeasureSpec, childheightMeasureSpec);
		}
		// The full given sizes are always reported, whatever space the children use.
		setMeasuredDimension(widthSize, heightSize);
	}
	
	/*
	 * 扩展，由子类覆写并创建具体的CellLayoutParams；
	 */
	public CellLayoutParams createLayoutParams(AttributeSet attrs) {
		return new CellLayoutParams(getContext(), attrs);
	}

	/*
	 * 扩展，由子类覆写并创建具体的CellLayoutParams；
	 */
	protected CellLayoutParams createLayoutParams(LayoutParams p) {
		// Only the base LayoutParams fields are copied. The cell fields keep their defaults:
		// position (0,0) with spans of 1 in both placements.
		return new CellLayoutParams(p);
	}

	/*
	 * 扩展，由子类覆写并创建具体的CellLayoutParams；
	 */
	protected CellLayoutParams createDefaultLayoutParams() {
		// One cell at the top-left corner, the same for both placements.
		return new CellLayoutParams(0, 0, 1, 1);
	}
	
	/**
	 * The new count is read only on the next onMeasure pass.
	 */
	public void setLongAxisCells(int longAxisCells) {
		this.longAxisCells = longAxisCells;
	}
	
	public void setShortAxisCells(int shortAxisCells) {
		this.shortAxisCells = shortAxisCells;
	}

	/**
	 * Holds two cell placements. The cell* fields are used when the landscape flag is true, and
	 * the landscapeCell* fields when it is false. Positions are cell indices and spans are cell
	 * counts.
	 */
	public static class CellLayoutParams extends MarginLayoutParams {

		public int cellX;
		public int cellY;
		public int cellVSpan = 1;
		public int cellHSpan = 1;
		public int landscapeCellX;
		public int landscapeCellY;
		public int landscapeCellVSpan = 1;
		public int landscapeCellHSpan = 1;

		/**
		 * Pixel offsets written by computeBounds and read by onLayout.
		 */
		int pixelLeft;
		int pixelTop;
		
		/*
		 * 扩展，自定义属性的名称采用以下规范： "CellLayout.cellX" 表示x索引. " CellLayout.portraitCellX"
		 * 表示竖屏的x索引. " CellLayout.landscapeCellX" 表示横屏的x索引.
		 */
		public CellLayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			TypedArray attrsArray = context.obtainStyledAttributes(attrs, ResourceUtil.getStyleableArray(context, "CellLayout_Layout"));
			
			// A value of -1 marks the attribute as unset. When cellX is absent, portraitCellX is
			// required, and the separate portrait and landscape attributes are read.
			int cellX = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_Layout_cellX"), -1);
			if (cellX == -1) {
				cellX = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_Layout_portraitCellX"), -1);
				if (cellX == -1)
					throw new IllegalArgumentException(
							"Must set \"CellLayout.cellX\" or \"CellLayout.portraitCellX\".");

				int portraitY = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_Layout_portraitCellY"), 0);
				int portraitHSpan = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_Layout_portraitCellHSpan"), 1);
				int portraitVSpan = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_Layout_portraitCellVSpan"), 1);
				int landscapeX = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_Layout_landscapeCellX"), 0);
				int landscapeY = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_Layout_landscapeCellY"), 0);
				int landscapeHSpan = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_Layout_landscapeCellHSpan"), 1);
				int landscapeVSpan = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_Layout_landscapeCellVSpan"), 1);
				
				setCells(cellX, portraitY, portraitHSpan, portraitVSpan, landscapeX, landscapeY, landscapeHSpan, landscapeVSpan);
			} else {
				int cellY = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_Layout_cellY"), 0);
				int cellHSpan = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_Layout_cellHSpan"), 1);
				int cellVSpan = attrsArray.getInt(ResourceUtil.getStyleableId(context, "CellLayout_Layout_cellVSpan"), 1);
				// A single cellX/cellY/span set fills both placements with identical values.
				setCells(cellX, cellY, cellHSpan, cellVSpan, cellX, cellY, cellHSpan, cellVSpan);
			}
			attrsArray.recycle();
		}

		public CellLayoutParams(int cellX, int cellY, int cellHSpan,
				int cellVSpan) {
			this(cellX, cellY, cellHSpan, cellVSpan, cellX, cellY, cellHSpan,
					cellVSpan);
		}

		public CellLayoutParams(int portraitX, int portraitY,
				int portraitHSpan, int portraitVSpan, int landscapeX,
				int landscapeY, int landscapeHSpan, int landscapeVSpan) {
			// MATCH_PARENT is only a placeholder, because computeBounds replaces width and height
			// during measure.
			super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			setCells(portraitX, portraitY, portraitHSpan, portraitVSpan,
					landscapeX, landscapeY, landscapeHSpan, landscapeVSpan);
		}

		public CellLayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public CellLayoutParams(LayoutParams source) {
			super(source);
		}

		void setCells(int portraitX, int portraitY, int portraitHSpan,
				int portraitVSpan, int landscapeX, int landscapeY,
				int landscapeHSpan, int landscapeVSpan) {
			this.cellX = portraitX;
			this.cellY = portraitY;
			this.cellHSpan = portraitHSpan;
			this.cellVSpan = portraitVSpan;
			this.landscapeCellX = landscapeX;
			this.landscapeCellY = landscapeY;
			this.landscapeCellHSpan = landscapeHSpan;
			this.landscapeCellVSpan = landscapeVSpan;
		}

		/**
		 * Each size is the span times the cell size minus the margins, and each offset is the
		 * index times the cell size plus the leading margin. Example: cellWidth 270, cellHSpan 2,
		 * margins 10 and 10 give width 520; cellX 1 gives pixelLeft 280.
		 */
		public void computeBounds(int cellWidth, int cellHeight,
				boolean landscape) {
			if (landscape) {
				this.width = this.cellHSpan * cellWidth - this.leftMargin
						- this.rightMargin;
				this.height = this.cellVSpan * cellHeight - this.topMargin
						- this.bottomMargin;

				pixelLeft = this.cellX * cellWidth + this.leftMargin;
				pixelTop = this.cellY * cellHeight + this.topMargin;
			} else {
				this.width = this.landscapeCellHSpan * cellWidth
						- this.leftMargin - this.rightMargin;
				this.height = this.landscapeCellVSpan * cellHeight
						- this.topMargin - this.bottomMargin;

				pixelLeft = this.landscapeCellX * cellWidth + this.leftMargin;
				pixelTop = this.landscapeCellY * cellHeight + this.topMargin;
			}
		}
	}

}
