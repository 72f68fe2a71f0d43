/*
 * Runs the push server program in a separate JVM, checks that its first output line reports it
 * ready, and collects every later line on a daemon thread. The first test binds a Robolectric-made
 * PushService, sends a boot broadcast, and waits for the server to report a sign-in and a
 * heartbeat. It then writes text lines to the server's input and waits until each shows up as the
 * latest toast, the second one right after an oversized packet. The finally block stops every
 * channel of the bound service and destroys the process. The second test checks that adding an
 * equal channel config twice returns the same id and keeps the first Channel.
 */
package co.rentenor.sdk.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import cn.com.torreren.testing.Wait;
import cn.com.torreren.util.Share;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void aMessageOfThePushServerReachesTheBootChannel() throws Exception {
        // Uses the java binary of the running JVM, which can launch the single .java source file
        // directly.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/pushserver/PushServer.java", "--port",
                String.valueOf(Share.PUSH_SERVER_PORT)).redirectErrorStream(true).start();
        final List<String> said = Collections.synchronizedList(new ArrayList<String>());
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        String first = out.readLine();
        // A null first line means the process ended before printing anything.
        if (first == null || !first.startsWith("PushServer ready")) {
            throw new IllegalStateException("the push stand-in did not start: " + first);
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        said.add(line);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // As a daemon, the reader blocked in readLine cannot keep the JVM alive after the test.
        reader.setDaemon(true);
        reader.start();
        PushServiceBinder binder = null;
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the system creates PushService (manifest) and hands its binder to BootReceiver's bindService
            PushService service = Robolectric.setupService(PushService.class);
            binder = (PushServiceBinder) service.onBind(new Intent(app, PushService.class));
            // Registers this binder for PushService, so a bindService call made from BootReceiver
            // receives this same instance.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), binder);

            // The boot broadcast is what sets the client going; the two waits below show it signed
            // in and is sending heartbeats.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            waitForLine(said, "signed in: user=u");
            waitForLine(said, "heartbeat from");

            OutputStream in = server.getOutputStream();
            // The newline ends the message for the server's line reader; the text goes out as
            // UTF-8.
            in.write("新品到店 10:00\n".getBytes("UTF-8"));
            in.flush();
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "新品到店 10:00".equals(ShadowToast.getTextOfLatestToast());
                }
            });

            // a packet longer than the client takes (10240 bytes) is skipped whole: the next one still arrives
            // (11001 characters: its body is no multiple of the 12-byte head, so a body read as heads ends off the next one)
            StringBuilder tooLong = new StringBuilder();
            while (tooLong.length() < 11001) {
                tooLong.append('x');
            }
            // Both lines go in one write, so the second message follows the oversized one directly
            // in the stream.
            in.write((tooLong + "\n" + "会员日 周六\n").getBytes("UTF-8"));
            in.flush();
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "会员日 周六".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            if (binder != null) {
                // Iterates over a copy of the keys, so stopChannel can change the channel map
                // while the loop runs.
                for (String channelId : new ArrayList<String>(binder.pushService.channels.keySet())) {
                    binder.stopChannel(channelId);
                }
            }
            server.destroy();
        }
    }

    @Test
    public void aChannelAddedTwiceIsKeptOnce() {
        PushService service = Robolectric.setupService(PushService.class);
        PushService.ChannelConfig config = new PushService.ChannelConfig("127.0.0.1", Share.PUSH_SERVER_PORT);
        String channelId = service.addChannel(config);
        PushService.Channel first = service.channels.get(channelId);
        // An equal config must give back the same id and leave the stored Channel object
        // unchanged.
        assertEquals(channelId, service.addChannel(config));
        assertSame(first, service.channels.get(channelId));
    }

    private static void waitForLine(final List<String> said, final String start) {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Iterating a synchronized list needs its lock held by hand, because the reader
                // thread keeps appending to it.
                synchronized (said) {
                    for (String line : said) {
                        if (line.startsWith(start)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }
}
