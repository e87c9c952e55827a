/*
 * Paints a translucent mask over everything outside the framing rectangle that CameraManager
 * reports, then outlines that rectangle in green. Nothing is drawn until a CameraManager is set,
 * and drawViewfinder only asks for a redraw.
 */
package com.elnoren.mobile.sign.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.mobile.sign.CameraManager;

/**
 * Drawn over the camera preview: the screen is dimmed outside the scanning square and the square
 * gets a frame.
 */
public class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until setCameraManager is called, the view stays fully transparent.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        // This is black with alpha 0x60 (96 of 255), so the preview still shows through.
        paint.setColor(0x60000000);
        // Four bands cover the area above, left of, right of and below the frame. With frame top
        // 100 and bottom 300, the side bands span rows 100 to 300 (hence bottom + 1) and the lower
        // band starts at row 301.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        // The same Paint object is reused, so its style, width and color must be set again before
        // the outline.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        canvas.drawRect(frame, paint);
    }
}
