/*
 * Builds the reader's bookmark panel: it inflates a layout holding an edit button, a list and an
 * empty-state view, then attaches a PdgBookmarkAdapterEx. It registers its own listener on the
 * adapter so deletions and refreshes update the empty-state view. Tapping a row asks the
 * BookReaderCallback to open that page, and the edit button switches the adapter between normal
 * and delete mode. For reflowable books, list selector, divider and text colours follow the
 * reader's background colour. The context must implement BookReaderCallback, and
 * setBookCatalogManager must be called before the edit button is tapped, since its handler uses
 * that manager.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.R;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.document.PageInfo;

public class PdgBookmarkManager {
	private Context context;
	private ListView bookmarkslist;
	private PdgBookmarkAdapterEx bookmarkAdapter = null;
	private boolean isBookmarkEditable = false;
	private View vNoBookmark;
	private Button editBookmarksButton;
	private BookReaderCallback actionListener;
	private View rootView;
	private BookCatalogManager mBookCatalogManager;
	private BookReader mBookReaderInfo;

	public PdgBookmarkManager(Context context, int resourceId, PdgBookmarkAdapterEx bookmarkAdapterEx) {
		this.context = context;
		actionListener = (BookReaderCallback) context;
		mBookReaderInfo = actionListener.getBookReaderInfo();
		
		/* Inflate the layout */
		LayoutInflater inflater =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(resourceId, null);
		editBookmarksButton = (Button) rootView.findViewById(R.id.editbookmark);
		bookmarkslist = (ListView) rootView.findViewById(R.id.bookmarkslist);
		vNoBookmark = rootView.findViewById(R.id.vNoBookmark);
		
		/* bookmark List */
		bookmarkAdapter = bookmarkAdapterEx;
		// Turns off the inherited title-editing flag on the adapter given to the constructor.
		bookmarkAdapter.isTitleEditable = false;
		bookmarkAdapter.setOnDeleteBookmarkListener(onDeleteBookmarkListener);
		bookmarkslist.setAdapter(bookmarkAdapter);

		setNoBookMarkViewVisibility();
		
		// 编辑按钮
		editBookmarksButton.setOnClickListener(onEditButtonClickListener);
		bookmarkslist.setOnItemClickListener(onBookmarkItemClickListener);
		
		// Runs last because styling needs both the list and the adapter in place.
		changeStyle();
		
	}
	
    // 书签条目被点击了
    private AdapterView.OnItemClickListener onBookmarkItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the entry straight from the adapter's list, since its getItem returns only the
			// position, and opens that page type and number through the callback.
			int pageNum = bookmarkAdapter.mBookmarkList.get(position).getPageNo();
			int pageType = bookmarkAdapter.mBookmarkList.get(position).getPageType();
			bookmarkAdapter.mBookmarkList.get(position).getRecord();
			actionListener.goToPage(new PageInfo(pageType, pageNum));
		}
    };

	
	/**
	 * Compares the reader's background colour with four colour resources. The first match sets the
	 * selector and a one-pixel divider; with no match the list keeps its current look. Text
	 * colours are updated in every case.
	 */
	public void changeListViewSelector() {
		/* 白色 */
		if(context.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.prefs.getBackgroundColor()){
			bookmarkslist.setSelector(com.elnoren.readerex.phone.R.drawable.read_catalog_selector);
			bookmarkslist.setDivider(context.getResources().getDrawable(com.elnoren.readerex.phone.R.drawable.listview_white_divider_color));
			bookmarkslist.setDividerHeight(1);

		} 
		/* 夜间模式 */
		else if(context.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.prefs.getBackgroundColor()){
			bookmarkslist.setSelector(com.elnoren.readerex.phone.R.drawable.read_catalog_dark_selector);
			bookmarkslist.setDivider(context.getResources().getDrawable(com.elnoren.readerex.phone.R.drawable.listview_night_divider_color));
			bookmarkslist.setDividerHeight(1);
		}
		/* 黄色 */
		else if(context.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.prefs.getBackgroundColor()){
			bookmarkslist.setSelector(com.elnoren.readerex.phone.R.drawable.read_catalog_yellow_selector);
			bookmarkslist.setDivider(context.getResources().getDrawable(com.elnoren.readerex.phone.R.drawable.listview_white_divider_color));
			bookmarkslist.setDividerHeight(1);
		}
		/* 草绿色 */
		else if(context.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.prefs.getBackgroundColor()){
			bookmarkslist.setSelector(com.elnoren.readerex.phone.R.drawable.read_catalog_green_selector);
			bookmarkslist.setDivider(context.getResources().getDrawable(com.elnoren.readerex.phone.R.drawable.listview_white_divider_color));
			bookmarkslist.setDividerHeight(1);
		}
		changeDividerAndTextColor();
	}

	public void changeDividerAndTextColor()
	{
		// For a night background only the night colour is pushed to the adapter, otherwise only
		// the normal colour, fixed at RGB 51,51,51. Which one a row uses still depends on the
		// adapter's read mode, which is not set here.
		int nightModeTextColor = context.getResources().getColor(com.elnoren.readerex.phone.R.color.color_cccccc);
		int normalModeTextColor = Color.rgb(51,51,51);
		
		/* 夜间模式 */
		if(context.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.prefs.getBackgroundColor()){
			bookmarkAdapter.setNightModeTextColor(nightModeTextColor);
		}
		else
		{
			bookmarkAdapter.setNormalModeTextColor(normalModeTextColor);
		}
		bookmarkAdapter.notifyDataSetChanged();
	}
	/**
	 * 无书签时设计页显示
	 */
	public void setNoBookMarkViewVisibility() {
		// The placeholder shows only when the adapter has no entries.
		if (bookmarkAdapter.getCount() > 0) // invisible
			vNoBookmark.setVisibility(View.GONE);
		else // visible
			vNoBookmark.setVisibility(View.VISIBLE);
	}
	
	private void changeStyle() {
		// Only reflowable books get background-based styling; others always use the default
		// selector.
		if (mBookReaderInfo.isReflowBook()) {
			changeListViewSelector();
		} else {
			bookmarkslist.setSelector(com.elnoren.readerex.phone.R.drawable.read_catalog_selector);
		}
	}

	// 编辑按钮被点击了
	private View.OnClickListener onEditButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			setNoBookMarkViewVisibility();
			// The manager's flag and the adapter's isEditable are flipped together, and the
			// adapter is redrawn so every row shows or hides its delete icon. The catalog's back
			// button is hidden while editing and shown again afterwards.
			if (!isBookmarkEditable) {
				bookmarkAdapter.isEditable = true;
				bookmarkAdapter.notifyDataSetChanged();
				isBookmarkEditable = true;
				editBookmarksButton.setText(ResourceUtil.getResourceId(context, "string", "done"));
				mBookCatalogManager.hiddenBtnBack();

			} else {
				bookmarkAdapter.isEditable = false;
				bookmarkAdapter.notifyDataSetChanged();
				isBookmarkEditable = false;
				editBookmarksButton.setText(ResourceUtil.getResourceId(context, "string", "edit"));
				mBookCatalogManager.showBtnBack();
			}
		}
	};

	public View getRootView() {
		return rootView;
	}

	public void setReaderListener(BookReaderCallback actionListener) {
		// Replaces the callback used for page navigation and toolbar updates; mBookReaderInfo
		// keeps the value read from the constructor's context.
		this.actionListener = actionListener;
	}
	
	/**
	 * Re-attaches the list and the delete listener, so the list view shows the new adapter.
	 */
	public void setBookmarkAdapter(PdgBookmarkAdapterEx bookmarkAdapter) {
		this.bookmarkAdapter = bookmarkAdapter;
		bookmarkAdapter.setOnDeleteBookmarkListener(onDeleteBookmarkListener);
		bookmarkslist.setAdapter(bookmarkAdapter);
		setNoBookMarkViewVisibility();
	}
	
	public void setBookCatalogManager(BookCatalogManager mgr) {
		// Needed by the edit button handler, which calls it without a null check.
		this.mBookCatalogManager = mgr;
	}
	
	// 书签变化
	private PdgBookmarkAdapterEx.OnBookmarkChangedListener onDeleteBookmarkListener = new PdgBookmarkAdapterEx.OnBookmarkChangedListener() {
		@Override
		public void onChange() {
			// After a refresh the list may have changed size, so visibility and styling are
			// reapplied.
			setNoBookMarkViewVisibility();
			changeStyle();
		}

		@Override
		public void onDelete(int pageType, int pageNo) {
			setNoBookMarkViewVisibility();
			//删除书签时更新底部工具栏
			if (actionListener != null) {
				// Passes the fixed arguments -1 and 0, and only when a callback is set.
				actionListener.updateToolsBar(-1, 0);
			}
		}
	};
}
