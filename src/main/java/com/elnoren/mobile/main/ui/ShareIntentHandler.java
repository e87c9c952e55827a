/*
 * Turns an ACTION_VIEW intent, whose data URI has a numeric shareMediaType, into an Intent for the
 * matching detail screen, started under REQUEST_SHARE_OPEN. For types that need a login, the
 * Intent is kept in pendingStart while the account service starts a login screen under
 * REQUEST_CODE_995. onActivityResult starts the kept Intent once that screen returns RESULT_OK. It
 * also sends results from the account screen on to the borrowing page or the personal center. The
 * host activity must forward its results here, and login gating runs only after setAccountService.
 */
package com.elnoren.mobile.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.cache.AppDao;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.rss.ui.ShareCallBackRssActivity;
import com.elnoren.mobile.weixin.WeiXinLoadingActivity;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperWebViewer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ShareIntentHandler {

     public static final int REQUEST_CODE_991 = 991;
     public static final int REQUEST_CODE_992 = 992;
     public static final int REQUEST_CODE_993 = 993;
     public static final int REQUEST_CODE_996 = 996;
     public static final int REQUEST_ACCOUNT_ACTIVITY = 500;
     public static final int REQUEST_CODE_995 = 995;
     public static final int REQUEST_SHARE_OPEN = 1001;

     public static final int REQUEST_CODE_889 = 889;
     public static final int REQUEST_CODE_887 = 887;
     public static final int REQUEST_CODE_886 = 886;
     public static final int REQUEST_CODE_885 = 885;
     public static final int REQUEST_CODE_884 = 884;
     public static final int REQUEST_CODE_883 = 883;
     private Activity activity;
     private Bundle extras = null;
     /**
      * Holds back the target Intent while a login runs. It is set in handleShareIntent and read in
      * onActivityResult, and a newer share replaces it.
      */
     private ActivityResultHolder pendingStart = null;

     private AccountService.AccountBinder accountService;

     public ShareIntentHandler(Activity activity) {
          this.activity = activity;
     }

     /**
      * Reads the activity's current intent; any action other than ACTION_VIEW is ignored.
      */
     public void dispatchViewIntent() {
          String action = activity.getIntent().getAction();
          if (StringUtil.isEmpty(action)) {
               return;
          }
          if (action.equals(Intent.ACTION_VIEW)) {
               handleShareIntent();
          }
     }

     @SuppressLint("NewApi")
     private void handleShareIntent() {
          Uri data = activity.getIntent().getData();
          if (data == null) {
               return;
          }
          // A missing or non-numeric shareMediaType ends handling with nothing started.
          // parseInt(null) also throws NumberFormatException, so an absent parameter takes the
          // same return.
          String mediaType = data.getQueryParameter("shareMediaType");
          String source = data.getQueryParameter("source");
          int shareMediaType;
          try {
               shareMediaType = Integer.parseInt(mediaType);
          } catch (NumberFormatException e) {
               return;
          }
          Intent intent = null;
          // Types 1, 4, 0, 2, 3 and 6 are handled. Any other value leaves intent null, so nothing
          // is started.
          if (shareMediaType == 1) {
               String imgStr = data.getQueryParameter("");
               intent = new Intent();
               intent.putExtra("", imgStr);
               intent.putExtra("type", 5);
               intent.putExtra("", data.getQueryParameter("siteID"));
               intent.putExtra("cataId", data.getQueryParameter("cataId"));
               intent.putExtra("source", source);
               intent.setClass(activity, ShareCallBackRssActivity.class);
          } else if (shareMediaType == 4) {
               String imgStr = data.getQueryParameter("");
               intent = new Intent();
               intent.putExtra("", imgStr);
               intent.putExtra("type", 2);
               intent.putExtra("", data.getQueryParameter("dxid"));
               intent.putExtra("source", source);
               intent.setClass(activity, ShareCallBackRssActivity.class);
          } else if (shareMediaType == 0) {
               String desc = data.getQueryParameter("");
               String bookNumber = data.getQueryParameter("dxNumber");
               String languageType = data.getQueryParameter("languageType");
               Bundle bundle = new Bundle();
               bundle.putCharSequence(BookDetailActivity.KEY_DESC, desc);
               bundle.putCharSequence(BookDetailActivity.KEY_DX_NUMBER, bookNumber);
               // Only languageType "0" gives true; any other value, or none, gives false.
               bundle.putBoolean(BookDetailActivity.KEY_IS_CHINESE, "0".equals(languageType));
               bundle.putInt("_key_WeiXinLoading_type", 1);
               // Only this branch stores its bundle in the extras field.
               extras = bundle;
               intent = new Intent();
               intent.putExtras(extras);
               intent.setClass(activity, WeiXinLoadingActivity.class);
          } else if (shareMediaType == 2) {
               String desc = data.getQueryParameter("");
               String bookNumber = data.getQueryParameter("dxNumber");
               String languageType = data.getQueryParameter("languageType");
               Bundle bundle = new Bundle();
               bundle.putCharSequence(JournalDetailActivity.KEY_DESC, desc);
               bundle.putCharSequence(JournalDetailActivity.KEY_DX_NUMBER, bookNumber);
               bundle.putBoolean("JournalDetailActivity_lanuage_chinese", "0".equals(languageType));
               bundle.putInt(JournalDetailActivity.JOURNALEXTRAINFO, 3);
               intent = new Intent();
               intent.putExtras(bundle);
               intent.setClass(activity, JournalDetailActivity.class);
          } else if (shareMediaType == 3) {
               // Decoded once, then again if it still starts with '%'. E.g. "%257B" becomes "%7B"
               // and then "{". If a decode throws, json keeps its last value. A null or empty
               // result builds no intent.
               String json = data.getQueryParameter("json");
               try {
                    json = json == null ? null : URLDecoder.decode(json, "utf-8");
                    // the value may arrive encoded twice
                    if (json != null && json.startsWith("%")) {
                         json = URLDecoder.decode(json, "utf-8");
                    }
               } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
               }
               if (json != null && !json.isEmpty()) {
                    BookInfo bookInfo = BookInfo.getObjectByJson(json);
                    intent = new Intent(activity, OpdsBookDetailActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("bookInfo", bookInfo);
               }
          } else if (shareMediaType == 6) {
               String dxid = data.getQueryParameter("dxNumber");
               String pdid = data.getQueryParameter("");
               // dxid and pdid are filled into the URL format in that order.
               String newsUrl = String.format(AppUrls.NEWSPAPER_JSON_URL, dxid, pdid);

               intent = new Intent(activity, NewsPaperWebViewer.class);
               intent.putExtra("jsonurl", newsUrl);
               intent.putExtra("dxid", dxid);
          }

          if (intent != null) {
               // needsLogin may itself start the login screen. True means it did, so the target is
               // deferred instead of started now.
               if (needsLogin(shareMediaType)) {
                    // kept until the login screen returns, see onActivityResult
                    pendingStart = new ActivityResultHolder(intent,
                                                            R.anim.slide_in_bottom,
                                                            R.anim.hold);
                    // The priority carries the request code, so the deferred start also uses
                    // REQUEST_SHARE_OPEN.
                    pendingStart.setPriority(REQUEST_SHARE_OPEN);
               } else {
                    activity.startActivityForResult(intent, REQUEST_SHARE_OPEN);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
               }
          }
     }

     /**
      * Types 0, 2, 4 and 6 are candidates, and types 1 and 3 are never gated. Type 4 is exempt
      * when the app found under site_id_my_newspaper exists and its needLogin is not 1. Otherwise
      * startLoginIfNeeded decides. Without an account service, nothing is gated.
      */
     private boolean needsLogin(int shareMediaType) {
          boolean needsLogin = (shareMediaType == 0 ||
                                shareMediaType == 2 ||
                                shareMediaType == 6 ||
                                shareMediaType == 4);
          if (needsLogin) {
               if (shareMediaType == 4) {
                    AppDao appDao = AppDao.getInstance(activity.getApplicationContext(),
                                                       "");
                    AppInfo appInfo = appDao.findAppById(activity.getString(R.string.site_id_my_newspaper));
                    if (appInfo != null && appInfo.getNeedLogin() != 1) {
                         return false;
                    }
               }

               if (accountService != null) {
                    return accountService.startLoginIfNeeded(activity, REQUEST_CODE_995, 1);
               }
          }
          return false;
     }

     public void setAccountService(AccountService.AccountBinder accountService) {
          this.accountService = accountService;
     }

     /**
      * Returns whether the request code belongs to this handler, so the caller can skip its own
      * handling. For REQUEST_ACCOUNT_ACTIVITY, result 1 opens the borrowing web viewer with url
      * and title, and result 2 opens the personal center with pcInfo, both read from data.
      */
     public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
          boolean handled = false;
          if (requestCode == REQUEST_ACCOUNT_ACTIVITY) {
               handled = true;
               if (resultCode == 1) {
                    Intent intent = new Intent(activity, BorrowingInformationWebViewer.class);
                    intent.putExtra("url", data.getStringExtra("url"));
                    intent.putExtra("title", data.getStringExtra("title"));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
               } else if (resultCode == 2) {
                    Intent intent = new Intent(activity, PersonalCenter.class);
                    intent.putExtra("pcInfo", data.getParcelableArrayListExtra("pcInfo"));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
               }
          } else if (requestCode == REQUEST_SHARE_OPEN) {
               handled = true;
          } else if (requestCode == REQUEST_CODE_995) {
               handled = true;
               // The deferred start runs only after a successful login. A cancelled login starts
               // nothing. A priority of Integer.MIN_VALUE means it starts without asking for a
               // result.
               if (pendingStart != null && resultCode == Activity.RESULT_OK) {
                    int priority = pendingStart.getPriority();
                    if (priority != Integer.MIN_VALUE) {
                         activity.startActivityForResult(pendingStart.getIntent(), priority);
                    } else {
                         activity.startActivity(pendingStart.getIntent());
                    }
               }
          }
          return handled;
     }

}
