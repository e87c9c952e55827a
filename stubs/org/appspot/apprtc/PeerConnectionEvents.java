// Stand-in for the AppRTC sample classes: org.appspot.apprtc.PeerConnectionEvents (the callbacks of
// PeerConnectionClient, called on the client's own thread).
package org.appspot.apprtc;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public interface PeerConnectionEvents {
    void onLocalDescription(SessionDescription sdp);

    void onIceCandidate(IceCandidate candidate);

    void onIceGatheringStateChange(PeerConnection.IceGatheringState state);

    void onIceConnected();

    void onIceDisconnected();

    void onPeerConnectionClosed();

    void onPeerConnectionStatsReady(StatsReport[] reports);

    void onPeerConnectionError(String description);
}
