package com.elnoren.document;

/**
 * Fields start with failure defaults (result -1, code and list "-1"), so a reply that is never
 * filled in reads as failed.
 */
public class CloudResult {
	public int result;				//响应成功 and 2 : 返回成功 有数据；-1 : 失败; 0-没数据
	public String msg;				//1):必须有错误信息：请添加正确的用户名 2):笔记内容 3):字列表json串
	public int resultCode;			//1)只有结果标记没msg 0-成功 1-失败；2)0-新笔记 1-先笔记 ;3)0-无变化 1-客户端更新 2-服务器更新 3-服务器删除  4-客户端上传（第一次同步书签） 
	public int newRevision;			//是否有新版本
	public int sendBroadcast;		//是否发送broadcast提示信息
	public int broadcastType;		//broadcast提示信息类型  0-开关  1-文本  2-url
	
	public int share_status;
	public int totalCount;
	
	public String content;

	public String url;

	//书签服务器返回数据
	public String code;
	public String list;
	public String userid;
	
	public CloudResult() {
		result = -1;
		msg = "";
		resultCode = 0;
		newRevision = 0;
		sendBroadcast = 0;
		broadcastType = 0;
		share_status = 0;
		totalCount = 0;
		content = "";
		url = "";
		code = "-1";
		list = "-1";
		userid = "";
	}
}
