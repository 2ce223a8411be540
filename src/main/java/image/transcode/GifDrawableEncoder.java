/*
 * Encodes a GIF drawable resource as bytes by reading its backing buffer into a new BytesResource.
 */
package image.transcode;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

public class GifDrawableEncoder implements ResourceTransformation {
    @Override
    public Resource transform(Resource resource, Options options) {
        // The resource must hold a GifDrawable; any other type throws ClassCastException.
        GifDrawable drawable = (GifDrawable) resource.get();
        ByteBuffer buffer = drawable.getBuffer();
        // The input resource is not recycled here, unlike in BitmapCompressor.
        byte[] data = ByteBufferUtil.toBytes(buffer);
        return new BytesResource(data);
    }
}
