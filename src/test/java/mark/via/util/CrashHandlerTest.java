/*
 * Installs CrashHandler with a listener and checks that an exception thrown on a worker thread
 * reaches that listener.
 */
package mark.via.util;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    // The main looper is not idled after install: the nested Looper.loop() it posts cannot run
    // on Robolectric's paused looper.
    @Test
    public void uncaughtExceptionOnOtherThreadReachesListener() throws Exception {
        AtomicReference<Throwable> caught = new AtomicReference<>();
        CrashHandler.install((thread, e) -> caught.set(e));
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        // The uncaught-exception handler runs on the worker before it ends, so after join the
        // caught exception is already set.
        worker.join();
        assertEquals("boom", caught.get().getMessage());
    }
}
