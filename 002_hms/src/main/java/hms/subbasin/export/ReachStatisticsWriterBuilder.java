/*
 * Collects the database path and the statistics list, then picks the writer from the file suffix.
 */
package hms.subbasin.export;

import java.util.List;

public class ReachStatisticsWriterBuilder {
    String databasePath;
    List reachStatistics;

    public ReachStatisticsWriterBuilder setDatabasePath(String databasePath) {
        this.databasePath = databasePath;
        return this;
    }

    public ReachStatisticsWriterBuilder setReachStatistics(List reachStatistics) {
        this.reachStatistics = reachStatistics;
        return this;
    }

    /**
     * Checks run in this order: null path, null list, then the suffix, which must end in lowercase
     * .sqlite across the whole string. An empty list passes, and the writer later returns without
     * touching the file.
     */
    public ReachStatisticsWriter build() {
        if (databasePath == null) {
            throw new IllegalArgumentException("Target database must be provided");
        }

        if (reachStatistics == null) {
            throw new IllegalArgumentException("Reach statistics must be provided");
        }

        if (databasePath.matches(".*\\.sqlite")) {
            return new SqliteReachStatisticsWriter(this);
        } else {
            throw new IllegalStateException("Destination file format not supported");
        }
    }
}
