package com.elnoren.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app in Robolectric the way a launcher does. Starts the back-end stand-in, points the
 * app's server setting at it, resolves the manifest's MAIN/LAUNCHER activity, runs it, then the screen it
 * opens (through the first start's data move to the main screen), and prints what that screen shows. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(System.getProperty("user", "ann"), "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // a cold process: nobody signed in, nothing set up yet (whatever an earlier test in this JVM left)
        com.elnoren.mobile.login.LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        com.elnoren.mobile.app.AppDelegate.getInstance(RuntimeEnvironment.getApplication()).setCacheReady(false);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Launcher: " + launcher.getName());
            print(splash.getWindow().getDecorView(), "  ");

            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                next = shadowOf(splash).getNextStartedActivity();
            }
            // Started together, the latest first: a first start's guide stands above the screen under it.
            for (Intent below; (below = shadowOf(splash).getNextStartedActivity()) != null; next = below) {
                System.out.println("Shown above it: " + next.getComponent().getClassName());
            }
            Class<? extends Activity> main = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(main, next).setup().get();
            // A screen that opens the next at its end (the first start's one-off data move) is followed.
            for (int i = 0; i < 400 && !(screen instanceof MainTabActivity); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                if ((next = shadowOf(screen).getNextStartedActivity()) != null) {
                    System.out.println("Passed through: " + main.getName());
                    main = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(main, next).setup().get();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            System.out.println("Main screen: " + main.getName());
            print(screen.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
