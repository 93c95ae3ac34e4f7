package com.lanrinor.mgp;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The application: holds the running instance, the API token, one Volley queue with its image
 * loader, and the date conversion the screens share.
 */
public class MyController extends Application {

    /**
     * Pattern of the session times the server sends, e.g. "2019-05-05T14:00:00+0200".
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Set in onCreate; null until the application object has been created.
     */
    private static MyController instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized MyController getInstance() {
        return instance;
    }

    public String token() {
        return getString(R.string.api_token);
    }

    public RequestQueue getRequestQueue() {
        // Built once and then shared, so every request runs on the same dispatcher threads however
        // often screens resume.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // Each entry counts as one, so this holds at most 20 bitmaps whatever their size.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * Rewrites a server time in outPattern; null when the value does not parse.
     */
    public String dateFormat(String value, String outPattern) {
        return dateFormat(value, outPattern, SERVER_DATE_FORMAT);
    }

    /**
     * Rewrites value, read in inPattern, in outPattern; null when the value does not parse.
     */
    public String dateFormat(String value, String outPattern, String inPattern) {
        try {
            // Formatters are built per call because SimpleDateFormat is not thread-safe. Output
            // uses the device zone: "2019-05-05T14:00:00+0200" in "HH:mm" gives 14:00 at UTC+2 and
            // 12:00 at UTC.
            return new SimpleDateFormat(outPattern).format(new SimpleDateFormat(inPattern).parse(value));
        } catch (ParseException e) {
            return null;
        }
    }
}
