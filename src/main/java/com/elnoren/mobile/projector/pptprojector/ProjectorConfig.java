package com.elnoren.mobile.projector.pptprojector;

import com.elnoren.mobile.fanya.coursescreen.SocketConstants;

/**
 * Where ProjectorClient reaches the projector PC: the same service, on the same port, that the
 * course screen's SocketClient talks to.
 */
public class ProjectorConfig {

    public static final int SERVER_PORT = SocketConstants.PORT;

    private ProjectorConfig() {
    }
}
