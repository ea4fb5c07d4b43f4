/*
 * Collects the path for a FileDiscretization; build throws IllegalStateException when no path was
 * set and accepts any non-null string.
 */
package hms.model.basin.type;

public class FileDiscretizationBuilder {

    String path;

    public FileDiscretizationBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public FileDiscretization build() {
        if(path == null)
            throw new IllegalStateException("Path to file must be provided");
        return new FileDiscretization(this);
    }
}
