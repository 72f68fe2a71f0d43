package cn.com.torreren.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Starts stubs/server/StubServer.java once per test JVM (a System property guards it, since every
 * Robolectric sandbox has its own copy of this class): the app server on PORT, the fixed hosts on
 * 80 and 443 (the hosts file and trust store of surefire's argLine send them here). It ends with the
 * JVM, whose end closes its standard input.
 */
public final class StandInServer {
    public static final int PORT = 18080;

    private StandInServer() {
    }

    /** The value of the app's metro_http_host setting that points it at the stand-in. */
    public static String host() {
        start();
        return "127.0.0.1:" + PORT;
    }

    public static synchronized void start() {
        if (System.getProperty("standin.server") != null) {
            return;
        }
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            ProcessBuilder builder = new ProcessBuilder(java, "stubs/server/StubServer.java", "--port", String.valueOf(PORT),
                    "--http-port", "80", "--https-port", "443", "--keystore", "target/stub-server.p12", "--storepass", "changeit");
            builder.redirectErrorStream(true);
            final Process process = builder.start();
            final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            final PrintWriter log = new PrintWriter(new FileWriter("target/stub-server.log", true), true);
            String line;
            while ((line = out.readLine()) != null) {
                log.println(line);
                if (line.startsWith("StubServer ready")) {
                    break;
                }
            }
            if (line == null) {
                throw new IllegalStateException("the stand-in server did not start: see target/stub-server.log");
            }
            Thread copier = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String next;
                        while ((next = out.readLine()) != null) {
                            log.println(next);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            copier.setDaemon(true);
            copier.start();
            System.setProperty("standin.server", "running");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's GET /state: what reached it (statistics, uploads, SMS codes, members...). */
    public static String state() {
        start();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/state").openConnection();
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
