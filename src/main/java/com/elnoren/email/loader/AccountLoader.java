/*
 * Logs into a mail account on a background thread and makes the resulting JavaMail Session the
 * app's current one. loadInBackground only calls loadSession, which creates a session from the
 * SMTP info built for the username and password. It stores that session in the static
 * AppConfig.mailSession, applies the SMTP and IMAP settings, saves the account and passes the
 * session to SessionHolder. The loader's result is that session, or null when createSession gives
 * none.
 */
package com.elnoren.email.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.enums.Account;
import com.elnoren.email.utils.AccountStorage;
import com.elnoren.email.utils.LogUtils2;
import com.elnoren.email.utils.MailAuthenticator;
import com.elnoren.email.utils.PrefUtils;
import com.elnoren.email.utils.SessionHolder;

import javax.mail.Session;

/**
 * 加载Session
 */
public class AccountLoader extends AsyncTaskLoader {

    private String username;
    private String password;
    private BindListener listener;
    private MailAuthenticator sessionFactory = new MailAuthenticator();
    /**
     * Set through the constructor; when true, a successful login also updates the stored account
     * binding.
     */
    private boolean autoBind;

    public AccountLoader(Context context, String username, String password,boolean autoBind) {
        super(context);
        this.username = username;
        this.password = password;
        this.autoBind = autoBind;
    }


    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // Stopping cancels a running load, and its result is then discarded rather than delivered.
        cancelLoad();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // No result is cached, so every start forces a new login attempt.
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        return loadSession();
    }

    /**
     * A refused login returns null and leaves the shared AppConfig session and SMTP and IMAP settings
     * of the account in use as they were. Otherwise they become this account's; the binding is saved
     * only when autoBind is set. On any later exception the error is logged and AppConfig.mailSession
     * is returned as it stands.
     */
    public Session loadSession(){
        try {
            //获取session对象
            Session session = sessionFactory.createSession(AccountStorage.buildSmtpServerInfo(username, password));
            if (session == null) {
                return null;
            }
            AppConfig.mailSession = session;
            // SMTP and then IMAP settings are applied only after the shared session has been
            // replaced.
            AccountStorage.applySmtpConfig(username,password);
            AccountStorage.applyImapConfig();

            if (AppConfig.mailSession != null) {

                if(autoBind){
                    saveBindInfo();
                }

                // The account is saved and the session handed to SessionHolder whether or not
                // autoBind is set.
                AccountStorage.saveAccount(getContext());
                SessionHolder.getInstance().setSession(AppConfig.mailSession);

            }

        } catch (Exception e) {
            LogUtils2.error("BindAccountLoader.java", Log.getStackTraceString(e));
        }

        return AppConfig.mailSession;
    }

    /**
     * Builds an AccountBind from the uid and user name in the spConfigInfo preferences plus the
     * CurrentUidCache credentials, with its current flag set to Account.CURRENT's default value 0,
     * and passes it to updateAccountBind.
     */
    private void saveBindInfo(){

        PrefUtils prefUtil = new PrefUtils(getContext(),"spConfigInfo");

        AccountBindDao dao = new AccountBindDao(getContext());
        AccountBind account = new AccountBind();

        account.setCurrent(Account.CURRENT.getDefaultValue());
        account.setUid(prefUtil.getInt("sp_uid"));
        account.setStudyUid(CurrentUidCache.getInstance().getCredentials(getContext()));
        account.setLoginName(prefUtil.getString("sp_userName"));
        dao.updateAccountBind(account);
    }

    public void setListener(BindListener listener) {
        this.listener = listener;
    }

    public interface BindListener{

        void onComplete();
    }
}
