/*
 * Picks the subbasin reader from the path. A null path raises IllegalArgumentException, a whole
 * path ending in lowercase .sqlite gives SqliteSubbasinStatisticsReader, and any other name raises
 * IllegalStateException.
 */
package hms.subbasin.export;

public class SubbasinStatisticsReaderBuilder {
    String databasePath;

    public SubbasinStatisticsReaderBuilder setDatabasePath(String databasePath) {
        this.databasePath = databasePath;
        return this;
    }

    public SubbasinStatisticsReader build() {
        if (databasePath == null) {
            throw new IllegalArgumentException("Target database must be provided");
        } else if (databasePath.matches(".*\\.sqlite")) {
            return new SqliteSubbasinStatisticsReader(this);
        } else {
            throw new IllegalStateException("Destination file format not supported");
        }
    }
}
