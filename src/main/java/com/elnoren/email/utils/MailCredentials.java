/*
 * Looks up the signed-in user's bound mail address and its stored password through the local DAOs.
 */
package com.elnoren.email.utils;

import android.content.Context;

import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.dao.ServerDao;

/**
 * 描述：当前登录用户的凭据数据持有者
 */

public class MailCredentials {
    private MailCredentials() {}

    public static MailCredentials getInstance() {return InstanceHolder.instance; }

    /**
     * Works in three steps: the current uid from CurrentUidCache, the mail bound to that uid via
     * AccountBindDao, then that mail's password via ServerDao. Index 0 of the result is the mail
     * and index 1 the password.
     */
    public String[] fetchCredentials(Context context) {
        AccountBindDao mailDao = new AccountBindDao(context);
        String studyUid = CurrentUidCache.getInstance().getCredentials(context);
        String bindMail = mailDao.queryStudyUid(studyUid);
        String password = loadPassword(context, bindMail);
        return new String[]{bindMail, password};
    }

    /**
     * The instance is created on the first getInstance call, and class loading ensures it is
     * created only once.
     */
    private static class InstanceHolder {
        private static MailCredentials instance = new MailCredentials();
    }

    public String loadPassword(Context context, String mail){
        ServerDao serverDao = new ServerDao(context);
        return serverDao.getServerByLoginName(mail).getPassword();
    }
}
