/*
 * Chooses the reader from the file name. A null path raises IllegalArgumentException. Only a path
 * ending in lowercase .sqlite, matched over the whole string, yields SqliteReachStatisticsReader;
 * any other name raises IllegalStateException.
 */
package hms.subbasin.export;

public class ReachStatisticsReaderBuilder {
    String databasePath;

    public ReachStatisticsReaderBuilder setDatabasePath(String databasePath) {
        this.databasePath = databasePath;
        return this;
    }

    public ReachStatisticsReader build() {
        if (databasePath == null) {
            throw new IllegalArgumentException("Target database must be provided");
        } else if (databasePath.matches(".*\\.sqlite")) {
            return new SqliteReachStatisticsReader(this);
        } else {
            throw new IllegalStateException("Destination file format not supported");
        }
    }
}
