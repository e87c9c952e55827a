package com.elnoren.mobile.bestbeautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.bestbeautiful.ui.BestBeatifulLibActivity;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** J98: the contest tile lists the works handed in, and says so when the page can't be had. */
@RunWith(RobolectricTestRunner.class)
public class BestLibraryTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) { // AsyncTask.execute queues behind earlier tasks
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opened the way AppLauncher opens the tile, with the tile's address. */
    private TextView open(String url) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BestBeatifulLibActivity.class).putExtra("url", url);
        BestBeatifulLibActivity activity = Robolectric.buildActivity(BestBeatifulLibActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView count = (TextView) root.getChildAt(1);
        await(() -> !count.getText().toString().startsWith("正在加载"));
        return count;
    }

    @Test
    public void listsTheWorksHandedIn() throws Exception {
        server.addRecord("/apis/bestlib/works", new JSONObject().put("content", "Reading room at dawn").put("displayName", "ann"));
        server.addRecord("/apis/bestlib/works", new JSONObject().put("content", "The old stacks").put("displayName", "bob"));
        TextView count = open(server.getBaseUrl() + "/apis/bestlib/works");
        assertEquals("共 2 件作品，本页 2 件", count.getText().toString());
        ListView works = (ListView) ((ViewGroup) count.getParent()).getChildAt(2);
        assertEquals("Reading room at dawn\nann", works.getAdapter().getItem(0));
    }

    @Test
    public void unreachableServerShowsTheFailure() throws Exception {
        String url = server.getBaseUrl() + "/apis/bestlib/works";
        server.stop();
        assertEquals("加载失败", open(url).getText().toString());
    }
}
