// Stand-in for the AppRTC sample classes: org.appspot.apprtc.SignalingParameters.
package org.appspot.apprtc;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;

public class SignalingParameters {
    public final boolean initiator;
    public final SessionDescription offerSdp;

    /**
     * Unlike AppRTC's, this stub drops the ICE servers.
     */
    public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator,
                               SessionDescription offerSdp) {
        this.initiator = initiator;
        this.offerSdp = offerSdp;
    }
}
