/*
 * Turns a Bitmap resource into a byte-array resource by compressing it in a chosen format and
 * quality, JPEG at 100 by default.
 */
package image.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor implements ResourceTransformation {

    private final Bitmap.CompressFormat format;
    /**
     * Passed straight to Bitmap.compress; lossless formats such as PNG ignore it.
     */
    private final int quality;

    public BitmapCompressor() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapCompressor(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public Resource transform(Resource resource, Options options) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is compressed into the stream before resource.recycle() is called on the source.
        Bitmap bitmap = (Bitmap) resource.get();
        bitmap.compress(format, quality, stream);
        // The returned BytesResource holds its own array from toByteArray, so recycling the source
        // does not affect it.
        resource.recycle();
        return new BytesResource(stream.toByteArray());
    }
}
