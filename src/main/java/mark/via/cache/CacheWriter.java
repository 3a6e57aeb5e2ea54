package mark.via.cache;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * writes the data read from a response stream to a temp file,
 * and tells the listener whether the whole stream was written.
 */
final class CacheWriter {
    private OutputStream fileOut;
    private String path;
    private Listener listener;
    /**
     * Set once end of stream is seen (a read returning <= 0). It means the whole body was written.
     */
    private boolean endOfStream;

    /**
     * if data successfully write to a file after {@link #finish()},
     * notice listener callback
     * <p>{@link Listener#onSuccess(String)}
     * or
     * <p>{@link Listener#onFailure(String)}
     */
    interface Listener {

        /**
         * when data writes to a file
         *
         * @param path file path
         */
        void onSuccess(String path);

        /**
         * when data doesn't write to a file
         *
         * @param path file path
         */
        void onFailure(String path);
    }

    CacheWriter(String path, Listener listener) {
        this.path = path;
        this.listener = listener;
        openFile(path);
    }

    private void closeQuietly(Closeable res) {
        if (res != null) {
            try {
                res.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private void openFile(String path) {
        try {
            // Opens at most once. On failure fileOut stays null, so write and finish do nothing
            // and no listener call is made.
            if (fileOut == null && !TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (!file.exists()) {
                    File parent = file.getParentFile();
                    parent.mkdirs();
                    file.createNewFile();
                }
                // FileOutputStream truncates a file left from an earlier attempt.
                fileOut = new FileOutputStream(path);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void finish() {
        if (fileOut == null) {
            return;
        }
        if (listener != null) {
            // Closing before end of stream reports failure, so a partly read body is never
            // reported as success.
            if (endOfStream) {
                listener.onSuccess(path);
            } else {
                listener.onFailure(path);
            }
        }
        closeQuietly(fileOut);
    }

    void write(byte[] b, int off, int len) {
        if (fileOut != null) {
            try {
                // A zero-length read also counts as end of stream.
                if (len > 0) {
                    fileOut.write(b, off, len);
                } else {
                    // end of stream reached
                    endOfStream = true;
                }
            } catch (IOException e) {
                // With fileOut null, later writes and finish return early, so this onFailure is
                // the only listener call.
                closeQuietly(fileOut);
                fileOut = null;
                if (listener != null) {
                    listener.onFailure(path);
                }
            }
        }
    }
}
