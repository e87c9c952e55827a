package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.gartetor.util.DisplayUtils;

import java.util.List;

/**
 * One page of a smile or expression grid: each cell shows the drawable of its item, a smile
 * ({@link SmileUtils.SmileEntry}, the delete key included) or an expression
 * ({@link ExpressionInfo}). The cells are built in code, so the resource id passed in is not
 * inflated.
 */
public class SmileAdapter extends BaseAdapter {
    private Context context;
    private List<?> items;

    public SmileAdapter(Context context, int resource, List<?> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = DisplayUtils.dp2px(context, 40);
            int padding = DisplayUtils.dp2px(context, 6);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Object item = getItem(position);
        if (item instanceof SmileUtils.SmileEntry) {
            imageView.setImageResource(((SmileUtils.SmileEntry) item).resourceId);
        } else if (item instanceof ExpressionInfo) {
            imageView.setImageResource(((ExpressionInfo) item).getResId());
        }
        return imageView;
    }
}
