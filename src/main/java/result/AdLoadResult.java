package result;

/**
 * A loaded ad, held until released.
 */
public interface AdLoadResult {
    void release();
}
