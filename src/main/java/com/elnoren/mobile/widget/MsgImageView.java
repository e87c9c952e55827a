/*
 * Wraps a CircleImageView and a ProgressBar, inflated from the msg_imageview layout, and passes
 * image and progress-visibility calls through to them.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.gartetor.widget.CircleImageView;

public class MsgImageView extends RelativeLayout {
    private CircleImageView imageView;
    private ProgressBar progressBar;

    /**
     * This constructor does not inflate the layout, so imageView and progressBar stay null here.
     */
    public MsgImageView(Context context) {
        super(context);
    }

    public MsgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this layout and then finds the two children that every method below uses.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.msg_imageview, this);
        imageView = (CircleImageView)findViewById(R.id.imageView);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
    }

    public void setImageMaxSize(int w, int h) {
        imageView.setMaxWidth(w);
        imageView.setMaxHeight(h);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageResource(int resid) {
        imageView.setImageResource(resid);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Takes the View visibility constants, so a caller can show the spinner while an image loads
     * and hide it afterward.
     */
    public void setProgressBarVisibility(int value) {
        progressBar.setVisibility(value);
    }
}
