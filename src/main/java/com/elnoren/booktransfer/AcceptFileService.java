/*
 * Background service that receives books from other devices over Bluetooth RFCOMM and Wi-Fi TCP,
 * and answers multicast discovery with a display name. Each new connection starts with an int
 * command: 2 creates a FileReceiver session and adds it to a shared list. Commands 3, 4 and 5 find
 * that session by the ssid that follows, then hand over the connection, complete the session or
 * cancel it. Broadcast op 11 cancels by ssid, and start op 15 begins receiving the book. onCreate
 * starts Bluetooth and builds the receiver, onHandleIntent registers it, starts Wi-Fi and blocks,
 * and onDestroy stops every listener.
 */
package com.elnoren.booktransfer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.document.Book;
import com.elnoren.reader.notexml.UserInfoStore;
import com.elnoren.bookshelf.wifi.util.NetworkUtils2;
import com.google.inject.Inject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONObject;

import roboguice.service.RoboIntentService;

public class AcceptFileService extends RoboIntentService {
    private final static String       TAG    = "AcceptFileService";

    private BluetoothAdapter          bluetoothAdapter;
    private WifiManager               wifiManager;

    /**
     * Cleared in onDestroy. The accept loops test it only between connections, so a loop blocked
     * in accept ends when its server socket is closed.
     */
    private boolean                   running;
    /**
     * Filled by command 2 and searched by Book.ssid. It is a Vector, so add and remove are
     * synchronized, and findSession also locks it while iterating.
     */
    private List<FileReceiver>        fileSessions;

    private BluetoothServerSocket     bluetoothServerSocket;
    private Thread                    bluetoothThread;

    private MulticastSocket           multicastSocket;
    private Timer                     udpTimer;

    private Timer                     wifiTimer;
    private ServerSocket              wifiServerSocket;

    private BroadcastReceiver         receiver;

    /**
     * onHandleIntent waits on this object, so the intent handler does not return while the
     * listeners run.
     */
    private Boolean                   lock;

    /**
     * Injected by RoboGuice and passed to every FileReceiver this service creates.
     */
    @Inject
    private BookImporter              bookInfoUtil;

    public AcceptFileService() {
        this("AcceptFileService");
    }

