/*
 * Account-binding storage that forwards every call to the EmailDao singleton, which BaseDao's
 * constructor initialises with the given context. The class keeps no state of its own, so all
 * reads and writes share whatever EmailDao holds.
 */
package com.elnoren.email.dao;

import android.content.Context;

import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.User;
import com.elnoren.email.database.EmailDao;

import java.util.List;

public class AccountBindDao extends BaseDao implements TableSchema{

	public AccountBindDao(Context context) {
		super(context);
	}

	public void insertAccountBind(AccountBind bind){
		EmailDao.getInstance().saveAccountBind(bind);
	}
	
	public void deleteAccountBind(AccountBind bind){
		// The bean's studyUid and loginName form the key pair, and a null bind throws
		// NullPointerException before EmailDao is reached.
		EmailDao.getInstance().deleteAccountBind(bind.getStudyUid(), bind.getLoginName());

	}
	
	public void updateAccountBind(AccountBind bind){
		EmailDao.getInstance().updateAccountBindCurrent(bind);

	}
	/**
	 * This lock is held on this instance only, and the other methods here are not synchronized, so
	 * they can run alongside it.
	 */
	public synchronized List<User> queryUsers(String studyUid){
		return EmailDao.getInstance().queryUsersByStudyUid(studyUid);
	}
	public String queryStudyUid(String loginName){
		return EmailDao.getInstance().queryCurrentLoginName(loginName);
	}
	public List<AccountBind> queryAccountBinds(String studyUid){
		return EmailDao.getInstance().queryAccountBinds(studyUid);
	}
	public int countAccountBinds(String studyUid,String loginName){
		int count=EmailDao.getInstance().deleteAccountBind(studyUid,loginName);
		return count;
	}
}
