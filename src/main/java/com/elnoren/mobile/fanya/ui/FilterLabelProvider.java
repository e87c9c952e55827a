package com.elnoren.mobile.fanya.ui;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterItemBean;
import com.elnoren.mobile.fanya.FilterLabelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed groups of the mission filter: the status group (filter type 0, by timeType: 0 all,
 * 1 in progress, 2 ended) and the activity type group (filter type 2, by activeType, numbered in
 * the order of the mission panel). The course group comes from the loaded courses (FilterPopup).
 */
public class FilterLabelProvider {

    private static final int[] TYPE_NAMES = {
            R.string.attach_sign_in,
            R.string.attach_vote_question,
            R.string.attach_preemptive_answer,
            R.string.attach_sel_person,
            R.string.attach_test_mission,
            R.string.attach_discuss_mission,
            R.string.attach_mission_ppt,
            R.string.attach_grade,
            R.string.attach_live,
            R.string.attach_notice
    };

    public FilterLabelBean getStatusLabel(Context context) {
        String[] names = {"全部", "进行中", "已结束"};
        List<FilterItemBean> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            FilterItemBean item = new FilterItemBean();
            item.setFilterType(0);
            item.setTimeType(i);
            item.setName(names[i]);
            item.setChecked(false);
            items.add(item);
        }
        FilterLabelBean label = new FilterLabelBean();
        label.setName("状态");
        label.setFold(false);
        label.setType(0);
        label.setFilterList(items);
        return label;
    }

    public FilterLabelBean getTypeLabel(Context context) {
        List<FilterItemBean> items = new ArrayList<>();
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            FilterItemBean item = new FilterItemBean();
            item.setFilterType(2);
            item.setActiveType(i + 1);
            item.setName(context.getString(TYPE_NAMES[i]));
            item.setChecked(false);
            items.add(item);
        }
        FilterLabelBean label = new FilterLabelBean();
        label.setName("类型");
        label.setFold(true);
        label.setType(2);
        label.setFilterList(items);
        return label;
    }
}
