/*
 * Builds and runs a bookmark panel: it inflates the layout, attaches a bookmark adapter to the
 * list, and switches between browsing and edit modes. Tapping a row sends the reader to that
 * bookmark's page through the BookReaderCallback that the Context must implement. A placeholder
 * view is shown whenever the adapter is empty. For reflow books, the list's selector, divider and
 * text colors follow the reader's current background color. setBookCatalogManager must be called
 * before the edit button is pressed, because the toggle calls into it.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.R;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.document.PageInfo;

public class EpubBookmarkManager 
{
	
	private BookCatalogManager mBookCatalogManager;
	private EpubBookmarkAdapterEx bookmarkAdapter = null;
	/**
	 * Mirrors the adapter's isEditable flag. The two are always switched together in the
	 * edit-button handler.
	 */
	private boolean isBookmarkEditable = false;
	private View rootView;
	private Context context;
	private BookReaderCallback actionListener;
	private BookReader mBookReaderInfo;
	private Button editBookmarksButton;
    private ListView bookmarkslist;
    private View vNoBookmark;
    private TextView noBookMarkTv;
    
	private View.OnClickListener onEditButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Any open soft keyboard is hidden before the mode switch.
			InputMethodManager imm = (InputMethodManager)context
					.getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			setNoBookMarkViewVisibility();
			// Entering edit mode relabels the button "done" and hides the catalog manager's back
			// button. Leaving reverses both changes.
			if (!isBookmarkEditable)
			{
				bookmarkAdapter.isEditable = true;
				bookmarkAdapter.notifyDataSetChanged();
				isBookmarkEditable = true;
				editBookmarksButton.setText(ResourceUtil.getResourceId(context, "string", "done"));
				mBookCatalogManager.hiddenBtnBack();
			}
			else
			{
				bookmarkAdapter.isEditable = false;
				bookmarkAdapter.notifyDataSetChanged();
				isBookmarkEditable = false;
				editBookmarksButton.setText(ResourceUtil.getResourceId(context, "string", "edit"));
				mBookCatalogManager.showBtnBack();
			}
		}
	};
	
	private AdapterView.OnItemClickListener onBookmarkItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
				long id) {
			// The click position is used directly as an index into the adapter's sorted bookmark
			// list.
			int position = itemPosition;
			int pageNo=bookmarkAdapter.mBookmarkList.get(position).getPageNo();
			int pageType=bookmarkAdapter.mBookmarkList.get(position).getPageType();
			String bookmarkTitle=bookmarkAdapter.mBookmarkList.get(position).getRecord();
			actionListener.goToPage(new PageInfo(pageType, pageNo));
		}
	};
	/**
	 * Reacts to adapter changes. A delete refreshes the placeholder and updates the toolbar.
	 * onChange, which the adapter's refresh fires, also re-applies the style.
	 */
	private EpubBookmarkAdapterEx.OnBookmarkChangedListener onDeleteBookmarkListener = new EpubBookmarkAdapterEx.OnBookmarkChangedListener() {

		@Override
		public void onDelete(int groupPosition, int childPosition) {
			setNoBookMarkViewVisibility();
			if (actionListener!=null) {
				actionListener.updateToolsBar(-1, 0);
			}
		}

		@Override
		public void onChange() {
			setNoBookMarkViewVisibility();
			changeStyle();
		}

	};
	
	public EpubBookmarkManager(Context context, int layoutResId, EpubBookmarkAdapterEx bookmarkAdapter) 
	{
		
		this.context = context;
		
		// The Context must implement BookReaderCallback, or this cast throws ClassCastException.
		actionListener = ((BookReaderCallback) context);
		mBookReaderInfo = actionListener.getBookReaderInfo();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(layoutResId, null);
		
		editBookmarksButton = (Button) rootView.findViewById(R.id.editbookmark);
		bookmarkslist = (ListView) rootView.findViewById(R.id.bookmarkslist);
		vNoBookmark = rootView.findViewById(R.id.vNoBookmark);
		noBookMarkTv = (TextView) rootView.findViewById(com.elnoren.readerex.phone.R.id.noBookMarkTv);
		this.bookmarkAdapter = bookmarkAdapter;
		// Titles are kept read-only in this panel.
		this.bookmarkAdapter.isTitleEditable = false;
		this.bookmarkAdapter.setOnDeleteBookmarkListener(onDeleteBookmarkListener);
		bookmarkslist.setAdapter(this.bookmarkAdapter);
		// This must run after setAdapter, because the placeholder's visibility depends on the
		// adapter's count.
		setNoBookMarkViewVisibility();
		editBookmarksButton.setOnClickListener(onEditButtonClickListener);
		bookmarkslist.setOnItemClickListener(onBookmarkItemClickListener);
		// This runs last, because the styling touches the list and the empty-state text found
		// above.
		changeStyle();
	}
    
    /**
     * 根据阅读模式对应改变ListView的选择器颜色样式 
     */
    public void changeListViewSelector()
    {
    	// Matches the reader's background preference against four preset background colors, and
    	// each match applies its own selector and divider. If no preset matches, the current
    	// selector and divider are kept. The adapter's text colors are updated either way.
    	if (context.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.prefs.getBackgroundColor())
		{
			bookmarkslist.setSelector(com.elnoren.readerex.phone.R.drawable.read_catalog_selector);
			noBookMarkTv.setTextColor(context.getResources().getColor(com.elnoren.readerex.phone.R.color.color_666666));
			bookmarkslist.setDivider(context.getResources().getDrawable(com.elnoren.readerex.phone.R.drawable.listview_white_divider_color));
			bookmarkslist.setDividerHeight(1);
		}else if (context.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.prefs.getBackgroundColor()) {
			bookmarkslist.setSelector(com.elnoren.readerex.phone.R.drawable.read_catalog_dark_selector);
			noBookMarkTv.setTextColor(context.getResources().getColor(com.elnoren.readerex.phone.R.color.color_666666));
			bookmarkslist.setDivider(context.getResources().getDrawable(com.elnoren.readerex.phone.R.drawable.listview_night_divider_color));
			bookmarkslist.setDividerHeight(1);
		}else if (context.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.prefs.getBackgroundColor()) {
			bookmarkslist.setSelector(com.elnoren.readerex.phone.R.drawable.read_catalog_yellow_selector);
			noBookMarkTv.setTextColor(context.getResources().getColor(com.elnoren.readerex.phone.R.color.color_666666));
			bookmarkslist.setDivider(context.getResources().getDrawable(com.elnoren.readerex.phone.R.drawable.listview_white_divider_color));
			bookmarkslist.setDividerHeight(1);
		}else if (context.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.prefs.getBackgroundColor()) {
			bookmarkslist.setSelector(com.elnoren.readerex.phone.R.drawable.read_catalog_green_selector);
			noBookMarkTv.setTextColor(context.getResources().getColor(com.elnoren.readerex.phone.R.color.color_666666));
			bookmarkslist.setDivider(context.getResources().getDrawable(com.elnoren.readerex.phone.R.drawable.listview_white_divider_color));
			bookmarkslist.setDividerHeight(1);
		}
		changeDividerAndTextColor();
    }
    
    public void changeDividerAndTextColor(){
    	int nightTextColor = context.getResources().getColor(com.elnoren.readerex.phone.R.color.epub_black_content_text_color);
    	int normaltextColor = context.getResources().getColor(com.elnoren.readerex.phone.R.color.color_666666);
    	// Only the color for the matching mode is updated. Which of the two the rows use still
    	// depends on the adapter's read mode.
    	if(context.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.prefs.getBackgroundColor()){
    		bookmarkAdapter.setNightModeTextColor(nightTextColor);
    	}else{
    		bookmarkAdapter.setNormalModeTextColor(normaltextColor);
    	}
    	bookmarkAdapter.notifyDataSetChanged();
    }
    
    public void setNoBookMarkViewVisibility(){
    	// Any bookmark hides the placeholder. An empty list shows it.
    	if(bookmarkAdapter.getCount() > 0){
    		vNoBookmark.setVisibility(View.GONE);
    	}else{
    		vNoBookmark.setVisibility(View.VISIBLE);
    	}
    }
    
    private void changeStyle(){
		// Only reflow books get background-dependent styling. Other books always use the default
		// selector.
		if (mBookReaderInfo.isReflowBook()) {
			changeListViewSelector();
		}else{
			bookmarkslist.setSelector(com.elnoren.readerex.phone.R.drawable.read_catalog_selector);
		}
    }
	
    public View getRootView()
	{
		return rootView;
	}

	/**
	 * Replaces the callback taken from the Context in the constructor. Item taps and deletes then
	 * use the new one.
	 */
	public void setReaderListener(BookReaderCallback actionListener) 
	{
		this.actionListener = actionListener;
	}

	/**
	 * This re-attaches the list and the delete listener, so the ListView shows the new adapter.
	 */
	public void setBookmarkAdapter(EpubBookmarkAdapterEx bookmarkAdapter) 
	{
		this.bookmarkAdapter = bookmarkAdapter;
		this.bookmarkAdapter.setOnDeleteBookmarkListener(onDeleteBookmarkListener);
		bookmarkslist.setAdapter(this.bookmarkAdapter);
		setNoBookMarkViewVisibility();
	}

	/**
	 * Required before the edit toggle runs, which calls hiddenBtnBack and showBtnBack on it.
	 */
	public void setBookCatalogManager(BookCatalogManager mBookCatalogManager) {
		this.mBookCatalogManager = mBookCatalogManager;
	}
	
}
