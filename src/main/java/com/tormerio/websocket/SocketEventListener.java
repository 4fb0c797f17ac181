package com.tormerio.websocket;

/**
 * Callbacks of a PushSocketConnection, delivered on the main thread. Close codes:
 * 1 closed normally, 2 cannot connect, 3 connection lost, 4 protocol error, 5 internal error,
 * 6 server error, 8 the director did not give a socket address.
 */
public abstract class SocketEventListener {
    public static final int CLOSE_NORMAL = 1;
    public static final int CLOSE_CANNOT_CONNECT = 2;
    public static final int CLOSE_CONNECTION_LOST = 3;
    public static final int CLOSE_PROTOCOL_ERROR = 4;
    public static final int CLOSE_INTERNAL_ERROR = 5;
    public static final int CLOSE_SERVER_ERROR = 6;
    public static final int CLOSE_DIRECTORY_FAIL = 8;

    public void onDirectorySuccess() {
    }

    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onMessage(byte[] payload) {
    }
}
