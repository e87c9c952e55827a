/*
 * Small popup that shows a recent image and, when tapped, dismisses itself and reports the image
 * path to a listener. setListener has to be called before bindPath, because bindPath only installs
 * the tap handler when a listener is already present.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.util.ViewFinder;

public class RecentImagePopup extends PopupWindow {

    public ImageView imageView;
    private OnRecentImageListener listener;

    public RecentImagePopup(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_recent_image, null);
        imageView = (ImageView) ViewFinder.findView(contentView, R.id.iv_recent_image);
        setContentView(contentView);
        // Fixed size of 78 by 124 dp, converted to pixels for the current screen density.
        setWidth(DensityUtil.dpToPx(context, 78.0F));
        setHeight(DensityUtil.dpToPx(context, 124.0F));
        // An empty background drawable is set so that the outside-touchable setting can dismiss
        // the popup on touches outside it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }

    public void bindPath(final String path) {
        if (listener != null) {
            getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onImageSelected(path);
                }
            });
        }
    }

    public void setListener(OnRecentImageListener listener) {
        this.listener = listener;
    }

    public interface OnRecentImageListener {
        void onImageSelected(String path);
    }
}
