/*
 * Caps an EditText by a weighted length: after each change it deletes characters before the cursor
 * until the weighted count is within maxLength.
 */
package com.elnoren.mobile.login.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaxLengthTextWatcher implements TextWatcher {
  
    private int maxLength;  
  
    private EditText editText;
  
    public MaxLengthTextWatcher(int maxLength, EditText editText) {  
        this.maxLength = maxLength;  
        this.editText = editText;  
    }  
  
    // ASCII 字符计半个长度，其余字符计一个长度
    private long countLength(CharSequence content) {  
        double length = 0;  
        for (int i = 0; i < content.length(); i++) {  
            int tmp = (int) content.charAt(i);  
            if (tmp > 0 && tmp < 127) {  
                length += 0.5;  
            } else {  
                length++;  
            }  
        }
        // Rounds half up, so "abc" scores 1.5 and counts as 2.
        return Math.round(length);  
    }  
  
    @Override
    public void afterTextChanged(Editable s) {  
        int selectionStart = editText.getSelectionStart();  
        int selectionEnd = editText.getSelectionEnd();  
        // Removed while editing, so the deletions made here do not call this method again.
        editText.removeTextChangedListener(this);  
        while (countLength(s.toString()) > maxLength) {  
            // Removes the character before the cursor and steps back. Example: limit 2, two CJK
            // characters plus a typed "a" scores 3, so the "a" is removed.
            s.delete(selectionStart - 1, selectionEnd);

            selectionStart--;
            selectionEnd--;
        }  
        editText.setSelection(selectionStart);  
        editText.addTextChangedListener(this);
    }  
  
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,  
            int after) {  
  
    }  
  
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {  
  
    }  
  
}
