/*
 * A grid data item whose values come from a file, set up either through GridDataBuilder or by
 * loading property entries. Every setter ignores an unchanged value; otherwise it calls
 * notifyObservers and then the matching callback on each GridDataAdapter observer. The raster is
 * read lazily from the data source's file and data path, and the cached result is shared by
 * getGrid, getLoadedGrid and getErrors. During load, notification is switched off until all
 * fields, the data source and the file source have been set.
 */
package hms.model.data.grid;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.GridType;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.event.ChangeNotifier;
import hms.util.PropertyEntry;
import hms.grid.DoubleRaster;
import hms.terrain.raster.Grid;
import hms.grid.io.DssGridBase;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.measure.Unit;
import javax.measure.format.MeasurementParseException;

import systems.uom.common.USCustomary;

import tech.units.indriya.format.SimpleUnitFormat;

/**
 * A grid data item backed by a grid file.
 */
public class GridData2 extends DataItem {

    static {
        // Runs once at class initialization, before load can parse a unit string.
        USCustomary.getInstance();  // force custom units to load
    }
    
    private static final Logger logger = Logger.getLogger(GridData2.class.getName());

    /**
     * The name of this data item.
     */
    private String name;

    /**
     * The type of grid represented by this object.
     */
    private GridType gridType;

    /**
     * Optional description of this grid/record.
     */
    private String description;

    /**
     * The location of this grid/record.
     */
    private ChangeNotifier dataSource;

    /**
     * Units of measure
     */
    private Unit<?> units;

    /**
     * Type of source file of the data
     */
    private ChangeNotifier source;

    /**
     * A raster representation of the data in this object.
     */
    volatile DoubleRaster grid;
    
    /**
     * The builder has already checked the name, type and data-source extension, so these fields
     * are non-null except units, which may be null.
     */
    GridData2(GridDataBuilder builder) {
        this.name = builder.name;
        this.description = builder.description;
        this.gridType = builder.type;
        this.dataSource = builder.dataSource;
        this.units = builder.units;
        this.source = builder.source;
        
        // Enable update forwarding
        attachDataSource(this.dataSource);
    }
    
    /**
     * Parameterless constructor.
     */
    public GridData2() {}
    
    public static GridDataBuilder builder() {
        return new GridDataBuilder();
    }

    /**
     * Clear out any objects that could be a source for changes.
     */
    @Override
    public void disposeObservers() {
        super.disposeObservers();
        // Assumes a data source is present, which holds after the builder constructor or after
        // load.
        dataSource.dispose();
    }
    
    public void setName(String name) {
        
        // equals is called on the argument, so every setter requires a non-null value.
        if (name.equals(this.name)) {
            return; /// No change
        }
        this.name = name;
        fireNameChanged(name);
    }

    @Override
    public String getName3() {
        return name;
    }
    
    @Override
    public void setDescription(String description) {
        
        if (description.equals(this.description)) {
            return; /// No change
        }
        this.description = description;
        fireDescriptionChanged(description);
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public ChangeNotifier getDataSource() {
        return dataSource;
    }

    public void setDataSource(ChangeNotifier dataSource) {
        
        if (dataSource.equals(this.dataSource)) {
            return; /// No change
        }
        this.dataSource = dataSource;
        // Observers are told before the new source is attached. Each change of data source creates
        // a new forwarder for it.
        fireDataSourceChanged(dataSource);
        
        // Enable update forwarding
        attachDataSource(this.dataSource);
    }

    public void setType(GridType gridType) {

        if (gridType.equals(this.gridType)) {
            return; /// No change
        }
        this.gridType = gridType;
        fireTypeChanged(gridType);
    }

    @Override
    public GridType getType() {
        return gridType;
    }
    
    @Override
    public Unit<?> getUnits() {
        return units;
    }

    public void setUnits(Unit<?> units) {

        if (units.equals(this.units)) {
            return; /// No change
        }
        this.units = units;
        fireUnitsChanged(units);
    }
    
    public ChangeNotifier getSource() {
        return source;
    }

    public void setSource(ChangeNotifier source) {

        if (source.equals(this.source)) {
            return; /// No change
        }
        this.source = source;
        fireSourceChanged(source);
    }
    
    /**
     * Load from a set of properties.
     *
     * @param properties The property set to load.
     */
    public void load(List<PropertyEntry> properties) {

        // Don't broadcast updates until load complete
        setEnabled(false);
        
        super.loadLastModified(properties);
        String value;

        for (PropertyEntry property : properties) {
            value = property.getValue();
            
            // Names are matched ignoring case (the file writes "Grid Type"), and unknown entries
            // are ignored. A failed unit parse is only logged, so the units keep their previous value.
            switch (property.getName().toLowerCase()) {
                case "grid":
                    setName(value);
                    break;
                case "description":
                    setDescription(value);
                    break;
                case "grid type":
                case "gridtype":
                    setType(GridType.fromInternalName(value));
                    break;
                case "units":        
                    try {
                        setUnits(SimpleUnitFormat.getInstance().parse(value));
                    } catch (MeasurementParseException ex) {
                        logger.info(() -> "Units parse failed");
                    }
                    break;
            }
        }
        
        // Create required properties
        setDataSource(ChangeNotifier.fromProperties(properties));
        
        // Create required properties initialized above
        setSource(ChangeNotifier.fromDataSource(dataSource));
        
        // Check existence of file and warn the user if not found
        final String path = dataSource.getFilePath();
        // A missing file is reported and logged but does not stop the load, so notification is
        // still re-enabled afterwards.
        if (Files.notExists(Path.of(path))) {
            ErrorProcessor.notifyError(10646, new Object[] {name, path}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            String message = String.format("Could not load grid \"%s\". File \"%s\" does not exist", name, path);
            logger.warning(() -> message);
        }
        
        // Enable change notification (since load complete)
        setEnabled(true);
    }
    
    private void attachDataSource(ChangeNotifier dataSource) {
        // The same object is passed as both of the forwarder's last two arguments.
        new DataSourceForwarder(this, dataSource, dataSource);
    }

    /**
     * Write out a description of this grid object.
     */
    @Override
    public void describe(PrintWriter out) {
        out.println("Grid: " + name);
        out.println("     Grid Type: " + gridType);
        // Description and units lines are written only when they hold something, while the name
        // and type are always written.
        if (description != null && !description.isEmpty()) {
            out.println("     Description: " + description);
        }
        if (units != null) {
            out.println("     Units: " + units.toString());
        }
        super.printLastModified(out);
        dataSource.describe(out);

        // applyDataSource runs after the data-source block has been written and before the closing
        // "End:" line.
        source.applyDataSource(dataSource);

        out.println("End:");
        out.println();
    }

    public boolean isPrecipitation() {
        // True for either precipitation grid type and false for every other type.
        return gridType.equals(GridType.PRECIPITATION_FREQUENCY)
                || gridType.equals(GridType.PRECIPITATION_NORMAL);
    }

    public boolean isRoughness() {
        return gridType.equals(GridType.ROUGHNESS);
    }
    
    @Override
    public HecTime getEndTime() {
        // The end time is the last-modified time kept by the superclass.
        return getLastModified();
    }

    @Override
    public Grid getGrid() {
        loadGrid();
        return Grid.builder().originX(grid.getGrid().getOriginX()).originY(grid.getGrid().getOriginY()).cellWidth(grid.getGrid().getDx()).cellHeight(grid.getGrid().getDy()).columns(grid.getGrid().getNx()).rows(grid.getGrid().getNy()).projection(grid.getGrid().getCrs()).build();
    }
    
    /**
     * @return The errors with the Grid in its current state (or empty).
     */
    @Override
    public Collection<String> getErrors() {

        // At most one message is produced: a missing or unreadable file skips the content check.
        // Reading the raster here lets a file that cannot be read be reported.
        Set<String> errors = new HashSet<>();
        
        // Validate that the file exists
        Path source = Paths.get(dataSource.getFilePath());
        if (!Files.exists(source)) {
            errors.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 17950, new Object[] {name, source}));
        
        // Validate that the file can be read
        } else if (getLoadedGrid() == null) {
            errors.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 10648, new Object[] {name, source}));
        
