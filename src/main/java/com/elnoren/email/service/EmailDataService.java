/*
 * Loads one mail from a remote folder off the main thread, caches it, and hands the result to a
 * callback. A caller builds the service with either a UID or a message number, then calls load.
 * The inner task fetches through ImapMailService, saves the parsed mail through MailDao and
 * converts it with buildEmail. Back on the main thread it reports success with the Email, or
 * failure through onError. Any exception in fetching, saving or building ends as onError rather
 * than being thrown.
 */
package com.elnoren.email.service;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.email.bean.Email;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.utils.LogUtils2;

/**
 * Email 数据服务
 *
 * @应用场景:获取远程邮件访问数据
 */

public class EmailDataService {
    private static final String TAG = "GetEmailDataService.class";
    /**
     * 邮件的唯一标识
     */
    public String uid;
    /**
     * 邮件夹
     */
    public String folder;
    /**
     * 当前上下文
     */
    public Context context;
    /**
     * 邮件序号
     */
    private int messageNum;
    public Email email;
    private ImapMailService mailFetcher;
    public LoadCallback callback;
    private MailDao cacheManager;

    public interface LoadCallback {
        void onSuccess(Email email);

        void onError();
    }

    /**
     * Selects the message by its sequence number; uid stays null, so the task takes the messageNum
     * branch.
     */
    public EmailDataService(Context context, String folder, int messageNum) {
        this.folder = folder;
        this.messageNum = messageNum;
        this.context = context;
        mailFetcher = ImapMailService.create(context);
        cacheManager = new MailDao(context);
    }

    /**
     * Selects the message by UID; a non-empty uid makes the task ignore messageNum.
     */
    public EmailDataService(Context context, String folder, String uid) {
        this.folder = folder;
        this.uid = uid;
        this.context = context;
        mailFetcher = ImapMailService.create(context);
        cacheManager = new MailDao(context);
    }

    /**
     * The callback must be non-null, because onEmailLoaded calls it without a check once the task
     * completes.
     */
    public Email load(LoadCallback callback) {
        this.callback = callback;
        new LoadTask().execute();
        return email;
    }

    /**
     * Runs fetchMail on the AsyncTask background thread and delivers its result through
     * onEmailLoaded on the main thread.
     */
    public class LoadTask extends AsyncTask<String, Object, Email> {

        @Override
        protected Email doInBackground(String... params) {
            return fetchMail();
        }

        @Override
        protected void onPostExecute(Email email) {
            onEmailLoaded(email);
        }


        /**
         * 远程访问邮件
         */
        protected Email fetchMail() {
            try {
                MailParser parser;
                // A non-empty uid wins over messageNum; the uid must parse as a long, otherwise
                // Long.valueOf throws NumberFormatException, which the catch below turns into a
                // null result.
                if (!TextUtils.isEmpty(uid)) {
                    parser = mailFetcher.fetchMail(folder, Long.valueOf(uid));
                    // The mail is cached before it is built, so it is saved even when buildEmail
                    // later fails and returns null.
                    cacheManager.saveMailWithId(parser, folder, Long.valueOf(uid));
                } else {
                    parser = mailFetcher.fetchMail(folder, messageNum);
                    cacheManager.saveMail(parser, folder, messageNum);
                }
                return buildEmail(parser);
            } catch (Exception e) {
                LogUtils2.log(TAG, Log.getStackTraceString(e));
                // null tells onEmailLoaded that the load failed, so it calls onError.
                return null;
            }
        }


        protected void onEmailLoaded(Email result) {
            super.onPostExecute(result);
            // A null result covers fetch, cache and parse failures alike, so the callback cannot
            // tell them apart.
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError();
            }
        }
    }

    /**
     * Email Bean Builder
     */
    private Email buildEmail(MailParser parser) {
        // A null parser gives null, which the caller reports as an error.
        if (parser == null) {
            return null;
        }
        Email mEmail = new Email();
        // Fields are set in order and a failure stops the rest, so null is returned and the
        // load is reported as an error.
        try {
            mEmail.setMessageNum(parser.getMessageNumber());
            mEmail.setFrom(parser.getFrom());
            mEmail.setTo(parser.getMailAddress("to"));
            mEmail.setCc(parser.getMailAddress("cc"));
            mEmail.setBcc(parser.getMailAddress("bcc"));
            mEmail.setSubject(parser.getSubject());
            mEmail.setSentdate(parser.getSentDate());
            mEmail.setMessageId(parser.getMessageID());
            mEmail.setContent(parser.getMailContent());
            mEmail.setHtml(parser.isHtml());
            mEmail.setCidList(parser.getCidList());
            mEmail.setReplysign(parser.getReplySign());
            mEmail.setAttachments(parser.getAttachments());
            mEmail.setAttachmentsInputStreamsList(parser.getAttachmentsInputStreams());
            mEmail.setAttachmentList(parser.getAttachmentArrayList());
        } catch (Exception e) {
            LogUtils2.log(TAG, "GetEmailDataService Mail Parser " + Log.getStackTraceString(e));
            return null;
        }
        return mEmail;
    }
}
