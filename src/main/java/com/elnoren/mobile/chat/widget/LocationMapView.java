/*
 * Draws a location marker bitmap centered horizontally, with its bottom edge on the view's
 * vertical center line. The bitmap is decoded from resources once per construction and exposed
 * through getIconBitmap.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.mobile.R;

public class LocationMapView extends View {

    private Bitmap iconBitmap;

    public LocationMapView(Context context) {
        super(context);
        loadIcon();
    }

    public LocationMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadIcon();
    }

    public LocationMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadIcon();
    }

    private void loadIcon() {
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sel_location);
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = (getWidth() - iconBitmap.getWidth()) / 2;
        // Subtracting the full icon height puts its bottom on the center line. A 400px-high view
        // and a 60px icon give top 140, so the icon spans rows 140 to 200.
        int top = (getHeight() / 2) - iconBitmap.getHeight();
        canvas.drawBitmap(iconBitmap, left, top, null);
    }

}
