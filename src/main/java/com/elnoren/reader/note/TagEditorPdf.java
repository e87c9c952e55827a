/*
 * Inline text box for a PDF note's tag: the constructor inflates the tagedt_pdf layout and finds
 * its EditText, and any finger-up on the view commits the text. Empty text hides the view and the
 * keyboard, then asks PdfNoteView to show its menu (menuType 0) or passes an empty string to
 * updateSelectedNote (menuType 1), and shows a toast. Other text goes to saveNoteText, after which
 * the field is cleared and the view hidden.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;

//书签输入框
public class TagEditorPdf extends LinearLayout {
	public EditText tagText;

	private PdfNoteView pdfNoteView;
	private Context context;
	private boolean newAdd;

	public TagEditorPdf(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		newAdd = false;
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(ResourceUtil.getResourceId(this.context, "layout", "tagedt_pdf"), this);  
		
		tagText = (EditText) findViewById(ResourceUtil.getResourceId(this.context, "id", "mTagText"));
	}

	/**
	 * Consumes every touch event; only ACTION_UP acts.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP: {
			String text = tagText.getText().toString();
			if (text == null || "".equals(text)) {
				this.setVisibility(View.GONE);
				hideKeyboard();
				
				if (pdfNoteView != null) {
					if (pdfNoteView.menuType == 0) {
						pdfNoteView.showMenu(pdfNoteView.menuType);
					} else if (pdfNoteView.menuType == 1) {
						pdfNoteView.updateSelectedNote("");
					}
				}
				
				Toast.makeText(context, context.getResources().getString(ResourceUtil.getResourceId(context, "string", "tagedit_empty")), 1000).show();
			} else {
				if (pdfNoteView != null) {
					pdfNoteView.saveNoteText(text);
				}
				hideKeyboard();
				tagText.setText("");
				this.setVisibility(View.GONE);
			}
		}
		}
		
		return true;
	}

	/**
	 * Null leaves the current text unchanged.
	 */
	public void setText(String text) {
		if (text == null) {
			return;
		}
		tagText.setText(text);
	}

	public boolean isNewAdd() {
		return newAdd;
	}

	public void setNewAdd(boolean newAdd) {
		this.newAdd = newAdd;
	}

	public void setPdfNoteView(PdfNoteView pdfNoteView) {
		this.pdfNoteView = pdfNoteView;
	}
	
	public void updateZoom(float oldZoom, float newZoom, float offsetX) {
	}
	
	/**
	 * Closes the soft keyboard for this view's window.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
