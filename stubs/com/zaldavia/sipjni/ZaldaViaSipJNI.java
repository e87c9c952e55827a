// Stand-in for the native SIP engine behind com.zaldavia.sipjni.ZaldaViaSipJNI (a JNI library). There is no
// SIP server here: registration is accepted locally, an outgoing call is placed and rings back but is never
// answered (a dial to a meeting room is answered by the room), and a hang-up frees it. Each step is reported to the listener as the engine's JSON events
// (type 0 register: regid/state; type 1 call state: callNo/state[/info]) on the engine's own thread.
package com.zaldavia.sipjni;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ZaldaViaSipJNI {
    /** Receives the engine's events: a type and a JSON text. */
    public interface StatusListener {
        void onEvent(int type, String jsonEvent);
    }

    private static final int EVENT_REGISTER = 0;
    private static final int EVENT_CALL_STATE = 1;
    private static final int STATE_FREE = 0;
    private static final int STATE_OUTGOING = 1;
    private static final int STATE_RING_BACK = 3;
    private static final int STATE_ANSWERED = 4;

    /** The time a request takes to be answered, as over the network: callers store the returned id first. */
    private static final long ROUND_TRIP_MILLIS = 20;

    private static final ZaldaViaSipJNI instance = new ZaldaViaSipJNI();

    private final ExecutorService engineThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sip-engine");
            t.setDaemon(true);
            return t;
        }
    });
    private StatusListener listener;
    private int nextRegId = 0;
    private int nextCallNo = 0;

    public static ZaldaViaSipJNI getInstance() {
        return instance;
    }

    public synchronized void rk_initialize(StatusListener listener) {
        this.listener = listener;
    }

    public synchronized int rk_register(String uid, String pwd, int expires, String host, int port, int transport,
                                        int keepAlive) {
        final int regId = nextRegId++;
        JSONObject event = new JSONObject();
        put(event, "regid", regId);
        put(event, "state", 0);
        report(EVENT_REGISTER, event);
        return regId;
    }

    public synchronized void rk_unregister(int regId) {
    }

    /** The caller id would go out with the next call's SIP headers; there is no peer here to read it. */
    public synchronized void rk_set_callerid(String uid, String name) {
    }

    /** A dial to a meeting room: the room's conference server answers at once with its SDP. */
    public synchronized int rk_dial(String called, String server, String sdpOffer, int timeout) {
        int callNo = placeCall();
        JSONObject event = new JSONObject();
        put(event, "callNo", callNo);
        put(event, "state", STATE_ANSWERED);
        try {
            event.put("info", "v=0\r\ns=" + called + "\r\n");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        report(EVENT_CALL_STATE, event);
        return callNo;
    }

    public synchronized int rk_dial_direct(String uid, String pwd, String host, int port, int transport,
                                           String called, String sdpOffer, int timeout) {
        return placeCall();
    }

    private int placeCall() {
        int callNo = nextCallNo++;
        reportCallState(callNo, STATE_OUTGOING);
        reportCallState(callNo, STATE_RING_BACK);
        return callNo;
    }

    public synchronized void rk_answer(int callNo, String sdp, int timeout) {
        reportCallState(callNo, STATE_ANSWERED);
    }

    public synchronized void rk_hangup(int callNo) {
        reportCallState(callNo, STATE_FREE);
    }

    /** In-call text goes to the peer, and there is none. */
    public synchronized int rk_send_text(int callNo, String called, String server, String info) {
        return 0;
    }

    private void reportCallState(int callNo, int state) {
        JSONObject event = new JSONObject();
        put(event, "callNo", callNo);
        put(event, "state", state);
        report(EVENT_CALL_STATE, event);
    }

    private void report(final int type, final JSONObject event) {
        final StatusListener target = listener;
        if (target == null) {
            return;
        }
        engineThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ROUND_TRIP_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                target.onEvent(type, event.toString());
            }
        });
    }

    private static void put(JSONObject object, String key, int value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
