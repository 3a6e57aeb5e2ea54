/*
 * Runs ApiRequester and HtmlFetcher against local servers on the main looper. It checks the
 * progress dialog, the result alert that replaces it, callbacks that replace the alert, and the
 * failure, timeout, missing callback and no-network messages. alertOver waits until a newer dialog
 * than the progress dialog is on top and checks its title.
 */
package mark.via.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import mark.via.TestServer;
import mark.via.mi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Two form fields; the posted body is compared after sorting, so field order does not matter.
     */
    private static Map<String, String> form() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "abc");
        params.put("n", "2");
        return params;
    }

    /** The message of the result alert on top, once the progress dialog has made room for it. */
    private String alertOver(Dialog progress) throws InterruptedException {
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        Dialog alert = ShadowDialog.getLatestDialog();
        // Every result alert has the title string dc, and only its message differs.
        assertEquals(activity.getString(R.string.dc), ((TextView) alert.findViewById(R.id.ax)).getText().toString());
        return ((TextView) alert.findViewById(R.id.aq)).getText().toString();
    }

    @Test
    public void submitFormPostsAndAlertsSuccess() throws Exception {
        try (TestServer server = new TestServer(200, "ok")) {
            new ApiRequester(activity).submitForm(server.url("/form"), form());
            // The progress dialog is shown at once, during the call, so it is the latest dialog
            // here.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.k6), alertOver(progress));
            assertFalse(progress.isShowing());
            // The body is the fields joined with &, as name=value pairs.
            assertEquals(List.of("n=2", "name=abc"), List.of(server.lastBody.split("&")).stream().sorted().toList());
        }
    }

    @Test
    public void submitFormRunsCallbackOrReportsFailureAndTimeout() throws Exception {
        try (TestServer server = new TestServer(200, "ok");
             TestServer failing = new TestServer(500, "error");
             ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AtomicReference<String> called = new AtomicReference<>();
            ApiRequester requester = new ApiRequester(activity);
            requester.setCallback(() -> called.set("called"));
            requester.submitForm(server.url("/form"), form());
            Dialog progress = ShadowDialog.getLatestDialog();
            TestServer.waitFor(() -> called.get() != null);
            // With a callback set, no alert follows: the progress dialog is still the latest one,
            // and it is already dismissed.
            assertSame(progress, ShadowDialog.getLatestDialog());
            assertFalse(progress.isShowing());

            new ApiRequester(activity).submitForm(failing.url("/form"), form());
            // A 500 answer gives message c7.
            assertEquals(activity.getString(R.string.c7), alertOver(ShadowDialog.getLatestDialog()));

            new ApiRequester(activity).submitForm("http://127.0.0.1:" + silent.getLocalPort() + "/", form());
            Dialog waiting = ShadowDialog.getLatestDialog();
            // Advancing the main looper five seconds, one at a time, lets the request's timeout
            // fire; it then alerts with message ca.
            for (int second = 1; second <= 5; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertEquals(activity.getString(R.string.ca), alertOver(waiting));
        }
    }

    @Test
    public void fetcherHandsPageWithoutMetaTagsOrAlertsWithoutCallback() throws Exception {
        try (TestServer server = new TestServer(200, "<html><meta charset=\"utf-8\">\n<p>Hi</p></html>")) {
            AtomicReference<String> page = new AtomicReference<>();
            HtmlFetcher fetcher = new HtmlFetcher(activity);
            fetcher.setCallback(page::set);
            fetcher.load(server.url("/"));
            TestServer.waitFor(() -> page.get() != null);
            // The meta tag is removed but the newline after it is kept, so the callback gets
            // "<html>\n<p>Hi</p></html>".
            assertEquals("<html>\n<p>Hi</p></html>", page.get());

            new HtmlFetcher(activity).load(server.url("/"));
            // Without a callback, a successful fetch shows an alert with message js instead.
            assertEquals(activity.getString(R.string.js), alertOver(ShadowDialog.getLatestDialog()));
        }
    }

    @Test
    public void fetcherWithoutNetworkAlertsAndAsksNothing() throws Exception {
        try (TestServer server = new TestServer(200, "page")) {
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network makes NetworkUtils report 0 before any request is sent.
            shadowOf(manager).setActiveNetworkInfo(null);
            HtmlFetcher fetcher = new HtmlFetcher(activity);
            fetcher.load(server.url("/"));
            // Passing null waits for any dialog at all. The message ca is the same one the timeout
            // uses.
            assertEquals(activity.getString(R.string.ca), alertOver(null));
            // The server is never asked.
            assertEquals(0, server.hits.get());
        }
    }
}
