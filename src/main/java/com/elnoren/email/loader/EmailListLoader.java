/*
 * Reads one account folder's emails from the local MailDao on a background thread and returns them
 * as the loader result. Each start forces a fresh query and stopping cancels it. loadEmails runs
 * exactly one of three queries, chosen by the unreadOnly and starredOnly flags, and passes
 * account, folder and entryType through unchanged.
 */
package com.elnoren.email.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.elnoren.email.bean.Email;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.utils.LogUtils2;

import java.util.List;

/**
 * 加载邮件列表
 */
public class EmailListLoader extends AsyncTaskLoader {

    private MailDao emailDao;
    private String account;
    private String folder;
    private int entryType;
    private boolean unreadOnly;
    private boolean starredOnly;

    public EmailListLoader(Context context, String account, String folder, int entryType, boolean unreadOnly, boolean starredOnly) {
        super(context);
        this.account = account;
        this.folder = folder;
        this.entryType = entryType;
        this.unreadOnly = unreadOnly;
        this.starredOnly = starredOnly;
        this.emailDao = new MailDao(context);
    }


    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    public Object loadInBackground() {
        return loadEmails();
    }

    public List<Email> loadEmails() {
        List<Email> list = null;
        try {
            // unreadOnly is checked first: with both flags true queryEmailsByAccountFolder runs
            // and starredOnly is ignored; with neither flag set, queryEmailsByLogin runs.
            if (unreadOnly) {
                list = emailDao.queryEmailsByAccountFolder(account, folder, entryType);
            } else if (starredOnly) {
                list = emailDao.queryEmailsByStatus(account, folder, entryType);
            } else {
                list = emailDao.queryEmailsByLogin(account, folder, entryType);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, leaving list null, so callers must handle a null
            // result as well as an empty list.
            LogUtils2.error(getClass().getSimpleName(), Log.getStackTraceString(e));
        }

        return list;
    }
}
