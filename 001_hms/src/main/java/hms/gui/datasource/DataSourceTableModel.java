/*
 * Table model behind the data-source view. It builds one PatternRecord row for every external data
 * reference in the project (gages, paired data, time series, settings records that have a path,
 * runs, forecast variables, optimizations, depth-area analyses, Monte Carlo specifications and
 * file-specified subbasins) and shows each row as name, type and editable path. It listens to
 * every row: a row that reports isInvalid is removed, and any other row event repaints the table.
 * Observers on the managers and basins append rows for newly added objects. Filters and reloads
 * report their state to this model's own listeners through a "filter" property event, and dispose
 * detaches every observer and row.
 */
package hms.gui.datasource;

import hms.Messages;
import hms.gui.GuiListener;
import hms.gui.table.model.EditableTableModel;
import hms.model.ManagerObserver;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinObserver;
import hms.model.basin.spec.SpecificationType;
import hms.model.data.GridRecord;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysisObserver;
import hms.model.forecast.ForecastManagerObserver;
import hms.model.montecarlo.MonteCarloManagerObserver;
import hms.model.optimization.OptimizationManagerObserver;
import hms.model.element.ElementType;
import hms.model.project.RunManagerObserver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class DataSourceTableModel extends AbstractTableModel
    implements EditableTableModel, GuiListener, PropertyChangeListener {

    private final Project project;
    /**
     * Backing list in display order, and every row index the table passes in is an index into it.
     * It is package-visible so the observer classes can append to it directly, and getRows hands
     * it to filters.
     */
    final List<PatternRecord> rows;
    private final String[] columnNames;
    private final Class<?>[] columnClasses;
    private final PropertyChangeSupport changeSupport;
    
    /**
     * One BasinListener for each basin that loadRows has visited; dispose detaches them.
     */
    private final List<BasinObserver> basinWrappers;
    /**
     * These manager observers are created once in the constructor, and each one appends rows when
     * its manager reports an addition.
     */
    private final RunManagerObserver runListener;
    private final ForecastManagerObserver forecastListener;
    private final OptimizationManagerObserver optimizationListener;
    private final DepthAreaAnalysisObserver depthAreaListener;
    private final MonteCarloManagerObserver monteCarloListener;
    
    DataSourceTableModel(Project project) {
        super();
        this.project = project;
        this.rows = new ArrayList<>();
        this.changeSupport = new PropertyChangeSupport(this);
        this.columnNames = new String[]{
            Messages.getString("DataSourceName"),
            Messages.getString("DataSourceType"),
            Messages.getString("DataSourcePath")
        };
        this.columnClasses = new Class<?>[]{
            String.class,
            String.class,
            FilePathEditor.class
        };
        this.basinWrappers = new ArrayList<>();
        // The observers attach to the managers of ModelRegistry's current project, while loadRows
        // reads the managers of the project passed in.
        this.runListener = new RunListener(this, ModelRegistry.getProject().getRunManager());
        this.forecastListener = new ForecastListener(this, ModelRegistry.getProject().getForecastManager());
        this.optimizationListener = new OptimizationListener(this, ModelRegistry.getProject().getOptimizationManager());
        this.depthAreaListener = new DepthAreaListener(this, ModelRegistry.getProject().getDepthAreaAnalysisManager());
        this.monteCarloListener = new MonteCarloListener(this, ModelRegistry.getProject().getMonteCarloManager());
        // loadRows needs basinWrappers to exist already, because it adds a BasinListener for each
        // basin.
        loadRows();
    }

    @Override
    public void dispose() {
        // Remove listeners
        basinWrappers.forEach(bce -> {
            // Each BasinListener stops observing its basin; null entries are skipped.
            Optional.ofNullable(bce).ifPresent(BasinObserver::detach);
        });
        Optional.ofNullable(runListener).ifPresent(RunManagerObserver::detach);
        Optional.ofNullable(forecastListener).ifPresent(ManagerObserver::detach);
        Optional.ofNullable(optimizationListener).ifPresent(ManagerObserver::detach);
        Optional.ofNullable(depthAreaListener).ifPresent(DepthAreaAnalysisObserver::detach);
        Optional.ofNullable(monteCarloListener).ifPresent(ManagerObserver::detach);
        // Remove all entries from the data table
        disposeRows();
    }
    
    /**
     * Clear the entries, then load all entries from all data managers.
     */
    private void loadRows() {
        // Clear data, if any, from data table model
        disposeRows();
        // Add gage data
        ModelRegistry.getRecordStore().getGages()
            .forEach(gage -> rows.add(new GageEntry(gage)));
        // Add the grids read from their own files
        ModelRegistry.getRecordStore().getAllGrids().stream()
            .filter(grid -> !(grid instanceof GridRecord) && grid.getDataSource() != null)
            .forEach(grid -> rows.add(new FileGridEntry(grid)));
        // Add paired data
        ModelRegistry.getPointStore().getPairedData()
            .forEach(data -> rows.add(new PairedDataEntry(data)));
        // Add time-series data
        ModelRegistry.getSeriesStore().getSeries()
            .forEach(data -> rows.add(new SeriesEntry(data)));
        // Add the records of each group
        ModelRegistry.getSettingsStore().getGroups().forEach( store -> {
            store.getRecords().forEach( data -> {
                // Settings records with an empty path are left out of the table. The return only
                // leaves this lambda, and the loop moves on to the next record.
                if ( data.getPath().isEmpty() )
                    // Skip records without a path
                    return;
                else
                    rows.add(new RecordEntry(data));
            } );
        });
        // Get run data
        project.getRunManager().getRuns().forEach( run -> {
            rows.add(new RunEntry(run));
        });
        // Get forecast data
        project.getForecastManager().getForecasts().forEach( forecast -> {
            // Forecasts give one row per variable: a forecast with three variables adds three
            // rows, and one with no variables adds none.
            forecast.getVariables().forEach( var -> {
                rows.add(new ForecastEntry(forecast, var));
            });
        });
        // Get optimization data
        project.getOptimizationManager().getOptimizations().forEach( o -> {
            rows.add(new OptimizationEntry(o));
        });
        // Get depth-area analysis
        project.getDepthAreaAnalysisManager().getAnalyses().forEach( area -> {
            rows.add(new DataSourceEntry(area));
        });
        // Get Monte Carlo analysis data
        project.getMonteCarloManager().getSpecifications().forEach( spec -> {
            rows.add(new MonteCarloEntry(spec));
        });
        // Detach the basin listeners of any earlier load before adding new ones
        basinWrappers.forEach(bce -> Optional.ofNullable(bce).ifPresent(BasinObserver::detach));
        basinWrappers.clear();
        // Get all subbasins with file-specified data
        project.getBasinProxyList().forEach( proxy -> {
            // The basin gets its listener before its subbasins are scanned, so subbasins added
            // later also become rows. The basin comes from a proxy, and release in the finally
            // block runs even if the scan throws.
            Basin bs = proxy.getBasin();
            basinWrappers.add(new BasinListener(this, bs));
            try {
                // Every SUBBASIN element is cast to BasinLink, and only links whose specification
                // type is FILE_SPECIFIED become rows.
                bs.getElementManager().getElementsOfType(ElementType.SUBBASIN).stream()
                    .map(element -> (BasinLink)element)
                    .collect(Collectors.toList()).forEach( link -> {
                        if ( link.getSpecification().getType()
                                .equals(SpecificationType.FILE_SPECIFIED)  )
                            rows.add(new BasinEntry(link)); } );
            } finally {
                proxy.release();
            }
        });
        // Assign as model listeners for the entries
        rows.forEach(record -> record.addChangeListener(this));
    }

    @Override
    public String getColumnName(int column) {
        // The column must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
        return columnNames[column];
    }

    // Following overrides required
    @Override
    public int getRowCount() { return rows.size(); }
    
    @Override
    public int getColumnCount() { return columnNames.length; }
    
    // When rendering a specific column, get corresponding class
    @Override
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    // When editing a cell value
    @Override
    public void setValueAt(Object value, int row, int column) {
        // Only the path column is written. The value is the FilePathEditor returned by the cell
        // editor, and its trimmed text becomes the record's working path; a DataSourceEntry, for
        // example, passes that path on to its analysis only in commitPath.
        PatternRecord r = rows.get(row);

        if ( 2 == column ) {
            // Handle file chooser editing of cell
            FilePathEditor fp = (FilePathEditor)value;
            r.setPath(fp.toString());
        }
    }

    // When getting cell value
    @Override
    public Object getValueAt(int row, int column) {
        PatternRecord record = rows.get(row);

        if ( 0 == column )
            return record.getName();
        else if ( 1 == column )
            return record.getType();
        else if ( 2 == column ) {
            // A new editor is built on every call, wrapping the record's current path, and the
            // extension list limits its file chooser to those four file types.
            FilePathEditor fp = new FilePathEditor(record);
            fp.setExtensions(new String[]{"dss","tif","tiff","asc"});
            return fp;
        }

        return null;
    }

    // Whether the value of a cell may be changed
    @Override
    public boolean isEditable(int row, int column) {
        // Column 2 counts as editable here only while the record's path differs from its model's,
        // whereas isCellEditable below allows column 2 at all times. Column numbers above 2 fall
        // through to true.
        PatternRecord record = rows.get(row);

        if ( 0 == column )
            // Don't allow renaming
            return false;
        else if ( 1 == column )
            // Don't allow retyping
            return false;
        else if ( 2 == column )
            // Editable once the path differs from the model's
            return record.isPathModified();
            
        // Allow editing cells by default
        return true;
    }

    /**
     * Swing's own editing check: only column 2 opens the FilePathEditor, whatever isEditable
     * reports.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Allow only editing of "Path" column
        return column == 2;
    }
    
    List<PatternRecord> getRows() {
        return this.rows;
    }
    
    void applyFilter(DataSourceFilter fc) {
        // The filter changes the rows through this model. The event then carries the filter's
        // description, and because the old value is null it is never dropped as an unchanged
        // value.
        fc.apply(this);
        changeSupport.firePropertyChange("filter", null, fc.getDescription());
    }
    
    void removeRow(PatternRecord record) {
        // The record's own observers are disposed and this model stops listening before the record
        // leaves the list. No table event is fired here; propertyChange fires one after calling
        // this.
        record.dispose();
        record.removeChangeListener(this);
        rows.remove(record);
    }
    
    void removeRows(Collection<PatternRecord> records) {
        for ( PatternRecord record : records ) {
            removeRow(record);
        }
    }
    
    private void disposeRows() {
        // Every row is detached and disposed before the list is emptied, so no discarded row can
        // send events to this model.
        rows.forEach(row -> {
            row.removeChangeListener(this);
            row.dispose();
        });
        rows.clear();
    }
    
    void reload() {
        // Clear on-project entries, add back in
        loadRows();
        // Refresh the view
        fireTableDataChanged();
        // Inform the view the we are not filtering
        changeSupport.firePropertyChange("filter", null, Messages.getString("DataSourceNoFilter"));
    }
    
    void refreshRows() {
        // Update the path of each entry
        rows.parallelStream().forEach(row -> row.commitPath());
        // Refresh the view
        fireTableDataChanged();
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A row sends isInvalid when its model object is gone; DepthAreaNameListener does this
        // when its analysis is removed, and that row is dropped. Any other row event, such as a
        // path change, only repaints the whole table.
        if ( evt.getPropertyName().equals("isInvalid") ) {
            PatternRecord entry = (PatternRecord) evt.getSource();
            removeRow(entry);
        }
        fireTableDataChanged();
    }
    
    public void addChangeListener(PropertyChangeListener listener) {
        // These listeners receive the "filter" events from applyFilter and reload.
        changeSupport.addPropertyChangeListener(listener);
    }
    
}
