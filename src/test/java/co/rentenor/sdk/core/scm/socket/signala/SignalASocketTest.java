/*
 * Runs the SignalR socket from SocketFactory against an HTTP server on a loopback port that
 * answers SignalR long-polling paths, then checks the callbacks the socket reports. The test
 * thread drives the socket and feeds pushes, while the server's pool threads record what the hub
 * saw in hub and take pushes from the queue. The two sides meet through waitFor, which blocks
 * until an expected string appears. The steps run in order: connect, heartbeat reply, a pushed hub
 * call, an invocation, then disconnect and abort.
 */
package co.rentenor.sdk.core.scm.socket.signala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import cn.com.torreren.testing.Wait;

import co.rentenor.sdk.core.scm.callback.ISocketDataCallback;
import co.rentenor.sdk.core.scm.entity.ISocketEntity;
import co.rentenor.sdk.core.scm.socket.ISocket;
import co.rentenor.sdk.core.scm.socket.SocketFactory;
import co.rentenor.sdk.core.scm.socket.SocketType;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SignalR socket of SocketFactory (over the SignalA stand-in) against a tiny long-polling hub on
 * this machine: the hub answers each "Pull" invocation of KioskHub with "ok <text>" and pushes
 * "MonitorEvent" calls through the poll.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalASocketTest {
    /**
     * Strings recorded by the hub threads: poll, the invoked method with its text, abort, or a hub
     * error. It is synchronized because the server's pool threads add to it while the test thread
     * reads it.
     */
    private final List<String> hub = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Hub calls the test hands to the next poll; each poll takes at most one.
     */
    private final BlockingQueue<JSONObject> pushes = new LinkedBlockingQueue<JSONObject>();

    @Test
    public void theHubSocketConnectsHeartbeatsInvokesAndReceivesHubCalls() throws Exception {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = startHub();
        try {
            // The URL carries the port the system picked for the server. Every callback appends
            // one string to events, so both the order and the count can be checked.
            ISocket socket = SocketFactory.getSocket(SocketType.WEBSOCKET_SIGNALR,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/signalr", new ISocketDataCallback() {
                        @Override
                        public void onReceived(ISocketEntity entity) {
                            events.add(entity.getContent());
                        }

                        @Override
                        public void onSent(ISocketEntity request) {
                            events.add("sent " + request.getContent());
                        }

                        @Override
                        public void onTimeout(ISocketEntity request) {
                            events.add("timeout");
                        }

                        @Override
                        public void onConnected(boolean connected) {
                            events.add("connected " + connected);
                        }

                        @Override
                        public void onExceptionCaught(Throwable cause) {
                            events.add("error " + cause);
                        }
                    }, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
            // The ping heartbeat goes out as a hub invocation, is answered with ok ping below, and
            // is the first callback the socket reports.
            socket.setHeartBeatInfo("ping", 60000);
            socket.connect();
            waitFor(hub, "poll");
            // the socket looks for the connection id once a second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(socket.isConnected());
            waitFor(events, "ok ping");
            assertEquals("sent ping", events.get(0));
            assertTrue(events.contains("connected true"));

            // A push of method MonitorEvent with one argument; the socket reports that argument,
            // new order, as the received content.
            pushes.add(new JSONObject().put("H", "KioskHub").put("M", "MonitorEvent").put("A", new JSONArray().put("new order")));
            waitFor(events, "new order");

            socket.send("hello");
            waitFor(events, "ok hello");
            // The hub saw the invocation under the method name Pull, followed by the sent text.
            assertTrue(hub.contains("Pull hello"));

            socket.disconnect();
            // Disconnecting drops the connected state at once, while the abort request reaches the
            // hub on a server thread, hence the wait below.
            assertFalse(socket.isConnected());
            waitFor(hub, "abort");
            // Pins the callback count at six: the five strings waited for or checked above, plus
            // one more.
            assertEquals(6, events.size());
        } finally {
            // Stops at once without waiting for open exchanges, also when an assertion failed.
            server.stop(0);
        }
    }

    private HttpServer startHub() throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool lets a poll parked for up to half a second run beside a concurrent send or abort.
        server.setExecutor(Executors.newCachedThreadPool());
        // Every path under /signalr/ reaches this handler, which picks its answer by the path's
        // end; abort and unknown paths get an empty JSON object.
        server.createContext("/signalr/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    String path = exchange.getRequestURI().getPath();
                    // The \A delimiter makes the whole body one token; an empty body leaves form
                    // empty.
                    Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                    String form = body.hasNext() ? body.next() : "";
                    JSONObject answer = new JSONObject();
                    if (path.endsWith("/negotiate")) {
                        answer.put("ConnectionId", "c-1").put("ConnectionToken", "t-1");
                    } else if (path.endsWith("/connect")) {
                        answer.put("C", "0").put("M", new JSONArray());
                    } else if (path.endsWith("/poll")) {
                        hub.add("poll");
                        // Waits at most 500 ms for a push, so an idle poll still returns with an
                        // empty M array.
                        JSONObject push = pushes.poll(500, TimeUnit.MILLISECONDS);
                        answer.put("C", "1").put("M", push == null ? new JSONArray() : new JSONArray().put(push));
                    } else if (path.endsWith("/send")) {
                        // The body is the form field data holding a URL-encoded JSON invocation.
                        // One with M Pull and A ["hello"] yields the hub entry Pull hello and the
                        // answer R ok hello.
                        JSONObject call = new JSONObject(URLDecoder.decode(form.substring("data=".length()), "UTF-8"));
                        String text = call.getJSONArray("A").getString(0);
                        hub.add(call.getString("M") + " " + text);
                        answer.put("I", call.getString("I")).put("R", "ok " + text);
                    } else if (path.endsWith("/abort")) {
                        hub.add("abort");
                    }
                    byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                    // The length is the byte count of the UTF-8 text, not its character count.
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                } catch (Exception e) {
                    // A failure is recorded in hub and the exchange is closed without an answer.
                    hub.add("hub error " + e);
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    /**
     * Blocks in Wait.until until the list contains the item; contains takes the synchronized
     * list's own lock.
     */
    private static void waitFor(final List<String> list, final String item) {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.contains(item);
            }
        });
    }
}
