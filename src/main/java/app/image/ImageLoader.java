/*
 * Loads bitmaps from network URLs and resource references into ImageViews or ImageTarget
 * callbacks. A Builder from load collects the options. Its into methods cancel the earlier load
 * for the same view, try the LRU memory cache under the request key, and then hand the request to
 * submit. submit picks the first RequestHandler that accepts it and runs it, with
 * ImageUtils.transform, on a shared pool of three daemon threads; the result is posted back to the
 * main thread. The pending map ties each view or target to its one live Action, and a result is
 * delivered only while its Action is still the mapped one, so a reused view never gets a stale
 * picture.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's image loader: {@code ImageLoader.with(context).load(url).placeholder(id).into(view)}.
 * Shows the placeholder at once, loads network URLs on loader threads and resources through
 * {@link ResourceLoader}, keeps decoded bitmaps in a memory cache and delivers on the main thread.
 */
public final class ImageLoader {

    /**
     * Tells where a delivered bitmap came from. MEMORY suppresses the cross-fade, and ImageTarget
     * gets it for cache hits.
     */
    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    private static final int CROSS_FADE_MILLIS = 200;

    /**
     * Holds one loader per application context; with replaces it when a different application
     * context is passed.
     */
    private static ImageLoader instance;

    private final Context context;
    private final List<RequestHandler> handlers = new ArrayList<>();
    /**
     * Static, so every loader instance shares these three threads. As daemon threads they do not
     * keep the process alive.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "ImageLoader");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache;
    /** The load each view or target waits for; a newer load for the same one replaces it. */
    private final Map<Object, Action> pending = new WeakHashMap<>();
    /** The last request made for each view, so a load waiting for layout knows it is still wanted. */
    private final Map<ImageView, Builder> latest = new WeakHashMap<>();

    private ImageLoader(Context context) {
        this.context = context;
        // The order matters: submit takes the first handler whose canHandle accepts the request,
        // so resources are tried before http and https.
        handlers.add(new ResourceLoader(context));
        handlers.add(new NetworkLoader());
        // The cache budget is an eighth of the heap limit in KB, capped at 32 MB. A 256 MB heap
        // gives 262144 / 8 = 32768 KB, exactly the cap; a 128 MB heap gives 16384 KB.
        int maxKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, 32 * 1024);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry weighs its pixel bytes in KB, and at least 1, so tiny bitmaps still
                // count against the limit.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /** The loader of the application the context belongs to. */
    public static synchronized ImageLoader with(Context context) {
        Context app = context.getApplicationContext();
        // Comparing application contexts by identity means every activity of one app shares this
        // instance and its cache.
        if (instance == null || instance.context != app) {
            instance = new ImageLoader(app);
        }
        return instance;
    }

    public Builder load(String path) {
        // An empty or null path gives a null URI, which into treats as no source and answers with
        // only the placeholder.
        Uri uri = TextUtils.isEmpty(path) ? null : Uri.parse(path);
        return new Builder(this, uri, 0);
    }

    public Builder load(int resourceId) {
        // A resource id of 0 also means no source.
        return new Builder(this, null, resourceId);
    }

    /** One request being built: where to load from, how to size it and where to put it. */
    public static final class Builder {
        private final ImageLoader loader;
        private final Uri uri;
        private final int resourceId;
        /**
         * A value of 0 means no placeholder: into(ImageView) then clears the drawable, and
         * into(ImageTarget) passes null to onPrepareLoad.
         */
        private int placeholderId;
        /**
         * Both sizes 0 means no resize. If only one is 0, transform derives it from the other by
         * the source's aspect ratio.
         */
        private int targetWidth;
        private int targetHeight;
        private boolean fit;
        private boolean centerCrop;
        private boolean centerInside;
        private boolean noCache;
        private boolean crossFade;

        Builder(ImageLoader loader, Uri uri, int resourceId) {
            this.loader = loader;
            this.uri = uri;
            this.resourceId = resourceId;
        }

        public Builder placeholder(int placeholderResId) {
            this.placeholderId = placeholderResId;
            return this;
        }

        /** Sizes the bitmap to the ImageView, waiting for its layout when it has no size yet. */
        public Builder fit() {
            this.fit = true;
            return this;
        }

