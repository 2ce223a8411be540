package ads.appopen;

/**
 * Told whether ads may be requested after the user's consent was asked for.
 */
public interface ConsentResultListener {
    void onConsentComplete();

    void onConsentError(String message);
}
