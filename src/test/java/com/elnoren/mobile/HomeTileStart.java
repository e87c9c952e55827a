package com.elnoren.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.cache.AppDao;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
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
        AppDao.getInstance(context, "").insertApp(tile);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(context,
                AccountService.class), Robolectric.buildService(AccountService.class).create().get().onBind(new Intent()));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started by itself
        }
        GridView grid = grid(main.getWindow().getDecorView());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((AppInfo) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no tile " + name);
    }

    private static GridView grid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
