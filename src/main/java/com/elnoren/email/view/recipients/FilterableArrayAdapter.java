/*
 * ArrayAdapter whose shown items are replaced by the result of passing a fixed copy of the
 * starting objects through matchesFilter. The adapter's own list is cleared and refilled on each
 * publish, while originalObjects is never changed, so each filter pass starts from the full set.
 */
package com.elnoren.email.view.recipients;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 按输入内容过滤的 ArrayAdapter，是否匹配由子类的 matchesFilter 决定
 */
public abstract class FilterableArrayAdapter<T> extends ArrayAdapter<T> {

    private final List<T> originalObjects;
    private Filter filter;

    public FilterableArrayAdapter(Context context, int resource, T[] objects) {
        // Builds two separate lists: the superclass keeps one it will modify, and originalObjects
        // keeps the full set. A null array leaves both empty.
        super(context, resource, new ArrayList<T>(Arrays.asList(objects == null ? (T[]) new Object[0] : objects)));
        this.originalObjects = new ArrayList<T>(Arrays.asList(objects == null ? (T[]) new Object[0] : objects));
    }

    /**
     * @param object     候选对象
     * @param constraint 用户输入的内容
     */
    protected abstract boolean matchesFilter(T object, String constraint);

    @Override
    public Filter getFilter() {
        // Created on the first call and returned on every later call.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<T> matched = new ArrayList<T>();
                    // Null or empty input matches nothing rather than everything, and null
                    // candidates are skipped.
                    if (constraint != null && constraint.length() > 0) {
                        String text = constraint.toString();
                        for (T object : originalObjects) {
                            if (object != null && matchesFilter(object, text)) {
                                matched.add(object);
                            }
                        }
                    }
                    results.values = matched;
                    results.count = matched.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    clear();
                    if (results.values != null) {
                        addAll((List<T>) results.values);
                    }
                    // An empty result is reported as invalidated rather than changed.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }
}
