/*
 * Shows each entry of SmileUtils.listPanelSmile as an image cell. The adapter and the click
 * handler both index that one shared list by position, so the entry a tap reports is the one whose
 * image was drawn there. A tap with no listener set does nothing.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elnoren.mobile.chat.ui.ChatAttachListener;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * Emoji panel of the live chat bar: all panel smiles (with their "[del]" entries) in a grid of
 * seven columns; a tap is reported to the listener as onSmileClick.
 */
public class SmilePanel extends GridView {

    private static final int COLUMNS = 7;

    private ChatAttachListener itemClickListener;

    public SmilePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(COLUMNS);
        setAdapter(new SmileAdapter());
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Until setItemClickListener is called, taps are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onSmileClick(SmileUtils.listPanelSmile.get(position));
                }
            }
        });
    }

    public void setItemClickListener(ChatAttachListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class SmileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return SmileUtils.listPanelSmile.size();
        }

        @Override
        public SmileUtils.SmileEntry getItem(int position) {
            return SmileUtils.listPanelSmile.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The grid hands back only views this adapter made, or null, so the cast holds. Size
            // and scale are set just on new views; recycled ones only get a new image.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                // 32dp in pixels, rounded to the nearest pixel: at density 2.0 it is 64 + 0.5,
                // cast down to 64 pixels.
                int size = (int) (32 * getResources().getDisplayMetrics().density + 0.5f);
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            imageView.setImageResource(getItem(position).resourceId);
            return imageView;
        }
    }
}
