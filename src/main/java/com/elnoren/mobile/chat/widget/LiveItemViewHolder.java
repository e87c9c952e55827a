/*
 * Holds one live-list row's root view and its tip and close text views, found once when the holder
 * is built.
 */
package com.elnoren.mobile.chat.widget;

import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class LiveItemViewHolder {
    public TextView tipText;
    public TextView closeText;
    public View itemView;

    public LiveItemViewHolder(View view) {
        itemView = view;
        tipText = view.findViewById(R.id.tvLiveItemTip);
        closeText = view.findViewById(R.id.tvLiveItemClose);
    }

}
