/*
 * Posts a form to a URL on a background executor while a non-cancelable progress dialog is shown,
 * then reports the outcome as an alert or a callback. submitForm shows the dialog, starts a
 * once-per-second timeout tick and launches postForm. The worker and the tick both send a what=111
 * message with a string code to resultHandler. The dialog's showing state is the shared flag: the
 * first result dismisses it, later results are dropped and the tick stops rescheduling. The
 * Handlers bind to the looper of the thread that constructs this object.
 */
package mark.via.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import mark.via.config.AppConfig;
import mark.via.mi.R;
import mark.via.ui.browser.BrowserApp;
import mark.via.ui.dialog.TimerDialog;

// 请求开始时计时，超时则中断请求
public class ApiRequester {

    private final Context context;
    private final Activity activity;
    /**
     * Written by the worker thread when it opens the connection and read by timeoutRunnable to cut
     * a stalled request; each submit replaces it.
     */
    private HttpURLConnection connection;
    private TimerDialog progressDialog;

    /**
     * Counts timeout ticks since the last submitForm, which resets it; timeoutRunnable compares it
     * against 5.
     */
    private int elapsedSeconds = 0;

    /**
     * When set, it replaces the success alert; failure and timeout alerts are shown regardless.
     */
    private Callback callback;

    // 网络请求结束后，根据结果状态提示用户
    @SuppressLint("HandlerLeak")
    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the first result counts: one arriving after the dialog has closed is dropped.
            if (!progressDialog.isShowing()) {
                return;
            }
            progressDialog.dismiss();
            if (msg.what == 111) {
                // Codes arrive as strings: "0" means HTTP 200, "1" any other response or a
                // failed connection, "2" the timeout.
                switch (Integer.parseInt((String) msg.obj)) {
                    case 0:
                        if (callback != null) callback.onSuccess();
                        else
                            DialogUtils.showAlert(activity,
                                    context.getResources().getString(R.string.dc),
                                    context.getResources().getString(R.string.k6));

                        break;
                    case 2:
                        DialogUtils.showAlert(activity,
                                context.getResources().getString(R.string.dc),
                                context.getResources().getString(R.string.ca));
                        break;
                    default:
                        DialogUtils.showAlert(activity,
                                context.getResources().getString(R.string.dc),
                                context.getResources().getString(R.string.c7));
                        break;
                }
            }
        }
    };

    public ApiRequester(Context context) {
        this.context = context;
        // The cast throws ClassCastException unless the Context passed in is an Activity, which
        // DialogUtils.showAlert needs.
        activity = (Activity) this.context;
        initProgressDialog();
    }

    private void initProgressDialog() {
        progressDialog = new TimerDialog(context);
        progressDialog.create();
        progressDialog.setMessage(context.getString(R.string.jv));
        // Non-cancelable, so the dialog stays up until resultHandler dismisses it; both handlers
        // test its isShowing state.
        progressDialog.setCancelable(false);
    }

    // 每秒检查一次，约5秒后仍未结束则中断连接
    private final Handler timeoutHandler = new Handler();
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Once a result has dismissed the dialog, this run posts nothing more, so the tick
            // chain ends by itself. Ticks fire about 1, 2, 3, 4 and 5 seconds after submit and
            // raise the count to 1 through 5; the fifth fails the check below and reports the
            // timeout.
            if (progressDialog.isShowing()) {
                elapsedSeconds += 1;
                if (elapsedSeconds < 5) {
                    timeoutHandler.postDelayed(this, 1000);
                } else {
                    // A timeout result is reported here even if the worker is still blocked. It is
                    // queued before the disconnect, so the worker's failure comes after it.
                    Message msg = new Message();
                    msg.what = 111;
                    msg.obj = "2";
                    resultHandler.sendMessage(msg);
                    if (connection != null) connection.disconnect();
                }
            }
        }
    };

    // 拼接表单参数
    private static StringBuffer buildQuery(Map<String, String> params) {
        StringBuffer query = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs join in the map's iteration order. For example, {a=1, b=2} builds
                // "a=1&b=2&", and removing the trailing "&" gives "a=1&b=2".
                query.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            // With an empty map this deletes at index -1, which throws; the catch swallows it and
            // returns an empty query, so an empty body is posted.
            query.deleteCharAt(query.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

    // POST 方法提交数据
    private void postForm(final String targetUrl, final Map<String, String> params) {
        BrowserApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String postData = buildQuery(params).toString();
                // Encoding happens first so Content-Length can carry the byte count, which exceeds
                // postData.length() when a character encodes to several bytes.
                byte[] data = postData.getBytes(AppConfig.CHARSET);
                try {
                    URL url = new URL(targetUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // This limits only the connect phase. The overall limit comes from timeoutRunnable.
                    connection.setConnectTimeout(3000);   // 3s
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Content-Length", String.valueOf(data.length));
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(data);
                    // Blocks on the executor thread until the server answers, the connection
                    // fails, or timeoutRunnable disconnects it.
                    int response = connection.getResponseCode();
                    // 请求成功后 0，否则 1
                    Message msg = new Message();
                    msg.what = 111;
                    if (response == 200) msg.obj = "0";
                    else msg.obj = "1";
                    resultHandler.sendMessage(msg);
                } catch (IOException e) {
                    // 连接失败同样提示 1，连接在 finally 中断开
                    Message msg = new Message();
                    msg.what = 111;
                    msg.obj = "1";
                    resultHandler.sendMessage(msg);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        });
    }

    public void submitForm(String targetUrl, Map<String, String> params) {
        // 网络类型为 0 时不发起请求
        if (NetworkUtils.getNetworkType(context) != 0) {
            // Shown before the tick starts, since the tick and resultHandler both treat a hidden
            // dialog as already finished.
            progressDialog.show();
            elapsedSeconds = 0;
            // Clearing any pending tick and resetting the count gives each submit a fresh
            // five-second window.
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler.postDelayed(timeoutRunnable, 1000);
            postForm(targetUrl, params);
        }
    }

    public interface Callback {
        void onSuccess();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
