/*
 * Static helpers for the request handlers and ImageLoader. Two of them resolve the Resources and
 * the id behind a resource request; transform scales or crops a decoded bitmap to the requested
 * size. transform runs on a loader thread after a handler's load and before the result is cached.
 */
package app.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.List;

final class ImageUtils {
    private ImageUtils() {
    }

    /** The resources of the package an android.resource URI names, or the app's own. */
    static Resources getResources(Context context, ImageRequest data) {
        // An explicit resource id, a missing URI or authority, or the app's own package all
        // resolve to the app's resources.
        if (data.resourceId != 0 || data.uri == null || data.uri.getAuthority() == null
                || context.getPackageName().equals(data.uri.getAuthority())) {
            return context.getResources();
        }
        try {
            return context.getPackageManager().getResourcesForApplication(data.uri.getAuthority());
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package becomes an unchecked exception, which ImageLoader.submit catches
            // as a RuntimeException and turns into a failed load.
            throw new IllegalStateException("No package for " + data.uri, e);
        }
    }

    /** The id of android.resource://package/id or android.resource://package/type/name. */
    static int getResourceId(Resources res, ImageRequest data) {
        if (data.resourceId != 0 || data.uri == null) {
            return data.resourceId;
        }
        List<String> segments = data.uri.getPathSegments();
        // One path segment is a numeric id. Two segments are a type and then a name, looked up in
        // the authority's package.
        if (segments.size() == 1) {
            try {
                return Integer.parseInt(segments.get(0));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad resource URI " + data.uri, e);
            }
        } else if (segments.size() == 2) {
            int id = res.getIdentifier(segments.get(1), segments.get(0), data.uri.getAuthority());
            if (id == 0) {
                throw new IllegalArgumentException("No resource for " + data.uri);
            }
            return id;
        }
        throw new IllegalArgumentException("Bad resource URI " + data.uri);
    }

    /** Brings the bitmap to the requested size, cropping or fitting inside as asked. */
    static Bitmap transform(ImageRequest data, Bitmap bitmap) {
        if (!data.hasSize() || bitmap == null) {
            return bitmap;
        }
        int inWidth = bitmap.getWidth();
        int inHeight = bitmap.getHeight();
        // A zero side is derived from the other by the source's aspect ratio. A 400x200 source
        // with target 100x0 gets height round(200 * 100 / 400) = 50.
        int width = data.targetWidth != 0 ? data.targetWidth
                : Math.round(inWidth * (data.targetHeight / (float) inHeight));
        int height = data.targetHeight != 0 ? data.targetHeight
                : Math.round(inHeight * (data.targetWidth / (float) inWidth));
        // With no usable size to scale to, the bitmap is returned untouched.
        if (width <= 0 || height <= 0 || inWidth <= 0 || inHeight <= 0) {
            return bitmap;
        }
        int x = 0, y = 0, w = inWidth, h = inHeight;
        float sx = width / (float) inWidth, sy = height / (float) inHeight;
        // Center crop scales both axes by the larger factor and cuts the overflow evenly. For
        // 400x200 into 100x100, sx is 0.25 and sy is 0.5, so w = 200, x = 100 and both scales
        // become 0.5; the middle 200x200 ends up as 100x100.
        if (data.centerCrop) {
            if (sx > sy) {
                h = Math.round(height / sx);
                y = (inHeight - h) / 2;
                sy = sx;
            } else {
                w = Math.round(width / sy);
                x = (inWidth - w) / 2;
                sx = sy;
            }
        } else if (data.centerInside) {
            // Center inside uses the smaller factor and never enlarges. 400x200 into 100x100
            // scales by 0.25 to 100x50, while a 50x50 source comes back unchanged.
            float scale = Math.min(sx, sy);
            if (scale >= 1f) {
                return bitmap;
            }
            sx = sy = scale;
        }
        // With neither mode the axes scale independently, stretching the bitmap to exactly the
        // target size.
        Matrix matrix = new Matrix();
        matrix.preScale(sx, sy);
        Bitmap result = Bitmap.createBitmap(bitmap, x, y, w, h, matrix, true);
        if (result != bitmap) {
            // The source is recycled once a new bitmap exists, so callers must use only the
            // returned one.
            bitmap.recycle();
        }
        return result;
    }
}
