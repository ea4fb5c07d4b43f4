/*
 * Represents a discretization read from a vector file through GDAL's OGR library, holding only the
 * file path. It reports the NONE type, which Discretization.read routes back here, so a written
 * "Discretization: None" block reads back into this class. isValid opens the file to confirm its
 * "subbasin2d" layer holds at least one feature.
 */
package hms.model.basin.type;

import hms.util.PropertyEntry;
import hms.model.data.DataComparators;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

public class GdalFileDiscretization implements Discretization {

    String path;

    private GdalFileDiscretization(String path){
        this.path = path;
    }

    public static GdalFileDiscretization create(String path) {
        return new GdalFileDiscretization(path);
    }

    @Override
    public DiscretizationType getType() {
        return DiscretizationType.NONE;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    static Discretization read(List records) {
        // Starts as an empty string, so a block without a "File" record still builds an instance
        // instead of throwing; this reader logs no warning for a missing file.
        AtomicReference path = new AtomicReference("");
        records.stream().filter(parameterRecord -> {
            return ((PropertyEntry)parameterRecord).getKey().equalsIgnoreCase("File");
        }).findAny().ifPresent(record -> {
            String key = ((PropertyEntry)record).getKey();
            String value = ((PropertyEntry)record).getValue();
            if(key.equalsIgnoreCase("file")) {
                Path filePath = Paths.get(value);
                if(!filePath.isAbsolute()) {
                    filePath = Paths.get(DataComparators.getProjectDirectory()).resolve(filePath);
                }
                path.set(filePath.toString());
            }
            ((PropertyEntry)record).setProcessed(true);
        });
        return GdalFileDiscretization.create((String) path.get());
    }

    @Override
    public void write(PrintWriter out) {
        out.println();
        out.println("     Discretization: "
                + getType().toString());
        String projectDir = DataComparators.getProjectDirectory();
        // Mirrors read: a path under the project directory is written relative to it, so resolving
        // it on reading gives the same absolute path.
        if (path.startsWith(projectDir)) {
            Path relPath = Paths.get(projectDir).relativize(
                    Paths.get(getPath()));
            out.println("     File: "
                    + relPath);
        } else {
            out.println("     File: "
                    + getPath());
        }
    }

    @Override
    public boolean isValid() {
        // Checking existence first means OGR is never asked to open an absent file; a file OGR
        // cannot open also gives false.
        if(Files.notExists(Paths.get(path))){
            return false;
        } else {
            DataSource openDataSource = ogr.Open(this.path);
            if (openDataSource == null) {
                return false;
            }
            Layer layer = openDataSource.GetLayer("subbasin2d");
            // A file without the layer releases the data source's native handle before returning
            // false.
            if (layer == null) {
                openDataSource.delete();
                return false;
            }
            Feature nextFeature = layer.GetNextFeature();
            // Only the first feature is fetched; any feature at all makes the file valid.
            boolean valid = nextFeature != null;
            Optional.ofNullable(nextFeature).ifPresent(Feature::delete);
            openDataSource.delete();
            layer.delete();
            return valid;
        }
    }

    /**
     * Accepts any discretization and keeps only its path.
     */
    public static GdalFileDiscretization copy(Discretization discretization) {
        return new GdalFileDiscretization(discretization.getPath());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            GdalFileDiscretization that = (GdalFileDiscretization)o;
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
