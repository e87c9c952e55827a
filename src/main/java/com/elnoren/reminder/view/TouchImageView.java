package com.elnoren.reminder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The picture of a page in the reminder image galleries (item_vp_img): a plain ImageView. */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
