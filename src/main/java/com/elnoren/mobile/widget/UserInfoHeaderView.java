/*
 * Header that shows the signed-in user's avatar, name and account. The constructor takes the user
 * from the login session, and refresh fills both parts. loadAvatar shows a placeholder or a cached
 * bitmap, or starts an asynchronous download, and updateText picks the name and account strings. A
 * request counter lets only the latest avatar load change the image, so calling setUserInfo or
 * refresh again makes older pending loads harmless.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.StringUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ImageUrls;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.util.ActivityUtils;

public class UserInfoHeaderView extends FrameLayout {
    private Context context;
    private ImageView avatarView;
    private TextView nameView;
    private TextView accountView;

    private LoginSession loginManager;
    private ImageSize imageConfig;
    private ImageLoader2 imageLoader;
    private UserInfo userInfo;
    private int avatarRequest;

    public UserInfoHeaderView(Context context) {
        this( context, null);
    }

    public UserInfoHeaderView(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        int avatarWidth = getResources().getInteger(R.integer.avatar_width);
        int avatarHeight = getResources().getInteger(R.integer.avatar_height);
        // The avatar size comes from resources and is used both for cached-bitmap lookups and for
        // downloads.
        imageConfig = new ImageSize(avatarWidth, avatarHeight);
        initViews(context);

        imageLoader = ImageLoader2.getInstance();
        loginManager = LoginSession.getInstance(context);
        // Taken once here, so later session changes arrive only through setUserInfo. While the
        // session reports logged in, userInfo must be non-null, because updateText and loadAvatar
        // read it without a check.
        userInfo = loginManager.getUser();
        refresh();
    }

    private void initViews(Context context) {
        inflate(context, R.layout.user_info_header, this);
        avatarView = (ImageView)findViewById(R.id.ivPhoto);
        nameView = (TextView)findViewById(R.id.tvName);
        accountView = (TextView)findViewById(R.id.tvAccount);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        refresh();
    }

    /**
     * Avatar first, then text; both check the session's login state on every call.
     */
    public void refresh() {
        loadAvatar();
        updateText();
    }

    private void updateText() {
        if (loginManager.isLoggedIn()) {
            // A non-empty nickname wins; otherwise the real name is shown, even if it is empty
            // too.
            if (! StringUtils.isEmpty(userInfo.getNickName())) {
                nameView.setText(userInfo.getNickName());
            }else {
                nameView.setText(userInfo.getRealName());
            }
            // mainType 1 shows the email; any other value shows the phone.
            if (userInfo.getMainType() == 1) {
                accountView.setText(userInfo.getEmail());
            }else {
                accountView.setText(userInfo.getPhone());
            }
        }else {
            nameView.setText(R.string.unlogin);
            accountView.setText("");
        }
    }

    protected void loadAvatar() {
        // Incremented before the login check, so even a logged-out refresh invalidates loads still
        // in flight and the placeholder is not replaced later.
        final int request = ++avatarRequest;
        if (!loginManager.isLoggedIn()) {
            this.avatarView.setImageResource(R.drawable.icon_user_head_portrait);
            return;
        }
        String avatarUrl = userInfo.getAvatarUrl();
        // Null, empty or whitespace-only URLs get the placeholder.
        if (avatarUrl == null || avatarUrl.trim().equals("")) {
            this.avatarView.setImageResource(R.drawable.icon_user_head_portrait);
        } else {
            // In the appending branch, img/a.png becomes img/a.png?w=256&h=256, while
            // img/a.png?v=2 becomes img/a.png?v=2&w=256&h=256.
            String url;
            if (avatarUrl.contains("photo.example")) {
                url = ImageUrls.largeUrl(context, avatarUrl);
            } else {
                // Other hosts get size parameters appended to the end of the URL, after a query
                // separator.
                url = avatarUrl + (avatarUrl.contains("?") ? "&" : "?") + "w=256&h=256";
            }
            // The cache key comes from the final URL, so the same avatar with other size
            // parameters is a different entry.
            String imagePath = CachePaths.getImagePath(url);
            Bitmap bitmap = imageLoader.getCachedBitmap(imagePath, imageConfig);
            // A cache hit is shown synchronously and no download starts.
            if (bitmap != null) {
                this.avatarView.setImageBitmap(bitmap);
            } else {
                imageLoader.loadImage(url, imageConfig, null,
                        new ImageLoadListener() {

                            @Override
                            public void onFailed(String imageUri, View view, LoadingException event) {
                                // Stale failure: a newer request owns the view, so it is left
                                // alone.
                                if (request != avatarRequest) {
                                    return;
                                }
                                UserInfoHeaderView.this.avatarView.setImageResource(R.drawable.icon_user_head_portrait);
                            }

                            @Override
                            public void onComplete(String imageUri, View view, Bitmap bitmap) {
                                // A null result, or one from an older load, keeps whatever image
                                // is shown.
                                if (bitmap == null || request != avatarRequest) {
                                    return;
                                }
                                UserInfoHeaderView.this.avatarView.setImageBitmap(bitmap);
                                // The bitmap is saved under the same imagePath that the cache
                                // lookup above uses.
                                ActivityUtils.saveBitmap(bitmap, imagePath);
                            }
                        },
                        null);
            }
        }
    }
}
