package rule;

/**
 * Banners and native ads always; full-screen ads at most displayTimes times per rule (the
 * manager makes a new rule on each app open).
 */
public class DefaultAdsDisplayRule implements AdsDisplayRule {

    private final int displayTimes;
    private int shown;

    public DefaultAdsDisplayRule(int displayTimes) {
        this.displayTimes = displayTimes;
    }

    @Override
    public boolean preferInterstitial(boolean interstitialReady) {
        return interstitialReady;
    }

    @Override
    public boolean allowsFallback(int openCount, boolean fallbackEnabled) {
        return fallbackEnabled && allowsInterstitial(openCount);
    }

    @Override
    public boolean allowsBanner(int openCount) {
        return true;
    }

    @Override
    public boolean allowsNative(int openCount) {
        return true;
    }

    @Override
    public boolean allowsInterstitial(int openCount) {
        return shown < displayTimes;
    }

    @Override
    public boolean allowsAppOpen(int openCount) {
        return allowsInterstitial(openCount);
    }

    @Override
    public boolean allowsAppOpenOnResume() {
        return shown < displayTimes;
    }

    @Override
    public void markShown() {
        shown++;
    }
}
