/*
 * Gives BaseReaderLayout a view type of its own with no added behaviour; both constructors only
 * forward to the superclass.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ReaderSeekBar extends BaseReaderLayout {
    public ReaderSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderSeekBar(Context context) {
        super(context);
    }
}
