package callback;

/**
 * Told when a full-screen ad starts and stops showing.
 */
public interface AdStateCallback {
    void onShowStarted();

    void onShowEnded();
}
