package com.gartetor.to;

import java.util.List;

/**
 * One page of a list as the server sends it: {"list":[...], "allCount":n, "pageCount":n,
 * "page":n, "pageSize":n}.
 */
public class TList<T> {

	private List<T> list;
	private int allCount;
	private int pageCount;
	private int page;
	private int pageSize;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
