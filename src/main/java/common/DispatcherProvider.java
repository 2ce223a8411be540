package common;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** The dispatchers the video store runs its work on: flows, metadata probes and the migration. */
public class DispatcherProvider {
    public CoroutineDispatcher io() {
        return Dispatchers.getIO();
    }

    public CoroutineDispatcher metadata() {
        return Dispatchers.getIO();
    }

    public CoroutineDispatcher migration() {
        return Dispatchers.getIO();
    }
}
