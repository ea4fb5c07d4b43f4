/*
 * Represents a regular grid discretization defined by a file path, a projection code and a cell
 * size, all final once built. read pulls the "File", "Projection" and "CellSize" records from the
 * basin block and marks each one processed. write prints the path, the projection and the cell
 * size, making the path relative when it lies under the project directory. Equality compares all
 * three fields.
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

public class StructuredDiscretization implements Discretization {

    private final String path;
    private final int projection;
    private final double cellSize;

    StructuredDiscretization(StructuredDiscretizationBuilder builder) {
        this.path = builder.path;
        this.projection = builder.projection;
        this.cellSize = builder.cellSize;
    }

    public static StructuredDiscretizationBuilder builder() {
        return new StructuredDiscretizationBuilder();
    }

    @Override
    public DiscretizationType getType() {
        return DiscretizationType.STRUCTURED;
    }

    /**
     * Each field is looked up on its own with findAny, so record order does not matter; a missing
     * "Projection" leaves the AtomicInteger at 0, and a missing "File" passes a null path to the
     * builder.
     */
    static Discretization read(List records) {
        AtomicReference pathRef = new AtomicReference();
        AtomicReference cellSizeRef = new AtomicReference();
        AtomicInteger projectionRef = new AtomicInteger();
        records.stream().filter(parameterRecord -> {
            return ((PropertyEntry) parameterRecord).getKey().equalsIgnoreCase("File");
        }).findAny().ifPresent(record -> {
            String key = ((PropertyEntry)record).getKey();
            String value = ((PropertyEntry)record).getValue();
            if (key.equalsIgnoreCase("file")) {
                Path path = Paths.get(value);
                if (!path.isAbsolute()) {
                    // Relative paths are resolved against the project directory, so "g/b.tif" with
                    // project /p gives /p/g/b.tif.
                    path = Paths.get(DataComparators.getProjectDirectory()).resolve(path);
                }
                // A missing file is only logged as a warning; reading continues and the path is
                // kept.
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
        records.stream().filter(parameterRecord -> {
            return ((PropertyEntry) parameterRecord).getKey().equalsIgnoreCase("Projection");
        }).findAny().ifPresent(record -> {
            // Integer.parseInt throws NumberFormatException when the value is not a whole number,
            // such as "12.5", which stops the read.
            projectionRef.set(Integer.parseInt(((PropertyEntry)record).value));
            ((PropertyEntry)record).setProcessed(true);
        });
        records.stream().filter(parameterRecord -> {
            return ((PropertyEntry) parameterRecord).getKey().equalsIgnoreCase("CellSize");
        }).findAny().ifPresent(record -> {
            // Double.parseDouble likewise throws NumberFormatException on text it cannot parse.
            cellSizeRef.set(Double.parseDouble(((PropertyEntry)record).value));
            ((PropertyEntry)record).setProcessed(true);
        });
        return builder().setPath((String)pathRef.get()).setCellSize((Double)cellSizeRef.get()).setProjection(projectionRef.get()).build();
    }

    @Override
    public void write(PrintWriter out) {
        out.println();
        out.println("     Discretization: " + getType().toString());
        String projectDirectory = DataComparators.getProjectDirectory();
        // This is a string prefix test; for project /p, the path /p/grids/b.tif is written as
        // "File: grids/b.tif".
        if(path.startsWith(projectDirectory)) {
            Path filePath = Paths.get(projectDirectory).relativize(Paths.get(getPath()));
            out.println("     File: " + filePath);
        } else {
            out.println("     File: " + getPath());
        }
        out.println("     Projection: " + this.projection);
        out.println("     Cell Size: " + this.cellSize);

    }

    /**
     * Always true; the three values are not checked here.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    public int getProjection() {
        return this.projection;
    }

    public double getCellSize() {
        return this.cellSize;
    }

    /**
     * Rebuilds a new instance from the three getters.
     */
    static StructuredDiscretization copy(StructuredDiscretization discretization) {
        return builder().setPath(discretization.getPath()).setProjection(discretization.getProjection()).setCellSize(discretization.getCellSize()).build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            StructuredDiscretization that = (StructuredDiscretization)o;
            // Double.compare treats NaN as equal to NaN and treats 0.0 as different from -0.0,
            // unlike ==.
            return this.projection == that.projection && Double.compare(that.cellSize, this.cellSize) == 0 && Objects.equals(this.path, that.path);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.path, this.projection, this.cellSize});
    }
}
