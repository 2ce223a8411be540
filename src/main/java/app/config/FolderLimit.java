package app.config;

/** How many folders (tree URIs) the folder manager keeps at most. */
public final class FolderLimit {

    private FolderLimit() {
    }

    public static int max() {
        return 5;
    }
}
