// Stand-in for the WebRTC Android library: org.webrtc.PeerConnection (only its nested types are used).
package org.webrtc;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    /**
     * Keeps only uri and credentials; WebRTC's IceServer also holds a urls list.
     */
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + "[" + username + ":" + password + "]";
        }
    }

    private PeerConnection() {
    }
}
