package image.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableTransformer implements ResourceTransformation {
    private final ResourceTransformation bitmapTransformation;
    private final ResourceTransformation drawableTransformation;
    private final U0.d_2 bitmapPool;
    public DrawableTransformer(U0.d_2 bitmapPool, ResourceTransformation bitmapTransformation, ResourceTransformation drawableTransformation) {
        this.bitmapPool = bitmapPool;
        this.bitmapTransformation = bitmapTransformation;
        this.drawableTransformation = drawableTransformation;
    }

    @Override
    public T0.c_2 transform(T0.c_2 resource, R0.g_2 options) {
        // BitmapDrawable is tested first. Its bitmap is wrapped with the pool before the bitmap
        // transformation runs.
        Drawable drawable = (Drawable) resource.get();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            T0.c_2 bitmapResource = com.bumptech.glide.load.resource.bitmap.g_2.d(bitmap, bitmapPool);
            return bitmapTransformation.transform(bitmapResource, options);
        } else if (drawable instanceof d1.c_2) {
            // unwrap returns the same resource, so the drawable transformation receives the
            // original.
            return drawableTransformation.transform(unwrap(resource), options);
        }
        // Any other drawable type yields null.
        return null;
    }

    private static T0.c_2 unwrap(T0.c_2 resource) {
        return resource;
    }
}
