/*
 * A TextView that, while its text is empty, draws only a fixed icon bitmap centred in its bounds
 * instead of the normal text.
 */
package com.elnoren.mobile.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnoren.mobile.R;

@SuppressLint("AppCompatCustomView")
public class FaceToFaceTextView extends TextView {
    public FaceToFaceTextView(Context context) {
        this(context, null);
    }

    public FaceToFaceTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadFaceIcon();
    }

    private void loadFaceIcon() {
        faceIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_face_to_face_input);
    }

    private Bitmap faceIcon;

    @Override
    protected void onDraw(Canvas canvas) {
        // String.equals matches only an empty String, so an empty CharSequence of another type is
        // drawn as normal text.
        if ("".equals(getText())) {
            // Centring offset, e.g. width 200 and icon width 48 give x = 76.
            int rawX = (getWidth() - faceIcon.getWidth()) / 2;
            int rawY = (getHeight() - faceIcon.getHeight()) / 2;
            canvas.drawBitmap(faceIcon, rawX, rawY, null);
        } else {
            super.onDraw(canvas);
        }
    }
}
