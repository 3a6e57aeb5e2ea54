/*
 * Serves one fixed status and body on a free loopback port, counts requests and keeps the last
 * request body. waitFor lets a test wait for work finished on other threads.
 */
package mark.via;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** An HTTP server on 127.0.0.1 that gives every request one status and body and counts them. */
public class TestServer implements AutoCloseable {

    /**
     * The counter is raised only after the request body has been read, so lastBody is already set
     * once hits changes.
     */
    public final AtomicInteger hits = new AtomicInteger();
    /**
     * Volatile because the server thread writes it and the test thread reads it.
     */
    public volatile String lastBody;
    private final HttpServer server;

    public TestServer(int status, String body) throws IOException {
        // Port 0 lets the system pick a free port, and url reads that port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            hits.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper's due messages until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Robolectric's main looper is paused, so callbacks posted from worker threads run
            // only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a timeout fails the test rather than returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }
}
