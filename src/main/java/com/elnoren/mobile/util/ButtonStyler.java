/*
 * Styles a comment button from a comment count: zero gives grey, unclickable comment_done text;
 * any other count, even negative, gives blue clickable text with the count appended, e.g. 3 adds
 * "(3)". A null button is ignored.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import com.elnoren.mobile.R;

public class ButtonStyler {

    public static void setCommentButtonState(Context context, Button v, int commentCount) {
        if (v != null) {
            if (commentCount == 0) {
                v.setTextColor(Color.parseColor("#999999"));
                v.setText(context.getString(R.string.comment_done));
                v.setClickable(false);
            } else {
                v.setTextColor(Color.parseColor("#0099ff"));
                v.setText(context.getString(R.string.comment_done) + "(" + commentCount
                        + ")");
                v.setClickable(true);
            }
        }
    }
}
