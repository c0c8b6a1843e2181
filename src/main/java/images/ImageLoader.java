/*
 * Keeps one shared loader, created lazily by getInstance, that ImageRequest uses to fetch bitmaps
 * by URL. A request calls fetch, which answers from the LRU cache when it can and otherwise
 * downloads and decodes on a three-thread pool. Successful bitmaps are cached, and every result
 * from the pool, including null for any failure, is posted back to the main looper.
 */
package images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads images from http(s) URLs on a background pool, with a small in-memory cache. */
public final class ImageLoader {

    private static ImageLoader instance;

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    /**
     * Capacity is counted in bytes through sizeOf, so 8 MiB holds two 1000x1000 ARGB_8888 bitmaps
     * of 4,000,000 bytes each.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public static ImageLoader get() { return getInstance(); }

    public ImageRequest load(Uri uri) { return new ImageRequest(this, uri); }
    public ImageRequest load(String url) { return load(url == null ? null : Uri.parse(url)); }

    /** Receives a decoded bitmap, or null on failure (called on the main thread). */
    interface Result {
        void done(Bitmap bitmap);
    }

    /** Fetches {@code uri} (from the cache unless {@code fresh}) and reports on the main thread. */
    void fetch(final Uri uri, final boolean fresh, final Result result) {
        // A null uri becomes the key "null". Opening that as a URL throws, so the request ends
        // with a null bitmap.
        final String key = String.valueOf(uri);
        Bitmap cached = fresh ? null : cache.get(key);
        // A cache hit is reported at once on the calling thread rather than posted.
        if (cached != null) {
            result.done(cached);
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(key).openConnection();
                    try (InputStream in = c.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        c.disconnect();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                // Failures are not cached, so the same URL is downloaded again next time. A fresh
                // fetch still overwrites the cached entry.
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.done(loaded);
                    }
                });
            }
        });
    }
}
