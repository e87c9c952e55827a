/*
 * Failed-queue storage over the EmailDao singleton, which BaseDao initialises on construction.
 * Inserts and updates pass the FailedQueueInfo bean together with a login name, deletions are
 * keyed by a message uid, and queries hand back FailedQueueInfo lists. No state is kept here.
 */
package com.elnoren.email.dao;

import android.content.Context;

import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.database.EmailDao;

import java.util.List;

public class FailedQueueDao extends BaseDao implements TableSchema{

	public FailedQueueDao(Context context) {
		super(context);
	}
	public void insertFailedQueue(FailedQueueInfo queue,String loginName){
		EmailDao.getInstance().saveFailedQueue(queue, loginName);
	}
	
	public void updateFailedQueue(FailedQueueInfo queue,String loginName){
		EmailDao.getInstance().updateFailedQueue(queue, loginName);

	}
	
	public void deleteFailedQueue (FailedQueueInfo queue,String loginName){
		// Rows are matched by the queue's msgUid, and a null queue throws NullPointerException
		// before EmailDao is reached.
		EmailDao.getInstance().deleteFailedQueueByMsgUid(queue.getMsgUid());
	}
	
	public void removeFailedQueue(FailedQueueInfo queue){
		EmailDao.getInstance().updateFailedQueueInfo(queue);
	}
	
	public int countFailedQueue(String folder,String msgId){
		// EmailDao.countFailedQueue takes msgId first and folder second, so the two arguments are
		// swapped relative to this method's own order.
		return EmailDao.getInstance().countFailedQueue(msgId, folder);
	}
	/**
	 * Deletes the entries of the message uid passed in (its callers pass a message uid, not a login name).
	 */
	public int countFailedQueueByAccount(String loginName){
		return EmailDao.getInstance().deleteFailedQueueByMsgUid(loginName);
	}
	
	public List<FailedQueueInfo> queryFailedQueues(String loginName){
		return EmailDao.getInstance().queryFailedQueueByFolder(loginName);
	}
	public List<FailedQueueInfo> queryAllFailedQueues(){
		return EmailDao.getInstance().queryAllFailedQueue();
	}
}
