/*
 * Shares a web page or an image to one of the SHARE_MEDIA targets WEIXIN, WEIXIN_CIRCLE or QQ
 * through the Umeng ShareAction builder. Each share method first creates a ProgressDialog with a
 * message. It then stores the caller's callback in a field and launches the share with one shared
 * listener. The listener shows a toast on success or error and forwards the outcome to whichever
 * callback was stored last. If two shares overlap, both results go to the second caller's
 * callback.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareHelper {

    /**
     * One listener is reused by every share call. It reads the activity field for toasts, and it
     * reads the callback field at the moment the result arrives.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // The toast uses the activity given to the constructor, not the instance passed to the
            // share method.
            Toast.makeText(activity, " 分享成功啦", Toast.LENGTH_SHORT).show();
            if (null != callback) {
                // Success is reported as -1. Errors and cancellation both report 0, so a receiver
                // cannot tell an error from a cancel by the code alone.
                callback.onShareResult(share_media, -1);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(activity, " 分享出错了", Toast.LENGTH_SHORT).show();
            if (null != callback) {
                callback.onShareResult(share_media, 0);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (null != callback) {
                callback.onShareResult(share_media, 0);
            }
        }
    };
    private ProgressDialog progressDialog;
    /**
     * Overwritten by every share call, so it always holds the most recent caller's callback.
     */
    private ShareCallback callback;
    private Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The instance argument drives the dialog and the share. The constructor's activity is used
     * only for the toasts.
     */
    public void shareWeb(Activity instance, UMWeb web, ShareCallback shareCallback) {
        progressDialog = new ProgressDialog(instance);
        progressDialog.setMessage("跳转分享中...");

        callback = shareCallback;
        new ShareAction(instance).withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .share();
    }

    public void shareWebToCircle(Activity instance, UMWeb web, ShareCallback shareCallback) {
        progressDialog = new ProgressDialog(instance);
        progressDialog.setMessage("跳转分享中...");

        callback = shareCallback;
        new ShareAction(instance).withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .share();
    }


    public void shareImage(Activity instance, UMImage image, ShareCallback shareCallback) {
        progressDialog = new ProgressDialog(instance);
        progressDialog.setMessage("跳转分享中...");

        callback = shareCallback;
        new ShareAction(instance).withMedia(image)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .share();
    }

    public void shareImageToCircle(Activity instance, UMImage image, ShareCallback shareCallback) {
        progressDialog = new ProgressDialog(instance);
        progressDialog.setMessage("跳转分享中...");

        callback = shareCallback;
        new ShareAction(instance).withMedia(image)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .share();
    }

    public void shareWebToQq(Activity instance, UMWeb web, ShareCallback shareCallback) {
        progressDialog = new ProgressDialog(instance);
        progressDialog.setMessage("跳转分享中...");

        callback = shareCallback;
        new ShareAction(instance).withMedia(web).setPlatform(SHARE_MEDIA.QQ)
                .setCallback(shareListener)
                .share();
    }

    public void shareImageToQq(Activity instance, UMImage image, ShareCallback shareCallback) {
        progressDialog = new ProgressDialog(instance);
        progressDialog.setMessage("跳转分享中...");

        callback = shareCallback;
        new ShareAction(instance).withMedia(image).setPlatform(SHARE_MEDIA.QQ)
                .setCallback(shareListener)
                .share();
    }

    /**
     * result is -1 after a successful share and 0 after an error or a cancel. onStart reports
     * nothing.
     */
    public interface ShareCallback {
        void onShareResult(SHARE_MEDIA media, int result);
    }
}
