/*
 * String-keyed values with observers told synchronously from put; every typed setter funnels into
 * put, so each write notifies alike.
 */
package state;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The values the covers share (such as "data_source", "is_mute", "rotation"). Each put tells, at
 * once and on the calling thread, every observer whose keys include the key.
 */
public class StateStore {

    private final Map<String, Object> values = new HashMap<>();
    /**
     * Copy-on-write, so an observer may register or unregister during a notification while the
     * loop keeps the list it started with.
     */
    private final List<StateObserver> observers = new CopyOnWriteArrayList<>();

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * False when the key holds no boolean.
     */
    public boolean getBoolean(String key) {
        Object value = values.get(key);
        // A key set with setInt holds an Integer, not a Boolean: setInt("rotation", 90) then
        // getBoolean("rotation") gives false.
        return value instanceof Boolean && (Boolean) value;
    }

    public void put(String key, Object value) {
        // Stored before notifying, so an observer calling get(key) sees the new value; an observer
        // whose filterKeys() is null hears nothing.
        values.put(key, value);
        for (StateObserver observer : observers) {
            String[] keys = observer.filterKeys();
            if (keys != null && Arrays.asList(keys).contains(key)) {
                observer.onValueUpdate(key, value);
            }
        }
    }

    public void putObject(String key, Object value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void setObject(String key, Object value) {
        put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        put(key, value);
    }

    public void setInt(String key, int value) {
        put(key, value);
    }

    public void registerObserver(StateObserver observer) {
        // An equal observer registered twice is kept once, so it hears each put once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(StateObserver observer) {
        observers.remove(observer);
    }

    public interface StateObserver {
        String[] filterKeys();

        void onValueUpdate(String key, Object value);
    }
}
