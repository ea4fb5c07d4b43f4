/*
 * Base type for named grid data items, declaring access to name, description, grid type, units,
 * data source, raster and validation errors. Two static helpers produce items of a different
 * concrete kind. copyWithName duplicates an item under a new name by dispatching on its runtime
 * class. convert rebuilds an item for a given entry type and file, yielding a GridRecord for DSS
 * entry types and a GridData2 otherwise.
 */
package hms.model.data.grid;

import hec.heclib.util.HecTime;

import hms.model.data.DataSourceItem;
import hms.model.data.GridEntryType;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.event.ChangeNotifier;
import hms.terrain.raster.Grid;

import java.io.PrintWriter;
import java.util.Collection;

import javax.measure.Unit;

/**
 * A basic data item base class.
 */
public abstract class DataItem extends DataSourceItem {

    /**
     * Returns the item's name; both copyWithName and convert read it.
     */
    public abstract String getName3();

    public abstract void setDescription(String description);

    public abstract String getDescription();

    public abstract ChangeNotifier getDataSource();

    public abstract GridType getType();

    public abstract Unit<?> getUnits();

    public abstract Grid getGrid();

    public abstract void describe(PrintWriter out);

    /**
     * @return The collection of problems with the grid in its current state (or
     * empty).
     */
    public abstract Collection<String> getErrors();
    
    /**
     * GridData2 answers this with its last-modified time.
     */
    public abstract HecTime getEndTime();
    
    private static DataItemBuilder builder() {
        return new DataItemBuilder();
    }
    
    public static DataItem copyWithName(String name, DataItem source) {
        // GridRecord and GridData2 have their own copy paths. Any other subclass falls through to
        // the builder route below.
        if (source instanceof GridRecord) {
            return new GridRecord((GridRecord) source, name, ModelRegistry.getGridManager());
        } else if (source instanceof GridData2) {
            return ((GridData2) source).copyWithName(name);
        } else {
            // Copy the data source by its file path.
            ChangeNotifier dataSource = ChangeNotifier.builder().setFilePath(source.getDataSource().getFilePath()).build();
            // The source description is used as the DSS path. DataItemBuilder then chooses the
            // result class from the file extension and throws if that extension is neither .asc
            // nor .dss.
            return DataItem.builder().setName(name).setDssPath(source.getDescription()).setType(source.getType()).setDataSource(dataSource).build();
        }
    }
    
    public static DataItem convert(DataItem record, GridEntryType entryType, String file) {
        final String name = record.getName3();
        final String desc = record.getDescription();
        final GridType type = record.getType();
        // Only the name, description and type carry over; the old data source is dropped and the
        // new one comes from entryType and file.
        if (entryType.isDssType()) {
            GridRecord result = new GridRecord(name, desc, type, ModelRegistry.getGridManager());
            result.setDataSourceType(entryType);
            // The DSS file is attached only when the path ends in "dss"; otherwise the record
            // keeps its entry type but has no file set.
            if (file.endsWith("dss")) {
                result.setFileName(file, false);
            }
            return result;
        } else {
            ChangeNotifier dataSource = new ChangeNotifier(file);
            // GridDataBuilder throws if the file's extension is not asc, dss, tif or tiff.
            return GridData2.builder().setName(name).setDescription(desc).setType(type).setDataSource(dataSource).build();
        }
    }
}