        // Validate that the data is not blank
        } else if (getGrid().getSpatialReference().isBlank()) {
            errors.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 23416, new Object[] {getName3()}));
        }
        
        return errors;
    }

    // Grid loading
    private void loadGrid() {

        // This fast path needs no lock once a raster is cached.
        if (grid != null) {
            return;
        }

        synchronized (this) {
            // A second check inside the lock lets only one thread read the file. If the read
            // throws IOException, grid stays null and the next call tries again.
            if (grid == null) {
                try (DssGridBase grdRcd = DssGridBase.open(dataSource.getFilePath(), dataSource.getDataPath())) {
                    grid = grdRcd.readRaster();
                } catch (IOException ex) {
                    logger.log(Level.SEVERE, ex, ex::getMessage);
                }
            }
        }
    }

    public DoubleRaster getLoadedGrid() {
        loadGrid();
        return grid;
    }
    
    public GridData2 copyWithName(String name) {
        
        if(name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Invalid name");
        }
        
        // The data source is copied, while the units and file source objects are passed to the new
        // item as they are. Going through the builder applies the same name, type and extension
        // checks.
        return builder().setName(name).setDescription(description).setType(gridType)
                .setDataSource(dataSource.copy()).setUnits(units).setSource(source).build();
    }

    @Override
    public boolean equals(Object obj) {
        
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        
        final GridData2 other = (GridData2) obj;
        
        // The cached raster takes no part in equality or in hashCode, so a loaded item and an
        // unloaded one with the same settings compare equal.
        return Objects.equals(this.name, other.name)
               && Objects.equals(this.description, other.description)
               && Objects.equals(this.gridType, other.gridType)
               && Objects.equals(this.dataSource, other.dataSource)
               && Objects.equals(this.units, other.units)
               && Objects.equals(this.source, other.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, description, gridType, dataSource, units, source);
    }
    
    private Stream<GridDataAdapter> gridListeners() {
        // Keeps only observers that have the grid-specific callbacks; any other observer gets only
        // the notifyObservers call.
        return getObservers().stream().filter(GridDataAdapter.class::isInstance)
                .map(GridDataAdapter.class::cast);
    }
    
    private void fireNameChanged(String name) {
        // Every fire method uses the same order: generic observers first, then the typed
        // GridDataAdapter callbacks with the new value.
        notifyObservers();
        gridListeners().forEach(o -> o.onNameChanged(name));
    }
    
    private void fireDescriptionChanged(String description) {
        notifyObservers();
        gridListeners().forEach(o -> o.onDescriptionChanged(description));
    }
    
    private void fireDataSourceChanged(ChangeNotifier dataSource) {
        notifyObservers();
        gridListeners().forEach(o -> o.onDataSourceChanged(dataSource));
    }
    
    private void fireTypeChanged(GridType type) {
        notifyObservers();
        gridListeners().forEach(o -> o.onTypeChanged(type));
    }
    
    private void fireUnitsChanged(Unit<?> units) {
        notifyObservers();
        gridListeners().forEach(o -> o.onUnitsChanged(units));
    }
    
    private void fireSourceChanged(ChangeNotifier source) {
        notifyObservers();
        gridListeners().forEach(o -> o.onSourceChanged(source));
    }
}
