/*
 * Edits a NoteLink in a dialog, either as a URL link (link type 0) or as an in-book page link
 * (link type 3) made of a page type and a page number. The owner calls setPageTypeCounts,
 * setNoteLink, setOkListener and setCancelListener before the dialog is shown, because onCreate
 * wires the buttons to the listeners set at that moment and enters page mode using the counts, and
 * onStart loads the link into the views. The two radio buttons switch modes; each mode recolours
 * and enables its own inputs and sets linkType. applyInput then checks the fields against the page
 * ranges and writes them into the NoteLink, showing a toast and returning false on any error.
 */
package com.elnoren.reader.note;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.reader.notexml.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteLinkDialog extends Dialog {
	/**
	 * Display names indexed by page type number; index 0 is empty so that types 1 to 9 index
	 * directly, and the same numbers are the keys of pageTypeCounts.
	 */
	private static final String[] pageTypeNames = {"", "封面页", "书名页", "版权页",
			"前言页", "目录页", "正文页", "插页", "附录页", "封底页"};
	private Context context;
	private RadioButton innerLinkRadio;
	private RadioButton httpLinkRadio;
	private Button okButton;
	private Button cancelButton;
	private EditText pageTypeEdit, pageNoEdit, httpLinkEdit;
	private TextView pageRangeText, pageInfoRangeText;
	
	/**
	 * 0 for a URL link, 3 for an in-book page link; set only by enableHttpMode and enablePageMode,
	 * and applyInput returns false for any other value.
	 */
	private int linkType;
	private int pageType = 6;		//正文页
	
	private int disabledColor;
	private int enabledColor;
	
	/**
	 * Supplied by setPageTypeCounts; enablePageMode uses it as the first page of the body page
	 * range.
	 */
	private int pageCount;
	private int startPage;					//开始页码
	private int endPage;					//结束页码
	/**
	 * buildPageTypeList lists only types with a positive count here, and enablePageMode and
	 * checkPageCount read the count for the selected type.
	 */
	private HashMap<Integer, Integer> pageTypeCounts;	// key是pageType, value是pageCount
	
	private PopupWindow pageTypePopup;
	
	/**
	 * onCreate passes the current values to the buttons, so these must be set before the dialog is
	 * first shown; a later assignment does not reach the buttons.
	 */
	View.OnClickListener okListener;
	View.OnClickListener cancelListener;
	View.OnClickListener dismissListener;
	
	private NoteLink noteLink;

	public NoteLinkDialog(Context context) {
		super(context);
	}
	
	public NoteLinkDialog(Context context, int theme) {
	    super(context, theme);
	    this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil
				.getResourceId(context, "layout", "book_note_edit_link"));
		bindViews();
		
		disabledColor = context.getResources().getColor(ResourceUtil
    			.getResourceId(context, "color", "link_edit_text_content_disable"));
		enabledColor = context.getResources().getColor(ResourceUtil
    			.getResourceId(context, "color", "link_edit_text_content"));
		
		httpLinkRadio.setOnCheckedChangeListener(httpLinkChecked);
		innerLinkRadio.setOnCheckedChangeListener(innerLinkChecked);
		cancelButton.setOnClickListener(cancelListener);
		okButton.setOnClickListener(okListener);
		// Runs after the listeners are attached, so checking the radio fires innerLinkChecked and
		// the dialog opens in page mode with linkType 3; this needs pageTypeCounts to hold an
		// entry for pageType.
		innerLinkRadio.setChecked(true);
		pageTypeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPageTypePopup(v);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each show, after onCreate, so the views reflect the NoteLink given to
		// setNoteLink; with no link the page-mode defaults from onCreate stay.
		refreshFromNoteLink();
	}
	
	protected void showPageTypePopup(View v) {
		// A new popup and adapter are built on each tap unless one is already showing, so the list
		// reflects the counts held at that moment.
		if(pageTypePopup == null || !pageTypePopup.isShowing() ) {
			View popView = LayoutInflater.from(context).inflate(
					ResourceUtil.getResourceId(context, "layout", "book_note_link_pagetypes_popup"), null);
			final ListView listView = (ListView)popView.findViewById(ResourceUtil.getResourceId(context, "id", "lvNoteLinkPageTypes"));
			// Each row shows the name stored under "pageType" in the item's text view; the integer
			// under "pageTypeI" is read back when the row is clicked.
			SimpleAdapter adapter = new SimpleAdapter(context, buildPageTypeList(), 
					ResourceUtil.getResourceId(context, "layout", "book_note_link_edit_pagetype_item"),
					new String[]{"pageType"}, 
					new int[]{ResourceUtil.getResourceId(context, "id", "tvText")});
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		 		@SuppressWarnings("unchecked")
				@Override
		 		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 					Map<String,Object> map = (Map<String, Object>) listView.getAdapter().getItem(position);
 					pageTypeEdit.setText((String)map.get("pageType"));
 					pageType = (Integer)map.get("pageTypeI");
 					// Only type 6 shows the range text, matching applyInput, which checks type 6
 					// against startPage..endPage and every other type against its own count.
 					if( pageType != 6 ) {		//正文页才显示页码范围
 						pageRangeText.setVisibility(View.GONE);
 						pageInfoRangeText.setVisibility(View.GONE);
 					}else{
 						pageInfoRangeText.setVisibility(View.VISIBLE);
 						pageRangeText.setVisibility(View.VISIBLE);
 					}
 					pageTypePopup.dismiss();  
				}
			});  
		 	pageTypePopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			ColorDrawable colorDrawable = new ColorDrawable(686869);
			pageTypePopup.setBackgroundDrawable(colorDrawable);			
			pageTypePopup.setFocusable(true); 
			pageTypePopup.setOutsideTouchable(false);
			pageTypePopup.showAsDropDown(v);
			DialogManager.getInstance().addPopup(pageTypePopup);
		}
	}
	
	/**
	 * Builds one row per type 1 to 9 whose count is present and above zero, in type order,
	 * skipping type 7; counts {6:200, 7:4, 9:1} give rows for type 6 then type 9. With no counts
	 * set the list is empty.
	 */
	private List<Map<String,Object>> buildPageTypeList(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>> ();
		if( pageTypeCounts != null ){
			for( int i = 1; i < pageTypeNames.length; i++ ){
				if( pageTypeCounts.get(i) != null && pageTypeCounts.get(i) > 0 ){
					if( i == 7 ){
						continue;				//插页不列出
					}
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("pageType", pageTypeNames[i]);
					map.put("pageTypeI", i);
					list.add(map);
				}
			}
		}
		return list;
	}
	
	private void bindViews() {
		innerLinkRadio = (RadioButton)findViewById(ResourceUtil
				.getResourceId(context, "id", "rbtnInnerLink"));
		httpLinkRadio = (RadioButton)findViewById(ResourceUtil
				.getResourceId(context, "id", "rbtnHttpLink"));
		okButton = (Button) findViewById(ResourceUtil
				.getResourceId(context, "id", "btnNoteLinkEditOK"));
		cancelButton = (Button) findViewById(ResourceUtil
				.getResourceId(context, "id", "btnNoteLinkEditCancle"));
		
		pageNoEdit = (EditText)findViewById(ResourceUtil
				.getResourceId(context, "id", "etPageNo"));
		pageTypeEdit = (EditText)findViewById(ResourceUtil
				.getResourceId(context, "id", "etPageType"));
		httpLinkEdit = (EditText)findViewById(ResourceUtil
				.getResourceId(context, "id", "etHttpLink"));
		pageRangeText = (TextView)findViewById(ResourceUtil
				.getResourceId(context, "id", "page_range"));
		pageInfoRangeText = (TextView)findViewById(ResourceUtil
				.getResourceId(context, "id", "page_info_range"));
	}
	
	public void setOkListener(View.OnClickListener okListener) {
		this.okListener = okListener;
	}
	
	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	
	/**
	 * Acts only when its radio becomes checked; each mode method unchecks the other radio itself,
	 * and the resulting false event is ignored.
	 */
	private CompoundButton.OnCheckedChangeListener innerLinkChecked = 
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if ( isChecked ) {
						enablePageMode();
					}
				}
			};
	
	private CompoundButton.OnCheckedChangeListener httpLinkChecked = 
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if ( isChecked ) enableHttpMode();
				}
			};
	
	/**
	 * Greys out and disables the page inputs and enables the URL field, the reverse of
	 * enablePageMode.
	 */
	private void enableHttpMode() {
		innerLinkRadio.setChecked(false);
		innerLinkRadio.setTextColor(disabledColor);
		pageTypeEdit.setTextColor(disabledColor);
		pageNoEdit.setTextColor(disabledColor);
		
		httpLinkRadio.setTextColor(enabledColor);
		httpLinkEdit.setTextColor(enabledColor);
		
		httpLinkEdit.setEnabled(true);
		pageTypeEdit.setEnabled(false);
		pageNoEdit.setEnabled(false);
		
		linkType = 0;		//网址链接
	}
	
	/**
	 * Needs pageTypeCounts to hold an entry for the current pageType, since the count is unboxed
	 * to compute endPage.
	 */
	private void enablePageMode() {
		// Example: pageCount 10 and a count of 200 for pageType give startPage 10 and endPage 209.
		startPage = pageCount;
		endPage = startPage + pageTypeCounts.get(pageType) - 1;
		
		// A start page of 1 or less leaves the page field as it was instead of filling it in.
		if( startPage > 1 ){
			pageNoEdit.setText(""+startPage);
		}
		pageRangeText.setText(startPage+"-"+endPage);
		// The watcher keeps the range computed here; it trims typed input only while pageType is
		// 6.
		pageNoEdit.addTextChangedListener(new PageNoWatcher(startPage,endPage));
		httpLinkRadio.setChecked(false);
		httpLinkRadio.setTextColor(disabledColor);
		httpLinkEdit.setTextColor(disabledColor);
		
		innerLinkRadio.setTextColor(enabledColor);
		pageTypeEdit.setTextColor(enabledColor);
		pageNoEdit.setTextColor(enabledColor);
		
		httpLinkEdit.setEnabled(false);
		pageTypeEdit.setEnabled(true);
		pageNoEdit.setEnabled(true);
		
		linkType = 3;		//书内页码链接
	}
	
	public NoteLink getNoteLink() {
		return noteLink;
	}

	public void setNoteLink(NoteLink noteLink) {
		this.noteLink = noteLink;
	}

	public void refreshFromNoteLink() {
		if ( noteLink == null )
			return;
		
		// For a page link, the NoteLink's pageNo holds the page type and its position holds the
		// page number, the same mapping applyInput writes.
		if ( noteLink.getLinkType() == 3 ) {
			enablePageMode();
			// A stored type of 0 or less keeps the current type and the fields enablePageMode just
			// set.
			if ( noteLink.getPageNo() <= 0 )
				return;
			this.pageType = noteLink.getPageNo();
			pageTypeEdit.setText(pageTypeNames[this.pageType]);
			pageNoEdit.setText(String.valueOf(noteLink.getPosition()));
		}
		else if ( noteLink.getLinkType() == 0 ) {
			enableHttpMode();
			httpLinkEdit.setText(noteLink.getUrl());
		}
	}
	
	/**
	 * Checks the current mode's input and writes to the NoteLink only after every check passes, so
	 * a rejected input leaves the link unchanged. Example: page mode, pageType 6, range 10 to 209,
	 * input "250" passes the integer check, fails the range check, shows the range message and
	 * returns false.
	 */
	public boolean applyInput() {
		
		if ( noteLink == null )
			return false;
		if ( linkType == 3 ) {
			String pageNoStr = pageNoEdit.getText().toString();
			if( pageNoStr==null || pageNoStr.equals("") ){
				Toast.makeText(context, context.getString(
						ResourceUtil.getResourceId(context, "string", "note_pageno_not_null")), 
						Toast.LENGTH_SHORT).show();
				return false;
			}else if( !isPositiveInteger(pageNoStr) ){
				Toast.makeText(context, context.getString(
						ResourceUtil.getResourceId(context, "string", "note_pageno_positive_integer")), 
						Toast.LENGTH_SHORT).show();
				return false;
			}
			int pageNo = NumberUtil.toInt(pageNoStr);
			if( pageType == 6 ){
				if( !isPageInRange(pageNo) ){
					Toast.makeText(context, context.getString(
							ResourceUtil.getResourceId(context, "string", "note_page_range_error"),
							startPage, endPage), 
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}else{
				// Other types accept 1 up to their count; a nonzero result is that count, shown in
				// the message as the upper bound.
				int rangeI = checkPageCount(pageType, pageNo);
				if( rangeI != 0 ){
					Toast.makeText(context, context.getString(
							ResourceUtil.getResourceId(context, "string", "note_pageno_range_error"),
							pageTypeNames[pageType], rangeI), Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			// The page type goes into pageNo and the typed number into position;
			// refreshFromNoteLink reads them back the same way.
			noteLink.setLinkType(linkType);
			noteLink.setPageNo(pageType);
			noteLink.setPosition(pageNo);
		}
		else if ( linkType == 0 ) {
			String url = httpLinkEdit.getText().toString();
			if( url==null || url.equals("") ){
				Toast.makeText(context, context.getString(
						ResourceUtil.getResourceId(context, "string", "note_url_not_null")), 
						Toast.LENGTH_SHORT).show();
				return false;
			}else if( !url.startsWith("http://") && !url.startsWith("https://") ){
				Toast.makeText(context, context.getString(
						ResourceUtil.getResourceId(context, "string", "note_url_format_error")), 
						Toast.LENGTH_SHORT).show();
				return false;
			}
			noteLink.setLinkType(linkType);
			noteLink.setUrl(url);
		}
		else
			return false;
		return true;
	}

	/**
	 * Returns 0 when page lies in 1..count for typeI, and otherwise the count itself; with a count
	 * of 5, page 3 gives 0 and page 6 gives 5. typeI must have an entry in pageTypeCounts.
	 */
	private int checkPageCount(int typeI, int page) {
		int rangeI = pageTypeCounts.get(typeI).intValue();
		if( page <= 0 || page > rangeI ) return rangeI;
		return 0;
	}
	
	/**
	 * Checks the page number while it is typed and deletes the character just entered when a
	 * body page number rises above maxPage.
	 */
	class PageNoWatcher implements TextWatcher{
		private int selectionStart;
		private int selectionEnd;
		private int minPage, maxPage;
		
		public PageNoWatcher(int minPage, int maxPage) {
			this.minPage = minPage;
			this.maxPage = maxPage;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if( s!=null ){
				selectionStart = pageNoEdit.getSelectionStart();
				selectionEnd = pageNoEdit.getSelectionEnd();
				String num = s.toString().trim();
				if( num!=null && num.length()>0 ){
					int page = Integer.parseInt(num);
					// Removes the character before the cursor, which is the one just typed, when
					// the value passes maxPage; with maxPage 209, typing "0" after "21" gives
					// "210", so the "0" is removed and "21" remains.
					if( pageType == 6 && page>maxPage && selectionStart > 0 ){
						s.delete(selectionStart-1, selectionEnd);
						int tempSelection = selectionStart;
						// setText runs this watcher again with the shortened text, which is back
						// within range, so no further deletion happens.
						pageNoEdit.setText(s);
						pageNoEdit.setSelection(tempSelection);
						Toast.makeText(context, context.getString(
								ResourceUtil.getResourceId(context, "string", "input_page_no_error")), 
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}

	}
	
	private boolean isPageInRange(int pageNo) {
		// Both ends are inclusive: with range 10 to 209, pages 10 and 209 pass and 9 fails.
		return pageNo >= startPage && pageNo <= endPage;
	}
	
	private boolean isPositiveInteger(String num){
		Pattern pt = Pattern.compile("^[1-9]\\d*$");
		Matcher mt = pt.matcher(num);
		return mt.matches();
	}
	
	/**
	 * Call before the dialog is created, since onCreate's switch to page mode reads both values.
	 */
	public void setPageTypeCounts(HashMap<Integer, Integer> pageTypeCounts,
			int pageCount) {
		this.pageTypeCounts = pageTypeCounts;
		this.pageCount = pageCount;
	}
}
