package callback;

import java.util.Collection;

import entry.AdSourceEntry;

/**
 * Implemented by an Application that has ad networks: their sources, in order of preference.
 */
public interface AdsConfigProvider {
    int displayTimes();

    Iterable<AdSourceEntry> adsSources();

    /**
     * Activities over which no app open ad is shown.
     */
    Collection<Class<?>> excludeAppOpenAdsActivities();
}
