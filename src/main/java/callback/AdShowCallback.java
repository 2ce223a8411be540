package callback;

import result.AdLoadResult;

/**
 * The result of loading an ad into a view.
 */
public interface AdShowCallback {
    default void onDismissed() {
    }

    /**
     * Whether the user may close the ad; true unless overridden.
     */
    default boolean canDismiss() {
        return true;
    }

    void onSuccess(AdLoadResult ad);

    void onError(String errorMsg);
}
