package callback;

/**
 * The result of loading an ad that is shown later.
 */
public interface AdLoadCallback<T> {
    void onSuccess(T ad);

    void onError(String errorMsg);
}
