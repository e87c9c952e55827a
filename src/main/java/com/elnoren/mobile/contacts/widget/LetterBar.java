/*
 * Vertical index bar of LetterView children, one per string, built each time setListLetter is
 * called. A null list is replaced by the letters A to Z. The click listener is attached only while
 * the children are built, so it must be set before the letters.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioGroup;

import com.gartetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class LetterBar extends RadioGroup {

    private List<String> letters;
    private OnClickListener clickListener;

    public LetterBar(Context context) {
        super(context);
        init();
    }

    public LetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setListLetter(List<String> letters) {
        this.letters = letters;
        addLetterViews();
    }

    /**
     * Existing letter views keep the old listener. Only children built by a later setListLetter
     * call pick up the new one.
     */
    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called from both constructors, so every instance is vertical and centered before any letters
     * are added.
     */
    public void init() {
        this.setOrientation(RadioGroup.VERTICAL);
        this.setGravity(Gravity.CENTER);
    }

    private void addLetterViews() {
        if (letters == null) {
            // Builds 26 entries from 'A'+0 to 'A'+25, giving "A" to "Z", and stores them in the
            // field so the default stays.
            letters = new ArrayList<String>();
            for (int i = 0; i < 26; i++) {
                String c = ((char) ('A' + i)) + "";
                letters.add(c);
            }
        }
        // Old children are removed first, so repeated calls replace the bar instead of adding to
        // it.
        this.removeAllViews();
        // One params object, 30dp wide and centered, is shared by every letter view.
        LayoutParams params = new LayoutParams(DisplayUtils.dp2px(getContext(), 30), LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        for (String letter : letters) {
            LetterView letterView = new LetterView(getContext(), letter);
            letterView.setOnClickListener(clickListener);
            this.addView(letterView, params);
        }
    }

}
