package image.transcode;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor implements ResourceTransformation {

    private final Bitmap.CompressFormat format;
    private final int quality;

    /**
     * Defaults to JPEG at quality 100. Bitmap.compress takes quality 0 to 100, and PNG ignores it.
     */
    public BitmapCompressor() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapCompressor(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public T0.c_2 transform(T0.c_2 resource, R0.g_2 options) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is compressed into the stream before resource.a() is called on the source.
        Bitmap bitmap = (Bitmap) resource.get();
        bitmap.compress(format, quality, stream);
        resource.a();
        return new a1.b_2(stream.toByteArray());
    }
}
