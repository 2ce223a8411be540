package entity;

import java.util.Objects;

/** A folder left out of the scan (it holds a .nomedia file); equal by path. */
public class ExcludedFolder {
    private final String path;

    public ExcludedFolder(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExcludedFolder && Objects.equals(path, ((ExcludedFolder) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
