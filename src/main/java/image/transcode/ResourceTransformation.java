package image.transcode;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * Each implementation maps one Resource to another.
 */
public interface ResourceTransformation {
    Resource transform(Resource resource, Options options);
}
