package store;

import android.os.Bundle;

import java.util.List;

import cover.BaseCover;
import state.StateStore;

/**
 * The covers of a player, by key, and the one value store they share. The player controller
 * showing the covers is the host: it is told of added and removed covers and gets their events.
 */
public interface DataStore {

    void addCover(String key, BaseCover cover);

    void removeCover(String key);

    BaseCover getCover(String key);

    /**
     * The covers in the order they were added.
     */
    List<BaseCover> getCovers();

    StateStore getData();

    default StateStore getValueStore() {
        return getData();
    }

    default StateStore getPreferences() {
        return getData();
    }

    void setHost(Host host);

    /**
     * Hands a cover's event to the host; without a host it is dropped.
     */
    void notifyEvent(int code, Bundle extras);

    interface Host {
        void onCoverAdded(BaseCover cover);

        void onCoverRemoved(BaseCover cover);

        void onCoverEvent(int code, Bundle extras);
    }

    /**
     * The other form of StateStore.StateObserver, with other method names.
     */
    interface StateObserver extends StateStore.StateObserver {
        String[] getKeys();

        void onValueChanged(String key, Object value);

        @Override
        default String[] filterKeys() {
            return getKeys();
        }

        @Override
        default void onValueUpdate(String key, Object value) {
            onValueChanged(key, value);
        }
    }
}
