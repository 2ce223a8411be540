/*
 * Returns a gift app's icon from a PNG named after its package in the cache folder, or downloads
 * it there on one shared background thread and reports the result on the main thread. A cached
 * file is decoded at once and no callback is made; only a download ends in a callback.
 */
package gifts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.AppListItem;

/** A gift app's icon: from the cache folder when kept there, else fetched into it. */
public class GiftImageLoader {
    /**
     * Static and single-threaded, so downloads from every loader instance run one at a time in the
     * order they were asked for.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public interface Callback {
        /** On the main thread; bitmap is null when the icon could not be fetched. */
        void onLoaded(String packageName, Bitmap bitmap);
    }

    /** Returns the kept icon, or null and fetches it, calling back when done. */
    public Bitmap loadImage(String cacheDir, AppListItem item, Callback callback) {
        // With no cache folder, or later with no icon URL, null comes back and the callback is
        // never called.
        if (cacheDir == null) {
            return null;
        }
        File file = new File(cacheDir, item.getPackageName() + ".png");
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getPath());
        }
        if (TextUtils.isEmpty(item.getIconUrl())) {
            return null;
        }
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Bitmap bitmap = fetch(item.getIconUrl(), file);
            main.post(() -> callback.onLoaded(item.getPackageName(), bitmap));
        });
        return null;
    }

    private static Bitmap fetch(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            // The folder is made before writing because the first download may find none.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (IOException e) {
            Log.w("GiftImageLoader", "icon not fetched: " + url, e);
            // A failed read may have left a partial file, which would otherwise be found and
            // decoded as the kept icon next time.
            file.delete();
            return null;
        }
    }
}
