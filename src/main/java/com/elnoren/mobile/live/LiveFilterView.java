/*
 * Shows a horizontal list of named filters built from two parallel static arrays. A static
 * initializer turns each title and image pair into a map once, and every instance shares that
 * list. initFilterList inflates the layout into this view and binds the maps to rows through a
 * SimpleAdapter.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.elnoren.core.widget.HorizontalListView;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滤镜列表
 *
 */
public class LiveFilterView extends RelativeLayout {

    /**
     * Parallel to images: entry i of each forms filter i, and the loop below runs over titles, so
     * images must be at least as long.
     */
    private static final String titles[] = new String[] { "原图", "小清新", "靓丽", "甜美", "怀旧", "蓝调", "老照片", "樱花",
            "樱花(补光)", "红润(补光)", "阳光(补光)", "红润", "阳光", "自然" };
    private static final int images[] = new int[] { R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher,
            R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher,
            R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher,
            R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher };
    private static final List<Map<String, Object>> filterItems = new ArrayList<Map<String,Object>>();
    static {
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("title", titles[i]);
            item.put("image", images[i]);
            filterItems.add(item);
        }
    }

    public LiveFilterView(Context context) {
        super(context);
    }

    public LiveFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initFilterList(Context context, boolean isVertical) {
        // The list is built only when isVertical is false; for true the view is left empty. The
        // "title" and "image" keys map, position for position, onto filter_title and filter_image.
        if (!isVertical) {
            View layout = LayoutInflater.from(context).inflate(R.layout.view_filters_protrait, this);
            HorizontalListView listView = (HorizontalListView) layout.findViewById(R.id.filter_listview);
            SimpleAdapter adapter = new SimpleAdapter(context,
                    filterItems,
                    R.layout.item_view_filter_portrait,
                    new String[] {"title", "image"},
                    new int[] {R.id.filter_title, R.id.filter_image});
            listView.setAdapter(adapter);
        }
    }
}
