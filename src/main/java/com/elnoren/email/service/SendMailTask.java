/*
 * Sends a MailInfo in the background with the shared AppConfig.mailSession, then posts a
 * notification telling whether sending succeeded. doInBackground runs sendMail off the main
 * thread, and sendMail also tells any registered ResultListener from that thread. onPostExecute
 * then passes the Boolean result to showResult on the main thread. A listener must be set before
 * execute to be told.
 */
package com.elnoren.email.service;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.elnoren.email.R;
import com.elnoren.email.bean.MailInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.MailAuthenticator;

/**
 * 发送邮件AsyncTask
 */
    public class SendMailTask extends AsyncTask{

    private MailInfo mailInfo;
    final String TAG = "SendMailTask";
    private Context context;
    private ResultListener listener;
    /**
     * A fixed ID, so each new result replaces the previous notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 3;
    /**
     * Runs on the background thread. The raw task is executed without arguments (an Object[]), and
     * sendMail never reads any, so none are passed on.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        return sendMail();
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((Boolean) o);
    }

    public SendMailTask(Context context, MailInfo mailInfo) {
        this.context = context;
        this.mailInfo = mailInfo;
    }


    //设置接口
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * 显示发送结果
     * @param result
     */
    protected void showResult(Boolean result) {
        super.onPostExecute(result);

        //显示结果通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.email_ic_logo);
        builder.setContentTitle(mailInfo.getFromAddress());
        String feedback = new String();
        if (result) {
            feedback = "邮件发送成功";
        } else {
            feedback = "邮件发送失败";
        }
        builder.setContentText(feedback);
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }


    /**
     * 发邮件
     */
    protected Boolean sendMail(String... params) {

        MailAuthenticator sender = new MailAuthenticator();
        // 发送
        Boolean result = sender.send(mailInfo,
                AppConfig.mailSession, context);
        // 回调发送结果
        if (listener != null) {
            listener.onResult(result);
        }
        return result;
    }

    public interface ResultListener {
        void onResult(boolean result);
    }

}
