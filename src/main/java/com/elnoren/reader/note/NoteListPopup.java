/*
 * Builds and drives a popup that lists a book's notes, lets the user jump to or delete them, and
 * switches between the user's own notes and another user's notes. Page notes come from
 * noteDataSource. For book types 51, 2 and 100, highlight pages also come from noteManager, and
 * mergeNotes joins the two by page number into one list; other book types show page notes alone.
 * Each load swaps in a fresh adapter and starts a NoteRenderThread, which draws a thumbnail into
 * each item's map and posts RefreshHandler.MSG_REFRESH so the adapter redraws on the handler's
 * thread. User actions leave the class as numbered messages on the outer Handler, or as a direct
 * NoteMessageSink call for show/hide, so the setters must be called before showPopup.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.reader.NoteMessageSink;
import com.elnoren.reader.NoteQuickPopup;
import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.notexml.NoteXmlParser;
import com.elnoren.reader.notexml.PdfNoteXmlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NoteListPopup {
   
    private Context context;
    private NoteXmlParser noteDataSource; // 笔记数据源
    /**
     * Only the highlight path needs this; loadSharedNotes returns without loading anything while
     * it is null, and deleteSharedNote calls it directly.
     */
    private PdfNoteXmlParser noteManager; // 笔记管理类
    /**
     * Replaced by a new list on each load and set to null by clearNotes, so it can be null between
     * a tab switch and the next load.
     */
    private List<Map<String, Object>> pageNotes; // 页面对象列表
    /**
     * On the highlight path this holds the merged list returned by mergeNotes, not the raw
     * highlight pages. Positions in the note list index into it for clicks and deletes.
     */
    private List<Map<String, Object>> sharedNotes; // 划线对象列表
    private View contentView;
    private NoteListAdapter sharedNoteAdapter; // 划线笔记适配器
    private PageNoteAdapter pageNoteAdapter; // 页面笔记适配器
    private NoteUserAdapter userAdapter; // 用户适配器

    private ListView noteListView; // 笔记列表
    private ListView userListView; // 用户列表
    private Button deleteAllButton; // 删除所有笔记
    private Button myNoteButton; // 我的笔记按钮
    private Button othersNoteButton; // 别人的笔记按钮
    private Button refreshButton; // 刷新当前人笔记
    private TextView titleView; // 视图标题
    private TextView shareTipView; // 共享提示
    private CheckBox shareCheckBox; // 共享复选框
    private TextView shareLabel; // 共享label
    private LinearLayout listLayout; // 所有笔记视图
    private Handler handler; // 向外发送消息
    private RefreshHandler refreshHandler; // 刷新Adapter
    /**
     * Each load cancels the thread held here before storing a new one, so later loads stop earlier
     * ones between items.
     */
    private NoteRenderThread renderThread; // 生成笔记图片的线程
    /**
     * The values 51, 2 and 100 select the merged highlight path in refreshNotes,
     * NoteClickListener, RefreshHandler and deleteNote; these four checks must stay in step. Any
     * other value selects page notes only.
     */
    private int bookType; // 图书类型
    /**
     * Only blocks the long-press delete; delete-all is governed by the button's own visibility.
     */
    private boolean readOnly = false; // 是否能编辑笔记
    private PdfNoteView pdfNoteView;
    /**
     * The same list object is handed to userAdapter, so updateUserList edits it in place and then
     * notifies the adapter.
     */
    private ArrayList<String> userNames; // 用户名称的数组
    private PopupWindow popupWindow;
    private NoteQuickPopup popupHelper;
    /**
     * 1 selects night styling; any other value gets day styling. It is read when showPopup,
     * applyTheme, the loaders and the user-list listeners run, so changing it takes effect on the
     * next show or load.
     */
    private int nightMode = 0; // 夜间模式
    private Button viewHideButton; // 查看和隐藏笔记内容
    private boolean noteVisible = true; // 查看还是隐藏笔记内容
    private int tabMode; // 0: 我的笔记, 1: 他人的笔记
    private String currentUser; // 当前用户
    /**
     * Kept across tab switches, so going back to the others tab reloads the last chosen user
     * without a new pick.
     */
    private String selectedUser; // 从列表中选择的用户
    private NoteMessageSink noteMessageSink; // 监听笔记消息

    /**
     * PageNumComparator, 按页码升序排列
     */
    class PageNumComparator implements Comparator {

        /**
         * Orders by the numeric value of pageNum, e.g. "9" before "10", which a string compare
         * would reverse. pageNum must be a String holding a decimal integer, or the cast or
         * parseInt throws; the second comparison repeats the first, so equal pages return 0.
         */
        public int comparePageNum(Map<String, Object> a,
                Map<String, Object> b) {
            String aPageNum = (String) a.get("pageNum");
            String bPageNum = (String) b.get("pageNum");
            int int_aTMP = Integer.parseInt(a.get("pageNum").toString());
            int int_bTMP = Integer.parseInt(b.get("pageNum").toString());
            if (int_aTMP > int_bTMP) {
                return 1;
            } else if (int_aTMP < int_bTMP) {
                return -1;
            } else {
                int int_a = Integer.parseInt(aPageNum);
                int int_b = Integer.parseInt(bPageNum);
                if (int_a > int_b) {
                    return 1;
                } else if (int_a < int_b) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }

        /**
         * Raw Comparator, so it takes Objects and casts them to maps; passing a list of anything
         * else throws ClassCastException.
         */
        public int compare(Object object1, Object object2) {
            Map<String,Object> m1 = (Map<String,Object>) object1;
            Map<String,Object> m2 = (Map<String,Object>) object2;
            return comparePageNum(m1, m2);
        }
    }

    /**
     * PageTypeComparator，按页面类型升序排列
     */
    class PageTypeComparator implements Comparator {

        /**
         * Orders by the Integer under pageType, then by numeric pageNum. pageType must be an
         * Integer and pageNum a String, or the casts throw.
         */
        public int comparePageType(Map<String, Object> a,
                Map<String, Object> b) {
            String aPageNum = (String) a.get("pageNum");
            String bPageNum = (String) b.get("pageNum");
            int aPageType = (Integer) a.get("pageType");
            int bPageType = (Integer) b.get("pageType");
            if (aPageType > bPageType) {
                return 1;
            } else if (aPageType < bPageType) {
                return -1;
            } else {
                int int_a = Integer.parseInt(aPageNum);
                int int_b = Integer.parseInt(bPageNum);
                if (int_a > int_b) {
                    return 1;
                } else if (int_a < int_b) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }

        /**
         * Raw Comparator entry point that casts both arguments to maps and delegates.
         */
        public int compare(Object object1, Object object2) {
            Map<String,Object> m1 = (Map<String,Object>) object1;
            Map<String,Object> m2 = (Map<String,Object>) object2;
            return comparePageType(m1, m2);
        }
    }

    /**
     * 构造函数
     * 
     * @param context
     *            上下文对象
     * @param handler
     *            回调函数
     * @param mananger
     *            笔记数据源
     */
    public NoteListPopup(Context context, Handler handler, NoteXmlParser mananger) {
        this.context = context;
        this.handler = handler;
        this.noteDataSource = mananger;
        this.tabMode = 0; // 默认是我的笔记
        // Must run before the listener setup below, which dereferences the views found here.
        initViews();
        // The no-argument Handler constructor binds to the calling thread's Looper, so the popup
        // has to be built on a thread that has one, normally the UI thread; render results are
        // delivered there.
        refreshHandler = new RefreshHandler();
        noteListView.setOnItemClickListener(new NoteClickListener());
        noteListView
                .setOnItemLongClickListener(new NoteLongClickListener());
        bindListeners();
        // shareCheckListener is a field initializer, which runs before this constructor body, so
        // it is already non-null here.
        shareCheckBox.setOnCheckedChangeListener(shareCheckListener);
        userNames = new ArrayList<String>();
        userAdapter = new NoteUserAdapter(context, ResourceUtil.getResourceId(context,
                "layout", "note_user_list_item"), userNames);
        userListView.setAdapter(userAdapter);
        userListView.setOnItemClickListener(new UserClickListener());
    }

    /**
     * Wires the delete-all, refresh, tab and show/hide buttons. The outer handler receives what=4
     * for refresh, what=3 for my notes and what=2 for loading a user.
     */
    private void bindListeners() {

        // 删除所有笔记
        deleteAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the dialog only when at least one list has entries; with both null or
                // empty the tap does nothing.
                if ((pageNotes != null && pageNotes.size() > 0)
                        || (sharedNotes != null && sharedNotes.size() > 0)) {
                    String deleteAll = context
                            .getString(ResourceUtil.getResourceId(context, "string",
                                    "note_sure_to_delete_all")); // 确实要删除吗？
                    // Index -1 tells deleteNote to remove all notes rather than one row.
                    Dialog dialog = createDeleteDialog(deleteAll, -1);
                    dialog.show();
                    // 加入统一管理
                    DialogManager.getInstance().addDialog(dialog);
                }
            }
        });

        // 刷新笔记
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 请求刷新该用户的笔记
                handler.obtainMessage(4, selectedUser).sendToTarget();
            }
        });

        // 我的笔记
        myNoteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tabMode = 0; // 设置为我的笔记视图
                userListView.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.VISIBLE); // 显示删除全部笔记
                // Sharing controls appear only for a non-empty current user other than
                // "unRegister" (case-insensitive); a null user hides them.
                if (currentUser == null || currentUser.length() <=0 || currentUser.equalsIgnoreCase("unRegister")) {
                    // 没有注册或登录
                    setShareVisibility(View.GONE);
                }
                else {
                    setShareVisibility(View.VISIBLE);
                }
                if (nightMode == 1) {
                    othersNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
                            "btn_right_normal_night"));
                    myNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
                            "btn_left_press_night"));
                }
                else{
                    othersNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
                            "btn_right_normal"));
                    myNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
                            "btn_left_press"));
                }

                // 发送消息，切换到我的笔记
                handler.obtainMessage(3).sendToTarget();
            }
        });

        // 他人的笔记
        othersNoteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Switching to another user's notes first empties the local lists via clearNotes,
            	// then loads the selected user or shows an empty list.
            	tabMode = 1; // 设置为别人的笔记视图
            	userListView.setVisibility(View.VISIBLE);
            	refreshButton.setVisibility(View.VISIBLE);
            	deleteAllButton.setVisibility(View.GONE); // 隐藏删除所有笔记
            	setShareVisibility(View.GONE);            	
            	if (nightMode == 1) {
                    myNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
                            "btn_left_normal_night"));
					othersNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
							"btn_right_press_night"));
				}
                else{
                    myNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
                            "btn_left_normal"));
                    othersNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
                            "btn_right_press"));
                }
				clearNotes();
                // With a user already chosen, loading is asked of the outer handler and the list
                // row is re-highlighted. The notes themselves arrive later through that handler's
                // own path.
                if (selectedUser != null) {
                    // 请求加载已选择用户的笔记
                    handler.obtainMessage(2, selectedUser).sendToTarget();
                    refreshUserHighlight();
                }
                else {
                	// 清除数据
                	if (bookType == 51 || bookType == 2 || bookType == 100) {
                	    if (pageNotes != null) pageNotes.clear();
                	    if (sharedNotes != null) sharedNotes.clear();
                	}
                	else {
                	    if (pageNotes != null) pageNotes.clear();
                	}
            		// clearNotes has already dropped both lists, so this refresh only makes the
            		// current adapter redraw what it holds.
            		refreshHandler.obtainMessage(RefreshHandler.MSG_REFRESH).sendToTarget();
                }
            }
        });

        // 查看和隐藏当前的笔记
        viewHideButton.setOnClickListener(hideNoteListener);
    }

    /**
     * 刷新用户选择状态
     */
    private void refreshUserHighlight() {
        // Pairs the visible child at index pos with userNames entry pos. It reaches only rows
        // currently laid out, since getChildCount counts visible children.
        for (int pos = 0; pos < userListView.getChildCount(); ++pos) {
            if (userNames.get(pos).equals(selectedUser)) {
                if (nightMode == 1) {
                    userListView.getChildAt(pos).setBackgroundColor(Color.rgb(71, 71, 71));
                }
                else {
                    userListView.getChildAt(pos).setBackgroundColor(Color.WHITE);
                }
            }
            else {
                if (nightMode == 1) {
                    userListView.getChildAt(pos).setBackgroundColor(Color.argb(255, 51, 51, 51));
                }
                else {
                    userListView.getChildAt(pos).setBackgroundColor(Color.argb(255, 243, 243, 238));
                }
            }
        }
    }
    
    /**
     * 设置是否共享
     */
    public void setShareChecked(boolean checked) {
    	// Guarded against null because the checkbox comes from a layout lookup. setChecked fires
    	// shareCheckListener when the state actually changes.
    	if (shareCheckBox != null) {
    		shareCheckBox.setChecked(checked);
    	}
    }

    /**
     * 初始化界面视图
     */
    protected void initViews() {
        // Each lookup resolves ids by name through ResourceUtil, so a renamed layout id makes
        // findViewById return null and the first use of that field throw.
        contentView = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context,
                "layout", "book_note_list_popup"), null);
        noteListView = (ListView) contentView
                .findViewById(ResourceUtil.getResourceId(context, "id", "note_list_lv_list"));
        userListView = (ListView) contentView
            .findViewById(ResourceUtil.getResourceId(context, "id", "note_list_lv_users"));
        deleteAllButton = (Button) contentView
                .findViewById(ResourceUtil.getResourceId(context, "id", "btn_delete_all_note"));
        refreshButton = (Button) contentView
                .findViewById(ResourceUtil.getResourceId(context, "id", "btn_note_refresh"));
        othersNoteButton = (Button) contentView.findViewById(
        		ResourceUtil.getResourceId(context, "id", "btnOthersNote"));
        myNoteButton = (Button) contentView.findViewById(
        		ResourceUtil.getResourceId(context, "id", "btnMyNote"));
        shareCheckBox = (CheckBox) contentView.findViewById(
        		ResourceUtil.getResourceId(context, "id", "cbShareMyNote"));
        shareLabel = (TextView) contentView.findViewById(
        		ResourceUtil.getResourceId(context, "id", "tvShareMyNote"));
        titleView = (TextView) contentView
                .findViewById(ResourceUtil.getResourceId(context, "id", "note_list_tv_title"));
        // Looked up with the same id "tvShareMyNote" as shareLabel, so both fields name the same
        // view.
        shareTipView = (TextView) contentView.findViewById(ResourceUtil.getResourceId(context,
        		"id", "tvShareMyNote"));
        listLayout = (LinearLayout) contentView.findViewById(
                ResourceUtil.getResourceId(context, "id", "note_list_ll_list"));
        viewHideButton = (Button) contentView.findViewById(ResourceUtil.getResourceId(
        		context, "id", "btn_view_hide_note"));
    }

    /**
     * 显示笔记列表，生成图片
     * 
     * @param anchor
     */
    public void showPopup(View anchor) {
        // The popup wrapper is made once and kept; later calls reuse it with the anchor given on
        // the first call.
        if (popupHelper == null) {
            popupHelper = new NoteQuickPopup(anchor, contentView);
            popupHelper.setGravity(Gravity.CENTER_HORIZONTAL);
            popupHelper.setMargin(20);
            popupHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Dismissing stops thumbnail rendering after the item in progress, since the
                    // thread checks its flag only between items.
                    if (renderThread != null) {
                        renderThread.cancel();
                    }
                }
            });       
        }
        // Data loads before showing, and each load starts a new render thread. In the others tab
        // with no user chosen, clearNotes then cancels that thread and empties the lists.
        refreshNotes();
        if (tabMode == 1 && (selectedUser == null || selectedUser.length() <= 0)) { //他人笔记视图并且没有选择用户
        	clearNotes(); // 清空笔记列表
        }
        // Night mode is pushed into the user adapter and the theme right before showing; the note
        // adapters got it when they were created in the loaders.
        userAdapter.setNightMode(nightMode);
        applyTheme(); // 设置主题
        popupHelper.setNightMode(nightMode); //设置夜间模式
        popupHelper.show();
    }

    /**
     * 应用指定的主题
     */
    private void applyTheme() {
        // 设置笔记视图可见性
        if (noteVisible) {
            // Button text follows noteVisible, which setNoteVisible or the show/hide button may
            // have changed since the last show.
            viewHideButton.setText(ResourceUtil.getResourceId(context, "string", "hide_note"));
        }
        else {
            viewHideButton.setText(ResourceUtil.getResourceId(context, "string", "view_note"));
        }
        // Each branch sets text colours, backgrounds and the tab button pair. tabMode 0 presses
        // the left button, 1 the right; any other tabMode leaves the tab backgrounds unchanged.
        if (nightMode == 1) { // 夜间模式
            int nightTextColor = context.getResources().getColor(ResourceUtil.getResourceId(
            		context, "color", "night_mode_text_color"));
            titleView.setTextColor(nightTextColor);
            shareTipView.setTextColor(nightTextColor);
            userListView.setBackgroundResource(ResourceUtil.getResourceId(context,
                    "drawable", "shape_bg_listview_night"));
            listLayout.setBackgroundResource(ResourceUtil.getResourceId(context,
                    "drawable", "epub_lum_back_nightmode"));
            deleteAllButton.setTextColor(nightTextColor);
            deleteAllButton.setBackgroundResource(ResourceUtil.getResourceId(context,
                    "drawable", "popup_btn_night"));
            refreshButton.setTextColor(nightTextColor);
            refreshButton.setBackgroundResource(ResourceUtil.getResourceId(context,
                    "drawable", "popup_btn_night"));
            myNoteButton.setTextColor(nightTextColor);
            othersNoteButton.setTextColor(nightTextColor);
            viewHideButton.setTextColor(nightTextColor);
            viewHideButton.setBackgroundResource(ResourceUtil.getResourceId(context,
                    "drawable", "popup_btn_night"));
            // 按当前标签设置切换按钮背景
            if(tabMode == 0) 
            {
            	othersNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
            			"btn_right_normal_night"));
              	myNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
              			"btn_left_press_night"));
            }
            else if(tabMode == 1)
            {
            	 othersNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
             			"btn_right_press_night"));
               	myNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
               			"btn_left_normal_night"));
            }
        }
        else { // 非夜间模式
            int textColor = context.getResources().getColor(ResourceUtil.getResourceId(context,
                    "color", "read_set_text_color"));
            titleView.setTextColor(textColor);
            shareTipView.setTextColor(textColor);
            userListView.setBackgroundResource(ResourceUtil.getResourceId(context,
                    "drawable", "shape_bg_listview"));
            listLayout.setBackgroundResource(ResourceUtil.getResourceId(context,
                    "drawable", "epub_lum_back"));
            deleteAllButton.setTextColor(textColor);
            deleteAllButton.setBackgroundResource(ResourceUtil.getResourceId(context,
                    "drawable", "popup_btn"));
            refreshButton.setTextColor(textColor);
            refreshButton.setBackgroundResource(ResourceUtil.getResourceId(context,
                    "drawable", "popup_btn"));
            myNoteButton.setTextColor(textColor);
            othersNoteButton.setTextColor(textColor);
            viewHideButton.setTextColor(textColor);
            viewHideButton.setBackgroundResource(ResourceUtil.getResourceId(context,
                    "drawable", "popup_btn"));
            // 按当前标签设置切换按钮背景
            if(tabMode == 0) 
            {
            	othersNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
            			"btn_right_normal"));
              	myNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
              			"btn_left_press"));
            }
            else if(tabMode == 1)
            {
            	 othersNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
             			"btn_right_press"));
               	 myNoteButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
               			"btn_left_normal"));
            }
        }
    }

    /**
     * 清空笔记数据
     */
    private void clearNotes() {
		// Cancels rendering before the lists go. Each list is cleared and then set to null, so the
		// list object itself is emptied for any other holder, not just unreferenced here.
		if (renderThread != null) {
			renderThread.cancel();
		}
		if (pageNotes != null) {
			pageNotes.clear(); // 清空页面笔记列表
			pageNotes = null;
		}
		if (sharedNotes != null) {
			sharedNotes.clear(); // 清空划线笔记列表
			sharedNotes = null;
		}
    }

    /**
     * 刷新当前笔记列表
     */
    public void refreshNotes() {
        // Chooses the loader by book type; bookType must be set with setBookType before this runs,
        // or the default 0 selects page notes.
        if (bookType == 51
                || bookType == 2
                || bookType == 100) {
            loadSharedNotes();
        }
        else {
            loadPageNotes();
        }
    }

    /**
     * 加载页面笔记和划线笔记数据
     */
    public void loadSharedNotes() {
        // With either source missing it returns at once, leaving the previous lists, adapter and
        // render thread in place.
        if (noteManager == null || noteDataSource == null) {
            return;
        }
        // Stop the old thread before its lists are cleared and replaced below.
        if (renderThread != null) {
            renderThread.cancel();
        }
        if (pageNotes != null) {
            pageNotes.clear();
            pageNotes = null;
        }
        if (sharedNotes != null) {
            sharedNotes.clear();
            sharedNotes = null;
        }
        pageNotes = new ArrayList<Map<String, Object>>();
        // 1、加载页面笔记
        PageTypeComparator typeCompartor = new PageTypeComparator();
        // Fills pageNotes in place; here no handler is passed, unlike loadPageNotes.
        noteDataSource.loadPages(pageNotes, null);
        // Sorted by type, then stably by page. mergeNotes walks this list in order, so the merge
        // assumes page numbers rise along it.
        Collections.sort(pageNotes, typeCompartor); // 页面笔记排序
        // Collections.sort is stable, so after this page sort, notes on the same page keep the
        // type order from the previous sort.
        Collections.sort(pageNotes, new PageNumComparator());
        // 2、加载划线笔记
        List<Map<String, Object>> highLightPages = noteManager
                .getHighLightPages();
        // Collections.sort sorts the list returned by getHighLightPages itself, so its order
        // changes for any other holder of that list.
        PageNumComparator pageNumCompartor = new PageNumComparator();
        if (highLightPages != null) {
            Collections.sort(highLightPages, pageNumCompartor);
        }

        // mergeNotes reads the pageNotes field, so page notes must be loaded and sorted above
        // first. A null highlight list is replaced by an empty one, giving page notes only.
        sharedNotes = mergeNotes(highLightPages != null ? highLightPages
                : new ArrayList<Map<String, Object>>());
        // A new adapter is built on each load so it holds the newly merged list rather than the
        // replaced one.
        sharedNoteAdapter = new NoteListAdapter(context, sharedNotes);
        sharedNoteAdapter.setNightMode(nightMode);
        noteListView.setAdapter(sharedNoteAdapter); // 刷新笔记列表
        // Redraws once with the rows before any thumbnail exists; the render thread sends further
        // refreshes as bitmaps arrive.
        refreshHandler.sendEmptyMessage(RefreshHandler.MSG_REFRESH);

        // 在后台线程生成笔记图片
        renderThread = new NoteRenderThread(sharedNotes, refreshHandler);
        // The thread copies sharedNotes but writes each bitmap into the shared item maps that the
        // adapter shows.
        renderThread.start();
    }

    /**
     * 加载页面笔记数据
     */
    public void loadPageNotes() {
        // Needs only noteDataSource; noteManager is not used on this path.
        if (noteDataSource == null) {
            return;
        }
        if (renderThread != null) {
            renderThread.cancel();
        }
        if (pageNotes != null) {
            pageNotes.clear();
            pageNotes = null;
        }
        pageNotes = new ArrayList<Map<String, Object>>();
        PageTypeComparator typeCompartor = new PageTypeComparator();
        // Unlike the highlight path, refreshHandler is passed to loadPages here.
        noteDataSource.loadPages(pageNotes, refreshHandler);
        // Sorted by type then page number only; no merge follows, so no second page sort is
        // needed.
        Collections.sort(pageNotes, typeCompartor);
        // A fresh adapter on the new list, with the item layout resolved by name.
        pageNoteAdapter = new PageNoteAdapter(context, pageNotes, ResourceUtil.getResourceId(
                context, "layout", "book_note_list_item"));
        pageNoteAdapter.setNightMode(nightMode);
        noteListView.setAdapter(pageNoteAdapter); // 刷新笔记列表
        refreshHandler.sendEmptyMessage(RefreshHandler.MSG_REFRESH);

        // 在后台线程生成笔记图片
        renderThread = new NoteRenderThread(pageNotes, refreshHandler);
        renderThread.start();
    }

    /**
     * 笔记点击事件
     */
    class NoteClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // 没有划线笔记数据时使用的默认值
            int pageNum = 1;
            int pageType = 6;
            // On the highlight path, pageNum and pageType are read through toString, so either
            // Strings or Integers parse. The page path instead requires a String pageNum and an
            // Integer pageType.
            if (bookType == 51
                    || bookType == 2
                    || bookType == 100) {
                if (sharedNotes != null) {
                    pageNum = Integer.parseInt(sharedNotes.get(position).get(
                            "pageNum").toString());
                    pageType = Integer.parseInt(sharedNotes.get(position).get("pageType").toString());
                }
            }
            else {
                pageNum = Integer.parseInt((String) pageNotes.get(position)
                        .get("pageNum"));
                pageType = (Integer) pageNotes.get(position).get("pageType");
            }
            // Sent as what=1, with arg1 holding the page type and arg2 the page number. The popup
            // then closes, so the outer handler runs after dismissal.
            handler.obtainMessage(1, pageType, pageNum).sendToTarget();
            popupHelper.dismiss();
        }
    }

    /**
     * 列表用户点击事件
     */
    class UserClickListener implements AdapterView.OnItemClickListener {
    	
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    // The user name comes from the same index in userNames as the clicked row. All visible
    	    // rows are then reset to the unselected colour before the clicked row gets the
    	    // selected one, so only one row stays marked.
    	    selectedUser = userNames.get(position);
    	    // 请求加载该用户的笔记
    	    handler.obtainMessage(2, selectedUser).sendToTarget();
    	    // 刷新用户选择效果
    	    for (int pos = 0; pos < parent.getChildCount(); ++pos) {
    	        if (nightMode == 1) {
                    parent.getChildAt(pos).setBackgroundColor(Color.argb(255, 51, 51, 51));
                }
    	        else {
    	            parent.getChildAt(pos).setBackgroundColor(Color.argb(255, 243, 243, 238));
    	        }
    	    }
    	    if (nightMode == 1) {
    	        view.setBackgroundColor(Color.rgb(71, 71, 71));
            }
            else {
                view.setBackgroundColor(Color.WHITE);
            }
    	}
    	
    }
    
    /**
     * 笔记长按事件
     */
    class NoteLongClickListener implements
            AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Returning true in both branches marks the long press as consumed, so a read-only
            // list neither opens the dialog nor passes the press on.
            if (readOnly) {
                return true;
            }
            String deletePage = context
                    .getString(ResourceUtil.getResourceId(context, "string", "note_sure_to_delete_page"));
            // The row position becomes the delete index; it indexes whichever list the current
            // adapter shows.
            Dialog dialog = createDeleteDialog(deletePage, position);
            dialog.show();
            DialogManager.getInstance().addDialog(dialog);
            return true;
        }
    }

    /**
     * RefreshHandler,用于刷新Adapter
     */
    class RefreshHandler extends Handler {
        /**
         * The only message this handler acts on; any other what is ignored.
         */
        public static final int MSG_REFRESH = 0;

        @Override
        public void handleMessage(Message msg) {
            // The adapter is picked by bookType at handling time, so changing the book type
            // between load and refresh notifies the other adapter, or none if that one is null.
            if (msg.what == MSG_REFRESH) {
                if (bookType == 51
                        || bookType == 2
                        || bookType == 100) {
                    if (sharedNoteAdapter != null) {
                        sharedNoteAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    if (pageNoteAdapter != null) {
                        pageNoteAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 根据页面笔记和划线笔记创建新的包含说明的笔记
     */
    public List<Map<String, Object>> mergeNotes(
            List<Map<String, Object>> sharedNotes) {
        // The parameter shadows the sharedNotes field; the field pageNotes is read directly. Both
        // lists must be sorted by ascending page number, because the walk below only moves
        // forward.
        List<Map<String, Object>> newNotes = new ArrayList<Map<String, Object>>();
        int i = 0, j = 0;
        // Both lists empty reaches no branch below and also returns an empty list.
        if (pageNotes == null || sharedNotes == null) {
        	return newNotes;
        }
        // Highlight-only entries get haszoomimg=false so the render thread skips page drawing for
        // them, and txtNote=true so deletion removes their highlights.
        if (pageNotes.size() == 0 && sharedNotes.size() > 0) {
            for (Map<String, Object> sNote : sharedNotes) {
                sNote.put("haszoomimg", false);
                sNote.put("txtNote", true);
                newNotes.add(sNote);
            }
            return newNotes;
        } else if (pageNotes.size() > 0 && sharedNotes.size() == 0) {
            for (Map<String, Object> pNote : pageNotes) {
                pNote.put("txtNote", false);
                newNotes.add(pNote);
            }
            return newNotes;
        } else if (pageNotes.size() > 0 && sharedNotes.size() > 0) {
            // Two-pointer merge. Example: page notes on pages [2,5] and highlights on [2,3,7] give
            // 2 (the page map carrying the highlight's t_HIGH), 3, 5, 7. The maps are changed in
            // place and reused, not copied.
            while (i < pageNotes.size() || j < sharedNotes.size()) {
                Map<String, Object> pageItem = i < pageNotes.size() ? pageNotes
                        .get(i) : null;
                Map<String, Object> shareItem = j < sharedNotes.size() ? sharedNotes
                        .get(j)
                        : null;
                if (pageItem != null && shareItem != null) {
                    int pageItemPage = Integer.parseInt(pageItem.get("pageNum")
                            .toString());
                    int shareItemPage = Integer
                            .parseInt(shareItem.get("pageNum").toString());
                    // A page note and a highlight on the same page become one entry: the page map
                    // gets the highlight list, so it is drawn and deleted as both kinds.
                    if (pageItemPage == shareItemPage) {
                        pageItem.put("t_HIGH", shareItem.get("t_HIGH"));
                        pageItem.put("txtNote", true);
                        newNotes.add(pageItem);
                        ++i;
                        ++j;
                    } else if (pageItemPage > shareItemPage) {
                        shareItem.put("haszoomimg", false);
                        shareItem.put("txtNote", true);
                        newNotes.add(shareItem);
                        ++j;
                    } else {
                        // The page note's page comes first, so it is emitted as a page-only entry
                        // without highlight deletion.
                        pageItem.put("txtNote", false);
                        newNotes.add(pageItem);
                        ++i;
                    }
                } else if (pageItem == null && shareItem != null) {
                    shareItem.put("haszoomimg", false);
                    shareItem.put("txtNote", true);
                    newNotes.add(shareItem);
                    ++j;
                } else if (pageItem != null && shareItem == null) {
                    pageItem.put("txtNote", false);
                    newNotes.add(pageItem);
                    ++i;
                }
            }
        }
        return newNotes;
    }

    /**
     * 笔记渲染线程，为每条笔记生成缩略图
     */
    class NoteRenderThread extends Thread {
        /**
         * Cleared by cancel from another thread and checked once per item in run.
         */
        private boolean running = true;
        private Handler resultHandler;
        /**
         * Per-item drawing state follows; these fields are overwritten for each item before the
         * draw helpers read them.
         */
        private List<Map<String, Object>> pageItems;
        private List<Map<String, Object>> lines;
        private List<Map<String, Object>> liberalLines;
        private List<Map<String, Object>> highlights;
        private List<Map<String, Object>> notes;
        private List<Map<String, Object>> links;
        private List<HighLightInfo> highlightInfos;
        private Paint paint;
        /**
         * Scale from page coordinates to the 77 by 103 thumbnail, read from each item's zoomValue.
         */
        private float zoom;
        private Bitmap tagBitmap;

        public NoteRenderThread(List<Map<String, Object>> pageItems,
                Handler resultHandler) {
            // Copies the list so later clearing or replacing of the caller's list does not change
            // what this thread walks. The item maps themselves are still shared.
            this.pageItems = new ArrayList<Map<String, Object>>(pageItems);
            this.resultHandler = resultHandler;

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(false);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.FILL);

            // The tag icon is decoded once on the constructing thread and rescaled per item by the
            // tag helpers.
            tagBitmap = BitmapFactory.decodeResource(context.getResources(),
                    ResourceUtil.getResourceId(context, "drawable", "note_tag_icon_yel"));
        }

        @Override
        public void run() {
            // Each item gets a new 77 by 103 ARGB bitmap, even when nothing is drawn into it.
            for (int index = 0; index < pageItems.size() && running; index++) {
                Bitmap bitmap = null;
                Map<String,Object> item = pageItems.get(index);
                bitmap = Bitmap.createBitmap(77, 103,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Every item must hold a Boolean under haszoomimg, or the unboxing throws and ends
                // the thread. mergeNotes supplies false for highlight-only entries; page entries
                // must bring their own.
                if ((Boolean)item.get("haszoomimg")) {//有带说明的图片,或者是批注
                    lines = (List<Map<String, Object>>) item.get("lines");
                    liberalLines = (List<Map<String, Object>>) item
                            .get("liberalLs");
                    highlights = (List<Map<String, Object>>) item
                            .get("highLts");
                    notes = (List<Map<String, Object>>) item.get("notes");
                    links = (List<Map<String, Object>>) item.get("links");
                    zoom = (Float) pageItems.get(index).get("zoomValue");
                    // Drawing order sets layering: freehand lines, lasso lines, filled boxes,
                    // links, then note markers on top.
                    drawLines(canvas);
                    drawLiberalLines(canvas);
                    drawHighlightBoxes(canvas);
                    drawLinks(canvas);
                    drawNoteMarkers(canvas);
                }
                // A merged entry can have both haszoomimg and t_HIGH, and then both layers go on
                // the same canvas.
                if (item.get("t_HIGH") != null) {//划线
                    zoom = (Float) pageItems.get(index).get("zoomValue");
                    highlightInfos = (List<HighLightInfo>) item.get("t_HIGH");
                    drawHighlights(canvas);
                    drawNoteTags(canvas);
                }

                // The bitmap is stored in the item map from this background thread. The refresh
                // message then makes the adapter reread the maps on the handler's thread.
                item.put("bitmap", bitmap);
                // 通知Adapter刷新图片
                if (resultHandler != null) {
                    resultHandler.sendEmptyMessage(RefreshHandler.MSG_REFRESH);
                }
            }

        }

        /**
         * 绘制颜色标记
         */
        private void drawHighlights(Canvas canvas) {
        	// 带说明的划线笔记
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(1f);
            // Height in page units of one text line, used for both the line count and each band's
            // top.
            float infoHeight = 15;
            for (int j = 0; j < highlightInfos.size(); j++) {
                HighLightInfo hLightInfo = highlightInfos.get(j);

                // Drawn as bands: every noteType 1, and noteType 2 only when its note text differs
                // from its tip text. Equal-text type 2 notes get just an icon from drawNoteTags.
                if (hLightInfo.noteType == 1
                        || (hLightInfo.noteType == 2 && !hLightInfo.noteText
                                .equals(hLightInfo.tipText))) {
                    float startX = Float.valueOf(hLightInfo.startX);
                    float startY = Float.valueOf(hLightInfo.startY);
                    float endX = Float.valueOf(hLightInfo.endX);
                    float endY = Float.valueOf(hLightInfo.endY);
                    int color = hLightInfo.color;
                    paint.setColor(color);
                    // The line count comes from the vertical span. Example: startY 100, endY 145
                    // gives (145-100)/15 = 3.
                    int lineCount = (int) ((int) endY - startY) / 15;

                    // x values that would land past 77 after scaling are pulled back so they scale
                    // to 75. Example: zoom 0.5, startX 200 gives 100 > 77, so startX becomes 150,
                    // which scales to 75.
                    if (zoom * startX > 77) {
                        startX = 75 / zoom;
                    }
                    if (zoom * endX > 77) {
                        endX = 75 / zoom;
                    }
                    // Zero or one line draws a single rectangle over the whole start–end box.
                    if (lineCount <= 1) {
                        canvas.drawRect(startX * zoom, startY * zoom, endX
                                * zoom, endY * zoom, paint);
                    } else if (lineCount > 1) {
                        // Several lines draw one band per line, each 15 units tall. With startY
                        // 100 and zoom 0.5, bands 0, 1 and 2 span y 50–57.5, 57.5–65 and 65–72.5.
                        for (int i = 0; i < lineCount; i++) {
                            if (i == 0) {
                                // The first band runs from startX to the fixed right bound and is
                                // skipped when startX already lies beyond that bound.
                                if (zoom * startX > 64.166664f)
                                    continue;
                                else {
                                    canvas.drawRect(startX * zoom, startY
                                            * zoom, 64.166664f, (infoHeight
                                            + startY) * zoom, paint);
                                }
                            } else if (i < lineCount - 1 && i > 0) {
                                // Middle bands span the fixed left and right bounds, which are
                                // bitmap pixels and not scaled by zoom.
                                canvas.drawRect(12.833333f, (infoHeight * i
                                        + startY)
                                        * zoom, 64.166664f, (infoHeight
                                        * (i + 1) + startY)
                                        * zoom, paint);
                            } else {
                                // The last band runs from the fixed left bound to endX, and is
                                // drawn only if endX lies right of that bound.
                                if (zoom * endX > 12.833333f) {
                                    canvas.drawRect(12.833333f, (infoHeight * i
                                            + startY)
                                            * zoom, endX * zoom,
                                            (infoHeight * (i + 1) + startY)
                                                    * zoom, paint);
                                }
                            }
                        }
                    }
                }
            }

        }

        /**
         * 绘制便签图标
         */
        private void drawNoteTags(Canvas canvas) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // A scaled copy of the tag icon is made for each item, because zoom can differ between
            // items.
            int tagBitmapWidth = (int) (tagBitmap.getWidth() * zoom);
            int tagBitmapHeight = (int) (tagBitmap.getHeight() * zoom);
            Bitmap newTagBitmap = Bitmap.createScaledBitmap(tagBitmap,
                    tagBitmapWidth, tagBitmapHeight, false);
            paint.setStrokeWidth(1f);
            for (int j = 0; j < highlightInfos.size(); j++) {
                HighLightInfo hLightInfo = highlightInfos.get(j);
                if (hLightInfo.noteType == 2) {
                    float startX = Float.valueOf(hLightInfo.startX);
                    float startY = Float.valueOf(hLightInfo.startY);
                    // Equal note and tip text places the icon at the note's start point. Otherwise
                    // the icon is right-aligned: with zoom 0.5 and an icon width w, x is 75 -
                    // 0.5w, so its right edge sits at 75.
                    if (hLightInfo.noteText.equals(hLightInfo.tipText))
                    {
                        canvas.drawBitmap(newTagBitmap, startX * zoom, startY
                                * zoom, paint);
                    } else {
                        canvas.drawBitmap(newTagBitmap, 75 - tagBitmap.getWidth()
                                * zoom, startY * zoom, paint);
                    }
                }
            }
        }

        /**
         * 绘制批注标记
         */
        private void drawNoteMarkers(Canvas canvas) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Same icon scaling as drawNoteTags; pen colour affects the ellipsis text drawn below,
            // not the bitmap.
            int tagBitmapWidth = (int) (tagBitmap.getWidth() * zoom);
            int tagBitmapHeight = (int) (tagBitmap.getHeight() * zoom);
            Bitmap newTagBitmap = Bitmap.createScaledBitmap(tagBitmap,
                    tagBitmapWidth, tagBitmapHeight, false);
            paint.setStrokeWidth(1f);
            for (int i = 0; i < notes.size(); i++) {
                Map<String, Object> note = notes.get(i);
                float sx = (Float) note.get("sx");
                float sy = (Float) note.get("sy");
                float ex = (Float) note.get("ex");
                float ey = (Float) note.get("ey");
                int penColor = (Integer) note.get("penColor");
                paint.setColor(penColor);

                // The icon sits at the note's start point. The ellipsis is offset by 10 and 60
                // page units before scaling, so it moves with zoom.
                canvas.drawBitmap(newTagBitmap, sx * zoom, sy * zoom, paint);
                canvas.drawText("…", (sx + 10) * zoom, (sy + 60) * zoom, paint);
            }
        }

        /**
         * 绘制手写笔记
         */
        private void drawLines(Canvas canvas) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(1f);
            // Each entry is one straight segment between its scaled start and end points, in its
            // own pen colour.
            for (int i = 0; i < lines.size(); i++) {
                Map<String, Object> line = lines.get(i);
                float sx = (Float) line.get("sx");
                float sy = (Float) line.get("sy");
                float ex = (Float) line.get("ex");
                float ey = (Float) line.get("ey");
                int penColor = (Integer) line.get("penColor");
                paint.setColor(penColor);

                canvas
                        .drawLine(sx * zoom, sy * zoom, ex * zoom, ey * zoom,
                                paint);
            }
        }

        /**
         * 绘制套索笔记
         */
        private void drawLiberalLines(Canvas canvas) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(1f);
            for (int i = 0; i < liberalLines.size(); i++) {
                Map<String, Object> lData = liberalLines.get(i);
                // Each entry must hold a LiberalLine under liberalL and an Integer penColor.
                // Scaling is left to LiberalLine.drawScaled with the current zoom.
                LiberalLine liberalLine = (LiberalLine) lData
                        .get("liberalL");
                int penColor = (Integer) lData.get("penColor");
                paint.setColor(penColor);

                liberalLine.drawScaled(canvas, paint,
                        liberalLine.getPoints(), zoom);
            }
        }

        /**
         * 绘制高亮笔记
         */
        private void drawHighlightBoxes(Canvas canvas) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(1f);
            // Filled rectangles in each entry's pen colour; entries need Float sx, sy, ex, ey and
            // an Integer penColor, or the casts throw.
            for (int i = 0; i < highlights.size(); i++) {
                Map<String, Object> highlight = highlights.get(i);
                float sx = (Float) highlight.get("sx");
                float sy = (Float) highlight.get("sy");
                float ex = (Float) highlight.get("ex");
                float ey = (Float) highlight.get("ey");
                int penColor = (Integer) highlight.get("penColor");
                paint.setColor(penColor);

                canvas
                        .drawRect(sx * zoom, sy * zoom, ex * zoom, ey * zoom,
                                paint);
            }
        }

        /**
         * 绘制链接笔记
         */
        private void drawLinks(Canvas canvas) {
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(1f);
            for (int i = 0; i < links.size(); i++) {
                Map<String, Object> link = links.get(i);
                float sx = (Float) link.get("sx");
                float sy = (Float) link.get("sy");
                float ex = (Float) link.get("ex");
                float ey = (Float) link.get("ey");
                int penColor = (Integer) link.get("penColor");
                paint.setColor(penColor);
                // Style is reset to STROKE on each iteration because the fill pass below leaves
                // the paint in FILL.
                paint.setStyle(Paint.Style.STROKE);

                canvas
                        .drawRect(sx * zoom, sy * zoom, ex * zoom, ey * zoom,
                                paint);

                // A second, filled pass over the same rectangle in a fixed colour, drawn after the
                // outline in pen colour.
                paint.setColor(0x20FFFF00);
                paint.setStyle(Paint.Style.FILL);
                canvas
                        .drawRect(sx * zoom, sy * zoom, ex * zoom, ey * zoom,
                                paint);
            }
        }

        /**
         * Stops the loop before the next item; the item being drawn is still finished and posted.
         */
        public void cancel() {
            running = false;
        }
    }

    /**
     * 删除某条笔记或者删除全部笔记
     */
    private void deleteNote(int position) {
        // Uses the same book-type split as refreshNotes, so the index refers to the list that the
        // current adapter shows.
        if (bookType == 51
                || bookType == 2
                || bookType == 100) {
            deleteSharedNote(position);
        } else {
            deletePageNote(position);
        }

    }

    /**
     * 删除划线笔记。
     * 
     * @param position
     */
    private void deleteSharedNote(int position) {
        // Delete-all clears both stores, both lists and the on-page highlights. It expects
        // pageNotes, sharedNotes and sharedNoteAdapter to exist, as they do after loadSharedNotes.
        if (position == -1) {
            noteManager.clearPages();
            noteDataSource.clearAll();
            pageNotes.clear();
            sharedNotes.clear();
            sharedNoteAdapter.notifyDataSetChanged();
            if (pdfNoteView != null)
                pdfNoteView.clearHighlights();
        } else {
            // An entry can carry both flags after a merge; each flag removes its own kind of
            // stored note.
            Map<String, Object> item = sharedNotes.get(position);
            // txtNote entries hold their HighLightInfo list under t_HIGH. Each item is removed
            // from the XML by its parent and self nodes, and from the page view when one is set.
            if ((Boolean) item.get("txtNote")) {
                List<HighLightInfo> _highlights = (List<HighLightInfo>) item
                        .get("t_HIGH");
                for (HighLightInfo hLightInfo : _highlights) {
                    noteManager.removeHighLight(hLightInfo.mXmlParent,
                            hLightInfo.mXmlSelf);
                    if (pdfNoteView != null)
                        pdfNoteView.removeHighlight(hLightInfo);
                }
            }
            // haszoomimg entries are page notes, deleted by page number and type. pageNum must be
            // a String here.
            if ((Boolean) item.get("haszoomimg")) {
                int pageNum = Integer.parseInt((String) item.get("pageNum"));
                int pageType = (Integer) item.get("pageType");
                noteDataSource.deletePage(String.valueOf(pageNum), String.valueOf(pageType));
            }

            // Removed from the list only after the store calls, so the row still exists if one of
            // them throws.
            sharedNotes.remove(position);
            sharedNoteAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 删除页面笔记
     * 
     * @param position
     */
    private void deletePageNote(int position) {
        // Index -1 clears every stored page note; otherwise the row's page number and type
        // identify the page to delete.
        if (position == -1) {
            noteDataSource.clearAll();
            pageNotes.clear();
            pageNoteAdapter.notifyDataSetChanged();
        } else {
            int pageNum = Integer.parseInt((String) pageNotes.get(position)
                    .get("pageNum"));
            int pageType = (Integer) pageNotes.get(position).get("pageType");

            noteDataSource.deletePage(String.valueOf(pageNum), String.valueOf(pageType));
            pageNotes.remove(position);
            pageNoteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示删除确认对话框
     * 
     * @param title
     *            对话框提示内容
     * @param index
     *            列表中笔记索引，-1表示全部
     */
    public Dialog createDeleteDialog(String title, final int index) {
        // index is final so the click listener can capture it. Only the positive button deletes;
        // the negative button has no listener and just closes the dialog.
        Dialog dialog = new AlertDialog.Builder(this.context)
                .setTitle(ResourceUtil.getResourceId(context, "string", "note_alert"))
                .setMessage(title)
                .setPositiveButton(ResourceUtil.getResourceId(context, "string", "note_ok"),
                   new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteNote(index);
                        }
                    })
                .setNegativeButton(ResourceUtil.getResourceId(context, "string", "note_cancle"),
                                null).create();
        return dialog;
    }
    
    /**
     * 刷新用户列表
     * @param json JSON格式数据
     */
    public void updateUserList(String json) {
        try {
            // Parsing happens before the old names are cleared, so input that is not a JSON array
            // leaves the list unchanged.
            JSONArray jsonArray = new JSONArray(json);
            userNames.clear(); // 清除缓存的用户列表
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Each element must be an object with user_name; a missing key throws and stops
                // the loop, keeping the names added so far.
                String name = jsonArray.getJSONObject(i).getString("user_name");
                // The current user is left out with a case-insensitive match, so only other users
                // can be picked.
                if (name == null || name.equalsIgnoreCase(currentUser)) {
                    // 除去当前用户
                    continue;
                }
                userNames.add(name);
            }
            userAdapter.notifyDataSetChanged(); // 更新列表
        }
        catch (JSONException jsonEx) {
            // Even after a failure the adapter is notified, so a partly rebuilt list is still
            // shown.
            jsonEx.printStackTrace();
            userAdapter.notifyDataSetChanged();
        }
    }

    //绑定属性值
    
    /**
     * 获取笔记数据源
     */
    public NoteXmlParser getNoteDataSource() {
		return noteDataSource;
	}
	
	/**
	 * 设置笔记数据源
	 * @param noteDataSource
	 */
	public void setNoteDataSource(NoteXmlParser noteDataSource) {
        // Used by both loaders and both delete paths; set this before showPopup, or loading
        // returns early.
        this.noteDataSource = noteDataSource;
    }

	/**
     * 获取笔记管理对象
     */
    public PdfNoteXmlParser getNoteManager() {
        return noteManager;
    }

    /**
     * 设置笔记管理对象
     */
    public void setNoteManager(PdfNoteXmlParser noteManager) {
        // Required only for book types 51, 2 and 100; without it loadSharedNotes loads nothing.
        this.noteManager = noteManager;
    }

    
    /**
     * 设置图书类型
     */
    public void setBookType(int bookType) {
		// Read by each book-type branch, so set it before the first showPopup or refreshNotes.
		this.bookType = bookType;
	}

    /**
     * setNoteView
     */
    public void setNoteView(PdfNoteView noteView) {
        // Optional; deletes skip the on-page highlight removal while this is null.
        this.pdfNoteView = noteView;
    }

    /**
     * 设置只读
     */
    public void setReadOnly(boolean readOnly) {
        // Checked on each long press, so it can be changed while the popup is open.
        this.readOnly = readOnly;
    }
    
    /**
     * 设置当前用户
     */
    public void setCurrentUser(String currentUser) {
    	// Read when the my-notes tab is pressed and when updateUserList filters names, so set it
    	// before those run.
    	this.currentUser = currentUser;
    }
    
    /**
     * 设置共享的可见性
     */
    public void setShareVisibility(int visible) {
    	// shareCheckBox and shareLabel are checked separately for null before their visibility is
    	// set.
    	if (shareCheckBox != null) {
    		shareCheckBox.setVisibility(visible);
    	}
    	if (shareLabel != null) {
    		shareLabel.setVisibility(visible);
    	}
    }
    
    /**
     * 设置夜间模式
     * @param nightMode
     */
    public void setNightMode(int nightMode) {
        // Stored only; applied on the next showPopup or load.
        this.nightMode = nightMode;
    }
    
    /**
     * 监听共享复选框状态
     */
    private CompoundButton.OnCheckedChangeListener shareCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Sent as what=0, with arg1 1 for checked and 0 for unchecked; setShareChecked also
			// triggers this when the state changes.
			if (isChecked) {
				handler.obtainMessage(0, 1, 0).sendToTarget();
			} else {
				handler.obtainMessage(0, 0, 0).sendToTarget();
			}
		}
	};
    
    
    /**
     * 设置笔记消息监听
     * @param noteListener
     */
    public void setNoteListener(NoteMessageSink noteListener) {
        // Must be set before the show/hide button is pressed, since hideNoteListener calls it
        // without a null check.
        this.noteMessageSink = noteListener;
    }
    
    /**
     * 设置笔记是否显示
     * @param visible
     */
    public void setNoteVisible(boolean visible) {
        // Stored only; the button text follows on the next applyTheme, which showPopup runs.
        this.noteVisible = visible;
    }
    
    /**
     * 控制笔记的显示与隐藏
     */
    private View.OnClickListener hideNoteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips noteVisible and the button text. It then calls the sink directly,
            // synchronously and not through a message queue, with what=1 and arg1 0 for hide or 1
            // for show.
            if (noteVisible) {
                noteVisible = false;
                viewHideButton.setText(ResourceUtil.getResourceId(context, "string", "view_note"));
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 0;
                noteMessageSink.handleMessage(msg);
            }
            else {
                noteVisible = true;
                viewHideButton.setText(ResourceUtil.getResourceId(context, "string", "hide_note"));
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 1;
                noteMessageSink.handleMessage(msg);
            }
        }
    };
}
