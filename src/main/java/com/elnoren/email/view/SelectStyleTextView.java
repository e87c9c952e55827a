/*
 * Shows text in one color normally and in another while selected, with both colors read from the
 * select_style_textView attributes. Every constructor chains to the three-argument one, which
 * reads the colors and applies the default one. setSelected then switches between the two colors.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnoren.email.R;

/**
 * 带选中颜色的TextView
 */
public class SelectStyleTextView extends TextView {


    private int defaultTextColor;
    private int selectTextColor;

    public SelectStyleTextView(Context context) {
        this(context, null);
    }

    public SelectStyleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectStyleTextView(Context context, AttributeSet attrs, int defSyltattr) {
        super(context, attrs, defSyltattr);
        readStyleAttributes(context, attrs, defSyltattr);
    }

    private void readStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.select_style_textView, 0, defStyleAttr);
        // The boxEmailContent color is the fallback for both attributes.
        defaultTextColor = context.getResources().getColor(R.color.boxEmailContent); // for an attribute the layout leaves out
        // Example: a layout that sets only default_text_color shows that color when unselected but
        // still shows boxEmailContent when selected.
        selectTextColor = defaultTextColor;
        // The index count covers only the attributes actually given, so the loop visits just
        // those.
        int n = a.getIndexCount();
        // Now read the edited data (in TypedArray 'a').
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.select_style_textView_default_text_color) {
                defaultTextColor = a.getColor(attr, context.getResources().getColor(R.color.boxEmailContent));
            } else if (attr == R.styleable.select_style_textView_select_text_color) {
                selectTextColor = a.getColor(attr, context.getResources().getColor(R.color.boxEmailContent));
            }
        }
        // Recycling returns the typed array to a shared pool, so it must not be read after this
        // line.
        a.recycle();

        setTextColor(defaultTextColor);
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // This runs after the superclass has updated its state, so the color always follows the
        // latest selection.
        setTextColor(selected?selectTextColor:defaultTextColor);
    }
}
