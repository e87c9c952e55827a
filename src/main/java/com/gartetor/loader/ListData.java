package com.gartetor.loader;

import java.util.List;

/**
 * A parsed page of a list: {"list":[...], "allCount":n}.
 */
public class ListData<T> {

	private List<T> list;
	private int allCount;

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
}
