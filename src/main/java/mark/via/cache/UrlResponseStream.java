package mark.via.cache;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * convert from http response to {@link WebResourceResponse}
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UrlResponseStream extends InputStream {
    private HttpURLConnection connection = null;
    private WebResourceResponse response;
    private InputStream stream;
    private CacheWriter cacheWriter;

    /**
     * Opens the connection and builds the response. When that response has a body, this object
     * replaces its data, so every read of the page also goes through the cache writer.
     */
    UrlResponseStream(String uri, Map<String, String> headers, CacheWriter cacheWriter) {
        String scheme = Uri.parse(uri).getScheme();
        String mime = null, reason = null;
        InputStream data = null;
        int code;

        // get response data from url, following redirects that change the protocol to https
        while (true) {
            // Reset on each pass. If an exception is thrown before the status is read, code stays
            // 200, but reason and data stay null, so buildResponse returns null.
            code = 200;
            try {
                connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setRequestMethod("GET");
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(60000);
                // HttpURLConnection does not follow redirects that change protocol, so such a
                // Location is still visible here. After switching, scheme is https, so a second
                // https Location cannot restart the loop; this happens at most once.
                String location = connection.getHeaderField("Location");

                // protocol redirect
                String locationScheme = null;
                if (null != location) {
                    locationScheme = Uri.parse(location).getScheme();
                }
                // protocol change
                if (null != location && "https".equalsIgnoreCase(locationScheme)
                        && !locationScheme.equalsIgnoreCase(scheme)) {
                    connection.disconnect();
                    uri = location;
                    scheme = locationScheme;
                    continue;
                }

                code = connection.getResponseCode();
                // With the connection dropped, no headers are copied and reason stays null, so any
                // non-200 status yields a null response.
                if (code != 200) {
                    connection.disconnect();
                    connection = null;
                    break;
                }
                reason = connection.getResponseMessage();
                data = connection.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }

        Map<String, String> headerMap = new HashMap<>();
        String encoding = "UTF-8";

        if (connection != null) {
            mime = connection.getContentType();
            // The charset comes from the Content-Type, as in "text/css; charset=gbk".
            int charsetIndex = mime == null ? -1 : mime.toLowerCase().indexOf("charset=");
            if (charsetIndex != -1) {
                encoding = mime.substring(charsetIndex + 8).trim();
            }
            Map<String, List<String>> fields = connection.getHeaderFields();
            if (fields != null) {
                for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
                    List<String> value = entry.getValue();
                    // Only the first value of each header is kept.
                    if (!value.isEmpty()) {
                        headerMap.put(entry.getKey(), value.get(0));
                    }
                }
            }
        }

        // build web resource
        response = buildResponse(code, reason, data, headerMap, encoding, mime);
        // The body is wrapped only when it exists. Otherwise stream and cacheWriter stay null, this
        // object is never handed out as data, and the connection is dropped here.
        if (response != null && response.getData() != null) {
            this.stream = response.getData();
            this.cacheWriter = cacheWriter;
            response.setData(this);
        } else if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Returns null for a blank or non-ASCII reason, a code outside 100–599, or any 3xx. The API 21
     * WebResourceResponse constructor rejects these.
     */
    private WebResourceResponse buildResponse(int code, String reason, InputStream stream, Map<String, String> headers, String
            encoding, String mime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && reason != null && !reason.trim().isEmpty() && code >= 100 && code <= 599
                && (code <= 299 || code >= 400)) {
            // reason phrase must be ascii string
            for (int i = 0, length = reason.length(); i < length; i++) {
                if (reason.charAt(i) > 127) {
                    return null;
                }
            }

            // Any html type collapses to text/html with UTF-8, dropping parameters: "text/html;
            // charset=gbk" becomes "text/html".
            if (mime != null && mime.toLowerCase().contains("html")) {
                mime = "text/html";
                encoding = "UTF-8";
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new WebResourceResponse(mime, encoding, code, reason, headers, stream);
            } else {
                return new WebResourceResponse(mime, "UTF-8", stream);
            }
        }
        return null;
    }

    /**
     * @return the {@link WebResourceResponse} built from the http response, or null
     */
    public WebResourceResponse getResponse() {
        return response;
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        super.close();
        // The writer finishes first, so the listener sees whether end of stream was reached by the
        // reads so far.
        cacheWriter.finish();
        stream.close();
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void mark(int readlimit) {
        super.mark(readlimit);
        stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        // Bytes read again after a reset would be written to the cache twice.
        return false;
    }

    @Override
    public int read() throws IOException {
        int res = stream.read();
        // write cache
        cacheWriter.write(new byte[]{(byte) res}, 0, res == -1 ? -1 : 1);
        return res;
    }

    @Override
    public int read(byte[] b) throws IOException {
        // At end of stream res is -1. The writer treats len <= 0 as completion rather than data.
        int res = stream.read(b);
        // write cache
        cacheWriter.write(b, 0, res);
        return res;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int res = stream.read(b, off, len);
        // write cache
        cacheWriter.write(b, off, res);
        return res;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        stream.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        // Skipped bytes are read through this stream, so they reach the cache too.
        return super.skip(n);
    }
}
