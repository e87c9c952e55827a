// Stand-in for the WebRTC Android library: org.webrtc.EglBase. No OpenGL context is made here: renderers get
// a plain handle that stands for the shared context.
package org.webrtc;

public class EglBase {
    /** The shared rendering context handed to renderers and the peer connection. */
    public interface Context {
    }

    private final Context context = new Context() {
    };

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
