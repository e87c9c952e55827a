/*
 * Toolbar for an annotation on a NotePenView. Its buttons pick a colour or line width, delete the
 * note, or open a NoteLinkDialog to edit the note's link. Colour and width go both ways: the radio
 * listeners push values into the layer, and setLayer, setColor and setLineSize check the matching
 * radio. The button row and the colour/line panel swap with sliding animations, and a
 * NoteMenuListener, if one is set, is told of toggles and deletions. setLayer supplies the layer
 * that every handler works on.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.reader.R;
import com.elnoren.util.StatWrapper;

import java.util.HashMap;

public class NoteMenuView extends LinearLayout {
	
	private NotePenView layer;
	
	public static final int MODE_COLOR = 1;
	public static final int MODE_LINE_SIZE = 2;
	private NoteLinkDialog linkDialog;
	
	/**
	 * Held only to pass on to each new NoteLinkDialog in showLinkDialog.
	 */
	private HashMap<Integer, Integer> pageTypeCounts;
	private int pageCount;
	
	private NoteMenuListener menuListener;
	

	public NoteMenuView(Context context, int menuLayout) {
		super(context);
		// ViewGroups skip onDraw by default; this turns drawing back on for the menu.
		setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		// Inflating with this view as root attaches the layout to the menu, so every lookup below
		// searches the inflated tree.
		View view = inflater.inflate(menuLayout, this);
		// A view that the chosen menuLayout does not contain is found as null, which is why
		// bindListeners and the radio setters check each view before use.
		menuButtonsView = view.findViewById(ResourceUtil.getResourceId(context, "id", "note_menu_btns")); 
		colorButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "ibtn_note_color"));
		lineSizeButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "ibtn_line_size"));
		deleteButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "ibtn_del_note"));
		editLinkButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "ibtn_edit_link"));
		
		colorLineView = view.findViewById(ResourceUtil.getResourceId(context, "id", "note_select_line_color_size"));
		colorMenuView = view.findViewById(ResourceUtil.getResourceId(context, "id", "book_note_menu_color"));
		lineMenuView = view.findViewById(ResourceUtil.getResourceId(context, "id", "book_note_menu_line"));
		backButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "btn_note_menu_back"));
		
		colorGroup = (RadioGroup)view.findViewById(ResourceUtil.getResourceId(context, "id", "rg_note_color"));
		redRadio = (RadioButton)view.findViewById(ResourceUtil.getResourceId(context, "id", "rb_note_color_red"));
		greenRadio = (RadioButton)view.findViewById(ResourceUtil.getResourceId(context, "id", "rb_note_color_grn"));
		yellowRadio = (RadioButton)view.findViewById(ResourceUtil.getResourceId(context, "id", "rb_note_color_yel"));
		blueRadio = (RadioButton)view.findViewById(ResourceUtil.getResourceId(context, "id", "rb_note_color_blue"));
		purpleRadio = (RadioButton)view.findViewById(ResourceUtil.getResourceId(context, "id", "rb_note_color_purple"));
		
		lineSizeGroup = (RadioGroup)view.findViewById(ResourceUtil.getResourceId(context, "id", "rg_note_line_size"));
		lineSize1Radio = (RadioButton)view.findViewById(ResourceUtil.getResourceId(context, "id", "rb_note_line_size1"));
		lineSize2Radio = (RadioButton)view.findViewById(ResourceUtil.getResourceId(context, "id", "rb_note_line_size2"));
		lineSize3Radio = (RadioButton)view.findViewById(ResourceUtil.getResourceId(context, "id", "rb_note_line_size3"));
	
		bindListeners();
	}
	
	private void bindListeners() {
		if (colorButton != null)
			colorButton.setOnClickListener(toolbarClickListener);
		if (lineSizeButton != null)
			lineSizeButton.setOnClickListener(toolbarClickListener);
		if (deleteButton != null)
			deleteButton.setOnClickListener(toolbarClickListener);
		if (editLinkButton != null)
			editLinkButton.setOnClickListener(toolbarClickListener);
		if (backButton != null)
			backButton.setOnClickListener(toolbarClickListener);
		if (colorGroup != null)
			colorGroup.setOnCheckedChangeListener(colorCheckListener);
		if (lineSizeGroup != null)
			lineSizeGroup.setOnCheckedChangeListener(lineSizeCheckListener);
	}
	
	/**
	 * Dispatches on the clicked view's id, resolving each id name at click time; the first match
	 * handles the click and returns.
	 */
	private OnClickListener toolbarClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			int id = v.getId();
			if (ResourceUtil.getResourceId(v.getContext(), "id", "ibtn_note_color") == id) {
				showColorMenu(layer, v);
				return;
			}
			if (ResourceUtil.getResourceId(v.getContext(), "id", "ibtn_line_size") == id) {
				showLineMenu(layer, v);
				return;
			}
			if (ResourceUtil.getResourceId(v.getContext(), "id", "ibtn_del_note") == id) {
				deleteNote(layer);
				return;
			}
			if (ResourceUtil.getResourceId(v.getContext(), "id", "ibtn_edit_link") == id) {
				showLinkDialog(layer);
				return;
			}
			if (ResourceUtil.getResourceId(v.getContext(), "id", "btn_note_menu_back") == id) {
				hideMenu();
				return;
			}
		}
	};
	
	/**
	 * Maps the checked radio to a half-transparent ARGB colour (alpha 0x80); an unknown id returns
	 * without changing the pen. setColor then checks the same radio, which is already checked, so
	 * no second event follows.
	 */
	private RadioGroup.OnCheckedChangeListener colorCheckListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int color;
			
			if (checkedId == ResourceUtil.getResourceId(group.getContext(), "id", "rb_note_color_red"))
				color = 0x80FF0000;		//红色
			else if (checkedId == ResourceUtil.getResourceId(group.getContext(), "id", "rb_note_color_grn"))
				color = 0x8035FF43;		//绿色
			else if (checkedId == ResourceUtil.getResourceId(group.getContext(), "id", "rb_note_color_yel"))
				color = 0x80FFFF00;		//黄色
			else if (checkedId == ResourceUtil.getResourceId(group.getContext(), "id", "rb_note_color_blue"))
				color = 0x800000FF;		//蓝色
			else if (checkedId == ResourceUtil.getResourceId(group.getContext(), "id", "rb_note_color_purple"))
				color = 0x80E09DFF;		//紫色
			else
				return;
			setColor(color);
		}
	};
	
	private RadioGroup.OnCheckedChangeListener lineSizeCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == ResourceUtil.getResourceId(group.getContext(), "id", "rb_note_line_size1"))
				setLineSize(2);
			else if (checkedId == ResourceUtil.getResourceId(group.getContext(), "id", "rb_note_line_size2"))
				setLineSize(5);
			else if (checkedId == ResourceUtil.getResourceId(group.getContext(), "id", "rb_note_line_size3"))
				setLineSize(10);
		}
	};

	/**
	 * Applies the colour to the layer, then checks the matching radio; a colour outside the five
	 * listed values leaves the radios as they were.
	 */
	public void setColor(int color) {
		layer.setColor(color);
		if (colorGroup != null)
			setRadioCheckByColor(color);
	}
			
	/**
	 * 设置颜色选择按钮
	 * @param color
	 */
	public void setRadioCheckByColor(int color) {
		// The cases must match the values in colorCheckListener, or a colour set here would not
		// select its radio.
		switch (color) {
		case 0x80FF0000:
			if (redRadio != null)
				redRadio.setChecked(true);
			break;
		case 0x8035FF43:
			if (greenRadio != null)
				greenRadio.setChecked(true);
			break;
		case 0x80FFFF00:
			if (yellowRadio != null)			
				yellowRadio.setChecked(true);
			break;
		case 0x800000FF:				
			if (blueRadio != null)
				blueRadio.setChecked(true);
			break;
		case 0x80E09DFF:
			if (purpleRadio != null)
				purpleRadio.setChecked(true);
			break;
		}
	}

	/**
	 * Widths 2, 5 and 10 match the three radios; any other width changes only the pen.
	 */
	public void setLineSize(int lineSize) {
		layer.setPenWidth(lineSize);
		setRadioCheckByLineSize(lineSize);
	}

	/**
	 * 设置画笔大小选择按钮
	 * @param lineSize
	 */
	public void setRadioCheckByLineSize(int lineSize) {
		switch (lineSize) {
		case 2:
			if (lineSize1Radio != null)
				lineSize1Radio.setChecked(true);
			break;
		case 5:
			if (lineSize2Radio != null)
				lineSize2Radio.setChecked(true);
			break;
		case 10:
			if (lineSize3Radio != null)
				lineSize3Radio.setChecked(true);
			break;
		}
	}

	/**
	 * 显示链接对话框
	 * @param note
	 */
	private void showLinkDialog(final NotePenView note) {
		// Only one dialog at a time; a new dialog object is built on each opening, so it reads the
		// current counts and link afresh.
		if ( linkDialog != null && linkDialog.isShowing() )
			return;
		
		// applyInput writes the user's choice into the object returned here.
		NoteLink noteLink = note.getmNoteLink();
		linkDialog = new NoteLinkDialog(getContext(), ResourceUtil
				.getResourceId(getContext(), "style", "MyDialog"));
		// These setters must precede show(), because the dialog's onCreate binds the buttons and
		// enters page mode using these values.
		linkDialog.setPageTypeCounts(pageTypeCounts, pageCount);
		linkDialog.setNoteLink(noteLink);
		linkDialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open with its input when validation fails (the error toast).
				if ( linkDialog.applyInput() ) {
					note.commitMove();
					linkDialog.dismiss();
				}
			}
		});
		linkDialog.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linkDialog.dismiss();
			}
		});
		// A touch outside closes the dialog without applying anything, the same as the cancel
		// button.
		linkDialog.setCanceledOnTouchOutside(true);
		linkDialog.show();
		DialogManager.getInstance().addDialog(linkDialog);
	}
	
	/**
	 * 删除笔记
	 * @param note
	 */
	private void deleteNote(NoteDrawListener note) {
		// The note's own drawing is cancelled first, and the listener is told afterwards.
		note.cancelDraw();
		if ( menuListener != null )
			menuListener.onNoteDeleted();
	}

    /**
     * 恢复菜单按钮，隐藏颜色/线条菜单
     */
	private void hideMenu() {
		// Reverses the panel swap: the button row becomes visible at once and slides in from the
		// left while the panel slides out to the right.
		menuButtonsView.setVisibility(View.VISIBLE);
		// An Animation holds a single listener, so this replaces the one set by showColorMenu or
		// showLineMenu; the panel is hidden and the listener called only when the slide-out ends,
		// so the panel stays visible while it moves.
		this.slideOutRight.setAnimationListener(
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						colorLineView.setVisibility(View.GONE);
						if ( menuListener != null )
							menuListener.onMenuToggled();
					}
				});
		slideInLeft.setDuration(400);
		slideOutRight.setDuration(400);
		this.menuButtonsView.startAnimation(slideInLeft);
		this.colorLineView.startAnimation(slideOutRight);
	}

	/**
	 * 显示颜色菜单
	 * @param note
	 * @param v
	 */
	private void showColorMenu(final NoteDrawListener note, View v) {
		// Does nothing without a layer. The panel is made visible before it slides in, and the
		// button row is hidden only when its slide-out ends, so both stay on screen during the
		// swap. Unlike hideMenu, the listener is told at the start.
		if ( note == null ) return;
		colorLineView.setVisibility(View.VISIBLE);
		colorMenuView.setVisibility(View.VISIBLE);
		lineMenuView.setVisibility(View.GONE);
		StatWrapper.annoChangeColor(getContext());
		if ( menuListener != null )
			menuListener.onMenuToggled();
		this.slideOutLeft.setAnimationListener(
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
								menuButtonsView.setVisibility(View.GONE);
					}
				});
		slideOutLeft.setDuration(400);
		slideInRight.setDuration(400);
		colorLineView.startAnimation(slideInRight);
		menuButtonsView.startAnimation(slideOutLeft);
	}

	/**
	 * 显示线条大小菜单
	 * @param note
	 * @param v
	 */
	private void showLineMenu(final NoteDrawListener note, View v) {
		// Same swap as showColorMenu, with the line panel shown and the colour panel hidden.
		if ( note == null ) return;
		colorLineView.setVisibility(View.VISIBLE);
		colorMenuView.setVisibility(View.GONE);
		lineMenuView.setVisibility(View.VISIBLE);
		if ( menuListener != null )
			menuListener.onMenuToggled();
		StatWrapper.annoChangeLine(getContext());
		this.slideOutLeft.setAnimationListener(
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {	
					}
					@Override
					public void onAnimationEnd(Animation animation) {
								menuButtonsView.setVisibility(View.GONE);
					}
				});
		slideOutLeft.setDuration(400);
		slideInRight.setDuration(400);
		colorLineView.startAnimation(slideInRight);
		menuButtonsView.startAnimation(slideOutLeft);
	}
	
	/**
	 * Offsets are fractions of the view's own width: 1.0f is one width to the right and -1.0f one
	 * width to the left, with Y fixed at 0. The four animations are shared across calls, and each
	 * call sets a 400 ms duration before starting them.
	 */
	private Animation slideInRight = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0,
	        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	  
	private Animation slideOutLeft = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f,
	        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	
	private Animation slideInLeft = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0,
	        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	  
	private Animation slideOutRight = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f,
	        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	
	private View menuButtonsView;
	private Button colorButton;
	private Button lineSizeButton;
	private Button deleteButton;
	private Button editLinkButton;
	
	private View colorLineView;
	private View colorMenuView;
	private View lineMenuView;
	private Button backButton;
	
	private RadioGroup colorGroup;
	private RadioButton redRadio;
	private RadioButton greenRadio;
	private RadioButton yellowRadio;
	private RadioButton blueRadio;
	private RadioButton purpleRadio;
	
	private RadioGroup lineSizeGroup;
	private RadioButton lineSize1Radio;
	private RadioButton lineSize2Radio;
	private RadioButton lineSize3Radio;
	
	public NotePenView getLayer() {
		return layer;
	}

	/**
	 * Syncs the radios to the layer's current colour and width, then shows the link button and
	 * hides the line-size button for toolType 6, or does the reverse for any other tool type.
	 */
	public void setLayer(NotePenView layer) {
		this.layer = layer;
		setRadioCheckByColor(layer.getColor());
		setRadioCheckByLineSize(layer.getPenWidth());
		//根据不同的toolbar显示不同的按钮
		if (layer.toolType == 6) {
			editLinkButton.setVisibility(View.VISIBLE);
			if (lineSizeButton != null)
				lineSizeButton.setVisibility(View.GONE);
		}
		else {
			if (editLinkButton != null)
				editLinkButton.setVisibility(View.GONE);
			if (lineSizeButton != null)
				lineSizeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes effect at the next showLinkDialog, since each dialog receives the values only when it
	 * is built.
	 */
	public void setPageTypeCounts(HashMap<Integer, Integer> pageTypeCounts,
			int pageCount) {
		this.pageTypeCounts = pageTypeCounts;
		this.pageCount = pageCount;
	}
	
	/**
	 * Optional; every call site checks for null before notifying.
	 */
	public void setNoteMenuAction(NoteMenuListener listener) {
		this.menuListener = listener;
	}
	
}
