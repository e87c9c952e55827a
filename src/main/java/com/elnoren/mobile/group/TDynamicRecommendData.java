package com.elnoren.mobile.group;

import com.gartetor.to.TData;
import com.gartetor.to.TList;

/**
 * Reply of a recommendation list request: {"result":1, "errorMsg":"...", "data":{"list":[...]}};
 * the list items are parsed as the loader's data class (DynamicRecommend through GsonProvider).
 */
public class TDynamicRecommendData<T> extends TData<TList<T>> {
}
