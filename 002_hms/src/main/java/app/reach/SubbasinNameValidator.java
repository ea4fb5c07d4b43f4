/*
 * Checks that the subbasin names in a record list equal, as a set, the values of the "name" field
 * in the SQLite layer "subbasin2d" at the configured path. It is built from a
 * ZonalStatisticsBuilder whose features path and statistics list it reads.
 */
package app.reach;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

public class SubbasinNameValidator {

    private final String databasePath;
    private final List<SubbasinRecord> records;

    SubbasinNameValidator(ZonalStatisticsBuilder builder) {
        this.databasePath = builder.featuresPath;
        this.records = builder.statistics;
    }

    public static ZonalStatisticsBuilder builder() {
        return new ZonalStatisticsBuilder();
    }

    /**
     * Check that the records cover exactly the subbasin names
     * found in the database.
     */
    public boolean hasMatchingNames() {
        // get valid entries from the database
        Driver driver = ogr.GetDriverByName("SQLITE");
        DataSource db = driver.Open(this.databasePath);
        Layer features = db.GetLayer("subbasin2d");

        try {

            // Duplicate names collapse here and in recordNames.
            Set names = new HashSet();

            Feature feature = features.GetNextFeature();
            while (feature != null) {
                String name = feature.GetFieldAsString("name");
                names.add(name);
                feature = features.GetNextFeature();
            }

            final Set recordNames = (Set) this.records.stream()
                    .map(SubbasinRecord::getName)
                    .collect(Collectors.toSet());

            // Both conditions together mean set equality: database {A, B} against records {A, B,
            // C} passes containsAll but fails on size, 3 against 2.
            final boolean hasAll = recordNames.containsAll(names);
            final boolean hasExact = recordNames.size() == names.size();

            return hasAll && hasExact;

        } finally {
            //   close database
            driver.delete();

            // The finally block releases the native handles whether the comparison returns or
            // throws.
            db.delete();

            features.delete();
        }
    }
}
