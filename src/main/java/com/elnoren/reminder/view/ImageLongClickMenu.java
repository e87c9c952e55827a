/*
 * Full-screen popup menu with two text buttons and a cancel button. The caller supplies both
 * labels and one click listener that is shared by the two text buttons, so that listener must tell
 * them apart by view id. Cancel only dismisses the popup.
 */
package com.elnoren.reminder.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.reminder.R;

public class ImageLongClickMenu extends PopupWindow {

    private View contentView;
    private TextView upButton;
    private TextView downButton;
    private Button cancelButton;

    public ImageLongClickMenu(final Activity context, final View.OnClickListener aOnLongClickButton,
            String downBtnName, String upBtnName) {
        super(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_img_long_click, null);
        upButton =(TextView) contentView.findViewById(R.id.btn_up);
        downButton = (TextView) contentView.findViewById(R.id.btn_down);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        downButton.setText(downBtnName);
        upButton.setText(upBtnName);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key input, such as the back key, while it is shown.
        setFocusable(true);
        // A translucent black background, stretched to the full size, dims the screen behind the
        // buttons.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // Nothing here dismisses the popup after the up or down button is pressed, so the supplied
        // listener has to call dismiss itself if it needs to.
        upButton.setOnClickListener(aOnLongClickButton);
        downButton.setOnClickListener(aOnLongClickButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
