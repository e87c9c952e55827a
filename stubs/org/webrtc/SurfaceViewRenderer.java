// Stand-in for the WebRTC Android library: org.webrtc.SurfaceViewRenderer. A plain SurfaceView: no video frames
// arrive here, so nothing is drawn.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    /** With no frames to draw, neither the context nor the events are needed. */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }
}
