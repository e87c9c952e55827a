// Stand-in for the AppRTC sample classes: org.appspot.apprtc.PeerConnectionParameters (the media settings of a call).
package org.appspot.apprtc;

public class PeerConnectionParameters {
    public final boolean videoCallEnabled;
    public final String videoCodec;
    public final String audioCodec;

    /** Only the codecs and whether there is video go into the client's session description; the rest is unused. */
    public PeerConnectionParameters(boolean videoCallEnabled, int videoWidth, int videoHeight, int videoFps,
                                    int videoStartBitrate, String videoCodec, int audioStartBitrate,
                                    String audioCodec, boolean rtcpConnection) {
        this.videoCallEnabled = videoCallEnabled;
        this.videoCodec = videoCodec;
        this.audioCodec = audioCodec;
    }
}
