/*
 * Returns its input resource unchanged, and shares one static instance.
 */
package image.transcode;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public class IdentityTransformation implements ResourceTransformation {

    /**
     * Holds no state, so getInstance can hand out this one object.
     */
    private static final IdentityTransformation instance = new IdentityTransformation();

    public static ResourceTransformation getInstance() {
        return instance;
    }

    @Override
    public Resource transform(Resource resource, Options options) {
        return resource;
    }
}
