/*
 * Keeps a single WebSocket connection through the koushikdutta async HTTP client. connect opens
 * the socket asynchronously and, on success, routes incoming strings through KeepAliveDataHandler
 * to the callback and reports onConnected. send writes text and stamps the send time that the
 * base-class heartbeat and timeout loops read.
 */
package co.rentenor.sdk.core.scm.socket.koushasync;

import android.os.Handler;

import co.rentenor.base.utils.LogUtils2;
import co.rentenor.sdk.core.scm.callback.ISocketDataCallback;
import co.rentenor.sdk.core.scm.callback.KeepAliveDataHandler;
import co.rentenor.sdk.core.scm.socket.ISocket;
import co.rentenor.sdk.core.scm.socket.Socket;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

public class KoushWebSocket extends Socket implements ISocket {
    private static final String TAG = "KoushWebSocket";
    private WebSocket webSocket;
    private static KoushWebSocket koushWebSocket;

    private KoushWebSocket(String host, ISocketDataCallback callback, Handler handler) {
        this.callback = callback;
        this.host = host;
        this.mHandler = handler;
    }

    public static KoushWebSocket getInstance(String host, ISocketDataCallback callback, Handler handler) {
        // Later calls ignore their arguments and return the first instance.
        if (koushWebSocket == null) {
            koushWebSocket = new KoushWebSocket(host, callback, handler);
        }

        return koushWebSocket;
    }

    @Override
    public void connect() {
        if (!isConnected()) {
            // Returns before the socket opens, and the result arrives in onCompleted. A failure is
            // only printed and leaves webSocket unchanged.
            AsyncHttpClient.getDefaultInstance().websocket(host, "echo, chat", new AsyncHttpClient.WebSocketConnectCallback() {
                @Override
                public void onCompleted(Exception ex, WebSocket ws) {
                    if (ex != null) {
                        ex.printStackTrace();
                    } else {
                        LogUtils2.i(TAG, "connected");

                        webSocket = ws;
                        webSocket.setStringCallback(new KeepAliveDataHandler(callback));
                        // Caught so that an exception from the callback does not escape into the
                        // client's completion handler.
                        try {
                            callback.onConnected(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    @Override
    public void send(String message) {
        // Needs a successful connect first, because webSocket is null before then and after
        // disconnect.
        webSocket.send(message);
        mSendTime = System.currentTimeMillis();
    }

    @Override
    public void disconnect() {
        stopHeartBeat();
        if (webSocket != null) {
            webSocket.getSocket().close();
            // Nulled so that a second disconnect skips the close.
            webSocket = null;
        }
        setConnected(false);
    }

    @Override
    public void reconnect(String host) {
        // Clears the connected flag first, so the isConnected guard in connect does not skip the
        // new host.
        disconnect();

        this.host = host;
        connect();
    }
}
