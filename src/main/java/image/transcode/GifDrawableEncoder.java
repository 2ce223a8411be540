package image.transcode;

import java.nio.ByteBuffer;

public class GifDrawableEncoder implements ResourceTransformation {
    @Override
    public T0.c_2 transform(T0.c_2 resource, R0.g_2 options) {
        // The resource must hold a d1.c_2; any other type throws ClassCastException.
        d1.c_2 drawable = (d1.c_2) resource.get();
        ByteBuffer buffer = drawable.c();
        byte[] data = m1.a_2.e(buffer);
        return new a1.b_2(data);
    }
}
