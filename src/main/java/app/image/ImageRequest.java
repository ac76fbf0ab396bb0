/*
 * An immutable description of one image load, built by ImageLoader.Builder. Its key names the
 * memory-cache entry for the load's source, size and fit mode.
 */
package app.image;

import android.net.Uri;

/**
 * What to load and how: a URI or a resource id, the wanted size and how to fit it.
 */
public final class ImageRequest {
    public final Uri uri;
    public final int resourceId;
    public final int targetWidth;
    public final int targetHeight;
    public final boolean centerCrop;
    public final boolean centerInside;

    ImageRequest(Uri uri, int resourceId, int targetWidth, int targetHeight,
                 boolean centerCrop, boolean centerInside) {
        this.uri = uri;
        this.resourceId = resourceId;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.centerCrop = centerCrop;
        this.centerInside = centerInside;
    }

    boolean hasSize() {
        // True when either side is set. transform and the bounds-first decode act only on sized
        // requests.
        return targetWidth != 0 || targetHeight != 0;
    }

    String key() {
        // A resource id takes precedence over the URI. For example, resource 42 at 200x100 with
        // center crop gives 42, a newline, then "200x100 crop".
        return (resourceId != 0 ? String.valueOf(resourceId) : String.valueOf(uri))
                + '\n' + targetWidth + 'x' + targetHeight
                + (centerCrop ? " crop" : centerInside ? " inside" : "");
    }
}
