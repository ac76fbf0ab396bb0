/*
 * Base for the loaders that ImageLoader.submit chooses from: canHandle accepts a request, and load
 * returns a Result holding the bitmap and its source. The static helpers implement a two-pass
 * decode. A handler calls createBitmapOptions, decodes the bounds when requiresInSampleSize says
 * so, calls calculateInSampleSize, then decodes the pixels with the same options.
 */
package app.image;

import android.graphics.BitmapFactory;
import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Loads the bitmap of the requests it can handle; runs on a loader thread.
 */
public abstract class RequestHandler {

    public static final class Result {
        private final Bitmap bitmap;
        private final ImageLoader.LoadedFrom loadedFrom;

        public Result(Bitmap bitmap, ImageLoader.LoadedFrom loadedFrom) {
            this.bitmap = bitmap;
            this.loadedFrom = loadedFrom;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public ImageLoader.LoadedFrom getLoadedFrom() {
            return loadedFrom;
        }
    }

    public abstract boolean canHandle(ImageRequest data);

    /**
     * networkPolicy carries flag bits such as NetworkLoader.NO_CACHE, and failures are thrown as
     * IOException.
     */
    public abstract Result load(ImageRequest data, int networkPolicy) throws IOException;

    /** Options that first decode the bounds only when the request has a size to sample down to. */
    static BitmapFactory.Options createBitmapOptions(ImageRequest data) {
        if (!data.hasSize()) {
            // Null options decode at full size, which is used for requests without a target size.
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        return options;
    }

    static boolean requiresInSampleSize(BitmapFactory.Options options) {
        return options != null && options.inJustDecodeBounds;
    }

    static void calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options,
                                      ImageRequest request) {
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        // The image is sampled only when it is larger than the target. For 4000x3000 into
        // 1000x500, the height ratio is 6 and the width ratio 4, giving 4 normally and 6 for
        // center inside. A zero target side uses only the other ratio.
        if (width > 0 && height > 0 && (height > reqHeight || width > reqWidth)) {
            if (reqHeight == 0) {
                sampleSize = width / reqWidth;
            } else if (reqWidth == 0) {
                sampleSize = height / reqHeight;
            } else {
                int heightRatio = height / reqHeight;
                int widthRatio = width / reqWidth;
                sampleSize = request.centerInside ? Math.max(heightRatio, widthRatio)
                        : Math.min(heightRatio, widthRatio);
            }
        }
        options.inSampleSize = Math.max(1, sampleSize);
        // Turns off the bounds-only pass, so the next decode with these options reads the pixels.
        options.inJustDecodeBounds = false;
    }
}
