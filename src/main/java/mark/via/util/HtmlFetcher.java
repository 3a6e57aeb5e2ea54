/*
 * Fetches a page's source by HTTP GET on a background executor and reports the outcome on the
 * thread that built this fetcher. load() first checks the network, then shows an optional
 * non-cancelable dialog, starts a timeout tick that runs once a second, and requests the page. The
 * worker and the tick both report to one handler through message codes. That handler closes the
 * dialog and either passes the trimmed HTML to the callback or shows an alert. The worker and the
 * handler share the connection and html fields, so setShowProgress and setCallback belong before
 * load.
 */
package mark.via.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mark.via.config.AppConfig;
import mark.via.mi.R;
import mark.via.ui.browser.BrowserApp;
import mark.via.ui.dialog.TimerDialog;

/**
 * 网页源码获取器
 */
public class HtmlFetcher {

    public interface Callback {
        void onResult(String html);
    }

    private final Context context;
    private final Activity activity;
    private HttpURLConnection connection;
    private Callback callback;
    private String html;
    private boolean showProgress;
    private TimerDialog progressDialog;
    /**
     * Counts timeout ticks of one second each; setShowProgress makes the limit 8 seconds with the
     * dialog and 10 without it.
     */
    private int elapsedSeconds = 0, timeoutSeconds;

    // 111: 获取成功, 112: 响应码非 200, 113: 无网络或超时, 114: 提示消息
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every outcome closes the dialog first, including the timeout and no-network cases.
            if (showProgress) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 111:
                    if (callback != null) {
                        // Strips meta tags with a non-greedy match, so "<meta charset=x><p>"
                        // becomes "<p>"; a tag split across lines stays, since . does not match
                        // newlines.
                        html = html.trim().replaceAll("<meta.*?>", "").trim();
                        callback.onResult(html);
                    } else {
                        // With no callback set, the fetched text is not delivered and only an
                        // alert appears.
                        if (showProgress) {
                            DialogUtils.showAlert(activity, context.getResources().getString(R.string.dc), context.getResources().getString(R.string.js));
                        }
                    }
                    break;
                case 112:
                    if (showProgress) {
                        DialogUtils.showAlert(activity, context.getResources().getString(R.string.dc), context.getResources().getString(R.string.c7));
                    }
                    break;
                case 113:
                    if (showProgress) {
                        DialogUtils.showAlert(activity, context.getResources().getString(R.string.dc), context.getResources().getString(R.string.ca));
                    }
                    break;
                case 114:
                    DialogUtils.showMessage(context, R.string.gc);
                    break;
                default:
                    break;
            }
        }
    };

    private final Handler timeoutHandler = new Handler();
    // 每秒检查一次，超时后断开连接
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a progress dialog the timer runs until the timeout.
            if (!showProgress || progressDialog.isShowing()) {
                elapsedSeconds++;
                // With timeoutSeconds 8, ticks 1 to 7 reschedule themselves, and the eighth fires
                // about 8 seconds after load and reports code 113.
                if (elapsedSeconds < timeoutSeconds) {
                    timeoutHandler.postDelayed(this, 1000);
                } else {
                    // Closing the connection makes a worker still blocked on it fail, and its
                    // catch only logs that failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    Message message = new Message();
                    message.what = 113;
                    message.obj = "";
                    handler.sendMessage(message);
                }
            }
        }
    };

    public HtmlFetcher(Context context) {
        this.context = context;
        // The context must be an Activity or this cast throws ClassCastException; the alerts are
        // shown on that Activity.
        this.activity = (Activity) context;
        showProgress = true;
        initProgressDialog();
        timeoutSeconds = 8;
    }

    private void initProgressDialog() {
        progressDialog = new TimerDialog(context);
        // The dialog is built once here and reused by every later load.
        progressDialog.create();
        progressDialog.setMessage(context.getString(R.string.jv));
        progressDialog.setCancelable(false);
    }

    private void requestPage(final String url) {
        BrowserApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(url);
                    // The connection is kept in a field so the timeout tick can disconnect it from
                    // the handler's thread.
                    connection = (HttpURLConnection) u.openConnection();
                    connection.setRequestMethod("GET");
                    // Only the read is limited here; the overall limit comes from the tick started
                    // in load.
                    connection.setReadTimeout(3000);
                    int code = connection.getResponseCode();
                    if (code == 200) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(connection.getInputStream(), AppConfig.CHARSET));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        // readLine drops line terminators, so each line gets a '\n' back, which
                        // also turns CRLF into LF.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line).append('\n');
                        }
                        reader.close();
                        // Re-encodes the decoded text with AppConfig.CHARSET and decodes those
                        // bytes as AppConfig.PAGE_CHARSET; when the two are equal, the text is
                        // unchanged.
                        html = new String(builder.toString().getBytes(AppConfig.CHARSET), AppConfig.PAGE_CHARSET);

                        Message message = new Message();
                        message.what = 111;
                        message.obj = html;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 112;
                        message.obj = "";
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // A failure here sends no message, so the dialog stays until the tick reports
                    // code 113.
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    public void load(String url) {
        // Network type 0 goes straight to code 113, without starting the timer or the request.
        if (NetworkUtils.getNetworkType(context) != 0) {
            if (showProgress) {
                progressDialog.show();
            }
            elapsedSeconds = 0;
            // Removing any pending tick first keeps a repeated load from running two timers on the
            // same counter.
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler.postDelayed(timeoutRunnable, 1000);
            requestPage(url);
        } else {
            Message message = new Message();
            message.what = 113;
            message.obj = "";
            handler.sendMessage(message);
        }
    }

    /**
     * If no callback is set when the page arrives, the handler shows an alert instead of returning
     * the HTML.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setShowProgress(boolean showProgress) {
        // Without the dialog, nothing stops the tick early, so it runs the full 10 seconds and its
        // 113 shows nothing.
        this.showProgress = showProgress;
        if (this.showProgress) {
            timeoutSeconds = 8;
        } else {
            timeoutSeconds = 10;
        }
    }
}
