package com.elnoren.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.main.ui.MainScreenTest;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.user.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The way in from the start: a tile on the Home tab of the signed-in user's main screen, tapped. */
public final class HomeTileStart {

    private HomeTileStart() {
    }

    /** Puts the tile (app id, name, address) on the Home tab, opens the main screen, taps it; the screen it starts. */
    public static Intent tap(String appId, String name, String url) {
        Context context = RuntimeEnvironment.getApplication();
        UserInfo user = LoginSession.getInstance(context).getUser();
        AppInfo tile = new AppInfo();
        tile.setAid(appId);
        tile.setAppId(appId);
        tile.setName(name);
        tile.setUrl(url);
        tile.setOwner(user.getId());
        tile.setUnitId(user.getUnitId());
        tile.setAvailable(1);
        MainScreenTest.subscribe(tile);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(context,
                AccountService.class), Robolectric.buildService(AccountService.class).create().get().onBind(new Intent()));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started by itself
        }
        MainScreenTest.tapTile(main, name);
        return shadowOf(main).getNextStartedActivity();
    }
}
