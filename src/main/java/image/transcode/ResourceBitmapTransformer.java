package image.transcode;

import android.content.res.Resources;

import com.bumptech.glide.load.resource.bitmap.B_2;

import m1.k_2;

/**
 * Uses the Resources passed at construction and ignores options.
 */
public class ResourceBitmapTransformer implements ResourceTransformation {

    private final Resources resources;

    public ResourceBitmapTransformer(Resources resources) {
        this.resources = k_2.d(resources);
    }

    @Override
    public T0.c_2 transform(T0.c_2 resource, R0.g_2 options) {
        return B_2.d(resources, resource);
    }

}
