package callback;

/**
 * The outcome of showing an app open ad: started and ended, or failed.
 */
public interface AdOutcomeCallback extends AdStateCallback {
    default void onShowFailed(String errorMsg) {
    }
}
