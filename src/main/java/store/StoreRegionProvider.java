package store;

/**
 * Implemented by an Application built for one store region; 1 is the mainland store.
 */
public interface StoreRegionProvider {
    int region();
}
