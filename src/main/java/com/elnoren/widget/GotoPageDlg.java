/*
 * Shows a dialog in which the reader types a page number and jumps to it. The host activity must
 * implement BookReaderCallback: the constructor casts it and takes its BookReader, whose
 * startPage, totalPages and current page fill the dialog. mTextWatcher checks the text on each
 * edit, the OK button checks it again against startPage..totalPages and passes it to goToPage, and
 * each shown dialog is registered with DialogManager.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.document.PageInfo;

public class GotoPageDlg
{

    private Activity mActivity;
    private BookReaderCallback mActionListener;
    private BookReader mBookReaderInfo;
    private EditText inputPageNo;

    public GotoPageDlg(Activity mActivity)
    {
        super();
        this.mActivity = mActivity;
        // A host activity that does not implement BookReaderCallback makes this cast throw
        // ClassCastException.
        this.mActionListener = (BookReaderCallback) mActivity;
        this.mBookReaderInfo = mActionListener.getBookReaderInfo();
    }

    public void showDialog()
    {
        LayoutInflater factory = LayoutInflater.from(mActivity);
        final View textEntryView = factory.inflate(
                ResourceUtil.getResourceId(mActivity, "layout", "goto_page"), null);

        TextView pageNumTip = (TextView) textEntryView.findViewById(ResourceUtil.getResourceId(mActivity, "id",
                "page_tip"));

        String tip = mActivity.getString(ResourceUtil.getResourceId(mActivity, "string", "page_no_range"));
        // The {1} placeholder in page_no_range becomes the range, e.g. "1-320" when startPage is 1
        // and totalPages is 320.
        pageNumTip.setText(tip.replace("{1}", mBookReaderInfo.startPage + "-" + mBookReaderInfo.totalPages));
        inputPageNo = (EditText) textEntryView.findViewById(ResourceUtil.getResourceId(mActivity, "id", "page_no"));
        // The watcher is attached before the current page is written in, so that setText also
        // passes through it.
        inputPageNo.addTextChangedListener(mTextWatcher);
        String currentPageNo = String.valueOf(mBookReaderInfo.currentPageInfo.pageNo);
        inputPageNo.setText(currentPageNo);
        // The caret goes after the last digit so typing appends.
        inputPageNo.setSelection(currentPageNo.length());

        // The dialog takes the inflated layout as its whole content; its OK and Cancel buttons are
        // looked up in that layout, not supplied by AlertDialog.
        AlertDialog dlg = new AlertDialog(mActivity)
            {

                protected void onCreate(Bundle savedInstanceState)
                {
                    super.onCreate(savedInstanceState);
                    setContentView(textEntryView);
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the page
                    // field inside the dialog.
                    getWindow().clearFlags(
                            android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    Button btnOK = (Button) this.findViewById(ResourceUtil.getResourceId(getContext(), "id", "btnOK"));
                    Button btnCancel = (Button) this
                            .findViewById(ResourceUtil.getResourceId(getContext(), "id", "btnCancel"));
                    btnOK.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                Editable editable = inputPageNo.getText();
                                if (editable == null)
                                    return;

                                String currentPageNo = editable.toString().trim();
                                // An empty field leaves the dialog open; a number in or out of
                                // range closes it after either the jump or the error toast, e.g.
                                // 400 with range 1-320 shows the toast and dismisses.
                                if (currentPageNo != null && currentPageNo.length() > 0)
                                {
                                    int page = Integer.parseInt(currentPageNo);
                                    if (page <= mBookReaderInfo.totalPages && page >= mBookReaderInfo.startPage)
                                    {
                                        mActionListener.goToPage(new PageInfo(6, page));
                                    }
                                    else
                                    {
                                        Toast.makeText(
                                                getContext(),
                                                getContext().getString(
                                                        ResourceUtil.getResourceId(getContext(), "string",
                                                                "input_page_no_error")), Toast.LENGTH_SHORT).show();
                                    }
                                    dismiss();
                                }
                            }
                        });
                    btnCancel.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                dismiss();
                            }
                        });
                }

                @Override
                public void onBackPressed()
                {
                    dismiss();
                }
            };
        dlg.show();
        // Registered only after show, so DialogManager tracks dialogs already on screen.
        DialogManager.getInstance().addDialog(dlg);
    }

    /**
     * Runs after each edit and removes the last typed character when the number is above
     * totalPages or not positive; its lower bound is 1, whereas the OK button checks startPage.
     */
    TextWatcher mTextWatcher = new TextWatcher()
        {
            private int editStart;
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s == null)
                    return;
                // The selection is read before any change so the caret position of the edit is
                // known.
                editStart = inputPageNo.getSelectionStart();
                editEnd = inputPageNo.getSelectionEnd();
                String text = s.toString().trim();

                // An emptied field is allowed and shows nothing.
                if (text == null || text.length() <= 0)
                    return;
                int page = 0;
                try
                {
                    // Text Integer.parseInt rejects, such as a number past the int range, shows
                    // the toast and is left as typed.
                    page = Integer.parseInt(text);
                }
                catch (NumberFormatException e)
                {
                    Toast.makeText(
                            mActivity,
                            mActivity.getString(ResourceUtil.getResourceId(mActivity, "string",
                                    "input_page_no_error")), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (page > mBookReaderInfo.totalPages || page <= 0)
                {
                    // Only a caret past the first character allows deletion, so a single
                    // out-of-range character such as 0 stays in the field with no toast.
                    if (editStart > 1 && editEnd >= editStart)
                    {
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        // Both the delete and setText notify this watcher again, so the shortened
                        // text is checked anew.
                        inputPageNo.setText(s);
                        inputPageNo.setSelection(tempSelection);
                        Toast.makeText(
                                mActivity,
                                mActivity.getString(ResourceUtil.getResourceId(mActivity, "string",
                                        "input_page_no_error")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
}
