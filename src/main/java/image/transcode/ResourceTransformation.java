package image.transcode;

/**
 * Each implementation maps one T0.c_2 resource to another.
 */
public interface ResourceTransformation {
    T0.c_2 transform(T0.c_2 resource, R0.g_2 options);
}
