/*
 * Shows the popup menu for a selected note layer and a floating zone view that displays a bitmap
 * near a point. setSelectedNote moves the selection, ending drawing on the old layer and
 * dismissing any popup. handleNoteAction then shows a pen or point menu in a TrianglePopupView, or
 * closes it. The menus call back through NoteMenuListener to delete, reposition or deselect, and a
 * touch down on the container deselects when noteView's noteStyle is 0.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.reader.TrianglePopupView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 笔记动作容器
 */
public class NotePopViewContainer extends RelativeLayout implements
		NoteMenuListener {
	/** 笔记动作上下文 */
	private Context context;

	/** 笔记动作显示视图 */
	private TrianglePopupView notePopup;

	/** 点图层动作视图 **/
	private NoteTagView highlightMenu;

	/** 笔记动作显示视图 */
	private NoteMenuView noteMenu;

	/** 图层列表 **/
	public List<NoteDrawListener> notes;

	/** 画笔 */
	private NoteView noteView;

	/** 当前选中图层 **/
	private NoteDrawListener selectedNote;

	/** Notes样式Map */
	private HashMap<Integer, Integer> styleMap;
	/** Notes样式数量 */
	private int styleIndex;
	
	/** 弹出偏移量 */
	private int menuOffset = 20;
	/**
	 * The smallest top y, in pixels after the constructor, at which showZone still places the zone
	 * above the point.
	 */
	private int topThreshold = 30;
	
	
	/** 高亮显示区域 */
	private NoteBoxView zoneView;
	private int zoneHeight = 65;

	public NotePopViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// These fields hold dp values until here, where they become pixels for the device density.
		menuOffset = DensityUtil.dpToPx(context, menuOffset);
		topThreshold = DensityUtil.dpToPx(context, topThreshold);
		zoneHeight = DensityUtil.dpToPx(context, zoneHeight);


		zoneView = new NoteBoxView(this.context);
		zoneView.setBoxSize(DensityUtil.dpToPx(context, 140),
				DensityUtil.dpToPx(context, 64));
		// The zone starts with 1x1 params, and showZone places it through moveTo.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(1,
				1);
		zoneView.setLayoutParams(layout);
		zoneView.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "note_zone_bitmap_bg"));
		zoneView.setPadding(2, 2, 2, 2);
		
		addView(zoneView);
		
		notes = new LinkedList<NoteDrawListener>();
	}

	/**
	 * 设置当前选中笔记
	 * 
	 * @param note
	 *            选中的笔记
	 */
	public void setSelectedNote(NoteDrawListener note) {
		// The old selection stops drawing, is deselected and loses its popup before the new one is
		// set. Passing null only deselects, and passing the current note ends its drawing and then
		// clears it.
		if(selectedNote != null)
		{
			selectedNote.endDraw();//停止绘制
			selectedNote.setSelected(false);//取消选中
			dismissPopup();
		}
		selectedNote = note;
		if(selectedNote!= null)
		{
			selectedNote = note;
			selectedNote.clearDraw();
			selectedNote.setSelected(true);
		}
	}

	/**
	 * 绘制笔记动作响应方法
	 * 
	 * @param startX
	 *            起始点x偏移
	 * @param startY
	 *            起始点y偏移
	 * @param perform
	 *            true，显示笔记菜单；false，关闭弹出视图
	 */
	public void handleNoteAction(int startX, int startY, boolean perform) {
		// The notes list is emptied on every call, even when nothing is selected.
		if(notes != null)
			notes.clear();

		if (selectedNote == null)
			return;

		if (perform) {
			// Any selection that is not a NotePenView is cast to NoteTag.
			if (selectedNote instanceof NotePenView) {
				showNoteMenu((NotePenView) selectedNote);
			} else {
				showHighlightMenu((NoteTag) selectedNote);
			}

		} else {
			dismissPopup();
		}
	}

	/**
	 * 关闭视图弹出
	 */
	public void dismissPopup() {
		if (notePopup != null) {
			notePopup.dismiss();
		}

		// Committing the point menu's edit and dropping the menu makes showHighlightMenu build a
		// new NoteTagView next time.
		if (highlightMenu != null) {
			highlightMenu.commitEdit();
			highlightMenu = null;
		}

		// With the popup cleared, the next show builds a new TrianglePopupView.
		notePopup = null;
	}

	/**
	 * 创建图层动作视图
	 * 
	 * @param layer
	 *            {@link NotePenView}
	 */
	public void showNoteMenu(NotePenView layer) {
		// toolType picks the layout: 1 or 4 gets one layout, 3 or 5 another, and every other value
		// a third.
		if (layer.toolType == 4 || layer.toolType == 1) { // 高亮
			noteMenu = new NoteMenuView(
					context,
					ResourceUtil.getResourceId(context, "layout",
							"book_note_menu_popup_high_light"));
		} else if (layer.toolType == 3 || layer.toolType == 5) {
			noteMenu = new NoteMenuView(
					context,
					ResourceUtil.getResourceId(context, "layout",
							"book_note_menu_popup_b"));
		} else {
			noteMenu = new NoteMenuView(
					context,
					ResourceUtil.getResourceId(context, "layout",
							"book_note_menu_popup_a"));
		}
		noteMenu.setLayer(layer);
		noteMenu.setNoteMenuAction(this);
		noteMenu.setPageTypeCounts(styleMap, styleIndex);
		// Consuming every touch keeps taps on the menu from reaching the views beneath it.
		noteMenu.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// An existing popup is reused with the new content, and its background and arrow are set
		// again before it is shown at the layer.
		if (notePopup == null) {
			notePopup = new TrianglePopupView(this, noteMenu);
		} else {
			notePopup.setContentView(noteMenu);
		}

		notePopup.setBackgroundRes(ResourceUtil.getResourceId(context,
				"drawable", "read_popup_content_bg_white"));
		notePopup.setArrowImage(ResourceUtil.getResourceId(context,
				"drawable", "read_popup_arrow_down_white"));
		notePopup.show(layer);

	}

	/**
	 * 将高亮图层动作视图添加
	 * 
	 * @param note
	 */
	public void showHighlightMenu(NoteTag note) {
		// One point menu is kept across calls until dismissPopup drops it, and each call retargets
		// it at the given note.
		if (highlightMenu == null) {
			highlightMenu = new NoteTagView(context);
			highlightMenu.setNoteMenuAction(this);
		}
		highlightMenu.setTarget(note);

		if (notePopup == null) {
			notePopup = new TrianglePopupView(this, highlightMenu);
		} else {
			notePopup.setContentView(highlightMenu);
		}
		notePopup.setBackgroundRes(ResourceUtil.getResourceId(context,
				"drawable", "read_popup_content_bg_white"));
		notePopup.setArrowImage(ResourceUtil.getResourceId(context,
				"drawable", "read_popup_arrow_down_white"));
		notePopup.show(note);
	}

	/**
	 * 判断当前视图是否弹出
	 * 
	 * @return true，已显示；false，未弹出
	 */
	public boolean hasPopup() {
		// Returns false when no popup exists.
		if (notePopup != null) {
			return notePopup.isShowing();
		}
		return false;
	}

	/**
	 * 创建笔记弹框
	 * 
	 * @param title
	 *            弹框内容
	 * @param listener
	 *            取消{@link NoteDrawListener}
	 * @return {@link Dialog}
	 */
	public Dialog createNoteDialog(String title, final NoteDrawListener listener) {
		// The message is the title argument. The confirm button cancels drawing on the listener
		// and clears the selection; the cancel button has no listener and only closes the dialog.
		return new AlertDialog.Builder(context)
				.setTitle(
						ResourceUtil.getResourceId(context, "string",
								"note_alert"))
				.setMessage(title)
				.setPositiveButton(
						ResourceUtil.getResourceId(context, "string",
								"note_ok"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								listener.cancelDraw();
								setSelectedNote(null);
							}
						})
				.setNegativeButton(
						ResourceUtil.getResourceId(context, "string",
								"note_cancle"), null).create();
	}

	/**
	 * 显示高亮显示区域
	 * 
	 * @param note
	 * @param x
	 * @param y
	 */
	public void showZone(Bitmap note, int x, int y) {
		zoneView.setVisibility(View.VISIBLE);
		zoneView.setImageBitmap(note);
		int xPos = x;
		// The zone is centred on x, pinned to 0 when it would start left of 0, and pinned to
		// getRight() when it would pass it. For example, width 280 and getRight() 720 put x 100 at
		// 0 and x 500 at 360.
		if (xPos - zoneView.getmWidth() / 2 >= 0) {
			xPos = xPos - zoneView.getmWidth() / 2;
			if (xPos + zoneView.getmWidth() > getRight()) {
				xPos = getRight() - zoneView.getmWidth();
			}
		} else {
			xPos = 0;
		}
		int yPos = y;
		// The zone goes above y by its height plus menuOffset, or below y by menuOffset when its
		// top would fall under topThreshold; for example, height 128, offset 40, threshold 60 and
		// y 200 give 240.
		if (yPos - zoneView.getmHeight() - menuOffset < topThreshold) {
			yPos = yPos + menuOffset;
		} else {
			yPos = yPos - (zoneView.getmHeight() + menuOffset);
		}
		zoneView.moveTo(xPos, yPos);
	}
	
	/**
	 * 关闭高亮显示区域
	 */
	public void hideZone() {
		zoneView.setVisibility(View.GONE);
	}

	public NoteView getmNoteView() {
		return noteView;
	}

	public void setmNoteView(NoteView noteView) {
		this.noteView = noteView;
	}

	@Override
	public void onNoteDeleted() {

		// The selection is cleared only when a popup exists.
		if (notePopup != null) {
			notePopup.dismiss();
			setSelectedNote(null);
		}

	}

	@Override
	public void onLinkTypeChanged(int type) {
	}

	@Override
	public void onPageStateChanged(int type) {
	}

	@Override
	public void onMenuToggled() {
		if (notePopup != null && selectedNote != null) {
			// The selected note must be a View so the popup can be placed at it.
			notePopup.positionAt((View) selectedNote);
		}
	}
	
	/**
	 * 设置Notes样式
	 * @param styleMap
	 * @param styleIndex
	 */
	public void setStyles(HashMap<Integer, Integer> styleMap, int styleIndex) {
		this.styleMap = styleMap;
		this.styleIndex = styleIndex;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// noteView must be set before any ACTION_DOWN arrives. With noteStyle 0 and a selection,
		// the down event only deselects and is consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& noteView.noteStyle == 0 && selectedNote != null) {
			setSelectedNote(null);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
