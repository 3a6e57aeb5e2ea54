/*
 * Drives WebCacheManager with hand-built requests against local servers. It checks that a
 * cacheable script is fetched once and then served from disk. It checks that non-cacheable urls
 * and non-200 answers fall back to the WebView, that clearing forces a new fetch, and that a
 * userscript whose fetch fails is not stored.
 */
package mark.via.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import mark.via.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebCacheManagerTest {

    /** What a WebView hands its client for each request. */
    private static WebResourceRequest request(String url) {
        // A plain GET with no headers that is not for the main frame, as a WebView would pass for
        // a subresource.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static String readAll(WebResourceResponse response) throws Exception {
        try (InputStream data = response.getData()) {
            return new String(data.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void fetchesOnceServesFromDiskAndRefetchesAfterClear() throws Exception {
        WebCacheManager cache = WebCacheManager.getInstance(RuntimeEnvironment.getApplication());
        try (TestServer server = new TestServer(200, "var a = 1;");
             TestServer failing = new TestServer(500, "error")) {
            String url = server.url("/app.min.js");

            assertEquals("var a = 1;", readAll(cache.shouldInterceptRequest(request(url))));
            // The second read is answered from disk: the server still counts one hit.
            assertEquals("var a = 1;", readAll(cache.shouldInterceptRequest(request(url))));
            assertEquals(1, server.hits.get());

            // not cacheable, or not 200: the WebView loads it itself
            assertNull(cache.shouldInterceptRequest(request(server.url("/app.min.js?v=2"))));
            assertNull(cache.shouldInterceptRequest(request(failing.url("/lib.min.js"))));
            // The failing server is asked once and its answer is not stored.
            assertEquals(1, failing.hits.get());

            // After clearCache the same url reaches the server again, which makes the hit count 2.
            assertTrue(cache.clearCache());
            assertEquals("var a = 1;", readAll(cache.shouldInterceptRequest(request(url))));
            assertEquals(2, server.hits.get());

            // a userscript whose fetch fails, here at a refusing proxy, is asked for again, not
            // served empty
            String script = "https://greasyfork.org/scripts/1-a/code/a.user.js";
            // The socket is opened and then closed at once, so its port refuses connections and
            // any https request through the proxy fails.
            try (ServerSocket closed = new ServerSocket(0)) {
                System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
            }
            System.setProperty("https.proxyHost", "127.0.0.1");
            try {
                assertNull(cache.shouldInterceptRequest(request(script)));
                // The second call also returns null, which shows the failed fetch left no empty
                // entry behind.
                assertNull(cache.shouldInterceptRequest(request(script)));
            } finally {
                // The proxy properties are process-wide, so they are cleared even when an
                // assertion fails.
                System.clearProperty("https.proxyHost");
                System.clearProperty("https.proxyPort");
            }
            cache.closeCache();
        }
    }
}
