/*
 * Folder and account access over the EmailDao singleton, which BaseDao initialises when the DAO is
 * built. Each method forwards its arguments and returns EmailDao's result unchanged, except
 * hasFolder, which reduces the folder list to a yes or no.
 */
package com.elnoren.email.dao;

import android.content.Context;

import com.elnoren.email.bean.FolderBean;
import com.elnoren.email.bean.User;
import com.elnoren.email.database.EmailDao;

import java.util.List;

public class FolderDao extends BaseDao{
	public FolderDao(Context context) {
		super(context);
	}

	/**
	 * The account name and its whole folder list go to EmailDao in a single call.
	 */
	public void saveFolders(String userName,List<String> folders){
		EmailDao.getInstance().saveAccountAndFolders(userName, folders);
	}
	
	public List<User> queryAllUsers(){
	  return	EmailDao.getInstance().queryAllAccounts();
	}
	
    public int getFolderCount(String userName){
        return  EmailDao.getInstance().queryAccountId(userName);
    }


	/**
	 * Runs the same EmailDao query as queryFolders: a null or empty list gives false, and a list
	 * with one or more folders gives true.
	 */
	public boolean hasFolder(String userName) {
		List<FolderBean> folders = EmailDao.getInstance().queryUserFolders(userName);
		return folders != null && !folders.isEmpty();
	}

	public void updateFolder(String userName,String oldName) {
		EmailDao.getInstance().insertUserFolder(userName, oldName);
	}
	
	public void insertFolder(String userName,String oldName,String newName){
		EmailDao.getInstance().renameUserFolder(userName, oldName, newName);
	}

	public void removeFolder(String userName,String folderName) {
		EmailDao.getInstance().deleteUserFolder(userName, folderName);
	}

	public List<FolderBean> queryFolders(String loginName) {
		return EmailDao.getInstance().queryUserFolders(loginName);
	}

	private boolean isFolderExists(String folder) {
		return EmailDao.getInstance().insertAccount(folder);
	}

	public int queryFolderCountByType(int type) {
		return EmailDao.getInstance().queryFolderIdByType(type);
	}



}
