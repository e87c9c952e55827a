/*
 * Implementers receive onRefresh on a pull down and onLoadMore on a pull up.
 */
package com.elnoren.email.pulltorefrsh.library.refresh.interfaces;

/**
 * 下拉刷新 / 上拉加载更多的回调
 */
public interface OnRefreshListener {
    void onRefresh();

    void onLoadMore();
}
