package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.TDynamicRecommendData;
import com.gartetor.to.TData;
import com.gartetor.to.TDynamicList;

/**
 * Reply of a dynamic (activity) list request: {"result":1, "errorMsg":"...", "data":{"list":[...],
 * ...}}. The first page of the note dynamics also carries the recommendations loaded with it.
 */
public class TDataDynamicList<T> extends TData<TDynamicList<T>> {

    private TDynamicRecommendData tDynamicRecommendData;

    public void settDynamicRecommendData(TDynamicRecommendData tDynamicRecommendData) {
        this.tDynamicRecommendData = tDynamicRecommendData;
    }
}
