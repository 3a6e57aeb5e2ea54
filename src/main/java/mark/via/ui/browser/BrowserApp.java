/*
 * Holds one cached thread pool, static for the process, that background requests submit their work
 * to.
 */
package mark.via.ui.browser;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口，持有后台请求共用的线程池
 */
public class BrowserApp extends Application {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }
}
