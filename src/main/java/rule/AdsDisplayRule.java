package rule;

/**
 * When ads may be shown. openCount is the number of times the app was opened.
 */
public interface AdsDisplayRule {
    boolean preferInterstitial(boolean interstitialReady);

    boolean allowsFallback(int openCount, boolean fallbackEnabled);

    boolean allowsBanner(int openCount);

    boolean allowsNative(int openCount);

    boolean allowsInterstitial(int openCount);

    boolean allowsAppOpen(int openCount);

    boolean allowsAppOpenOnResume();

    /**
     * A full-screen ad was shown.
     */
    void markShown();
}
