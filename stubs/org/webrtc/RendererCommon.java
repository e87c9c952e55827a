// Stand-in for the WebRTC Android library: org.webrtc.RendererCommon (the renderer event callback type).
package org.webrtc;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
