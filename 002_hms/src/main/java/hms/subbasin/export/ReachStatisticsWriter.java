/*
 * Abstract writer holding a database path and an untyped list of reach statistics. Its static
 * block runs NativeLoader.load when the class initializes, before any subclass is used.
 */
package hms.subbasin.export;

import hms.NativeLoader;

import java.util.List;

public abstract class ReachStatisticsWriter {
    static {
        NativeLoader.load();
    }

    String databasePath;
    List reachStatistics;

    public ReachStatisticsWriter(ReachStatisticsWriterBuilder builder) {
        this.databasePath = builder.databasePath;
        this.reachStatistics = builder.reachStatistics;
    }

    public static ReachStatisticsWriterBuilder builder() {
        return new ReachStatisticsWriterBuilder();
    }

    public abstract void write();
}
