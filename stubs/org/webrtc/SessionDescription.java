// Stand-in for the WebRTC Android library: org.webrtc.SessionDescription.
package org.webrtc;

import java.util.Locale;

public class SessionDescription {
    public enum Type {
        OFFER, ANSWER;

        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final String description;

    /**
     * Unlike WebRTC's, this stub drops the type.
     */
    public SessionDescription(Type type, String description) {
        this.description = description;
    }
}
