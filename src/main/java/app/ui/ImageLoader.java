package app.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.capture.DispatchTask;
import app.capture.TaskRunnable;

/**
 * Statische afbeeldingslader met een in-memory LRU-cache en een threadpool van drie threads.
 */
public abstract class ImageLoader {
    // Geheugencache (~24 MiB) gekeyed op URL.
    public static final BitmapLruCache bitmapCache = new BitmapLruCache(24 * 1024 * 1024);
    // URL's die worden overgeslagen.
    public static final HashSet failedUrls = new HashSet<>();
    // Wachtende callbacks per URL die al geladen wordt.
    public static final HashMap waitingCallbacks = new HashMap<>();
    public static final ExecutorService downloadExecutor = Executors.newFixedThreadPool(3);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Geeft de bitmap uit de cache terug, of start het laden en geeft null terug;
     * de callback wordt bewaard voor wanneer het laden klaar is.
     */
    public static Bitmap loadBitmap(String url, Runnable updateScreen) {
        // Null, empty or listed URLs are never loaded and always return null.
        if (url != null && !url.isEmpty() && !failedUrls.contains(url)) {
            Bitmap bitmap = (Bitmap) bitmapCache.get(url);
            if (bitmap != null) {
                return bitmap;
            }
            List callbacks = (List) waitingCallbacks.get(url);
            if (callbacks != null) {
                // A callback already waiting for this URL is not added twice, so a view is not
                // refreshed twice.
                if (!callbacks.contains(updateScreen)) {
                    callbacks.add(updateScreen);
                }
                return null;
            }
            ArrayList newCallbacks = new ArrayList<>();
            newCallbacks.add(updateScreen);
            waitingCallbacks.put(url, newCallbacks);
            // Only the first request for a URL starts a download; later requests just wait for it.
            downloadExecutor.execute(new TaskRunnable(7, url));
        }
        return null;
    }

    public static void setImageFromUrl(ImageView imageView, String imageUrl) {
        // The tag is set before loading so that a reused view records its latest requested URL.
        imageView.setTag(imageUrl);
        Bitmap bitmap = loadBitmap(imageUrl, new DispatchTask(imageUrl, imageView, 12));
        // On a cache miss this sets null, which clears any previous image until loading completes.
        imageView.setImageBitmap(bitmap);
    }
}
