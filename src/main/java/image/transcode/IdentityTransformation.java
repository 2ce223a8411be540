package image.transcode;

/**
 * A shared stateless instance that returns the resource unchanged and ignores options.
 */
public class IdentityTransformation implements ResourceTransformation {

    private static final IdentityTransformation instance = new IdentityTransformation();

    public static ResourceTransformation getInstance() {
        return instance;
    }

    @Override
    public T0.c_2 transform(T0.c_2 resource, R0.g_2 options) {
        return resource;
    }
}
