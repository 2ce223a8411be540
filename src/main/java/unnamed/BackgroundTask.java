package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The disk-IO executor for database work off the main thread.
 */
public class BackgroundTask {
    private static final Executor DISK_IO = Executors.newSingleThreadExecutor();

    public Executor diskIO() {
        return DISK_IO;
    }
}
