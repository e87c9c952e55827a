// Stand-in for the AppRTC sample classes: org.appspot.apprtc.PeerConnectionClient. The WebRTC media engine is
// native and is not here: this client has no camera, microphone or network path. It walks a connection through
// its signalling steps (a plain local description, ICE gathering, connected once both descriptions are set,
// closed) and reports each step to the events on its own thread, as the real client does.
package org.appspot.apprtc;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PeerConnectionClient {
    /** Closing a connection takes a while; the caller starts waiting for onPeerConnectionClosed after close(). */
    private static final long CLOSE_MILLIS = 20;

    private static final PeerConnectionClient instance = new PeerConnectionClient();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "peerconnection");
            t.setDaemon(true);
            return t;
        }
    });
    private PeerConnectionParameters parameters;
    private PeerConnectionEvents events;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean connected;

    public static PeerConnectionClient getInstance() {
        return instance;
    }

    public void createPeerConnectionFactory(Context context, PeerConnectionParameters parameters,
                                            PeerConnectionEvents events) {
        this.parameters = parameters;
        this.events = events;
    }

    public void createPeerConnection(EglBase.Context renderEglContext, SurfaceViewRenderer localRender,
                                     SurfaceViewRenderer remoteRender, SignalingParameters signalingParameters) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                localDescription = null;
                remoteDescription = null;
                connected = false;
            }
        });
    }

    public void createOffer() {
        createDescription(SessionDescription.Type.OFFER);
    }

    public void createAnswer() {
        createDescription(SessionDescription.Type.ANSWER);
    }

    private void createDescription(final SessionDescription.Type type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (type == SessionDescription.Type.ANSWER && remoteDescription == null) {
                    events.onPeerConnectionError("createAnswer: no remote offer");
                    return;
                }
                localDescription = new SessionDescription(type, localSdp());
                events.onLocalDescription(localDescription);
                events.onIceGatheringStateChange(PeerConnection.IceGatheringState.GATHERING);
                events.onIceGatheringStateChange(PeerConnection.IceGatheringState.COMPLETE);
                connectIfReady();
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                remoteDescription = sdp;
                connectIfReady();
            }
        });
    }

    private void connectIfReady() {
        if (!connected && localDescription != null && remoteDescription != null) {
            connected = true;
            events.onIceConnected();
        }
    }

    /** No statistics are gathered: there is no media. */
    public void enableStatsEvents(boolean enable, long periodMs) {
    }

    /** There is no camera: starting and stopping the video source does nothing. */
    public void startVideoSource() {
    }

    public void stopVideoSource() {
    }

    public void setCamera(int cameraId) {
    }

    public void close() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(CLOSE_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                localDescription = null;
                remoteDescription = null;
                connected = false;
                events.onPeerConnectionClosed();
            }
        });
    }

    /** A minimal session description for the configured media (audio, and video for a video call). */
    private String localSdp() {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(System.currentTimeMillis()).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n")
                .append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                .append("c=IN IP4 0.0.0.0\r\n")
                .append("a=mid:audio\r\n")
                .append("a=rtpmap:111 ").append(parameters.audioCodec.toLowerCase()).append("/48000/2\r\n");
        if (parameters.videoCallEnabled) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 100\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=mid:video\r\n")
                    .append("a=rtpmap:100 ").append(parameters.videoCodec).append("/90000\r\n");
        }
        return sdp.toString();
    }
}
