package com.elnoren.mobile.group;

/**
 * 页面的来源
 * */
public enum NotifyFrom {
	/**
	 * Tells a page which screen opened it.
	 */
	MYGROUP,//从"我的圈子"跳转的时候
	TOPICLIST,//从"话题列表"跳转的时候
	TOPICBODY,//从"话题详情"跳转的时候
	CREATETOPIC,//从"创建话题"跳转的时候
	GROUPINFO//从"圈子详情"跳转的时候
}
