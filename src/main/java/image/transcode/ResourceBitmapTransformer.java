/*
 * Wraps a bitmap resource in a lazily built BitmapDrawable resource, using the Resources given at
 * construction.
 */
package image.transcode;

import android.content.res.Resources;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

public class ResourceBitmapTransformer implements ResourceTransformation {

    private final Resources resources;

    public ResourceBitmapTransformer(Resources resources) {
        // A null resources argument fails here, at construction, rather than later at transform
        // time.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transform(Resource resource, Options options) {
        return LazyBitmapDrawableResource.obtain(resources, resource);
    }

}
