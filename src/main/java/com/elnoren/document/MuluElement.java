package com.elnoren.document;

/**
 * An entry of a book's catalog (目录) as a two-tier tree: top rows have parent "00" and level 0,
 * their children name the top row's id as parent and have level 1. Each entry points to a page
 * (page type and number); EPUB entries also keep the engine's catalog index.
 */
public class MuluElement {
	private String id;
	private String title;
	private boolean mhasParent;
	private boolean mhasChild;
	private String parent;
	private int level;
	private int pageNo;
	private int pageType;
	private boolean expanded;
	private int catelogIndex;

	public MuluElement(String id, String title, boolean mhasParent, boolean mhasChild, String parent,
			int level, int pageNo, int pageType, boolean expanded) {
		this.id = id;
		this.title = title;
		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.level = level;
		this.pageNo = pageNo;
		this.pageType = pageType;
		this.expanded = expanded;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isMhasParent() {
		return mhasParent;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public void setMhasChild(boolean mhasChild) {
		this.mhasChild = mhasChild;
	}

	public String getParent() {
		return parent;
	}

	public int getLevel() {
		return level;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageType() {
		return pageType;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setCatelogIndex(int catelogIndex) {
		this.catelogIndex = catelogIndex;
	}
}
