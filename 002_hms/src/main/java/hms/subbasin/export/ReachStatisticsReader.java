/*
 * Abstract reader of reach statistics from a database path. The static block runs
 * NativeLoader.load at class initialization, which happens before any subclass is initialized or
 * built.
 */
package hms.subbasin.export;

import hms.NativeLoader;

import java.util.List;

public abstract class ReachStatisticsReader {
    static {
        NativeLoader.load();
    }

    String databasePath;

    public ReachStatisticsReader(ReachStatisticsReaderBuilder builder) {
        this.databasePath = builder.databasePath;
    }

    public static ReachStatisticsReaderBuilder builder() {
        return new ReachStatisticsReaderBuilder();
    }

    public abstract List read();
}
