/*
 * Abstract reader of subbasin statistics from a database path. Its static block runs
 * NativeLoader.load at class initialization, before any subclass is used.
 */
package hms.subbasin.export;

import hms.NativeLoader;

import java.util.List;

public abstract class SubbasinStatisticsReader {
    static {
        NativeLoader.load();
    }

    String databasePath;

    public SubbasinStatisticsReader(SubbasinStatisticsReaderBuilder builder) {
        this.databasePath = builder.databasePath;
    }

    public static SubbasinStatisticsReaderBuilder builder() {
        return new SubbasinStatisticsReaderBuilder();
    }

    public abstract List read();
}
