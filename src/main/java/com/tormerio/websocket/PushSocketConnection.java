/*
 * connect sets the state to CONNECTING and starts a thread. That thread asks the director for a
 * socket URL, reports onDirectorySuccess, then calls openSocket, which starts a SocketClient. The
 * client's callbacks update state and post every listener event to the main thread through
 * handler. close drops the listener and the client, so anything still arriving is ignored.
 */
package com.tormerio.websocket;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.log.Logger2;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Push connection in two steps: the director URL is asked (HTTP GET) for the address of a socket
 * server, then a websocket is opened there. Events reach the listener on the main thread.
 */
public class PushSocketConnection {
    private static final String TAG = "PushSocketConnection";
    private static final int DIRECTOR_TIMEOUT = 30 * 1000;

    /**
     * Tied to the main looper, so listener events run on the UI thread whichever thread the
     * director or the socket called from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the director thread, the socket's thread and callers all read and write it.
     */
    private volatile ConnectionState state = ConnectionState.UNKNOWN;
    private SocketClient client;
    private SocketEventListener listener;

    public ConnectionState getState() {
        return state;
    }

    public boolean isConnecting() {
        return state == ConnectionState.CONNECTING;
    }

    /**
     * True while there is neither a connection nor an attempt under way.
     */
    public boolean shouldConnect() {
        return state == ConnectionState.DISCONNECTED || state == ConnectionState.UNKNOWN;
    }

    public synchronized void connect(final String directorUrl, SocketEventListener eventListener) {
        listener = eventListener;
        // The state is set before the thread starts, so shouldConnect is false from the moment
        // connect returns.
        state = ConnectionState.CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String socketUrl = askDirector(directorUrl);
                if (socketUrl == null) {
                    // A director failure reaches the listener as CLOSE_DIRECTORY_FAIL and leaves
                    // the state DISCONNECTED.
                    closed(SocketEventListener.CLOSE_DIRECTORY_FAIL, "director failed");
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDirectorySuccess();
                        }
                    }
                });
                // openSocket is synchronized with close and checks the state, so a close made
                // while the director was being asked stops the socket from opening.
                openSocket(socketUrl);
            }
        }, TAG).start();
    }

    public synchronized void close() {
        // The listener is cleared first, so events already posted find it null and do nothing.
        listener = null;
        if (client != null) {
            client.close();
            client = null;
        }
        // The state is set even when there was no client, so shouldConnect turns true again.
        state = ConnectionState.DISCONNECTED;
    }

    private String askDirector(String directorUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(directorUrl).openConnection();
            connection.setConnectTimeout(DIRECTOR_TIMEOUT);
            connection.setReadTimeout(DIRECTOR_TIMEOUT);
            // Any status other than 200 counts as a director failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger2.log(TAG, "director answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is the socket URL as UTF-8 text with whitespace trimmed; an empty body
            // gives null, which connect treats as a failure.
            String socketUrl = new String(out.toByteArray(), Charset.forName("UTF-8")).trim();
            return socketUrl.length() > 0 ? socketUrl : null;
        } catch (Exception e) {
            Logger2.log(TAG, "director failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private synchronized void openSocket(String socketUrl) {
        if (state != ConnectionState.CONNECTING) {
            return;
        }
        try {
            client = new SocketClient(new URI(socketUrl));
            // The library's connect starts its own thread and returns at once; the result arrives
            // through onOpen or onClose.
            client.connect();
        } catch (Exception e) {
            client = null;
            // A bad URI or a failed start is reported as CLOSE_CANNOT_CONNECT.
            closed(SocketEventListener.CLOSE_CANNOT_CONNECT, String.valueOf(e.getMessage()));
        }
    }

    private void closed(final int code, final String reason) {
        // The state changes at once on the calling thread; the listener only hears of it later, on
        // the main thread.
        state = ConnectionState.DISCONNECTED;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClose(code, reason);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private void received(final byte[] payload) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMessage(payload);
                }
            }
        });
    }

    private class SocketClient extends WebSocketClient {
        private boolean opened;
        private Exception error;

        SocketClient(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            state = ConnectionState.CONNECTED;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onOpen();
                    }
                }
            });
        }

        @Override
        public void onMessage(String message) {
            // Text frames reach the listener as UTF-8 bytes, the same as binary frames.
            received(message.getBytes(Charset.forName("UTF-8")));
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // Copies only the remaining bytes, so the payload doesn't depend on the library's
            // buffer.
            byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            received(payload);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Once close has cleared client, or a later openSocket has replaced it, this client's
            // close is not reported.
            if (client != this) {
                return;
            }
            int closeCode;
            if (!opened) {
                // A socket that never opened counts as CLOSE_CANNOT_CONNECT, whatever code it
                // closed with.
                closeCode = SocketEventListener.CLOSE_CANNOT_CONNECT;
            } else if (code == CloseFrame.NORMAL || code == CloseFrame.GOING_AWAY) {
                closeCode = SocketEventListener.CLOSE_NORMAL;
            } else if (code == CloseFrame.PROTOCOL_ERROR) {
                closeCode = SocketEventListener.CLOSE_PROTOCOL_ERROR;
            } else if (code == CloseFrame.UNEXPECTED_CONDITION) {
                closeCode = SocketEventListener.CLOSE_SERVER_ERROR;
            } else if (error != null && !(error instanceof java.io.IOException)) {
                closeCode = SocketEventListener.CLOSE_INTERNAL_ERROR;
            } else {
                closeCode = SocketEventListener.CLOSE_CONNECTION_LOST;
            }
            closed(closeCode, reason);
        }

        @Override
        public void onError(Exception ex) {
            // The error is only kept here so that onClose can choose the close code; the listener
            // is told nothing at this point.
            error = ex;
            Logger2.log(TAG, "socket error: " + ex);
        }
    }
}
