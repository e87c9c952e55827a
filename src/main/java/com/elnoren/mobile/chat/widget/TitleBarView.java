/*
 * Inflates a title bar layout into itself and binds two left buttons, a title and two right
 * buttons, exposing most as public fields for callers to configure. The first left button calls
 * onBackPressed on the hosting Activity.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class TitleBarView extends LinearLayout {
    public Button leftButton;
    public Button leftButton2;
    public TextView titleText;
    private LinearLayout rightLayout;
    public Button rightButton2;
    public Button rightButton;

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton2 = (Button) findViewById(R.id.btnLeft2);
        titleText = (TextView) findViewById(R.id.tvTitle);
        rightLayout = (LinearLayout) findViewById(R.id.llRight);
        rightButton2 = (Button) findViewById(R.id.btnRight2);
        rightButton = (Button) findViewById(R.id.btnRight);
    }

    public TitleBarView(Context context) {
        super(context);
        setup();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        // Inflation must precede initViews because the lookups search the children just added.
        LayoutInflater.from(getContext()).inflate(R.layout.common_title_bar_4, this);
        initViews();

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A context that only wraps an Activity fails this check, and then the button does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }
}
