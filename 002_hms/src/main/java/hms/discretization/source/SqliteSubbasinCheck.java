/*
 * Reports whether the discretization layer of a SQLite file holds at least one feature for the
 * subbasin, stopping at the first match. A missing file, a file GDAL cannot open or a missing
 * layer all give false.
 */
package hms.discretization.source;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.gdal.ogr.Feature;
import org.gdal.ogr.ogr;

/**
 * Checks the SQLite discretization database to test if subbasin cells exist
 */
public class SqliteSubbasinCheck extends SubbasinFileQuery {
    SqliteSubbasinCheck(SubbasinFileQueryBuilder builder) {
        super(builder);
    }

    @Override
    public boolean matches() {
        if (!Files.exists(Paths.get(this.path))) {
            return false;
        }

        var driver = ogr.GetDriverByName("SQLITE");
        var dataSource = driver.Open(this.path);
        if (dataSource == null) {
            driver.delete();
            return false;
        }

        var layer = dataSource.GetLayer("discretization");

        if (layer == null) {
            dataSource.delete();
            driver.delete();
            return false;
        }

        Feature feature = layer.GetNextFeature();

        boolean subbasinFound = false;
        while (feature != null) {
            // The comparison is exact and case-sensitive.
            if (feature.GetFieldAsString("subbasin").equals(this.subbasin)) {
                subbasinFound = true;
                break;
            }
            feature = layer.GetNextFeature();
        }

        // feature is non-null only when the loop broke on a match, so only that matched feature
        // needs releasing here.
        if (feature != null) {
            feature.delete();
        }
        layer.delete();
        dataSource.delete();
        driver.delete();

        return subbasinFound;
    }
}
