/*
 * Starts an AndroidAsync HTTP server on a free local port whose "/live" web socket answers each
 * text with "ok " plus the text and records when the socket closes. The client socket comes from
 * SocketFactory with the WEBSOCKET type, and its callbacks write connection and received-text
 * events into one list. The test connects, sends "hello", and waits for the echo. It then arms a
 * heartbeat, disconnects straight away, and waits until the server sees the close. The events list
 * must hold exactly the two expected entries, and the server is stopped in the finally block.
 */
package co.rentenor.sdk.core.scm.socket.koushasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import cn.com.torreren.testing.Wait;

import co.rentenor.sdk.core.scm.callback.ISocketDataCallback;
import co.rentenor.sdk.core.scm.entity.ISocketEntity;
import co.rentenor.sdk.core.scm.entity.WebSocketEntity;
import co.rentenor.sdk.core.scm.socket.ISocket;
import co.rentenor.sdk.core.scm.socket.SocketFactory;
import co.rentenor.sdk.core.scm.socket.SocketType;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web socket of SocketFactory against an AndroidAsync web socket server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class KoushWebSocketTest {

    @Test
    public void theWebSocketConnectsSendsAndReceivesText() {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final List<Boolean> closed = Collections.synchronizedList(new ArrayList<Boolean>());
        AsyncHttpServer server = new AsyncHttpServer();
        // the client asks for the subprotocols "echo, chat"
        server.websocket("/live", "echo, chat", new AsyncHttpServer.WebSocketRequestCallback() {
            @Override
            public void onConnected(final WebSocket webSocket, AsyncHttpServerRequest request) {
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String text) {
                        // Replies on the same socket, so the client's onReceived gets "ok hello".
                        webSocket.send("ok " + text);
                    }
                });
                webSocket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        closed.add(true);
                    }
                });
            }
        });
        // Port 0 lets the system choose a free port; getLocalPort gives it to the client URL.
        AsyncServerSocket listening = server.listen(AsyncServer.getDefault(), 0);
        try {
            ISocket socket = SocketFactory.getSocket(SocketType.WEBSOCKET, "ws://127.0.0.1:" + listening.getLocalPort() + "/live",
                    new ISocketDataCallback() {
                        @Override
                        public void onReceived(ISocketEntity entity) {
                            events.add(((WebSocketEntity) entity).getContent());
                        }

                        @Override
                        public void onSent(ISocketEntity request) {
                        }

                        @Override
                        public void onTimeout(ISocketEntity request) {
                        }

                        @Override
                        public void onConnected(boolean connected) {
                            events.add("connected " + connected);
                        }

                        @Override
                        public void onExceptionCaught(Throwable cause) {
                        }
                    }, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
            // The connection comes up asynchronously; the wait below blocks until onConnected has
            // reported true.
            socket.connect();
            waitFor(events, "connected true");

            socket.send("hello");
            waitFor(events, "ok hello");

            // a heartbeat that is due after the disconnect: disconnect stops it
            socket.setHeartBeatInfo("ping", 1);
            socket.startHeartBeat();
            socket.disconnect();
            // isConnected already reads false right after disconnect, before the server has seen
            // the close.
            assertFalse(socket.isConnected());
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !closed.isEmpty();
                }
            });
            // Only "connected true" and "ok hello": an echoed heartbeat ("ok ping") or a second
            // connection event would make this more than 2.
            assertEquals(2, events.size());
        } finally {
            server.stop();
        }
    }

    /**
     * Blocks until the exact event text is in the list, for example "ok hello".
     */
    private static void waitFor(final List<String> events, final String event) {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }
}
