package com.elnoren.mobile.projector.classscreenprojector;

import com.elnoren.mobile.fanya.coursescreen.Cmd;
import com.elnoren.mobile.fanya.coursescreen.ResultItem;
import com.elnoren.mobile.fanya.coursescreen.SocketClient;
import com.elnoren.mobile.fanya.coursescreen.SocketConstants;
import com.elnoren.mobile.projector.Device;
import com.elnoren.mobile.projector.ProjectorManager;

/**
 * The class screen being projected to: one PC at a time, reached with the course screen's
 * SocketClient. The web page's projector commands (JSON such as {"cmd":"openurl","url":..}) are
 * passed to the PC as they are; after stop no PC counts as projected to.
 */
public class ClassScreenProjector {

    /**
     * Command code under which the JSON command text is sent.
     */
    private static final int CMD_JSON = SocketConstants.CODE_32;

    private static final ClassScreenProjector INSTANCE = new ClassScreenProjector();

    private Device device;
    private SocketClient client;

    private ClassScreenProjector() {
    }

    public static ClassScreenProjector getInstance() {
        return INSTANCE;
    }

    /**
     * The PC projected to, null until a connection has been made.
     */
    public Device getDevice() {
        return device;
    }

    /**
     * Connects to the PC and, once connected, sends the command it was chosen for (may be null).
     */
    public void connect(final Device target, final String firstCommand, final ConnectListener listener) {
        if (client != null) {
            client.disconnect();
        }
        device = null;
        client = new SocketClient(target.getIp(), Integer.getInteger(ProjectorManager.PORT_PROPERTY, SocketConstants.PORT));
        client.setListener(new SocketClient.SocketListener() {
            @Override
            public void onConnected() {
                device = target;
                if (firstCommand != null) {
                    openUrl(firstCommand);
                }
                listener.onConnected();
            }

            @Override
            public void onConnectFailed() {
                listener.onConnectFailed();
            }

            @Override
            public void onResultItem(ResultItem info, Cmd cmd) {
            }

            @Override
            public void onError(Cmd cmd) {
            }

            @Override
            public void onResponse(Cmd cmd) {
            }

            @Override
            public void onSendFailed(Cmd cmd) {
            }
        });
        client.connect();
    }

    public void openUrl(String json) {
        send(json);
    }

    public void stop(String json) {
        send(json);
        device = null;
    }

    private void send(String json) {
        Cmd cmd = new Cmd(CMD_JSON);
        cmd.setJson(json);
        client.sendJsonCommand(cmd);
    }

    public interface ConnectListener {
        void onConnected();

        void onConnectFailed();
    }
}
