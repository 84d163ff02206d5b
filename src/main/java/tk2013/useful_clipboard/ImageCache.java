package tk2013.useful_clipboard;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * In-memory cache of row thumbnails, keyed by the row text and shared by every list.
 * Used on the main thread only.
 */
public class ImageCache {
    private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public static Bitmap getImage(String key) {
        return cache.get(key);
    }

    public static void setImage(String key, Bitmap image) {
        cache.put(key, image);
    }

    // Dropped when a row's text is edited, so its preview is fetched again.
    public static void clearCacheByKey(String key) {
        cache.remove(key);
    }
}