        public Builder resize(int width, int height) {
            this.targetWidth = width;
            this.targetHeight = height;
            return this;
        }

        public Builder centerCrop() {
            // centerCrop and centerInside exclude each other, so the last call wins.
            this.centerCrop = true;
            this.centerInside = false;
            return this;
        }

        public Builder centerInside() {
            this.centerInside = true;
            this.centerCrop = false;
            return this;
        }

        /** Neither reads nor stores the memory cache and asks the network for a fresh copy. */
        public Builder noCache() {
            this.noCache = true;
            return this;
        }

        /** Fades from the placeholder to a picture that did not come from memory. */
        public Builder crossFade() {
            this.crossFade = true;
            return this;
        }

        public void into(final ImageView imageView) {
            // Any earlier load for this view is dropped before anything else, so its late result
            // cannot overwrite this one.
            loader.cancel(imageView);
            // Recorded before the layout wait, so the pre-draw listener can tell whether a newer
            // request has replaced this one.
            loader.latest.put(imageView, this);
            if (centerCrop) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (centerInside) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            if (uri == null && resourceId == 0) {
                setPlaceholder(imageView);
                return;
            }
            // With fit and no measured size yet, the load waits until a pre-draw pass sees a
            // non-zero width and height.
            if (fit && (imageView.getWidth() == 0 || imageView.getHeight() == 0)) {
                setPlaceholder(imageView);
                final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
                            // Once the view has a size, the listener removes itself and reruns
                            // into only if this builder is still the latest for the view.
                            // Returning true lets the draw go on.
                            imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (loader.latest.get(imageView) == Builder.this) {
                                into(imageView);
                            }
                        }
                        return true;
                    }
                };
                imageView.getViewTreeObserver().addOnPreDrawListener(listener);
                return;
            }
            // fit overrides resize, so the measured view size becomes the target: a 300x200 view
            // requests a 300x200 bitmap.
            int width = fit ? imageView.getWidth() : targetWidth;
            int height = fit ? imageView.getHeight() : targetHeight;
            ImageRequest request = new ImageRequest(uri, resourceId, width, height, centerCrop, centerInside);
            // The key includes the size and fit mode, so the same source at another size is a
            // separate cache entry.
            Bitmap cached = noCache ? null : loader.cache.get(request.key());
            if (cached != null) {
                // A cache hit is shown at once, with no placeholder and no fade, and no load is
                // queued.
                imageView.setImageBitmap(cached);
                return;
            }
            setPlaceholder(imageView);
            loader.submit(imageView, request, noCache, new Delivery() {
                @Override
                public void deliver(Bitmap bitmap, LoadedFrom from) {
                    Drawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
                    Drawable current = imageView.getDrawable();
                    // A fade runs only when something is already shown, normally the placeholder,
                    // and the bitmap did not come from memory.
                    if (crossFade && current != null && from != LoadedFrom.MEMORY) {
                        TransitionDrawable fade = new TransitionDrawable(new Drawable[]{current, drawable});
                        fade.setCrossFadeEnabled(true);
                        imageView.setImageDrawable(fade);
                        fade.startTransition(CROSS_FADE_MILLIS);
                    } else {
                        imageView.setImageDrawable(drawable);
                    }
                }

                @Override
                public void fail() {
                    // The placeholder stays.
                }
            });
        }

        public void into(final ImageTarget target) {
            loader.cancel(target);
            ImageRequest request = new ImageRequest(uri, resourceId, targetWidth, targetHeight,
                    centerCrop, centerInside);
            // With no source the cache lookup is skipped; the target still gets onPrepareLoad but
            // then no further call.
            Bitmap cached = noCache || (uri == null && resourceId == 0) ? null : loader.cache.get(request.key());
            if (cached != null) {
                target.onBitmapLoaded(cached, LoadedFrom.MEMORY);
                return;
            }
            // The target gets the placeholder as a Drawable, or null when none was set.
            target.onPrepareLoad(placeholderId != 0 ? ContextCompat.getDrawable(loader.context, placeholderId) : null);
            if (uri == null && resourceId == 0) {
                return;
            }
            loader.submit(target, request, noCache, new Delivery() {
                @Override
                public void deliver(Bitmap bitmap, LoadedFrom from) {
                    target.onBitmapLoaded(bitmap, from);
                }

                @Override
                public void fail() {
                    target.onBitmapFailed(null);
                }
            });
        }

        private void setPlaceholder(ImageView imageView) {
            // Without a placeholder the view is cleared, so a reused view doesn't keep showing its
            // earlier picture while loading.
            if (placeholderId != 0) {
                imageView.setImageResource(placeholderId);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    private interface Delivery {
        void deliver(Bitmap bitmap, LoadedFrom from);

        void fail();
    }

    /**
     * One submitted load. future lets cancel stop a task that hasn't started yet; the volatile
     * cancelled flag is read by the main-thread callback after the loader thread has finished.
     */
    private static final class Action {
        Future<?> future;
        volatile boolean cancelled;
    }

    private void cancel(Object target) {
        Action action = pending.remove(target);
        if (action != null) {
            action.cancelled = true;
            if (action.future != null) {
                // cancel(false) does not interrupt a load that is already running. That load
                // finishes, and the cancelled check then drops its result.
                action.future.cancel(false);
            }
        }
    }

    private void submit(final Object target, final ImageRequest request, final boolean noCache,
                        final Delivery delivery) {
        RequestHandler handler = null;
        for (RequestHandler candidate : handlers) {
            if (candidate.canHandle(request)) {
                handler = candidate;
                break;
            }
        }
        // With no handler the load fails at once on the calling thread, and nothing is recorded in
        // pending.
        if (handler == null) {
            delivery.fail();
            return;
        }
        final RequestHandler chosen = handler;
        final Action action = new Action();
        // The action is registered before the task is queued, so the main-thread check below can
        // find it.
        pending.put(target, action);
        action.future = executor.submit(() -> {
            Bitmap bitmap = null;
            LoadedFrom from = null;
            try {
                // noCache becomes the NO_CACHE bit of the network policy.
                RequestHandler.Result result = chosen.load(request, noCache ? NetworkLoader.NO_CACHE : 0);
                bitmap = ImageUtils.transform(request, result.getBitmap());
                from = result.getLoadedFrom();
            } catch (IOException | RuntimeException e) {
                bitmap = null;
            }
            final Bitmap loaded = bitmap;
            final LoadedFrom loadedFrom = from;
            mainHandler.post(() -> {
                // If a newer load for the same target has replaced or removed this entry, the
                // result is dropped, and neither deliver nor fail is called.
                if (action.cancelled || pending.get(target) != action) {
                    return;
                }
                pending.remove(target);
                if (loaded == null) {
                    delivery.fail();
                    return;
                }
                if (!noCache) {
                    // Only successful, cacheable results are stored, under the same key that into
                    // looks up.
                    cache.put(request.key(), loaded);
                }
                delivery.deliver(loaded, loadedFrom);
            });
        });
    }

    /** Loads http and https URLs. */
    private static final class NetworkLoader extends RequestHandler {
        /**
         * A bit flag in networkPolicy; when it is set, the connection is told not to use HTTP
         * caches.
         */
        static final int NO_CACHE = 1;

        @Override
        public boolean canHandle(ImageRequest data) {
            if (data.uri == null) {
                return false;
            }
            String scheme = data.uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme);
        }

        @Override
        public Result load(ImageRequest data, int networkPolicy) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(data.uri.toString()).openConnection();
            // Connecting may take up to 15 s and reading up to 20 s; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            connection.setUseCaches((networkPolicy & NO_CACHE) == 0);
            byte[] bytes;
            try {
                int code = connection.getResponseCode();
                // Any status of 300 or more fails the load.
                if (code >= 300) {
                    throw new IOException("HTTP " + code + " for " + data.uri);
                }
                // The whole body is read into memory so it can be decoded twice: once for bounds
                // and once for pixels.
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    bytes = out.toByteArray();
                }
            } finally {
                connection.disconnect();
            }
            BitmapFactory.Options options = createBitmapOptions(data);
            // Sized requests first decode only the bounds, so the sample size can shrink the real
            // decode.
            if (requiresInSampleSize(options)) {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // decodeByteArray returns null for data it can't decode, and that null becomes an
            // IOException.
            if (bitmap == null) {
                throw new IOException("Not an image: " + data.uri);
            }
            return new Result(bitmap, LoadedFrom.NETWORK);
        }
    }
}
