/*
 * Shows a popup that lists the bookmarks for the reader's ssid and lets the user jump to, add,
 * clear or edit them. initViews finds the panels in mPopubView, themes them by the read mode and
 * attaches the shared BookmarkAdapterEx. For that reason setBookmarkAdapter and setReadMode must
 * come before initViews, and setBookmarkMgr and setReaderListener must come before any button is
 * pressed. While edit mode is on, the add button doubles as a clear-all button, and its label text
 * is what tells the two roles apart. isBookmarkEditable and the adapter's isEditable flag change
 * together, through the edit button and editOver. Adding a bookmark reads the reader's current
 * page through the BookReaderCallback, writes it through the DAO and then refreshes the adapter.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.reader.PopupViewController;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageWordInfo;

public class BookmarkPopupWindow extends PopupViewController {

    private Button addBookmarksButton;
    private Button editBookmarksButton;
    private ListView bookmarkslist;
    private TextView mTvTitle;
    private TextView mTvAddTitle;
    private View v_line;
    private EditText edtBookmarktitle;
    public BookmarkDao bookmarkMgr;
    /**
     * Shared with the caller. initViews dereferences it, so it must be set through
     * setBookmarkAdapter first.
     */
    private BookmarkAdapterEx bookmarkAdapter = null;
    private BookReaderCallback actionListener;
    /**
     * Mirrors bookmarkAdapter.isEditable. It is true while the edit button shows the back label
     * and the add button shows the clear-all label.
     */
    private boolean isBookmarkEditable = false;
    /**
     * A value of 1 selects the night palette in initViews. It is read only there, so a later
     * change does not restyle views that were already themed.
     */
    private int mReadMode = 0;

    public BookReader mBookReaderInfo;
    private Context mContext;

    public BookmarkPopupWindow(final Context context, View anchorView, final View container) {
        super(anchorView, container);
        mContext = context;
        setMode(1);
        setOffsetY(20);
    }

    @Override
    protected void initViews() {
        super.initViews();

        addBookmarksButton = (Button) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "addbookmark"));
        editBookmarksButton = (Button) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "editbookmark"));

        bookmarkslist = (ListView) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "bookmarkslist"));

        v_line = mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "v_line"));
        mTvTitle = (TextView) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "bookmarkstitle"));
        mTvAddTitle = (TextView) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "txtTitle"));
        edtBookmarktitle = (EditText) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "edtBookmarktitle"));
        Button addbookmarkOKButton = (Button) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "btnOk"));
        Button addbookmarkCancelButton = (Button) mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "btnCancel"));

        // One text color and one border drawable are chosen for each theme, then applied to both
        // title labels and all four buttons below.
        int textColor, borderId;
        if (this.mReadMode == 1) {
            ColorDrawable gray = new ColorDrawable(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "read_set_line_color_night")));
            bookmarkslist.setDivider(gray);
            bookmarkslist.setSelector(new ColorDrawable(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "list_selector_night"))));
            v_line.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "read_set_line_color_night")));
            textColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "night_blue"));
            borderId = ResourceUtil.getResourceId(mContext, "drawable", "border_blue_night");
            edtBookmarktitle.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "edit_text_night"));
        } else {
            ColorDrawable gray = new ColorDrawable(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "read_set_line_color")));
            bookmarkslist.setDivider(gray);
            bookmarkslist.setSelector(new ColorDrawable(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "list_selector"))));
            v_line.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "read_set_line_color")));
            textColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "normal_blue"));
            borderId = ResourceUtil.getResourceId(mContext, "drawable", "border_blue");
            edtBookmarktitle.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "edit_text_normal"));
        }

        mTvTitle.setTextColor(textColor);
        mTvAddTitle.setTextColor(textColor);
        editBookmarksButton.setTextColor(textColor);
        editBookmarksButton.setBackgroundResource(borderId);
        addBookmarksButton.setTextColor(textColor);
        addBookmarksButton.setBackgroundResource(borderId);
        addbookmarkOKButton.setTextColor(textColor);
        addbookmarkOKButton.setBackgroundResource(borderId);
        addbookmarkCancelButton.setTextColor(textColor);
        addbookmarkCancelButton.setBackgroundResource(borderId);

        bookmarkslist.setDividerHeight(1);
        bookmarkslist.setAdapter(bookmarkAdapter);

        // The edit button is shown only when the adapter already holds bookmarks.
        if (bookmarkAdapter.mBookmarkList != null && !bookmarkAdapter.mBookmarkList.isEmpty()) {
            editBookmarksButton.setVisibility(View.VISIBLE);
        } else {
            editBookmarksButton.setVisibility(View.GONE);
        }

        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        addBookmarksButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mStrTemp = mContext.getResources().getString(ResourceUtil.getResourceId(mContext, "string", "bookmark_btn_add"));
                // The button's label decides its role. In normal mode it matches the add text. In
                // edit mode it holds the clear-all text, so a click asks to delete everything and
                // leaves edit mode at once. This happens before the dialog is answered, because
                // show does not block.
                if (!addBookmarksButton.getText().toString().equals(mStrTemp)) {
                    deleteAllBookmark();
                    editOver();
                    return;
                }
                // Show add bookmark panel
                View bookmarksView = mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "bookmarksview"));
                View addBookmarksView = mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "addbookmarksview"));
                // Swaps the list panel for the add panel, focuses the title field and toggles the
                // soft keyboard so the user can type.
                bookmarksView.setVisibility(View.GONE);
                addBookmarksView.setVisibility(View.VISIBLE);
                edtBookmarktitle.requestFocusFromTouch();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        editBookmarksButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden first on every press, including while row title fields
				// are open.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// An empty list leaves nothing to edit. If edit mode is still on, for example
				// after the last bookmark was deleted from its row, the labels and flags are
				// reset; in every case the press returns without toggling.
				if(bookmarkslist.getCount() == 0){
					String mStrTemp = mContext.getResources().getString(ResourceUtil.getResourceId(mContext,"string", "bookmark_btn_add"));
					if(!addBookmarksButton.getText().toString().equals(mStrTemp)){
						editBookmarksButton.setText(ResourceUtil.getResourceId(mContext,"string", "bookmark_btn_edit"));
						addBookmarksButton.setText(ResourceUtil.getResourceId(mContext,"string", "bookmark_btn_add"));
						bookmarkAdapter.isEditable = false;
						bookmarkAdapter.notifyDataSetChanged();
						isBookmarkEditable = false;
					}
					return;
				}

				// Entering edit mode relabels both buttons and makes the adapter rebuild its rows
				// with delete icons and title fields. A second press leaves edit mode through
				// editOver.
				if (!isBookmarkEditable) {
					editBookmarksButton.setText(ResourceUtil.getResourceId(mContext,"string", "bookmark_btn_edit_back"));
					addBookmarksButton.setText(ResourceUtil.getResourceId(mContext,"string", "bookmark_btn_clearall"));
					bookmarkAdapter.isEditable = true;
					bookmarkAdapter.notifyDataSetChanged();
					isBookmarkEditable = true;
				}else{
					editOver();
				}
			}

        });
        bookmarkslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Builds a PageInfo from the bookmark's stored page type, page number and record,
                // hands it to the reader to navigate there, then closes the popup.
                int gtoPageNumber = bookmarkAdapter.mBookmarkList.get(position).getPageNo();
                int gtoPageType = bookmarkAdapter.mBookmarkList.get(position).getPageType();
                String mrecord = bookmarkAdapter.mBookmarkList.get(position).getRecord();
                PageInfo currentInfo = new PageInfo(gtoPageType, gtoPageNumber);
                currentInfo.bookPagesInfo = new BookPagesInfo(mrecord);
                actionListener.goToPage(currentInfo);
                BookmarkPopupWindow.this.dismiss();
            }
        });
        addbookmarkOKButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                View bookmarksView = mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "bookmarksview"));
                View addBookmarksView = mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "addbookmarksview"));

                String strTile = edtBookmarktitle.getText().toString();

                // When addBookmark fails the panel stays open with the typed title. Otherwise the
                // panel is closed and the field cleared.
                if (!addBookmark(strTile, null)) {
                    return;
                }
                edtBookmarktitle.setText("");
                bookmarksView.setVisibility(View.VISIBLE);
                addBookmarksView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);

                // A true result from addBookmark means the list now has something to edit, so the
                // edit button is shown if initViews had hidden it for an empty list.
                if (editBookmarksButton.getVisibility() == View.GONE) {
                    editBookmarksButton.setVisibility(View.VISIBLE);
                }
            }
        });

        addbookmarkCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                View bookmarksView = mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "bookmarksview"));
                View addBookmarksView = mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "addbookmarksview"));
                // Cancel discards the typed title and returns to the list without writing
                // anything.
                edtBookmarktitle.setText("");
                bookmarksView.setVisibility(View.VISIBLE);
                addBookmarksView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
            }
        });
    }

    /**
     * Leaves edit mode: restores both labels, clears the adapter's editable flag and redraws, so
     * the rows go back to plain titles without delete icons.
     */
    private void editOver() {
        editBookmarksButton.setText(ResourceUtil.getResourceId(mContext, "string", "bookmark_btn_edit"));
        addBookmarksButton.setText(ResourceUtil.getResourceId(mContext, "string", "bookmark_btn_add"));
        bookmarkAdapter.isEditable = false;
        bookmarkAdapter.notifyDataSetChanged();
        isBookmarkEditable = false;
    }

    /**
     * Stores the callback and the BookReader it returns. addBookmark and deleteAllBookmark read
     * ssid and currentPageInfo from that object, so this must be called before either of them
     * runs.
     */
    public void setReaderListener(BookReaderCallback l) {
        actionListener = l;
        mBookReaderInfo = actionListener.getBookReaderInfo();
    }

    public void setBookmarkAdapter(final BookmarkAdapterEx adapterEx) {
        bookmarkAdapter = adapterEx;

    }

    public void setReadMode(int mReadMode) {
        this.mReadMode = mReadMode;
    }

    public void setBookmarkMgr(final BookmarkDao mgr) {
        bookmarkMgr = mgr;
    }

    /**
     * Asks for confirmation, then deletes the titled bookmarks for the reader's ssid, reloads the
     * adapter (which fires onChange) and hides the edit button. Nothing is deleted when the ssid
     * is null or the user answers no.
     */
    private void deleteAllBookmark() {

        AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(ResourceUtil.getResourceId(mContext, "string", "warning"))
                .setMessage(ResourceUtil.getResourceId(mContext, "string", "bookmark_alert_clear"))
                .setPositiveButton(ResourceUtil.getResourceId(mContext, "string", "yes"), new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mBookReaderInfo.ssid != null) {
                            bookmarkMgr.deleteTitledBookmarks(mBookReaderInfo.ssid);
                            bookmarkAdapter.refresh();
                            editBookmarksButton.setVisibility(View.GONE);
                        }
                    }
                }).setNegativeButton(ResourceUtil.getResourceId(mContext, "string", "no"), new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();

        DialogManager.getInstance().addDialog(dlg);
    }

    /**
     * A false result keeps the add panel open with the typed title, and a true result lets the
     * caller close it.
     */
    private boolean addBookmark(String title, String remark) {
        PageInfo currentInfo = mBookReaderInfo.currentPageInfo;
        // Returns false and writes nothing while the reader's isLoadingPage(true) check is true.
        if (actionListener.isLoadingPage(true))
            return false;
        // With no current page there are no page words to read.
        PageWordInfo pageWordsInfo = currentInfo != null ? currentInfo.mBookPageInfo.pageOutData.pageWordsInfo : null;
        // The record is the current page's first word record, or empty when page words are
        // unavailable. The item click later passes this value to BookPagesInfo.
        String mRecord = "";
        if (pageWordsInfo != null) {
            mRecord = pageWordsInfo.getFirstWordRecord();
        }

        String mTitle = title;
        // A null or empty title falls back to pageWordsInfo.subString(30). For example, an empty
        // title with page words present takes that extract as the title. With no page words,
        // pageWords stays empty and the empty title is kept.
        if (title == null || "".equals(title)) {
            String pageWords = "";
            if (pageWordsInfo != null) {
                pageWords = pageWordsInfo.subString(30);
            }
            mTitle = pageWords;
            if (pageWords.equals("") || !title.equals("")) {
                mTitle = title;
            }
        }

        // With no current page nothing is inserted, yet the adapter is still refreshed and true is
        // returned, so the panel closes.
        if (currentInfo != null) {
            long insertResult = 0;
            // Insert into database
            insertResult = bookmarkMgr.insertBookmark(mBookReaderInfo.ssid, mTitle, currentInfo.pageType, currentInfo.pageNo, mRecord, remark);

            // A DAO result of -2 means the bookmark already exists: a toast says so and true
            // closes the panel without a refresh. A result of -1 returns false and keeps the panel
            // open. Any other result continues to the refresh below.
            if (insertResult == -2) {
                Toast.makeText(mContext, ResourceUtil.getResourceId(mContext, "string", "bookmark_exist"), Toast.LENGTH_SHORT).show();
                return true;
            } else if (insertResult == -1) {
                return false;
            }
        }

        // The refresh reloads the list from the DAO and fires the adapter listener's onChange.
        if (bookmarkAdapter != null) {
            bookmarkAdapter.refresh();
        }
        return true;
    }
}
