/*
 * Runs a MINA acceptor on a free local port, records the text of each well-headed frame it
 * receives, and answers every text other than "ping" with "ok " plus the text. A Robolectric-made
 * MemberKeepAliveService is registered for binding, and CloudMessaging binds to it and sends a
 * message. The test waits for a heartbeat, then checks that exactly one decoded reply arrived with
 * the right text and body length. Finally it disconnects, waits for the acceptor to see the
 * session close, and checks that the socket reports itself disconnected. host and received are
 * static, so the service, created by Robolectric, and its callback can reach the test's values.
 */
package co.rentenor.sdk.core.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import cn.com.torreren.testing.Wait;

import co.rentenor.sdk.core.scm.callback.ISocketDataCallback;
import co.rentenor.sdk.core.scm.entity.ISocketEntity;
import co.rentenor.sdk.core.scm.entity.MinaSocketEntity;
import co.rentenor.sdk.core.scm.socket.SocketType;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's caller hands in a KeepAliveService subclass and talks to it through CloudMessaging;
 * here it keeps a MINA socket to a MINA acceptor on this machine speaking the framed protocol
 * (head 20130848, length, invoke ID as little-endian ints, then the text).
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {
    /**
     * Must be set before the service is created, because onInitial reads it.
     */
    static String host;
    static final List<ISocketEntity> received = Collections.synchronizedList(new ArrayList<ISocketEntity>());

    /** The caller's service: the server, heartbeat and socket kind, and what to do with the data. */
    public static class MemberKeepAliveService extends KeepAliveService {
        @Override
        protected void onInitial() {
            setServerInfo(host);
            setHearBeatMsg("ping");
            setEnabledSocket(SocketType.SOCKET.getValue());
            setDataCallback(new ISocketDataCallback() {
                @Override
                public void onReceived(ISocketEntity entity) {
                    received.add(entity);
                }

                @Override
                public void onSent(ISocketEntity request) {
                }

                @Override
                public void onTimeout(ISocketEntity request) {
                }

                @Override
                public void onConnected(boolean connected) {
                    // handshake done: mark the socket connected and start its heartbeat
                    getSocket().setConnected(connected);
                    connectToServer();
                }

                @Override
                public void onExceptionCaught(Throwable cause) {
                }
            });
        }
    }

    @Test
    public void theServiceKeepsAMinaSocketThatHeartbeatsSendsAndReceives() throws Exception {
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        final List<Boolean> closed = Collections.synchronizedList(new ArrayList<Boolean>());
        NioSocketAcceptor acceptor = new NioSocketAcceptor();
        acceptor.setHandler(new IoHandlerAdapter() {
            @Override
            public void sessionOpened(IoSession session) {
                // a frame with another head: the client's decoder drops it
                session.write(frame(1234, "noise"));
            }

            @Override
            public void messageReceived(IoSession session, Object message) {
                IoBuffer in = (IoBuffer) message;
                in.order(ByteOrder.LITTLE_ENDIAN);
                // One buffer can carry several frames, such as a heartbeat and a message together;
                // 12 is the size of the three-int header.
                while (in.remaining() >= 12) {
                    assertEquals(KeepAliveConstants.PROTOCOL_HEAD, in.getInt());
                    // The length field counts the header too, so the body is length - 12; "你好" is
                    // 6 UTF-8 bytes, giving a length of 18.
                    byte[] body = new byte[in.getInt() - 12];
                    // Skips the invoke ID.
                    in.getInt();
                    in.get(body);
                    String text = new String(body, StandardCharsets.UTF_8);
                    heard.add(text);
                    // Heartbeats are recorded but not answered, so the client's received list
                    // holds only the reply.
                    if (!text.equals("ping")) {
                        session.write(frame(KeepAliveConstants.PROTOCOL_HEAD, "ok " + text));
                    }
                }
            }

            @Override
            public void sessionClosed(IoSession session) {
                closed.add(true);
            }
        });
        // Port 0 lets the system pick a free port, which is read back just below.
        acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
        try {
            host = "127.0.0.1:" + acceptor.getLocalAddress().getPort();
            Application app = RuntimeEnvironment.getApplication();
            MemberKeepAliveService service = Robolectric.setupService(MemberKeepAliveService.class);
            // Registers the service's binder, so CloudMessaging.bind receives this instance.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MemberKeepAliveService.class),
                    service.onBind(new Intent(app, MemberKeepAliveService.class)));
            CloudMessaging messaging = new CloudMessaging(MemberKeepAliveService.class, app);
            messaging.bind();

            waitFor(heard, "ping");
            messaging.send("你好");   // the frame's length counts the text's UTF-8 bytes
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !received.isEmpty();
                }
            });
            MinaSocketEntity reply = (MinaSocketEntity) received.get(0);
            assertEquals("ok 你好", reply.getContent());
            // "ok " is 3 bytes and "你好" is 6 in UTF-8, so 9 shows that the content length counts
            // the body bytes only.
            assertEquals(9, reply.getContentLength());
            // Only one entity: the frame with head 1234 was dropped and heartbeats get no reply.
            assertEquals(1, received.size());
            assertTrue(service.getSocket().isConnected());

            messaging.disconnect();
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !closed.isEmpty();
                }
            });
            assertFalse(service.getSocket().isConnected());
            messaging.unbind();
        } finally {
            // dispose(false) shuts the acceptor down without waiting for its threads to end.
            acceptor.dispose(false);
        }
    }

    /**
     * Builds a frame of three little-endian ints and the UTF-8 body; for "noise" (5 bytes) the
     * buffer holds 17 bytes and the length field is 17.
     */
    static IoBuffer frame(int head, String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(12 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(head).putInt(12 + body.length).putInt(KeepAliveConstants.INVOKE_ID).put(body);
        // Flips the buffer so the wrapped IoBuffer reads from the first byte up to the last one
        // written.
        out.flip();
        return IoBuffer.wrap(out);
    }

    private static void waitFor(final List<String> heard, final String text) {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only an exact match counts, for example "ping".
                return heard.contains(text);
            }
        });
    }
}
