/*
 * Acts as the DataStore every added cover is attached to: covers share one StateStore through
 * getData, and the events they send go to one optional Host, or nowhere while no host is set. The
 * host hears of a cover after the cover is bound and before it is unbound.
 */
package cover;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import state.StateStore;
import store.DataStore;

/**
 * Keeps the covers by key. Adding a cover binds it (views, then data); removing it unbinds it.
 * A key already in use is replaced.
 */
public class CoverManagerImpl implements DataStore {

    private final Map<String, BaseCover> covers = new LinkedHashMap<>();
    private final StateStore data = new StateStore();
    private Host host;

    @Override
    public void addCover(String key, BaseCover cover) {
        // Detaches any cover already under the key first, so the old cover is fully torn down
        // before the new one binds.
        removeCover(key);
        covers.put(key, cover);
        cover.attach(this);
        if (host != null) {
            host.onCoverAdded(cover);
        }
    }

    @Override
    public void removeCover(String key) {
        BaseCover cover = covers.remove(key);
        if (cover == null) {
            return;
        }
        if (host != null) {
            host.onCoverRemoved(cover);
        }
        cover.detach();
    }

    @Override
    public BaseCover getCover(String key) {
        return covers.get(key);
    }

    @Override
    public List<BaseCover> getCovers() {
        // A copy in insertion order; a replaced key moves to the end because it is removed before
        // the put.
        return new ArrayList<>(covers.values());
    }

    @Override
    public StateStore getData() {
        return data;
    }

    @Override
    public void setHost(Host host) {
        this.host = host;
    }

    @Override
    public void notifyEvent(int code, Bundle extras) {
        if (host != null) {
            host.onCoverEvent(code, extras);
        }
    }
}
