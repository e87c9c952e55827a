package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.resource.db.ResControlDao;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * Opens a resource a web page hands over: a folder in FolderShelfParentActivity, a channel in
 * RssChannelContentActivity, an app in the web app viewer. When the resource's category requires
 * a login (ResControlDao) and the user must log in first, the resource is kept and reopen() opens
 * it once the login is done.
 */
public class ResourceOpener {

    public static final int REQUEST_LOGIN = 992;

    private static final String FOLDER_SHELF_ACTIVITY = "com.elnoren.mobile.main.ui.FolderShelfParentActivity";
    private static final String WEB_APP_VIEWER_ACTIVITY = "com.elnoren.mobile.webapp.ui.WebAppViewerActivity";
    private static final String CHANNEL_CONTENT_ACTIVITY = "com.elnoren.mobile.rss.ui.RssChannelContentActivity";

    private final Activity activity;
    private AccountService.AccountBinder accountCallback;
    private Resource pending;

    public ResourceOpener(Activity activity) {
        this.activity = activity;
    }

    public void setAccountCallback(AccountService.AccountBinder accountCallback) {
        this.accountCallback = accountCallback;
    }

    public void open(Resource resource) {
        pending = resource;
        if (needsLogin(resource)) {
            return;
        }
        pending = null;
        launch(resource);
    }

    /**
     * Opens the resource that waited for the login.
     */
    public void reopen() {
        if (pending != null) {
            Resource resource = pending;
            pending = null;
            launch(resource);
        }
    }

    /**
     * True when the category requires a login and the login screen was started for it.
     */
    private boolean needsLogin(Resource resource) {
        if (accountCallback == null) {
            return false;
        }
        ResControl control = ResControlDao.getInstance(activity).findByCataId(resource.getCataid());
        if (control != null && control.getNeedLogin() == 1) {
            return accountCallback.startLoginIfNeeded(activity, REQUEST_LOGIN, control.getLoginId());
        }
        Object contents = resource.getContents();
        if (contents instanceof AppInfo && ((AppInfo) contents).getNeedLogin() == 1) {
            return accountCallback.startLoginIfNeeded(activity, REQUEST_LOGIN, ((AppInfo) contents).getLoginId());
        }
        return false;
    }

    private void launch(Resource resource) {
        Object contents = resource.getContents();
        if (contents instanceof FolderInfo) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("resource", resource);
            Intent intent = new Intent();
            intent.setClassName(activity, FOLDER_SHELF_ACTIVITY);
            intent.putExtra("data", bundle);
            activity.startActivity(intent);
        } else if (contents instanceof RssChannelInfo) {
            RssChannelInfo channel = (RssChannelInfo) contents;
            Intent intent = new Intent();
            intent.setClassName(activity, CHANNEL_CONTENT_ACTIVITY);
            intent.putExtra("channelInfo", channel);
            intent.putExtra("from", "resource");
            intent.putExtra("cataId", channel.getCataId());
            activity.startActivity(intent);
        } else if (contents instanceof AppInfo) {
            AppInfo app = (AppInfo) contents;
            WebViewerParams params = new WebViewerParams();
            params.setTitle(app.getName());
            params.setUrl(app.getUrl());
            params.setUseClientTool(app.getUseClientTool());
            Intent intent = new Intent();
            intent.setClassName(activity, WEB_APP_VIEWER_ACTIVITY);
            intent.putExtra("webViewerParams", params);
            activity.startActivity(intent);
        }
    }
}
