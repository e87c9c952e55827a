/*
 * Server-settings access over the EmailDao singleton, which BaseDao initialises. Beans are saved
 * and updated whole, looked up by login name, and deleted by account uid.
 */
package com.elnoren.email.dao;

import android.content.Context;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.database.EmailDao;

public class ServerDao extends BaseDao implements TableSchema {
    public ServerDao(Context context) {
        super(context);
    }

    public void insertServer(ServerInfo server) {
        EmailDao.getInstance().saveServerInfo(server);
    }

    public void updateServer(ServerInfo server) {
        EmailDao.getInstance().updateServerInfo(server);
    }

    /**
     * Takes the uid from the bean and uses the same EmailDao delete as removeServersByUid; a null
     * server throws NullPointerException.
     */
    public void deleteServer(ServerInfo server) {
        EmailDao.getInstance().deleteServerInfoByUid(server.getUid());
    }

    public ServerInfo getServerByLoginName(String loginName) {
        return EmailDao.getInstance().queryServerInfo(loginName);
    }

    public void removeServersByUid(int uid) {
        EmailDao.getInstance().deleteServerInfoByUid(uid);
    }
}
