/*
 * Stores files in a DiskLruCache with one value per entry, using the hex MD5 of the caller's key
 * as the entry name. put streams a source file into the entry's value, commits, then flushes the
 * journal; putFile also deletes the source file once the copy succeeds. get returns a stream over
 * a stored value, or null. If the cache failed to open, or after close or flush, diskLruCache is
 * null or closed, and get and put do nothing.
 */
package mark.via.cache;

import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * disk cache that stores files under the MD5 hash of their key
 */
public class DiskCache {
    private DiskLruCache diskLruCache = null;

    private DiskCache(File directory, long maxSize) {
        try {
            // App version 1 and one value per entry, so value index 0 is the only one used below;
            // if opening throws, the field stays null and isClosed reports true.
            this.diskLruCache = DiskLruCache.open(directory, 1, 1, maxSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String toHex(byte[] in) {
        StringBuilder sb = new StringBuilder();
        String hex;
        for (byte value : in) {
            // Masking with 0xFF maps a negative byte to 0..255, e.g. -1 gives "ff", while 10 gives
            // "a" and gets a leading zero, so a 16-byte MD5 becomes 32 characters.
            hex = Integer.toHexString(0xFF & value);
            if (hex.length() == 1) {
                // single number, append '0'
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Each call opens a new instance over the directory; the lock only serializes these calls.
     */
    public static synchronized DiskCache open(File directory, long maxSize) {
        return new DiskCache(directory, maxSize);
    }

    private boolean copyFile(File src, OutputStream dest) throws IOException {
        if (src != null && src.exists() && dest != null) {
            byte[] buffer = new byte[4096];
            FileInputStream fileInputStream = new FileInputStream(src);
            try {
                int count;
                while ((count = fileInputStream.read(buffer)) != -1) {
                    dest.write(buffer, 0, count);
                }
            } finally {
                fileInputStream.close();
            }
            // dest is closed here only after a complete copy; when src is null or missing, false
            // is returned and dest is not touched.
            dest.close();
            return true;
        }
        return false;
    }

    public static String hashKey(String key) {
        String cacheKey;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Fallback key is the decimal String hash code, which can be negative and collides
            // more easily than MD5.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private boolean isClosed() {
        return diskLruCache == null || diskLruCache.isClosed();
    }

    public InputStream get(String key) {
        if (isClosed() || TextUtils.isEmpty(key)) {
            return null;
        }

        try {
            String hash = hashKey(key);
            DiskLruCache.Snapshot snapshot = diskLruCache.get(hash);
            if (snapshot != null) {
                // The caller owns this stream and must close it.
                return snapshot.getInputStream(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void close() {
        if (isClosed()) {
            return;
        }

        try {
            diskLruCache.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Callback {
        void onComplete();
    }

    public void putFile(final String key, final File file) {
        put(key, file, new Callback() {
            @Override
            public void onComplete() {
                // copy file to disk cache success
                file.delete();
            }
        });
    }

    public void put(String key, File file, Callback callback) {
        if (isClosed() || file == null || TextUtils.isEmpty(key)) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            String hash = hashKey(key);
            // edit returns null while another edit of the same entry is open; then nothing is
            // written, but the flush below still runs.
            editor = diskLruCache.edit(hash);
            if (editor != null) {
                // The callback runs before commit, so putFile deletes the source file even if the
                // commit then fails.
                if (copyFile(file, editor.newOutputStream(0))) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
                editor.commit();
            }
            diskLruCache.flush();
        } catch (IOException e) {
            if (editor != null) {
                try {
                    // Aborting discards the partial write, so a previously committed value for
                    // this key is kept.
                    editor.abort();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public boolean flush() {
        try {
            if (diskLruCache != null) {
                // delete closes the cache and removes its directory contents, so this instance
                // stays closed afterwards and a new open is needed to cache again.
                diskLruCache.delete();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
