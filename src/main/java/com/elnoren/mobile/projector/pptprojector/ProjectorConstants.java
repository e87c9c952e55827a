package com.elnoren.mobile.projector.pptprojector;

/**
 * Port on which ProjectorServer waits for the projector PC to send the slide images back.
 */
public class ProjectorConstants {

    public static final int LISTEN_PORT = 7004;

    private ProjectorConstants() {
    }
}
