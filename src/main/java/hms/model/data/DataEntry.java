package hms.model.data;

import hec.heclib.util.HecTime;

import hms.model.data.grid.Grid;

import java.io.PrintWriter;

/**
 * A grid entry of the project's grid data store whose values sit in DSS grid records: the grid
 * record the store keeps, under the names the grid editor, the combos and the compute code use
 * (content type, source type, DSS location, lookup). It is the Grid that a .dss grid source
 * builds, and the copy a renamed DSS grid becomes.
 */
public class DataEntry extends GridRecord implements Grid {

    public DataEntry(String name, GridType gridType, GridManager store) {
        super(name, gridType, store);
    }

    /** The entry starts with the given description; its DSS pathname is the type's default. */
    public DataEntry(String name, String description, GridType gridType, GridManager store) {
        super(name, gridType, store);
        setDescription(description);
    }

    /**
     * Default C part of a new entry's DSS pathname for a grid type; empty for types without one.
     */
    public static String defaultPathPart(GridType gridType) {
        return getGridTypeSuffix(gridType);
    }

    @Override
    public String getName() {
        return getName3();
    }

    public String getDisplayName() {
        return getName3();
    }

    /** The kind of values the grid holds. */
    public GridType getContentType() {
        return getType();
    }

    @Override
    public GridType getGridType() {
        return getType();
    }

    /** The source the entry reads its grids from (manual, external or modifiable DSS). */
    public hms.model.data.datasource.DataSource getSource() {
        return getDataSource2();
    }

    public void setSourceType(GridEntryType type) {
        setDataSourceType(type);
    }

    /**
     * Sets the DSS file and pathname of the entry.
     *
     * @return 0 when both were accepted, otherwise the error code of the first refused
     */
    public int setDssLocation(String fileName, boolean isPath, String pathname) {
        return setFileAndPathname(fileName, isPath, pathname);
    }

    public void setDssReference(String fileName, boolean isPath, String pathname) {
        setFileAndPathname(fileName, isPath, pathname);
    }

    public boolean isLookupEnabled() {
        return isUseLookupTable();
    }

    public void setLookupEnabled(boolean enable) {
        setUseLookupTable(enable);
    }

    public String getUnitsName() {
        return getDataUnits2();
    }

    /** When the records with the given F part were last written. */
    public HecTime getTime(String fPart) {
        return getLastWriteTime(fPart);
    }

    /** The value of the cell at column x and row y of the grid in the current time window. */
    public double getValue(int x, int y) {
        return getValueAt(x, y);
    }

    @Override
    public void writeDetails(PrintWriter printWriter) {
        describe(printWriter);
    }

    /** The entry of a grid record of the store: the same name, type, DSS location and lookup. */
    public DataEntry(GridRecord record) {
        super(record, record.getName(), ModelRegistry.getGridManager());
    }
}
