package com.elnoren.reader.document;

/**
 * 页面类型信息
 */
public class PageTypeInfo {
	public String mPageTypeTitle;// 页面类型标题
	public int mPageType;// 页面类型
	public int mTotalPage;// 整个页面类型所属总页码
	public int mCanView;// 是否可查看
	public int mStartPage;// 起始页码
}
