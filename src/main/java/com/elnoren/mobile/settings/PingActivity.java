/*
 * Developer screen that pings one of two configured hosts on a background thread. It shows the
 * resolved host name, IP, loss and average delay for each host. A host button calls startPing,
 * which runs up to ten single-packet pings and posts each result to PingHandler on the main
 * thread. The handler writes the results into the views bound in initViews. The volatile destroyed
 * flag, set in onDestroy, stops both the worker loop and the handler. The screen also links to a
 * web page, proxy settings and developer tools.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.devtools.DevToolsFragment;
import com.elnoren.mobile.devtools.ProxyFragment;
import com.elnoren.mobile.group.ui.SwipeBackActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class PingActivity extends SwipeBackActivity implements View.OnClickListener {
    /** Settings (System properties) elnoren.ping.host1 / elnoren.ping.host2, default the given names. */
    private static final String HOST1 = System.getProperty("elnoren.ping.host1", "s1.cdn.example");
    private static final String HOST2 = System.getProperty("elnoren.ping.host2", "s2.cdn.example");
    /**
     * The handler switches on the literals 1 and 0, which match MSG_DELAY and MSG_HOST: 1 carries
     * running statistics, 0 carries host and IP.
     */
    private static final int MSG_DELAY = 1;
    private static final int MSG_HOST = 0;
    /**
     * The host is appended after the trailing space; with the standard ping flags this sends one
     * echo request and waits at most ten seconds.
     */
    private static final String PING_COMMAND = "ping -c 1 -w 10 ";
    private static final String PRINT_ALL_URL = "http://learn.example/html/printAll.html";
    private Button backButton;
    private TextView average1View;
    private TextView average2View;
    private Button host1Button;
    private TextView host1View;
    private Button host2Button;
    private TextView host2View;
    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * Looper and handleMessage may touch views.
     */
    private Handler handler = new PingHandler();
    /**
     * Replaced by fresh lists on each startPing call; onDestroy clears whichever pair is current.
     */
    private List<String> lostList = new ArrayList();
    private List<String> delayList = new ArrayList();
    /**
     * Written on the main thread and read by the worker thread, hence volatile.
     */
    private volatile boolean destroyed;
    private TextView ip1View;
    private TextView ip2View;
    private TextView miss1View;
    private TextView miss2View;
    private TextView proxyView;
    private TextView devToolsView;
    private TextView realHost1View;
    private TextView realHost2View;
    private TextView titleView;
    private TextView webView;
    private View waitingView;
    private View webLayout;

    private class PingHandler extends Handler {
        private PingHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            // Messages still queued after onDestroy are dropped, so no view is updated on a
            // destroyed screen.
            if (PingActivity.this.destroyed) {
                return;
            }
            String str = null;
            Ping ping = (Ping) message.obj;
            String ip = null;
            String lost = null;
            String realHost = null;
            String delay = null;
            if (ping != null) {
                ip = ping.getIp();
                str = ping.getHost();
                realHost = ping.getRealHost();
                lost = ping.getLost();
                delay = ping.getDelay();
            }
            // Any message, including one from a failed round, hides the waiting overlay.
            waitingView.setVisibility(View.GONE);
            switch (message.what) {
            	case 0:
            		// Host info is routed by comparing the Ping's host against HOST1 and HOST2. It
            		// is written only when both the resolved name and the IP are non-empty, so a
            		// failed lookup leaves earlier values on screen.
            		if (!StringUtils3.isEmpty(str) && StringUtils3.equals(PingActivity.HOST1, str)) {
            			if (!StringUtils3.isEmpty(realHost) && !StringUtils3.isEmpty(ip)) {
            				realHost1View.setText(realHost);
            				PingActivity.this.ip1View.setText(ip);
            			}
            			return;
            		}
            		// For the second host this branch also copies loss and delay from the Ping
            		// into the statistics views.
            		if (!StringUtils3.isEmpty(str) && StringUtils3.equals(PingActivity.HOST2, str) && !StringUtils3.isEmpty(realHost) && !StringUtils3.isEmpty(ip)) {
            			realHost2View.setText(realHost);
            			ip2View.setText(ip);
            			miss2View.setText(lost);
            			average2View.setText(delay);
            		}
            		return;
            	case 1:
            		// Statistics are shown only when a delay string is present; a message whose
            		// host matches neither constant is ignored.
            		if (!StringUtils3.isEmpty(delay) && StringUtils3.equals(PingActivity.HOST1, str)) {
            			miss1View.setText(lost);
            			average1View.setText(delay);
            			return;
            		} else if (!StringUtils3.isEmpty(delay) && StringUtils3.equals(PingActivity.HOST2, str)) {
            			miss2View.setText(lost);
            			average2View.setText(delay);
            			return;
            		} else {
            			return;
            		}
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides the waiting overlay and only leaves the
        // screen when the overlay is already hidden.
        if (this.waitingView.getVisibility() == View.VISIBLE) {
            this.waitingView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ping);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // The back button, host buttons and web row are matched by id; the proxy and dev tools
        // rows fall to the default branch and are matched by reference.
        switch (view.getId()) {
            case R.id.btnLeft:
                // When the waiting overlay is showing this only hides it, yet the exit animation
                // below is still requested.
                onBackPressed();
                overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
                return;
            case R.id.btn_host1:
                startPing(HOST1);
                return;
            case R.id.btn_host2:
                startPing(HOST2);
                return;
            case R.id.ll_web:
                openWebPage();
                return;
            default:
                if (view == this.proxyView) {
                    openProxySettings();
                } else if (view == this.devToolsView) {
                    openDevTools();
                }
                return;
        }
    }

    private void initViews() {
        this.backButton = (Button) findViewById(R.id.btnLeft);
        this.backButton.setOnClickListener(this);
        this.host1Button = (Button) findViewById(R.id.btn_host1);
        this.host1Button.setOnClickListener(this);
        this.host2Button = (Button) findViewById(R.id.btn_host2);
        this.host2Button.setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        // Fixed title text set in code rather than taken from the layout.
        this.titleView.setText("开发辅助");
        this.realHost1View = (TextView) findViewById(R.id.tv_real_host1);
        this.realHost2View = (TextView) findViewById(R.id.tv_real_host2);
        this.ip1View = (TextView) findViewById(R.id.tv_ip1);
        this.ip2View = (TextView) findViewById(R.id.tv_ip2);
        this.webView = (TextView) findViewById(R.id.tv_web);
        this.webLayout = findViewById(R.id.ll_web);
        this.webLayout.setOnClickListener(this);
        this.host1View = (TextView) findViewById(R.id.tv_host1);
        // Labels show the configured host names; the same strings are what startPing passes to
        // ping and what the handler matches on.
        this.host1View.setText(HOST1);
        this.host2View = (TextView) findViewById(R.id.tv_host2);
        this.host2View.setText(HOST2);
        this.miss1View = (TextView) findViewById(R.id.tv_miss1);
        this.miss2View = (TextView) findViewById(R.id.tv_miss2);
        this.average1View = (TextView) findViewById(R.id.tv_average1);
        this.average2View = (TextView) findViewById(R.id.tv_average2);
        this.waitingView = findViewById(R.id.vWaiting);
        this.proxyView = (TextView) findViewById(R.id.tv_set_proxy);
        this.proxyView.setOnClickListener(this);
        this.devToolsView = (TextView) findViewById(R.id.tv_dev_tools);
        this.devToolsView.setOnClickListener(this);
    }

    /** Pings the host ten times, one second apart, posting host info and running statistics. */
    private void startPing(final String str) {
        // Each run gets its own lists, so statistics start over. A run already in progress keeps
        // its own lists and keeps posting until it ends.
        final List<String> delays = new ArrayList<String>();
        final List<String> losts = new ArrayList<String>();
        // Publishing the lists lets onDestroy lock and clear the current run's lists.
        this.delayList = delays;
        this.lostList = losts;
        // The overlay stays up until the first message of the run is handled.
        this.waitingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                // Up to ten rounds; once the screen is destroyed, the loop stops at the start of
                // the next round.
                while (i < 10 && !PingActivity.this.destroyed) {
                    List arrayList = new ArrayList();
                    // Runs the ping command and returns its output lines; the four values parsed
                    // from them are checked for null below.
                    arrayList = PingParser.execute(PingActivity.PING_COMMAND + str);
                    String realHost = PingParser.parseRealHost(arrayList);
                    String ip = PingParser.parseIp(arrayList);
                    String delay = PingParser.parseDelay(arrayList);
                    String lost = PingParser.parseLost(arrayList);
                    // One Ping per round is sent with both messages: host fields are set before
                    // the first send, and delay and loss are added before the second.
                    Ping ping = new Ping();
                    Message message;
                    // A host message is sent either way. Without a resolved name and IP it carries
                    // only the host, so the handler just hides the overlay.
                    if (realHost != null && ip != null) {
                        message = new Message();
                        ping.setHost(str);
                        ping.setRealHost(realHost);
                        ping.setIp(ip);
                        message.obj = ping;
                        message.what = 0;
                        PingActivity.this.handler.sendMessage(message);
                    } else {
                        message = new Message();
                        ping.setHost(str);
                        message.obj = ping;
                        message.what = 0;
                        PingActivity.this.handler.sendMessage(message);
                    }
                    // A missing delay or loss value counts as a failed round.
                    if (delay == null || lost == null) {
                        // A failed ping counts as zero delay and one lost packet
                        synchronized (delays) {
                            delays.add("0");
                            losts.add("1");
                            message = new Message();
                            ping.setHost(str);
                            ping.setDelay(PingParser.averageDelay(delays));
                            ping.setLost(PingParser.lossRate(losts));
                        }
                        message.what = 1;
                        message.obj = ping;
                        PingActivity.this.handler.sendMessage(message);
                    } else {
                        // A successful round adds the parsed values to the running lists; after
                        // three rounds with one failure, the lists hold two parsed entries and one
                        // "0"/"1" pair.
                        synchronized (delays) {
                            delays.add(delay);
                            losts.add(lost);
                            message = new Message();
                            ping.setHost(str);
                            ping.setDelay(PingParser.averageDelay(delays));
                            ping.setLost(PingParser.lossRate(losts));
                        }
                        message.what = 1;
                        message.obj = ping;
                        PingActivity.this.handler.sendMessage(message);
                    }
                    // Sleeps one second after every round, including the last, so ten rounds take
                    // at least ten seconds plus ping time.
                    SystemClock.sleep(1000);
                    i++;
                }
            }
        }).start();
    }

    private void openWebPage() {
        WebViewerParams webViewerParams = new WebViewerParams();
        // The URL and settings reach WebAppViewerActivity in the params object under the extra key
        // "webViewerParams".
        webViewerParams.setUseClientTool(1);
        webViewerParams.setUrl(PRINT_ALL_URL);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openProxySettings() {
        // startFragment comes from the superclass chain and receives an Intent naming the fragment
        // class.
        startFragment(new Intent(this, ProxyFragment.class));
    }

    private void openDevTools() {
        startFragment(new Intent(this, DevToolsFragment.class));
    }

    @Override
    protected void onDestroy() {
        // Set first, so the worker loop and any queued handler messages stop before the lists are
        // cleared.
        this.destroyed = true;
        // Uses the same lock as the worker's append-and-average step, so clearing never
        // interleaves with it.
        synchronized (this.delayList) {
            this.delayList.clear();
            this.lostList.clear();
        }
        super.onDestroy();
    }
}
