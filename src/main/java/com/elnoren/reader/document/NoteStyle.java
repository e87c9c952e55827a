/*
 * Gathers the integer codes shared by the note and selection code: pen widths, note types, ARGB
 * highlight colors, search providers, note handling states, touch and drag-handle targets, and
 * menu buttons and menu layouts. Codes are compared only within their own group, and several
 * groups reuse the values 0 to 2.
 */
package com.elnoren.reader.document;

public class NoteStyle {

	/**
	 * Each value is the pen width itself, in pixels.
	 */
	public static final int PEN_WIDTH_1PIX = 1;
	public static final int PEN_WIDTH_2PIX = 2;
	public static final int PEN_WIDTH_5PIX = 5;
	public static final int PEN_WIDTH_10PIX = 10;
	public static final int PEN_WIDTH_20PIX = 20;
	public static final int PEN_WIDTH_25PIX = 25;
	public static final int PEN_WIDTH_30PIX = 30;
	public static final int PEN_WIDTH_35PIX = 35;
	public static final int PEN_WIDTH_40PIX = 40;
	
	// 定义标注类型
	public static final int NOTE_TYPE_NULL = 0;
	/**
	 * NOTE_TYPE_NULL above is also the default type of a fresh or reset NoteInfo.
	 */
	public static final int NOTE_TYPE_HIGHLIGHT = 1;
	public static final int NOTE_TYPE_POSTIL = 2;
	public static final int NOTE_TYPE_LINEAR = 3;
	public static final int NOTE_TYPE_RECT = 4;
	public static final int NOTE_TYPE_LIBERAL_LINE = 5;
	public static final int NOTE_TYPE_LINK = 6;
	public static final int NOTE_TYPE_EDIT = 7;//编辑模式

	// 笔记颜色定义
	public static final int COLOR_BLACK = 0x80000000;
	/**
	 * These are Android ARGB ints whose high byte is alpha: 0x80 here gives about half opacity,
	 * the transparent yellow uses 0x20, and the split line is fully opaque at 0xFF.
	 */
	public static final int COLOR_RED = 0x80FF0000;
	public static final int COLOR_GREEN = 0x8035FF43;
	public static final int COLOR_BLUE = 0x800000FF;
	public static final int COLOR_PURPLE = 0x80E09DFF;
	public static final int COLOR_YELLOW = 0x80FFFF00;
	public static final int COLOR_YELLOW_TRANSPARENT = 0x20FFFF00;
	public static final int COLOR_SELECTED = 0x8000CCFF;
	public static final int COLOR_SPLIT = 0xFF157DD7; // 翻页分隔线颜色

	// 搜索接口
	public static final int SEARCH_PORT_ZHIZHEN = 0;
	public static final int SEARCH_PORT_BAIDU = 1;
	public static final int SEARCH_PORT_GOOGLE = 2;

	// 标注处理状态
	public final static int NOTE_ADD = 0;
	public final static int NOTE_EDIT = 1; // 在无菜单模式下有效
	public final static int NOTE_SPACE = 2; // 空白处，仅有菜单

	// 手机触点操作控制
	public final static int TOUCH_POINT_NULL = 0;
	public final static int TOUCH_POINT_BEGIN = 1;
	public final static int TOUCH_POINT_END = 2;
	
	// 控制手柄的拖动点
	public final static int HANDLE_NULL  = 0;//无控制
	public final static int HANDLE_START = 1;//首字
	public final static int HANDLE_END   = 2;//尾字
	
	// 菜单按钮控制
	public final static int MENU_BUTTON_COPY = 0;
	public final static int MENU_BUTTON_HIGHLIGHT = 1;
	public final static int MENU_BUTTON_POSTIL = 2;
	public final static int MENU_BUTTON_SEARCH = 3;
	public final static int MENU_BUTTON_SELECTALL = 4;
	public final static int MENU_BUTTON_COLOR = 5;
	public final static int MENU_BUTTON_DELETE  = 6;

	// 菜单显示项控制
	public final static int MENU_TYPE_ADD   = 0;
	/**
	 * These mirror NOTE_ADD, NOTE_EDIT and NOTE_SPACE value for value, so the two groups line up
	 * one to one.
	 */
	public final static int MENU_TYPE_EDIT  = 1;
	public final static int MENU_TYPE_SPACE = 2;
	

}
