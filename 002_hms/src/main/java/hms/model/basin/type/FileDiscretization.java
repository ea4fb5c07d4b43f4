/*
 * Represents a discretization taken from a named file and holds only its path. read resolves a
 * relative "File" value against the project directory. write turns a path under that directory
 * back into a relative one, so the value round-trips. Equality and hash code depend on the path
 * alone.
 */
package hms.model.basin.type;

import hms.util.PropertyEntry;
import hms.model.data.DataComparators;
import hms.model.data.access.DataAccess;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

public class FileDiscretization implements Discretization {


    private final String path;

    FileDiscretization(FileDiscretizationBuilder builder) {
        this.path = builder.path;
    }

    public static FileDiscretizationBuilder builder() {
        return new FileDiscretizationBuilder();
    }

    @Override
    public DiscretizationType getType() {
        return DiscretizationType.FILE_SPECIFIED;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    /**
     * Builds a new instance with the same path string.
     */
    static FileDiscretization copy(FileDiscretization discretization) {
        return FileDiscretization.builder().setPath(discretization.getPath()).build();
    }

    /**
     * Without a "File" record the path stays null, and build throws IllegalStateException; a
     * missing file only logs a warning, and its path is still kept.
     */
    static Discretization read(List records) {
        AtomicReference pathRef = new AtomicReference();
        records.stream().filter(parameterRecord -> {
            return ((PropertyEntry) parameterRecord).getKey().equalsIgnoreCase("File");
        }).findAny().ifPresent(record -> {
            String key = ((PropertyEntry)record).getKey();
            String value = ((PropertyEntry)record).getValue();
            if (key.equalsIgnoreCase("file")) {
                Path path = Paths.get(value);
                if (!path.isAbsolute()) {
                    // For example, "grids/a.sqlite" with project directory /p becomes
                    // /p/grids/a.sqlite.
                    path = Paths.get(DataComparators.getProjectDirectory()).resolve(path);
                }
                if (!Files.exists(path)) {
                    Path finalPath = path;
                    Logger.getLogger(DataAccess.class.getName()).warning(() -> {
                        return new StringBuilder().append("File ").append(finalPath).append(" does not exist.").toString();
                    });
                }
                pathRef.set(path.toString());
            }
            ((PropertyEntry)record).setProcessed(true);
        });
        return FileDiscretization.builder().setPath((String)pathRef.get()).build();
    }

    @Override
    public void write(PrintWriter out) {
        out.println();
        out.println("     Discretization: " + getType().toString());
        String projectDirectory = DataComparators.getProjectDirectory();
        // This is a string prefix test, so /p/grids/a.sqlite is written as "File: grids/a.sqlite",
        // while a path elsewhere is written in full.
        if(path.startsWith(projectDirectory)) {
            Path filePath = Paths.get(projectDirectory).relativize(Paths.get(getPath()));
            out.println("     File: " + filePath);
        } else {
            out.println("     File: " + getPath());
        }
    }

    @Override
    public boolean isValid() {
        // Accepts only names ending in .sqlite, .hdf or .hdf5, matched case-sensitively, so
        // "a.HDF" fails; the file itself is not checked.
        return path.matches(".*\\.(sqlite|hdf|hdf5)$");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            FileDiscretization that = (FileDiscretization)o;
            return Objects.equals(this.path, that.path);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.path});
    }
}