    public AcceptFileService(String name) {
        super(name);
        this.running = true;
        this.lock = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate...");
        // Created before the Bluetooth listener starts, because that thread adds sessions to it.
        this.fileSessions = new Vector<FileReceiver>();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // If Bluetooth is off now, the receiver's ACTION_STATE_CHANGED branch starts the
            // listener later, once onHandleIntent has registered it.
            startBluetoothListener();
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, "action:" + action);
                if ("com.elnoren.acceptcontrol".equals(action)) {
                    Bundle extras = intent.getExtras();
                    // op defaults to -1 when absent. Only 11 acts: it cancels and closes the
                    // session whose book ssid matches.
                    final int op = extras.getInt("op", -1);
                    String ssid = extras.getString("ssid");
                    final FileReceiver session = findSession(ssid);
                    if (session != null) {
                        // Cancel and close run on a new thread, so the broadcast callback does not
                        // wait for them.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (op == 11) {
                                    session.cancelReceive();
                                    session.closeConnections();
                                }
                            }
                        }).start();
                    }
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = bluetoothAdapter.getState();
                    if (state == BluetoothAdapter.STATE_ON) {
                        startBluetoothListener();
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        stopBluetoothListener();
                    }
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    // Wi-Fi changes only ever start listeners. startWifiListener skips any socket
                    // that is already open, so repeated broadcasts do not open a second one.
                    if (isWifiReady()) {
                        startWifiListener();
                    }

                }
            }
        };
    }

    private boolean isWifiReady() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // A non-null BSSID is taken as the sign of association with an access point.
        return wifiManager.isWifiEnabled() && info != null && info.getBSSID() != null;
    }

    /**
     * Matches Book.ssid, with null equal to null. Sessions whose book is still null are skipped,
     * and the first match wins.
     */
    private FileReceiver findSession(String ssid) {
        FileReceiver result = null;
        synchronized (this.fileSessions) {
            for (FileReceiver session : this.fileSessions) {
                Book bookInfo = session.getBook();
                if (bookInfo != null) {
                    if (ssid == null ? bookInfo.ssid == null : ssid.equals(bookInfo.ssid)) {
                        result = session;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind...");
        super.onRebind(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent...");

        // wifiManager is set here and not in onCreate, so isWifiReady and isLocalAddress depend on
        // this method having run first.
        this.wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elnoren.acceptcontrol");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(receiver, filter);

        startWifiListener();

        // Blocks the worker thread on lock. An interrupt only logs and lets the method return.
        synchronized (this.lock) {
            try {
                this.lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        Log.d(TAG, "setIntentRedelivery...");
        super.setIntentRedelivery(enabled);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "onStart...");
        super.onStart(intent, startId);

        // onStart runs on the main thread for each start request, so op 15 is handled even while
        // onHandleIntent is blocked.
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;
        int op = extras.getInt("op", -1);
        if (op == 15) {
            // The "book" extra's ssid picks the session whose body is then received.
            Book bookInfo = (Book) extras.getSerializable("book");
            this.startBookTransfer(bookInfo);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy...");
        // Cleared first, so the accept loops exit once the sockets closed below make accept throw.
        this.running = false;
        unregisterReceiver(this.receiver);
        stopBluetoothListener();
        stopWifiListener();
        // Closing the multicast socket makes the pending receive in runUdpListener throw, which
        // ends that loop.
        leaveMulticastGroup();
        if (this.udpTimer != null) {
            this.udpTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind...");
        return super.onBind(intent);
    }

    /**
     * Parses the stored user info as JSON. Returns "username" if it is non-blank, or null when the
     * text is not JSON or the name is missing or blank, since optString gives "" for a missing
     * key.
     */
    private String getUserName() {
        String userInfo = UserInfoStore.getUserInfo();
        JSONObject json = null;
        try {
            json = new JSONObject(userInfo);
        } catch (Exception e) {
        }
        String userName = null;
        if (json != null) {
            userName = json.optString("username");
            if (userName == null || "".equals(userName.trim())) {
                userName = null;
            } else {
                Log.d(TAG, "userName:" + userName);
            }
        }
        return userName;
    }

    private String getDeviceName() {
        // Fallback display name: model and build ID joined by a dash.
        return android.os.Build.MODEL + "-" + android.os.Build.ID;
    }

    private void startBluetoothListener() {

        // Connections are handled one at a time on this thread; only command 2 moves its work to a
        // new thread.
        this.bluetoothThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // hidden API: listen on a fixed RFCOMM channel
                    Method listenUsingRfcommOn = bluetoothAdapter.getClass().getMethod("listenUsingRfcommOn",
                            new Class[] { int.class });
                    // The server socket is kept in a field so that stopBluetoothListener can close
                    // it and end the blocking accept.
                    bluetoothServerSocket = (BluetoothServerSocket) listenUsingRfcommOn.invoke(bluetoothAdapter, 26);
                    while (running) {
                        Log.d(TAG, "bss.accept();");
                        BluetoothSocket bs = bluetoothServerSocket.accept();
                        Log.d(TAG, "bss.accept .........");
                        try {
                            DataInputStream is = new DataInputStream(bs.getInputStream());
                            // The first int of every connection selects the command; any value
                            // other than 2 to 5 is ignored.
                            int cmd = is.readInt();
                            switch (cmd) {
                            case 2: {
                                // The session keeps this socket. acceptBookMessage runs on its own
                                // thread so the loop can accept again, and the session is listed
                                // for later commands.
                                final FileReceiver session = new FileReceiver(bookInfoUtil, bs, AcceptFileService.this);
                                new Thread(new Runnable() {
                                    public void run() {
                                        Log.d(TAG, "fnf.acceptBookMsg();......");
                                        session.acceptBookMessage();
                                    };
                                }).start();
                                fileSessions.add(session);
                                break;
                            }
                            case 3: {
                                // Commands 3 to 5 send the session's ssid as a writeUTF string
                                // right after the command int.
                                String ssid = is.readUTF();
                                FileReceiver session = findSession(ssid);
                                if (session != null) {
                                    session.openBluetoothStreams(bs);
                                    session.receiveCover();
                                    // Removed once the cover is taken, so a later 4 or 5 for the
                                    // same ssid finds no session and only closes its socket.
                                    fileSessions.remove(session);
                                }
                                break;
                            }
                            case 4: {
                                String ssid = is.readUTF();
                                FileReceiver session = findSession(ssid);
                                if (session != null) {
                                    session.completeReceive();
                                    fileSessions.remove(session);
                                }
                                // Commands 4 and 5 close their own socket, while 2 and 3 leave the
                                // socket to the session.
                                bs.close();
                                break;
                            }
                            case 5: {
                                String ssid = is.readUTF();
                                FileReceiver session = findSession(ssid);
                                if (session != null) {
                                    session.cancelReceive();
                                    fileSessions.remove(session);
                                }
                                bs.close();
                                break;
                            }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.bluetoothThread.start();
    }

    private void stopBluetoothListener() {
        if (this.bluetoothThread != null) {
            if (!this.bluetoothThread.isInterrupted()) {
                Log.d(TAG, "stopBluetoothListener..");
                this.bluetoothThread.interrupt();
            }
        }
        // Closing the server socket makes the pending accept throw, which ends the loop through
        // the outer catch.
        if (bluetoothServerSocket != null) {
            try {
                bluetoothServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void startWifiListener() {
        // UDP discovery starts after 3 s and the TCP listener after 300 ms, each on its own Timer
        // thread. An older timer is cancelled first, so only one start is pending per listener.
        if (multicastSocket == null || multicastSocket.isClosed()) {
            if (this.udpTimer != null) {
                this.udpTimer.cancel();
            }
            this.udpTimer = new Timer();
            this.udpTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runUdpListener();
                }
            }, 3 * 1000);
        }

        if (wifiServerSocket == null || wifiServerSocket.isClosed()) {
            if (this.wifiTimer != null) {
                this.wifiTimer.cancel();
            }
            this.wifiTimer = new Timer();
            this.wifiTimer.schedule(new WifiListenerTask(), 300);
        }

    }

    private void runUdpListener() {
        try {
            // The group address comes from a system property, with the ProtocolConstants default
            // as fallback.
            InetAddress ia = InetAddress.getByName(System.getProperty(ProtocolConstants.MULTICAST_GROUP_PROPERTY, ProtocolConstants.MULTICAST_GROUP));
            multicastSocket = new MulticastSocket(20453);
            multicastSocket.joinGroup(ia);
            // Each datagram lands in this reused 200-byte buffer; only the sender address is used,
            // never the payload.
            byte[] buf = new byte[200];
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            while (true) {
                multicastSocket.receive(dp);
                final InetAddress address = dp.getAddress();
                // Packets from this device's own address are skipped. Every other sender gets a
                // reply on a new thread, so receive resumes at once.
                if (!isLocalAddress(address)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            returnUserName(address);
                        }
                    }).start();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "createWifiUdpListener error!", e);
        } finally {
            // Any IOException, including one caused by onDestroy closing the socket, ends here.
            // The socket is then closed, so startWifiListener can create a new one.
            leaveMulticastGroup();
        }
    }

    private void leaveMulticastGroup() {
        InetAddress ia = null;
        try {
            ia = InetAddress.getByName(System.getProperty(ProtocolConstants.MULTICAST_GROUP_PROPERTY, ProtocolConstants.MULTICAST_GROUP));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if (multicastSocket != null) {
            try {
                multicastSocket.leaveGroup(ia);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The socket is closed even when leaving the group throws.
            multicastSocket.close();
        }
    }

    private void returnUserName(InetAddress address) {
        Socket socket = null;
        DataOutputStream os = null;
        try {
            Log.d(TAG, "returnUserName:" + address.toString());
            // Connects back to the sender on port 20389 and writes one writeUTF string: the stored
            // user name, or the device name if there is none. Stream and socket are closed in
            // finally.
            socket = new Socket(address, 20389);
            os = new DataOutputStream(socket.getOutputStream());
            String userName = getUserName();
            if (userName == null) {
                userName = getDeviceName();
            }
            os.writeUTF(userName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void stopWifiListener() {

        if (this.wifiServerSocket != null) {
            try {
                this.wifiServerSocket.close();
                // Nulled so that startWifiListener schedules a fresh listener on the next call.
                this.wifiServerSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.wifiTimer != null) {
            this.wifiTimer.cancel();
            this.wifiTimer = null;
        }
    }

    private class WifiListenerTask extends TimerTask {
        @Override
        public void run() {
            try {
                // If binding fails, the task logs and ends; the field stays unset, so the next
                // startWifiListener call tries again.
                wifiServerSocket = new ServerSocket(20386);
                Log.d(TAG, "start wifi listener!");
                while (running) {
                    Socket accept = wifiServerSocket.accept();
                    try {
                        // The 6 s read timeout covers the command read here and stays on the
                        // socket that a session takes over.
                        accept.setSoTimeout(6000);

                        DataInputStream is = new DataInputStream(accept.getInputStream());
                        int cmd = is.readInt();
                        Log.d(TAG, "cmd:" + cmd);
                        switch (cmd) {
                        case 2: {
                            final FileReceiver session = new FileReceiver(bookInfoUtil, accept, AcceptFileService.this);
                            new Thread(new Runnable() {
                                public void run() {
                                    session.acceptBookMessage();
                                };
                            }).start();
                            fileSessions.add(session);
                            break;
                        }
                        case 3: {
                            String ssid = is.readUTF();
                            FileReceiver session = findSession(ssid);
                            if (session != null) {
                                // Wi-Fi counterpart of the Bluetooth command 3: the session reads
                                // the cover from this TCP connection.
                                session.openSocketStreams(accept);
                                session.receiveCover();
                                fileSessions.remove(session);
                            }
                            break;
                        }
                        case 4: {
                            String ssid = is.readUTF();
                            FileReceiver session = findSession(ssid);
                            if (session != null) {
                                session.completeReceive();
                                fileSessions.remove(session);
                            }
                            accept.close();
                            break;
                        }
                        case 5: {
                            String ssid = is.readUTF();
                            FileReceiver session = findSession(ssid);
                            if (session != null) {
                                session.cancelReceive();
                                fileSessions.remove(session);
                            }
                            accept.close();
                            break;
                        }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isLocalAddress(InetAddress address) {
        // Converts the DHCP address with intToIp. A numeric literal resolves without a DNS lookup,
        // and equals compares the raw addresses.
        DhcpInfo info = wifiManager.getDhcpInfo();
        String localIp = NetworkUtils2.intToIp(info.ipAddress);
        boolean result = false;
        try {
            result = InetAddress.getByName(localIp).equals(address);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void startBookTransfer(Book bookInfo) {
        Log.d(TAG, "book:" + bookInfo.ssid + ";" + bookInfo.title);
        // With no session for the ssid, the request is dropped; otherwise the book is received on
        // a new thread.
        final FileReceiver fs = findSession(bookInfo.ssid);
        if (fs != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fs.receiveBook();
                }
            }).start();

        }
    }

}
