/*
 * Collects a destination path and a list of subbasin records, then picks the exporter for the
 * destination's format in build.
 */
package hms.subbasin.export;

import java.util.List;

public class StatsExporterBuilder {
    
    String databasePath;
    
    List subbasins;

    public StatsExporterBuilder withDatabasePath(String databasePath) {
        this.databasePath = databasePath;
        return this;
    }

    public StatsExporterBuilder withSubbasins(List subbasins) {
        this.subbasins = subbasins;
        return this;
    }

    public StatsExporter build() {
        if (databasePath == null) {
            throw new IllegalArgumentException("Target database must be provided");
        }
        if (subbasins == null) {
            throw new IllegalArgumentException("Basin statistics must be provided");
        }
        // matches tests the whole path and is case-sensitive, so only names ending exactly in
        // .sqlite pass; data.SQLITE or data.sqlite3 reach the IllegalStateException. Null inputs
        // fail earlier with IllegalArgumentException, and an empty list is accepted.
        boolean isSqlite = databasePath.matches(".*\\.sqlite");
        if (isSqlite) return new SqliteStatsExporter(this);
        throw new IllegalStateException("Destination file format not supported");
    }
    
}
