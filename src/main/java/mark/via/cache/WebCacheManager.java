package mark.via.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import mark.via.util.FileUtils;

/**
 * the Main class for website caches (or userscripts)
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WebCacheManager {
    /**
     * volatile so the double-checked lock in getInstance never publishes a partly built instance.
     */
    private volatile static WebCacheManager instance;
    private DiskCache diskCache;
    private String websitesDir;
    private String tempDir;

    /**
     * create a disk cache
     *
     * @return true create success
     */
    private boolean initCache() {
        File parent = new File(websitesDir);
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                return false;
            }
        }
        // Size limit of 20 * 1024 * 1024 = 20971520 bytes.
        diskCache = DiskCache.open(parent, 20 * 1024 * 1024);
        return true;
    }

    /**
     * load response from local disk cache,
     * or create {@link CacheWriter} to get response from http.
     *
     * @param url     request url
     * @param headers request headers
     * @return web response or null if can't load from cache or http
     */
    private WebResourceResponse loadFromCache(String url, Map<String, String> headers) {
        // Returning null lets the WebView load the URL itself.
        if (diskCache == null || !isCacheable(url)) {
            return null;
        }

        InputStream cacheStream = diskCache.get(url);
        if (cacheStream != null) {
            int length = 0;
            try {
                // available() serves as the entry size. If it throws, length stays 0 and the entry
                // counts as empty.
                length = cacheStream.available();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // empty cache entries are only served for userscripts
            if (!isUserScript(url) && length <= 0) {
                try {
                    cacheStream.close();
                } catch (Exception e) {
                }
                return null;
            }

            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            // Null when the extension is unknown.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return new WebResourceResponse(mimeType, "UTF-8", cacheStream);
        }

        // if not found cache, create a {@link CacheWriter}
        String path = tempDir + File.separator + DiskCache.hashKey(url);

        // On a miss, the body streams through a CacheWriter into tempDir under the hashed URL. On
        // success that file is copied into the disk cache, and deleted after the copy.
        WebResourceResponse webResourceResponse = new UrlResponseStream(url, headers, new CacheWriter(path, new CacheWriter
                .Listener() {

            @Override
            public void onSuccess(String path) {
                try {
                    // notify {@link DiskCache} success
                    File file = new File(path);
                    diskCache.putFile(url, file);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String path) {

            }
        })).getResponse();

        // When no usable response is built, an empty entry is stored under the URL, except for a
        // userscript, which is fetched again next time. Later lookups find it and fall back to
        // normal loading without fetching here again.
        if (webResourceResponse == null && !isUserScript(url)) {
            try {
                File file = new File(path);
                if (file.exists() || file.createNewFile()) {
                    diskCache.putFile(url, file);
                }
            } catch (Exception ignored) {
            }
        }
        return webResourceResponse;
    }

    private WebCacheManager(Context context) {
        // Parsed as (unmounted && removable) || no external cache dir. Either case uses internal
        // storage.
        String cacheDirPath = !"mounted".equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable() || context.getExternalCacheDir() == null
                ? context.getCacheDir().getPath()
                : context.getExternalCacheDir().getPath();
        websitesDir = cacheDirPath + File.separator + "websites";
        tempDir = cacheDirPath + File.separator + "temp";
        // If this fails, diskCache stays null and loadFromCache always returns null.
        initCache();
    }

    public static WebCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WebCacheManager.class) {
                if (instance == null) {
                    instance = new WebCacheManager(context);
                }
            }
        }
        return instance;
    }

    private boolean isCacheable(String url) {
        if (!TextUtils.isEmpty(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))) {
            // Cacheable: ".min." files with no "?" or "&", favicons, and userscripts.
            return (!url.contains("&") && url.contains(".min.") && !url.contains("?"))
                    || url.endsWith("favicon.ico") || isUserScript(url);
        }
        return false;
    }

    private boolean isUserScript(String url) {
        return !TextUtils.isEmpty(url) && url.endsWith(".user.js") && url.startsWith("https://greasyfork.org/scripts/");
    }

    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        return loadFromCache(request.getUrl().toString(), request.getRequestHeaders());
    }

    public boolean clearCache() {
        boolean tempCleared = true, diskCleared;
        if (tempDir != null && !tempDir.isEmpty()) {
            File tempFile = new File(tempDir);
            if (tempFile.isDirectory()) {
                tempCleared = FileUtils.delete(tempFile);
            }
        }

        // Short-circuits: initCache runs only after a successful flush, and it replaces diskCache
        // with a newly opened instance. The temp files are deleted either way.
        diskCleared = diskCache != null && diskCache.flush() && initCache();
        return diskCleared && tempCleared;
    }

    public void closeCache() {
        if (diskCache != null) {
            diskCache.close();
        }
    }
}
