package com.elnoren.document;

/**
 * Process-wide mutable state shared by every caller without synchronization. The strings start
 * empty rather than null, and checkUpdate is on (1) by default.
 */
public class Global {
	
	public static String verName = "";				//current version name
	public static int localVersion;					//当前版本的版本号
	public static int serverVersion;				//服务器最新版本的版本号
	public static boolean isForcedUpdate = false;	//是否强制更新
	public static int checkUpdate = 1;				//是否自动检查更新
	public static boolean isSwitchApk = false;				//是否存在切换应用
	public static int isForcedSwitch = 0;			//是否强制切换
	public static String switchApkUrl = "";
	public static String appName = "";
	public static String downloadUrl = "";			//安装包下载地址
	public static String updateInfo = "";			//更新内容
	public static String localVerName = "";			//本地包的版本名
	public static String apkName = "";				//安装包名

}
