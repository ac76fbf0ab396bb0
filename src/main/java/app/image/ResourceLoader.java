/*
 * Decodes Android resource images for ImageRequest objects. canHandle accepts requests that carry
 * a nonzero resourceId or an android.resource URI. load resolves the Resources and id through
 * ImageUtils, decodes the bitmap and reports it as loaded from DISK.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class ResourceLoader extends RequestHandler {
    private final Context context;
    ResourceLoader(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandle(ImageRequest data) {
        // A nonzero resourceId is accepted before the URI scheme is looked at.
        if (data.resourceId != 0) {
            return true;
        }
        return "android.resource".equals(data.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(ImageRequest data, int networkPolicy) {
        Resources res = ImageUtils.getResources(context, data);
        int id = ImageUtils.getResourceId(res, data);
        return new RequestHandler.Result(decodeResourceBitmap(res, id, data), ImageLoader.LoadedFrom.DISK);
    }

    private static Bitmap decodeResourceBitmap(Resources res, int id, ImageRequest data) {
        BitmapFactory.Options options = RequestHandler.createBitmapOptions(data);

        // The first decode's bitmap is discarded; only what that call leaves in options is used by
        // calculateInSampleSize before the second, real decode.
        if (RequestHandler.requiresInSampleSize(options)) {
            BitmapFactory.decodeResource(res, id, options);
            RequestHandler.calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
        }
        return BitmapFactory.decodeResource(res, id, options);
    }
}
