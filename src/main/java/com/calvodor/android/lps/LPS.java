/*
 * init must come before startLPS, because only init creates the alarm manager that startLPS
 * schedules on. startLPS stores the account, replaces any socket, starts a reader thread through
 * connect, and schedules the heartbeat. The socket and reader thread are changed only under the
 * instance lock. The listener map is static and shared by all instances, keyed by type. Each
 * listener callback runs on the reader thread, not the main thread.
 */
package com.calvodor.android.lps;

import android.content.Context;
import android.content.Intent;

import com.calvodor.android.lps.util.RKCloudLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Long-lived push connection ("LPS") of one type: a TCP connection to the push host the SDK
 * server hands out (host:port), authenticated with the user's session. It is line based: the
 * client sends "AUTH uid session clientId", the server answers "OK" or an error line, then each
 * further line is a message for the type's listener. A heartbeat alarm sends "PING" every
 * HEARTBEAT_MS and reconnects a dropped connection.
 */
public class LPS {
    private static final String TAG = "LPS";
    private static final String ACTION_HEARTBEAT = "com.calvodor.lps.heartbeat";
    private static final long HEARTBEAT_MS = 60 * 1000L;
    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * There is one listener per type, and registering again replaces the old one; access is
     * guarded by locking the map itself.
     */
    private static final Map<String, RKPushMessageListener> listeners = new HashMap<String, RKPushMessageListener>();
    private static Context sContext;
    private static boolean sDebug;

    private final String type;
    private Context context;
    private ScheduleAlarmsManager alarms;
    private String uid;
    private String host;
    private int port;
    private String session;
    private String clientId;
    private Socket socket;
    private Thread readerThread;
    /**
     * volatile because the alarm callback reads it without holding the instance lock.
     */
    private volatile boolean started;

    public LPS(String type) {
        this.type = type;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void registerNPSMessageListener(String type, RKPushMessageListener listener) {
        synchronized (listeners) {
            listeners.put(type, listener);
        }
    }

    private RKPushMessageListener listener() {
        synchronized (listeners) {
            return listeners.get(type);
        }
    }

    /**
     * A null context falls back to the one given to setContext. The alarm manager is created only
     * once, so a later init keeps the first manager and its context.
     */
    public synchronized void init(Context context, String uid, String host, String port, String session, String clientId) {
        this.context = context != null ? context : sContext;
        if (alarms == null) {
            alarms = new ScheduleAlarmsManager(this.context);
        }
        setParams(uid, host, port, session, clientId);
    }

    private void setParams(String uid, String host, String port, String session, String clientId) {
        this.uid = uid;
        this.host = host;
        // The port arrives as text and is trimmed before parsing, so " 8080 " gives 8080.
        // Non-numeric text throws NumberFormatException after uid and host are already stored.
        this.port = Integer.parseInt(port.trim());
        this.session = session;
        this.clientId = clientId;
    }

    /** (Re)connects with the given account; a running connection is closed first. */
    public synchronized void startLPS(String uid, String host, String port, String session, String clientId) {
        setParams(uid, host, port, session, clientId);
        started = true;
        // Closing first ends the previous reader thread before the new connection starts.
        closeSocket();
        connect();
        // The callback runs a heartbeat and returns its delay to ScheduleAlarmsManager: 60000 ms
        // while started, 0 once unInit has cleared started.
        alarms.scheduleAlarms(ACTION_HEARTBEAT, type, new ScheduleAlarmsManager.TaskTime() {
            @Override
            public long time(Intent intent) {
                heartbeat();
                return started ? HEARTBEAT_MS : 0;
            }
        }, HEARTBEAT_MS);
    }

    public synchronized void unInit() {
        // Cleared first, so a heartbeat waiting for the lock returns without reconnecting.
        started = false;
        if (alarms != null) {
            alarms.clearAll();
        }
        closeSocket();
    }

    private synchronized void heartbeat() {
        if (!started) {
            return;
        }
        // The reader thread closes its socket on every ending without clearing the field. isClosed
        // therefore finds dropped or refused connections, and the next beat, at most a minute
        // later, reconnects.
        if (socket == null || socket.isClosed()) {
            connect();
            return;
        }
        try {
            send("PING");
        } catch (IOException e) {
            RKCloudLog.w(TAG, "heartbeat--failed: " + e.getMessage());
            closeSocket();
            connect();
        }
    }

    /**
     * Callers hold the instance lock and have checked that socket is not null.
     */
    private void send(String line) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\n").getBytes(UTF8));
        out.flush();
    }

    private void closeSocket() {
        Socket s = socket;
        // Cleared first so a heartbeat sees no socket. Closing the socket makes a readLine blocked
        // in the reader thread throw; interrupting the thread alone would not end that read.
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
        }
    }

    private void connect() {
        final Socket s = new Socket();
        socket = s;
        // Copied into locals, so this thread keeps the account and address as they were at this
        // moment, even if setParams changes them later.
        final String authLine = "AUTH " + uid + " " + session + " " + clientId;
        final String connectHost = host;
        final int connectPort = port;
        readerThread = new Thread("LPS-" + uid) {
            @Override
            public void run() {
                notifyState(ConnectState.CONNECTING);
                try {
                    s.connect(new InetSocketAddress(connectHost, connectPort), CONNECT_TIMEOUT_MS);
                    OutputStream out = s.getOutputStream();
                    out.write((authLine + "\n").getBytes(UTF8));
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
                    String reply = in.readLine();
                    // Only an exact "OK" is accepted. A null reply, when the server closed the
                    // connection, also fails authentication.
                    boolean ok = "OK".equals(reply);
                    RKPushMessageListener l = listener();
                    if (l != null) {
                        l.onReciveAuthResult(type, ok);
                    }
                    if (!ok) {
                        // The finally block still runs and DISCONNECTED is still notified; the
                        // field keeps this closed socket, so the next heartbeat retries the whole
                        // authentication.
                        s.close();
                        return;
                    }
                    notifyState(ConnectState.CONNECTED);
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (sDebug) {
                            RKCloudLog.d(TAG, "received: " + line);
                        }
                        // "PONG" replies and blank lines are not passed to the listener.
                        if ("PONG".equals(line) || line.length() == 0) {
                            continue;
                        }
                        // The listener is looked up again for each line, so one registered after
                        // the connection opened still gets later messages.
                        l = listener();
                        if (l != null) {
                            l.onReciveMessage(type, line);
                        }
                    }
                } catch (IOException e) {
                    RKCloudLog.w(TAG, "connection--" + e.getMessage());
                } finally {
                    try {
                        s.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
                // Reached after every ending: refusal, end of stream from the server, an I/O
                // error, or closeSocket.
                notifyState(ConnectState.DISCONNECTED);
            }
        };
        readerThread.start();
    }

    private void notifyState(ConnectState state) {
        RKPushMessageListener l = listener();
        if (l != null) {
            l.onConnectionChange(type, state);
        }
    }
}
