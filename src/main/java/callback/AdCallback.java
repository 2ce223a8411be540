package callback;

/**
 * The result of loading a native ad, which can also be clicked.
 */
public interface AdCallback extends AdShowCallback {
    void onClicked();
}
