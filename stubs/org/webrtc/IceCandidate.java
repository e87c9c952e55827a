// Stand-in for the WebRTC Android library: org.webrtc.IceCandidate.
package org.webrtc;

/** No candidates are gathered here (PeerConnectionClient reports none), so none is made; the app's handler reads these. */
public class IceCandidate {
    public String sdpMid;
    public String sdp;
}
