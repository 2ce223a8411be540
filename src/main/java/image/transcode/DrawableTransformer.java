/*
 * Routes a drawable resource to one of two transformations by its concrete type. A BitmapDrawable
 * is unwrapped to its bitmap and wrapped in a pool-backed BitmapResource for bitmapTransformation,
 * a GifDrawable goes as it is to drawableTransformation, and any other drawable gives null.
 */
package image.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class DrawableTransformer implements ResourceTransformation {
    private final ResourceTransformation bitmapTransformation;
    private final ResourceTransformation drawableTransformation;
    private final BitmapPool bitmapPool;
    public DrawableTransformer(BitmapPool bitmapPool, ResourceTransformation bitmapTransformation, ResourceTransformation drawableTransformation) {
        this.bitmapPool = bitmapPool;
        this.bitmapTransformation = bitmapTransformation;
        this.drawableTransformation = drawableTransformation;
    }

    @Override
    public Resource transform(Resource resource, Options options) {
        Drawable drawable = (Drawable) resource.get();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // BitmapResource.obtain returns null for a null bitmap, so the bitmap transformation
            // can be handed null.
            Resource bitmapResource = BitmapResource.obtain(bitmap, bitmapPool);
            return bitmapTransformation.transform(bitmapResource, options);
        } else if (drawable instanceof GifDrawable) {
            return drawableTransformation.transform(unwrap(resource), options);
        }
        // Callers get null for any other drawable type, such as a color drawable.
        return null;
    }

    private static Resource unwrap(Resource resource) {
        // Returns the same resource object.
        return resource;
    }
}
