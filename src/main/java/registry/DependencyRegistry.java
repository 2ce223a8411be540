package registry;

/**
 * Single registry of the object the app declares as its dependency.
 */
public class DependencyRegistry {
    private static final DependencyRegistry INSTANCE = new DependencyRegistry();

    private final Object dependency = new Object();

    private DependencyRegistry() {
    }

    public static DependencyRegistry getInstance() {
        return INSTANCE;
    }

    /** Returns the registered dependency; never null. */
    public Object getDependency() {
        return dependency;
    }
}
