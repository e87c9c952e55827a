/*
 * Builds and drives a note-list popup that shows either the reader's own notes or notes shared by
 * other users, and reports user actions to the activity through noteHandler messages. For book
 * types 51, 2 and 100, image notes from NoteXmlParser and highlights from PdfNoteXmlParser are
 * each sorted and merged by page into pdfNoteList; other types show noteList alone. Each refresh
 * rebuilds mPdfNoteAdapter over the current list, and deletes go through a confirmation dialog
 * that edits both the parsers and that list. The parsers, book type, BookCatalogManager and
 * ReadNoteManager must be set through the setters before getRootView or the edit and hide buttons
 * are used.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.reader.notexml.NoteXmlParser;
import com.elnoren.reader.notexml.PdfNoteXmlParser;
import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.note.PdfNoteView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadNoteListManager {
	private ListView lvNotes;
	private Button btnEdit;
	private Button btnRefresh;
	private Button btnSwitchMine;
	private Button btnSwitchOthers;
	private View noteListPopupView;
	private Handler noteHandler;
	private Context mContext;
	/**
	 * Image notes loaded from NoteXmlParser; in the old format this is the adapter's backing list.
	 * Each map holds "pageNum" as a String and "pageType" as an Integer.
	 */
	private List<Map<String, Object>> noteList;
	/**
	 * Recreated on every refresh, so the delete listener and edit mode are attached again each
	 * time.
	 */
	private PdgNoteListAdapter mPdfNoteAdapter;
	/**
	 * Merged list backing the adapter for types 51, 2 and 100; null for other types until cleared
	 * or rebuilt.
	 */
	private List<Map<String, Object>> pdfNoteList;
	private NoteListHandler noteListHandler;
	private NoteXmlParser mNoteXmlParser;
	private PdfNoteXmlParser mPdfNoteXmlParser;
	private ListView lvUsers;
	private ArrayList<String> userList;
	private PdgSharedUsersAdapter userAdapter;
	/**
	 * Shared user picked in lvUsers; stays null until a user is tapped and is sent as the message
	 * object on refresh and tab switches.
	 */
	private String nowUserName;
	private View vNoNote;
	/**
	 * Removed from the shared-user list and checked against "unRegister" to decide whether the
	 * share checkbox is shown.
	 */
	private String loginUserName;
	private CheckBox cbShareMyNote;
	private TextView tvShareMyNote;
	/**
	 * Chooses the merged or the old format in refresh, delete and item click; it stays 0 (old
	 * format) until setBookType is called.
	 */
	private int bookType;
	private PdfNoteView mPdfNoteView;
	private Button mBtnViewHideNote;
	private View vNoteListVerticalDivider;
	private BookCatalogManager mBookCatalogManager;
	private ReadNoteManager mReadNoteManager;

	/**
	 * 0 shows own notes and 1 shows other users' notes; getRootView reads it to decide whether to
	 * empty the list.
	 */
	private int mNoteListType;

	// 恢复笔记或隐藏笔记使用
	private boolean mViewNote = true;

	protected int mReadMode = 0;

	/**
	 * Mirrors the adapter's edit state so that a freshly built adapter keeps it.
	 */
	private boolean isEditMode = false;

	public ReadNoteListManager(Context context, int layoutID,
			Handler mainActivityHandler, NoteXmlParser noteXmlParser) {
		mContext = context;
		noteHandler = mainActivityHandler;
		mNoteXmlParser = noteXmlParser;
		mNoteListType = 0; // 默认本人笔记

		// Must run first, because every listener set below is bound to a view that initViews looks
		// up.
		initViews(context, layoutID);
		// 初始化列表
		noteListHandler = new NoteListHandler();

		// 绑定笔记列表中项目的触点事件响应器
		lvNotes.setOnItemClickListener(new NoteListViewItemListener());

		// 绑定各按钮的触点事件响应器
		setBtnOnClickListener();
		// Registered before any setNoteShared call, so a later change of the checked state also
		// sends a share message.
		cbShareMyNote.setOnCheckedChangeListener(cbListener);

		// 初始化共享笔记
		userList = new ArrayList<String>();
		userAdapter = new PdgSharedUsersAdapter(context, ResourceUtil
				.getResourceId(context, "layout",
						"pdg_note_user_list_item"), userList);
		lvUsers.setAdapter(userAdapter);
		lvUsers.setOnItemClickListener(new UserListOnItemClickListener());

		//默认显示自己的笔记
		btnSwitchMine.setSelected(true);
		btnSwitchOthers.setSelected(false);
		// Own-notes tab starts highlighted; the same selected colour and grey pair is reused by
		// both tab handlers.
		btnSwitchMine.setTextColor(context.getResources().getColor(
		ResourceUtil
				.getResourceId(
						this.mContext,
						"color",
						"read_pdg_catalog_text_selected")));
	    btnSwitchOthers.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		
		vNoteListVerticalDivider.setVisibility(View.GONE);
		// 默认为隐藏笔记
		mBtnViewHideNote.setText(ResourceUtil.getResourceId(this.mContext,
				"string", "hide_note"));
	}

	/**
	 * All IDs are resolved by name through ResourceUtil; if the layout lacks one, that field stays
	 * null and the first call on it in the constructor throws NullPointerException.
	 */
	protected void initViews(Context context, int layoutID) {
		noteListPopupView = LayoutInflater.from(context).inflate(layoutID,
				null);
		lvNotes = (ListView) noteListPopupView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "note_list_lv_list"));
		lvUsers = (ListView) noteListPopupView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "note_list_lv_users"));
		btnEdit = (Button) noteListPopupView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "btn_edit_note_list"));
		btnRefresh = (Button) noteListPopupView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "btn_note_refresh"));
		btnSwitchOthers = (Button) noteListPopupView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "btnOthersNote"));
		btnSwitchMine = (Button) noteListPopupView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "btnMyNote"));
		cbShareMyNote = (CheckBox) noteListPopupView
				.findViewById(ResourceUtil.getResourceId(mContext, "id",
						"cbShareMyNote"));
		tvShareMyNote = (TextView) noteListPopupView
				.findViewById(ResourceUtil.getResourceId(mContext, "id",
						"tvShareMyNote"));
		mBtnViewHideNote = (Button) noteListPopupView
				.findViewById(ResourceUtil.getResourceId(mContext, "id",
						"btn_view_hide_note"));
		vNoteListVerticalDivider = noteListPopupView
				.findViewById(ResourceUtil.getResourceId(mContext, "id",
						"note_list_vertical_divider"));
		vNoNote = noteListPopupView.findViewById(ResourceUtil.getResourceId(
				mContext, "id", "vNoNote"));
	}

	// 获取视图
	public View getRootView() {
		// The list is reloaded from the parsers every time the popup view is fetched.
		refreshNoteList();

		// In others mode with no user picked, the own notes just loaded are dropped; clearNoteList
		// empties the lists in place, so the adapter's backing list also becomes empty.
		if (mNoteListType == 1 && (nowUserName == null || nowUserName.length() <= 0))
		{
			//做清空显示列表操作
			clearNoteList();
		}

		return noteListPopupView;
	}

	public void setBookCatalogManager(BookCatalogManager catalogManager) {
		mBookCatalogManager = catalogManager;
	}

	// 设置按钮响应事件
	private void setBtnOnClickListener() {
		// 刷新事件响应
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends what=4 with the current user name, possibly null, as obj.
				noteHandler.obtainMessage(
						4, nowUserName)
						.sendToTarget();
			}
		});

		// 自己笔记按钮点击响应
		btnSwitchMine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnSwitchMine.setSelected(true);
				btnSwitchOthers.setSelected(false);
				
				btnSwitchMine.setTextColor(mContext.getResources().getColor(
						ResourceUtil
								.getResourceId(
										mContext,
										"color",
										"read_pdg_catalog_text_selected")));
			    btnSwitchOthers.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				
				// Own-notes mode hides the user list and refresh button and shows the edit and
				// hide buttons.
				mNoteListType = 0;
				lvUsers.setVisibility(View.GONE);
				btnRefresh.setVisibility(View.GONE);

				mBtnViewHideNote.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
				vNoteListVerticalDivider.setVisibility(View.GONE);
				// 设置本人是否共享笔记
				if (loginUserName != null && loginUserName.length() > 0
						&& !loginUserName.equalsIgnoreCase("unRegister")) {
					showShareMyNoteButton(View.VISIBLE);
				} else {
					showShareMyNoteButton(View.GONE);
				}
				// Sends what=3 with no payload; the list itself is not reloaded here.
				noteHandler.obtainMessage(
						3)
						.sendToTarget();
			}
		});

		// 发送其他人笔记列表事件
		btnSwitchOthers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				btnSwitchMine.setSelected(false);
				btnSwitchOthers.setSelected(true);
		
				btnSwitchMine.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				btnSwitchOthers.setTextColor(mContext.getResources().getColor(
						ResourceUtil
								.getResourceId(
										mContext,
										"color",
										"read_pdg_catalog_text_selected")));

				mNoteListType = 1;
				lvUsers.setVisibility(View.VISIBLE);
				btnRefresh.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.GONE);
				mBtnViewHideNote.setVisibility(View.GONE);
				showShareMyNoteButton(View.GONE);
				vNoteListVerticalDivider.setVisibility(View.VISIBLE);
				// 在添加之前先清空一下旧的数据
				clearNoteList();
				if (mPdfNoteAdapter != null) {
					mPdfNoteAdapter.setEditMode(false);
					mPdfNoteAdapter.notifyDataSetChanged();
				}
				// isEditMode true means the back button was hidden on entering edit mode, so it is
				// shown again; mBookCatalogManager must be set by then.
				if (isEditMode) {
					btnEdit.setText(mContext.getResources().getString(
							ResourceUtil.getResourceId(mContext, "string",
									"edit")));
					isEditMode = false;
					// 显示返回按钮
					mBookCatalogManager.showBtnBack();
				}
				// With a user already picked, sends what=2 with that name; otherwise it empties
				// the lists and sends what=4 with a null name.
				if (nowUserName != null) {
					noteHandler
							.obtainMessage(
									2,
									nowUserName).sendToTarget();
				} else {
					// Merged types empty both lists and other types only noteList; the lists are
					// cleared in place, not set to null.
					if (bookType != 51
							&& bookType != 2 && bookType != 100){
					if (noteList != null) {
						noteList.clear();
					}
					}else{
						if (noteList != null) {
							noteList.clear();
						}
						if (pdfNoteList != null) {
							pdfNoteList.clear();
						}
					}
					noteHandler
							.obtainMessage(
									4,
									nowUserName).sendToTarget();
				}
			}
		});

		// 笔记恢复、隐藏
		mBtnViewHideNote.setOnClickListener(mViewHideNoteClickListener);

		// 笔记删除编辑
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires an adapter, which exists only after a refresh such as the one in
				// getRootView. It toggles edit mode and swaps the button text between "edit" and
				// "done".
				if (mPdfNoteAdapter.isEditMode()) {
					mPdfNoteAdapter.setEditMode(false);
					mPdfNoteAdapter.notifyDataSetChanged();
					btnEdit.setText(mContext.getResources().getString(
							ResourceUtil.getResourceId(mContext, "string",
									"edit")));
					isEditMode = false;
					// 显示返回按钮
					mBookCatalogManager.showBtnBack();
				} else {
					mPdfNoteAdapter.setEditMode(true);
					mPdfNoteAdapter.notifyDataSetChanged();
					btnEdit.setText(mContext.getResources().getString(
							ResourceUtil.getResourceId(mContext, "string",
									"done")));
					isEditMode = true;
					// 隐藏返回按钮
					mBookCatalogManager.hiddenBtnBack();
				}
			}
		});
	}

	// 更新本地笔记列表
	public void refreshNoteList() {
		// 新格式笔记
		if (bookType == 51
				|| bookType == 2 || bookType == 100) {
			// Merged path for types 51, 2 and 100.
			refreshPdfNoteList();
		} else {
			// 旧格式笔记
			refreshOldNoteList();
		}
		
		// Runs after either path so the empty view matches the new adapter.
		setNoNoteViewVisibility();
	}

	/**
	 * 刷新pdg书签、img笔记列表
	 */
	public void refreshPdfNoteList() {

		// Both parsers are needed; on return the previous adapter and lists are left as they were.
		if (mPdfNoteXmlParser == null || mNoteXmlParser == null) {
			return;
		}
		if (noteList != null) {
			noteList.clear();
			noteList = null;
		}
		if (pdfNoteList != null) {
			pdfNoteList.clear();
			pdfNoteList = null;
		}
		// 读取IMG笔记
		noteList = new ArrayList<Map<String, Object>>();
		NoteListItemComparator noteComparator = new NoteListItemComparator();
		// Loaded with a null handler here, while the old-format path passes noteListHandler.
		mNoteXmlParser.loadPages(noteList, null);
		Collections.sort(noteList, noteComparator);

		// 读取PDG书签
		List<Map<String, Object>> pdgList = this.mPdfNoteXmlParser
				.getHighLightPages();
		// Sorts the list returned by the parser in place; a null list skips sorting, and
		// noteCombine then returns an empty list.
		PdfNoteListItemComparator comparator = new PdfNoteListItemComparator();
		if (pdgList != null) {
			Collections.sort(pdgList, comparator);
		}
		// 按页号合并两个列表
		pdfNoteList = noteCombine(pdgList);
		// The adapter is backed by the merged list, so removing from pdfNoteList and notifying
		// updates the rows.
		mPdfNoteAdapter = new PdgNoteListAdapter(mContext, pdfNoteList);

		mPdfNoteAdapter
				.setOnNoteDeleteListener(new PdgNoteListAdapter.OnNoteDeleteListener() {

					@Override
					public void onDelete(int position) {
						String message = mContext
								.getString(ResourceUtil.getResourceId(mContext,
										"string",
										"note_sure_to_delete_page"));
						Dialog dialog = createAlertDlg(message, position);
						dialog.show();
						DialogManager.getInstance().addDialog(dialog);
					}
				});
		// Keeps the current edit state across rebuilds.
		mPdfNoteAdapter.setEditMode(isEditMode);
		lvNotes.setAdapter(mPdfNoteAdapter);
		// Posted rather than called directly, so the notify and the empty-view update run when the
		// handler processes the message.
		noteListHandler.sendEmptyMessage(NoteListHandler.REFRESH_NOTELIST);
	}

	// 读取笔记，将笔记以List<Map>的方式绑定在ListView上
	public void refreshOldNoteList() {
		if (mNoteXmlParser == null) {
			return;
		}
		if (noteList != null) {
			noteList.clear();
			noteList = null;
		}
		noteList = new ArrayList<Map<String, Object>>();
		NoteListItemComparator comparator = new NoteListItemComparator();
		// noteListHandler is handed to the parser here, unlike the merged path.
		mNoteXmlParser.loadPages(noteList, noteListHandler);
		Collections.sort(noteList, comparator);

		mPdfNoteAdapter = new PdgNoteListAdapter(mContext, noteList);
		mPdfNoteAdapter
				.setOnNoteDeleteListener(new PdgNoteListAdapter.OnNoteDeleteListener() {

					@Override
					public void onDelete(int position) {
						String message = mContext
								.getString(ResourceUtil.getResourceId(mContext,
										"string",
										"note_sure_to_delete_page"));
						Dialog dialog = createAlertDlg(message, position);
						dialog.show();
						DialogManager.getInstance().addDialog(dialog);
					}
				});
		mPdfNoteAdapter.setEditMode(isEditMode);
		lvNotes.setAdapter(mPdfNoteAdapter);
		noteListHandler.sendEmptyMessage(NoteListHandler.REFRESH_NOTELIST);
	}

	/**
	 * In others mode the "no note" view is always hidden; otherwise it is shown only when the
	 * adapter is missing or has no rows.
	 */
	public void setNoNoteViewVisibility() {
		if (btnSwitchOthers.isSelected()) {
			vNoNote.setVisibility(View.GONE);
		} else {
			if (mPdfNoteAdapter != null && mPdfNoteAdapter.getCount() > 0) {
				vNoNote.setVisibility(View.GONE);
			} else {
				vNoNote.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Merges noteList (image notes) with pdgList (highlights) in a two-index walk, assuming both
	 * are in ascending page order. It mutates the input maps: "txtNote" marks rows with
	 * highlights, highlight-only rows get "haszoomimg" false, and image rows keep "haszoomimg" as
	 * loaded. Example: image pages [3,5] and highlight pages [3,4] give rows 3 (image plus
	 * highlights), 4 (highlight only) and 5 (image only).
	 */
	public List<Map<String, Object>> noteCombine(
			List<Map<String, Object>> pdgList) {
		List<Map<String, Object>> newNoteList = new ArrayList<Map<String, Object>>();
		// A null list on either side yields an empty result, even if the other side has entries.
		if (noteList == null || pdgList == null) {
			return newNoteList;
		}

		if (noteList.size() == 0 && pdgList.size() > 0) {
			for (Map<String, Object> pdgMap : pdgList) {
				pdgMap.put("haszoomimg", false);
				pdgMap.put("txtNote", true);
				newNoteList.add(pdgMap);
			}
		} else if (noteList.size() > 0 && pdgList.size() == 0) {
			for (Map<String, Object> noteMap : noteList) {
				noteMap.put("txtNote", false);
				newNoteList.add(noteMap);
			}
		} else if (noteList.size() > 0 && pdgList.size() > 0) {
			int i = 0;
			int j = 0;
			for (;;) {
				// Ends only when both indexes pass their lists; each iteration advances at least
				// one index.
				if (i >= noteList.size() && j >= pdgList.size()) {
					break;
				}
				
				Map<String, Object> noteMap = null;
				if (i < noteList.size()) {
					noteMap = noteList.get(i);					
				}
				Map<String, Object> pdgMap = null;
				if (j < pdgList.size()) {
					pdgMap = pdgList.get(j);
				}

				if (noteMap != null && pdgMap != null) {
					int pnum1 = Integer.parseInt(noteMap.get(
							"pageNum")
							.toString());
					int pnum2 = Integer.parseInt(pdgMap.get("pageNum")
							.toString());
					// Same page: the image row takes the highlight list under "t_HIGH" and both
					// indexes move, so the page appears once.
					if (pnum1 == pnum2) {
						noteMap.put("t_HIGH", pdgMap.get("t_HIGH"));
						noteMap.put("txtNote", true);
						newNoteList.add(noteMap);
						i++;
						j++;
					}else if( pnum1 > pnum2){
						pdgMap.put("haszoomimg", false);
						pdgMap.put("txtNote", true);
						newNoteList.add(pdgMap);
						j++;
					}else {
						noteMap.put("txtNote", false);
						newNoteList.add(noteMap);
						i++;
					}
				}else if(noteMap == null && pdgMap !=null){
					pdgMap.put("haszoomimg", false);
					pdgMap.put("txtNote", true);
					newNoteList.add(pdgMap);
					j++;
				}else if(noteMap != null && pdgMap == null){
					noteMap.put("txtNote", false);
					newNoteList.add(noteMap);
					i++;
				}
			}
		}
		return newNoteList;
	}

	// 清理列表数据
	private void clearNoteList() {
		// Lists are emptied before being set to null, so an adapter still holding one shows no
		// rows after it is notified.
		if (noteList != null) {
			noteList.clear();
			noteList = null;
		}
		if (pdfNoteList != null) {
			pdfNoteList.clear();
			pdfNoteList = null;
		}
	}

	// 设置共享用户
	public void setUserList(String noteUsers) {
		// On JSONException the stack trace is printed; a bad array leaves userList untouched, but
		// a bad entry mid-loop leaves it partly filled, since it was cleared before the loop.
		try {
			JSONArray noteUserArray = new JSONArray(noteUsers);
			userList.clear();

			for (int i = 0; i < noteUserArray.length(); i++) {
				JSONObject noteUser = noteUserArray.getJSONObject(i);
				String userName = noteUser.getString("user_name");
				// The logged-in user is skipped, ignoring case; a null loginUserName skips nobody.
				if (userName != null
						&& !userName.equalsIgnoreCase(this.loginUserName)) {
					userList.add(userName);
				}
			}
			userAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// getter & setter
	public NoteXmlParser getmNoteXmlParser() {
		return mNoteXmlParser;
	}

	public void setReadNoteManager(ReadNoteManager manager) {
		mReadNoteManager = manager;
	}

	public void setmNoteXmlParser(NoteXmlParser mNoteXmlParser) {
		this.mNoteXmlParser = mNoteXmlParser;
	}

	public PdfNoteXmlParser getPdfNoteXmlParser() {
		return mPdfNoteXmlParser;
	}

	public void setPdfNoteXmlParser(PdfNoteXmlParser mPdfNoteXmlParser) {
		this.mPdfNoteXmlParser = mPdfNoteXmlParser;
	}

	public void setBookType(int type) {
		bookType = type;
	}

	public void setPdfNoteView(PdfNoteView view) {
		mPdfNoteView = view;
	}

	public void setUserName(String userName) {
		loginUserName = userName;
	}

	/**
	 * 设置我的笔记是否共享，true为共享，false为不共享
	 * 
	 * @param shareNote
	 */
	public void setNoteShared(boolean shareNote) {
		// Changing the checked state here also fires cbListener and sends a share message.
		if (cbShareMyNote != null) {
			cbShareMyNote.setChecked(shareNote);
		}
	}

	/**
	 * 设置是否显示共享我的笔记按钮
	 * 
	 * @param isVisible
	 */
	public void showShareMyNoteButton(int isVisible) {
		if (cbShareMyNote != null) {

			cbShareMyNote.setVisibility(isVisible);
		}
		if (tvShareMyNote != null) {

			tvShareMyNote.setVisibility(isVisible);
		}
	}

	/**
	 * Only sets the flag; the button text is left until the next click.
	 */
	public void setViewNote(boolean mViewNote) {
		this.mViewNote = mViewNote;

	}

	// 删除列表内容，包括文件
	private void deleteNoteList(int position) {
		// 新格式笔记
		if (bookType == 51
				|| bookType == 2 || bookType == 100) {
			// Position -1 clears everything; any other value is an index into the current adapter
			// list.
			deletePdfNoteList(position);
		} else {
			// 旧格式笔记
			deleteOldNoteList(position);
		}
		setNoNoteViewVisibility();
	}

	/**
	 * 删除pdg书签、img笔记
	 * 
	 * @param position
	 *            当前删除位置，-1表示删除全部
	 */
	private void deletePdfNoteList(int position) {

		if (position == -1) {
			// 全部删除
			mPdfNoteXmlParser.clearPages();
			mNoteXmlParser.clearAll();
			noteList.clear();
			pdfNoteList.clear();
			mPdfNoteAdapter.notifyDataSetChanged();
			if (mPdfNoteView != null)
				mPdfNoteView.clearHighlights();
		} else {
			// 获取这条笔记信息，并删除这一页笔记
			Map<String, Object> info = pdfNoteList.get(position);
			// Rows with highlights remove each HighLightInfo from the XML and, if a view is set,
			// from the page display.
			if ((boolean) info.get("txtNote")) {
				List<HighLightInfo> htList = (List<HighLightInfo>) info
						.get("t_HIGH");
				for (HighLightInfo hlInfo : htList) {
					mPdfNoteXmlParser.removeHighLight(hlInfo.mXmlParent,
							hlInfo.mXmlSelf);
					if (mPdfNoteView != null)
						mPdfNoteView.removeHighlight(hlInfo);
				}
			}
			// Only rows flagged with an image page delete it from NoteXmlParser; "pageNum" is a
			// String and "pageType" an Integer.
			if ((boolean) info.get("haszoomimg")) {
				int pageNum = Integer.parseInt((String) info.get("pageNum"));
				int pageType = (int) info.get("pageType");
				mNoteXmlParser.deletePage(String.valueOf(pageNum),
						String.valueOf(pageType));
			}
			// The row is dropped from the merged list only after the parsers have been updated.
			pdfNoteList.remove(position);
			mPdfNoteAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除旧格式笔记
	 * 
	 * @param position
	 *            当前删除位置，-1表示删除全部
	 */
	private void deleteOldNoteList(int position) {
		if (position == -1) {
			// 全部删除
			mNoteXmlParser.clearAll();
			noteList.clear();
			mPdfNoteAdapter.notifyDataSetChanged();
		} else {
			// 获取这条笔记信息，并删除这一页笔记
			int pageNum = Integer.parseInt((String) noteList.get(position).get(
					"pageNum"));
			// "pageType" is stored as an Integer, so the cast unboxes it.
			int pageType = (int) noteList.get(position).get("pageType");
			mNoteXmlParser.deletePage(String.valueOf(pageNum),
					String.valueOf(pageType));

			noteList.remove(position);
			mPdfNoteAdapter.notifyDataSetChanged();
		}
	}

	// 弹出删除提示对话框
	public Dialog createAlertDlg(String content, final int position) {
		// The positive button deletes the row at the position captured when the dialog was built;
		// the negative button has no listener and only dismisses.
		return new AlertDialog.Builder(mContext)
				.setTitle(
						ResourceUtil.getResourceId(mContext, "string",
								"note_alert"))
				.setMessage(content)
				.setPositiveButton(
						ResourceUtil.getResourceId(mContext, "string",
								"note_ok"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteNoteList(position);
							}
						})
				.setNegativeButton(
						ResourceUtil.getResourceId(mContext, "string",
								"note_cancle"), null).create();
	}

	/**
	 * Posts REFRESH_NOTELIST, so the adapter update and the empty-view check run when the handler
	 * processes the message.
	 */
	public void notifyDataSetChanged() {
		noteListHandler
				.obtainMessage(NoteListHandler.REFRESH_NOTELIST)
				.sendToTarget();
	}

	// 工具类，Handler/Listener

	// 处理笔记列表的消息事件
	class NoteListHandler extends Handler {
		/**
		 * The only code this handler acts on; other what values are ignored.
		 */
		public static final int REFRESH_NOTELIST = 0; // 刷新列表

		@Override
		public void handleMessage(Message msg) {
			int eventCode = msg.what;

			switch (eventCode) {
			case REFRESH_NOTELIST:
				if (mPdfNoteAdapter != null) {
					mPdfNoteAdapter.notifyDataSetChanged();
				}
				setNoNoteViewVisibility();
				break;
			}
		}
	}

	// 点击时弹出删除对话框
	class NoteDeleteListener implements
			PdgNoteListAdapter.OnNoteDeleteListener {

		@Override
		public void onDelete(int position) {

			String message = mContext
					.getString(ResourceUtil.getResourceId(mContext, "string",
							"note_sure_to_delete_page"));
			Dialog dialog = createAlertDlg(message, position);
			dialog.show();
			DialogManager.getInstance().addDialog(dialog);
		}
	}

	// 长按时弹出删除响应事件
	class NoteListViewItemLongListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			String message = mContext
					.getString(ResourceUtil.getResourceId(mContext, "string",
							"note_sure_to_delete_page"));
			Dialog dialog = createAlertDlg(message, position);
			dialog.show();
			DialogManager.getInstance().addDialog(dialog);
			return true;
		}
	}

	class NoteListViewItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Holds the page number as an int despite its name.
			int pageNumStr;
			int pageType;
			// Merged types read from pdfNoteList through toString; if that list is null, it falls
			// back to page 1 with pageType 6.
			if (bookType == 51
					|| bookType == 2 || bookType == 100) {
				if (pdfNoteList != null) {
					pageNumStr = Integer
							.parseInt(pdfNoteList.get(position)
									.get("pageNum").toString());
					pageType = Integer
							.parseInt(pdfNoteList.get(position)
									.get("pageType").toString());
				}else{
					pageNumStr = 1;
					pageType = 6;
				}
			} else {
				pageNumStr = Integer
						.parseInt((String) noteList.get(position)
								.get("pageNum"));
				pageType = (int) noteList.get(position)
						.get("pageType");
			}
			// Sends what=1 with arg1 set to pageType and arg2 to the page number.
			noteHandler.obtainMessage(
					1, pageType,
					pageNumStr).sendToTarget();
		}
	}

	class UserListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Remembered so that later refreshes and tab switches ask for the same user.
			nowUserName = userList.get(position);
			userAdapter.setSelectedPos(position);
			userAdapter.notifyDataSetChanged();
			noteHandler.obtainMessage(
					2, nowUserName)
					.sendToTarget();
		}

	}

	/**
	 * 顺序排序比较类，页数小的排在前
	 * 
	 *
	 */
	class NoteListItemComparator implements Comparator<Map<String, Object>> {

		/**
		 * Orders by pageType first, then by numeric page, so (type 0, "10") sorts before (type 1,
		 * "2"), and "2" before "10" because pages are parsed as ints.
		 */
		@Override
		public int compare(Map<String, Object> object1,
				Map<String, Object> object2) {
			String pageNumA = (String) object1.get("pageNum");
			String pageNumB = (String) object2.get("pageNum");

			// 先根据pageType排序
			int btypeA = (int) object1.get("pageType");
			int btypeB = (int) object2.get("pageType");
			if (btypeA > btypeB) {
				return 1;
			} else if (btypeA < btypeB) {
				return -1;
			} else {
				// pageType相同则根据页号排序
				int intA = Integer.parseInt(pageNumA);
				int intB = Integer.parseInt(pageNumB);
				if (intA > intB) {
					return 1;
				} else if (intA < intB) {
					return -1;
				} else {
					return 0; // 页数相等
				}
			}
		}
	}

	/**
	 * 顺序排序比较类，页数小的排在前
	 * 
	 *
	 */
	class PdfNoteListItemComparator implements
			Comparator<Map<String, Object>> {

		/**
		 * Orders by the numeric value of "pageNum" only, so entries on the same page compare
		 * equal.
		 */
		@Override
		public int compare(Map<String, Object> object1,
				Map<String, Object> object2) {
			String pageNumA = (String) object1.get("pageNum");
			String pageNumB = (String) object2.get("pageNum");

			// 根据页号排序
			int btypeA = Integer.parseInt(object1.get("pageNum").toString());
			int btypeB = Integer.parseInt(object2.get("pageNum").toString());
			if (btypeA > btypeB) {
				return 1;
			} else if (btypeA < btypeB) {
				return -1;
			} else {
				int intA = Integer.parseInt(pageNumA);
				int intB = Integer.parseInt(pageNumB);
				if (intA > intB) {
					return 1;
				} else if (intA < intB) {
					return -1;
				} else {
					return 0; // 页数相等
				}
			}
		}
	}

	// 是否查看笔记。隐藏/恢复
	private View.OnClickListener mViewHideNoteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles visibility by calling mReadNoteManager directly with what=1, using arg1 0 to
			// hide and 1 to show; mReadNoteManager must be set first.
			if (mViewNote) {
				mViewNote = false;
				mBtnViewHideNote.setText(ResourceUtil.getResourceId(
						mContext, "string", "view_note"));
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = 0;
				mReadNoteManager.onNotifyMessage(msg);
			} else {
				mViewNote = true;
				mBtnViewHideNote.setText(ResourceUtil.getResourceId(mContext,
						"string", "hide_note"));
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = 1;
				mReadNoteManager.onNotifyMessage(msg);

			}
		}
	};

	// 分享笔记
	private CompoundButton.OnCheckedChangeListener cbListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Sends what=0 with arg1 1 to share or 0 to stop sharing; arg2 is always 0.
			if (isChecked) {
				noteHandler.obtainMessage(
						0,
						1,// 共享
						0).sendToTarget();
			} else {
				noteHandler.obtainMessage(
						0,
						0,// 不共享
						0).sendToTarget();
			}
		}
	};

}
