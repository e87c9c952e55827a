package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.devtools.DevToolsFragment;
import com.elnoren.mobile.devtools.ProxyFragment;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.main.ui.MineTabRows;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** J92: the developer screen pings its two hosts (here loopback) and opens the proxy and dev tools pages. */
@RunWith(RobolectricTestRunner.class)
public class PingTest {

    @Before
    public void setUp() {
        // Two spellings of the loopback address, so both resolve to 127.0.0.1 without a name lookup.
        System.setProperty("elnoren.ping.host1", "127.0.0.1");
        System.setProperty("elnoren.ping.host2", "127.1");
    }

    /** Clicks the button and waits (bounded) for the worker threads the click started to end. */
    private static void clickAndWait(View button) throws InterruptedException {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        button.performClick();
        awaitThreadsSince(before);
    }

    /** Waits (bounded) for the threads started since the set was taken to end, then idles the main looper. */
    private static void awaitThreadsSince(Set<Thread> before) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(60000);
                assertFalse(thread.isAlive());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(PingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment open(PingActivity activity, int row) {
        activity.findViewById(row).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        return page.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** J92: a ping on its way shows a wait sign until its first answer is handled (it showed none). */
    @Test
    public void pingOnItsWayShowsAWaitSign() throws Exception {
        PingActivity activity = Robolectric.buildActivity(PingActivity.class).setup().get();
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        activity.findViewById(R.id.btn_host1).performClick();
        View waiting = activity.findViewById(R.id.vWaiting); // the ping's answers wait on the main looper, not yet idled
        waiting.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getMeasuredHeight() > 0);
        awaitThreadsSince(before);
        assertFalse(waiting.isShown());
    }

    /** J92: Mine's 网络诊断 opens the screen. */
    @Test
    public void pingsBothHostsAndOpensTheTools() throws Exception {
        PingActivity activity = Robolectric.buildActivity(PingActivity.class, MineTabRows.tap("网络诊断", PingActivity.class)).setup().get();
        assertEquals("127.0.0.1", text(activity, R.id.tv_host1));
        assertEquals("127.1", text(activity, R.id.tv_host2));

        clickAndWait(activity.findViewById(R.id.btn_host1));
        assertEquals(View.GONE, activity.findViewById(R.id.vWaiting).getVisibility());
        assertEquals("127.0.0.1", text(activity, R.id.tv_real_host1));
        assertEquals("127.0.0.1", text(activity, R.id.tv_ip1));
        assertEquals("0%", text(activity, R.id.tv_miss1));
        assertTrue(text(activity, R.id.tv_average1).matches("\\d+\\.\\d\\dms"));
        assertEquals("", text(activity, R.id.tv_ip2));

        clickAndWait(activity.findViewById(R.id.btn_host2));
        assertEquals("127.0.0.1", text(activity, R.id.tv_ip2));
        assertEquals("0%", text(activity, R.id.tv_miss2));
        assertTrue(text(activity, R.id.tv_average2).matches("\\d+\\.\\d\\dms"));

        Fragment proxy = open(activity, R.id.tv_set_proxy);
        assertTrue(proxy instanceof ProxyFragment);
        assertTrue(proxy.getView().isShown());
        Fragment devTools = open(activity, R.id.tv_dev_tools);
        assertTrue(devTools instanceof DevToolsFragment);
        TextView info = (TextView) ((ViewGroup) devTools.getView()).getChildAt(0);
        assertTrue(info.getText().toString().startsWith("应用：" + activity.getPackageName()));
    }

    /** The test page, proxy and dev tools rows show a name and can be tapped (the page's row was 0 px high, the others blank). */
    @Test
    public void toolRowsShowAndOpen() {
        PingActivity activity = Robolectric.buildActivity(PingActivity.class).setup().visible().get();
        GroupTestSupport.tap(activity.findViewById(R.id.ll_web));
        assertEquals(WebAppViewerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(text(activity, R.id.tv_set_proxy).isEmpty());
        assertFalse(text(activity, R.id.tv_dev_tools).isEmpty());
    }
}
