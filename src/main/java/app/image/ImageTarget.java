/*
 * Callback for ImageLoader.Builder.into(ImageTarget). onPrepareLoad comes first unless the bitmap
 * is already cached; after it comes at most one of onBitmapLoaded or onBitmapFailed, the latter
 * always with a null drawable.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Receives a loaded bitmap instead of an ImageView. Calls come on the main thread.
 */
public interface ImageTarget {
    void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadedFrom from);

    void onBitmapFailed(Drawable errorDrawable);

    void onPrepareLoad(Drawable placeHolderDrawable);
}
