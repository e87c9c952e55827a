/*
 * Keeps one mail account's local uid, login name, password and its IMAPInfo, POPInfo and STMPInfo
 * server settings. Each server getter creates an empty ServerInfo on first use when its field is
 * null, so callers can set properties on the result without a null check.
 */
package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * 邮件用户信息
 */
public class User implements Serializable{

    private int uid;

	/** 用户名 */
	private String loginName;

	/** 密码 **/
	private String password;

	/** 接收服务器信息 **/
	private ServerInfo IMAPInfo;

	/** 接收服务器信息 **/
	private ServerInfo POPInfo;

	/** 发送服务器信息 **/
	private ServerInfo STMPInfo;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

	public User() {
	}

	public User(String loginName, String password, ServerInfo IMAP,
			ServerInfo POP, ServerInfo STMP) {
		this.loginName = loginName;
		this.password = password;
		IMAPInfo = IMAP;
		POPInfo = POP;
		STMPInfo = STMP;
	}

	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public ServerInfo getIMAPInfo() {
		// Passing null to a setter is undone by the next get, which stores and returns a new empty
		// ServerInfo.
		if(IMAPInfo==null){
			IMAPInfo = new ServerInfo();
		}
		return IMAPInfo;
	}
	public void setIMAPInfo(ServerInfo iMAPInfo) {
		IMAPInfo = iMAPInfo;
	}
	public ServerInfo getPOPInfo() {
		if(POPInfo==null){
			POPInfo = new ServerInfo();
		}
		return POPInfo;
	}
	public void setPOPInfo(ServerInfo pOPInfo) {
		POPInfo = pOPInfo;
	}
	public ServerInfo getSTMPInfo() {
		if(STMPInfo==null){
			STMPInfo = new ServerInfo();
		}
		return STMPInfo;
	}
	public void setSTMPInfo(ServerInfo sTMPInfo) {
		STMPInfo = sTMPInfo;
	}

}
