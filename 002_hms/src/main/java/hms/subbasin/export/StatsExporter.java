/*
 * Base for subbasin statistics exporters: it loads the native libraries on class initialisation,
 * copies path and records from the builder, and leaves writing to export.
 */
package hms.subbasin.export;

import hms.NativeLoader;

import java.util.List;

public abstract class StatsExporter {
    
    String databasePath;
    
    List subbasins;
    
    static {
        NativeLoader.load();
    }

    public StatsExporter(StatsExporterBuilder builder) {
        this.databasePath = builder.databasePath;
        this.subbasins = builder.subbasins;
    }

    public static StatsExporterBuilder builder() {
        return new StatsExporterBuilder();
    }

    public abstract void export();
    
}
