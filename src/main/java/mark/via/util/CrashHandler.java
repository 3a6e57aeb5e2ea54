/*
 * Installs crash capture once per process, so that exceptions go to a listener and the app is not
 * ended. A task posted to the main looper calls Looper.loop() again and again in an endless loop.
 * A throw on the main thread is caught there, passed to the listener, and message dispatch then
 * resumes; only a QuitCockroachException ends that loop. Uncaught exceptions on other threads
 * reach the listener through the replaced default handler.
 */
package mark.via.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 全局异常捕获类
 */
public final class CrashHandler {

    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static boolean installed;
    private static CrashListener listener;

    /**
     * 安装异常捕获器
     */
    public synchronized static void install(CrashListener listener) {
        // Repeat calls return early and keep the first listener.
        if (installed) {
            return;
        }
        installed = true;
        CrashHandler.listener = listener;

        // 1.开启无限循环分发主线程消息
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Runs the main message queue from inside this posted task; any throw
                        // comes back to the catch below instead of ending the thread.
                        Looper.loop();
                    } catch (Throwable e) {
                        if (e instanceof QuitCockroachException) {
                            return;
                        }
                        if (CrashHandler.listener != null) {
                            CrashHandler.listener.onCrash(Looper.getMainLooper().getThread(), e);
                        }
                    }
                }
            }
        });
        // 2.设置捕获器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (CrashHandler.listener != null) {
                    CrashHandler.listener.onCrash(t, e);
                }
            }
        });
    }

    /**
     * 全局异常捕获回调接口
     */
    public interface CrashListener {
        void onCrash(Thread thread, Throwable e);
    }
}
