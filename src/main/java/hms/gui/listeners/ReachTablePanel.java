/*
 * Shows and edits the linear-reservoir sediment parameters of a basin's reaches as a 16-column
 * table. The constructor registers the model watchers and one ReachElementListener per reach
 * route, and then buildTable fills a SedimentTableModel from buildRowData and installs the combo
 * editors. tableChanged reacts to edits of the deposition and temperature-method columns by
 * refilling and locking the dependent cells, and commitValues writes the rows back. The inherited
 * updating flag is shared by these paths: while it is set, model events are ignored and
 * updateReach schedules nothing. releaseResources detaches every watcher and route listener.
 */
package hms.gui.listeners;

import hms.Messages;
import hms.ParamRange;
import hms.gui.components.table.CellEditor;
import hms.gui.components.table.CellEditorFactory;
import hms.gui.components.table.ComboCellEditor;
import hms.gui.components.table.RatioTable;
import hms.gui.sediment.SedimentController;
import hms.gui.table.model.SedimentTableModel;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinReachComparator;
import hms.model.basin.Reach;
import hms.model.basin.ReachComparator;
import hms.model.basin.ReachElement;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.ErosionLimitMethod;
import hms.model.basin.sediment.LinearReservoirRoute;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.sediment2.ReachDetails;
import hms.model.data.DataComparators;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.PairedDataType;
import hms.model.data.TemperatureGageComparator;
import hms.util.DataTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

/**
 * The table of the reaches that route sediment by linear reservoir: one row per reach with its
 * retention times (hours) of clay, silt, sand, gravel, cobble and boulder (columns 1 to 6), the
 * gradation curve of its bed (7), the erosion and deposition limits (8, 9), the water temperature
 * method, average and gage (10 to 12) and the bed width, depth and active layer factor (13 to
 * 15). commitValues writes the rows to each reach's sediment model and its linear reservoir
 * route; the listeners of this package keep the rows and the choices in step with the model
 * (route retention changes, diameter tables, temperature gages, the basin's grade scale).
 */
public class ReachTablePanel extends SedimentController implements DiameterTable {

    /**
     * Prefix of every message key read through text(), so text("Title") looks up the key ending in
     * Title.
     */
    private static final String KEY = "Global_SedimentLinResReach_";
    /**
     * The order matters: index g here is table column g + 1 and also the route's retention index
     * g, in both buildRowData and commitValues.
     */
    private static final String[] GRAINS = {"Clay", "Silt", "Sand", "Gravel", "Cobble", "Boulder"};

    private DiameterTableWatcher diameterWatcher;
    private TemperatureGageListener gageWatcher;
    private BasinChangeListener gradeWatcher;
    /**
     * Holds one listener per reach route; reloadReaches and releaseResources unregister them all
     * before clearing the list.
     */
    private final List<ReachElementListener> routeListeners = new Vector<>();
    private boolean autoSort;

    public ReachTablePanel(Project project, BasinModel basinModel, List<String> reachNames, boolean autoSort) {
        super(project, basinModel, reachNames);
        this.autoSort = autoSort;
        diameterWatcher = new DiameterTableWatcher(this, this, ModelRegistry.getPairedDataManager());
        gageWatcher = new TemperatureGageListener(this, this, ModelRegistry.getSeriesStore());
        gradeWatcher = new BasinChangeListener(this, this, basin.getModelSettings().getSedimentSettings());
        listenToRoutes();
        buildTable(autoSort);
    }

    private static String text(String key) {
        return Messages.get(KEY + key);
    }

    private void listenToRoutes() {
        for (ReachElement reach : getElements()) {
            // Casts without a check, so every listed element must route sediment by linear
            // reservoir, or this throws ClassCastException.
            LinearReservoirRoute route = (LinearReservoirRoute) ((Reach) reach).getSedimentModel().getRouteMethod();
            routeListeners.add(new ReachElementListener(this, this, route));
        }
    }

    @Override
    public SedimentRouteMethod getReachType() {
        return SedimentRouteMethod.LINEAR_RESERVOIR;
    }

    @Override
    public int getHelpId() {
        return 8;
    }

    @Override
    public String getTitle() {
        return text("Title").concat(" [" + basin.name() + "] ");
    }

    @Override
    protected String getPrintHeader() {
        return (Messages.get("Global_Print_Project") + " " + project.name())
                .concat("   " + Messages.get("Global_Print_Basin") + " " + basin.name())
                .concat("   " + Messages.get("Global_Print_Method"))
                .concat(" " + text("Title"));
    }

    @Override
    public String getDefaultFileName() {
        return DataTimeUtil.toFileName(basin.name() + " " + text("Title") + ".txt");
    }

    /** The reach's row is read again from the model, unless the table is being written. */
    public void updateReach(String reachName) {
        // Skipped while updating, so the panel's own writes to the model do not re-read rows
        // mid-commit, and skipped after disposal; the re-read itself runs later on the event
        // thread.
        if (!updating && !disposed) {
            SwingUtilities.invokeLater(new ReachRowUpdater(this, reachName));
        }
    }

    @Override
    protected void updateStatus(String reachName) {
        updateReach(reachName);
    }

    @Override
    protected void updateRow(int row) {
        // Deferred to the event thread, with disposed checked when the task runs because the panel
        // may be closed in between.
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                repaintRow(row);
            }
        });
    }

    /** The basin's reaches changed: the table is built again. */
    public void reloadReaches() {
        // Old listeners are removed first so that a reach kept across the reload is not watched
        // twice.
        for (ReachElementListener listener : routeListeners) {
            listener.unregister();
        }
        routeListeners.clear();
        listenToRoutes();
        buildTable(autoSort);
    }

    @Override
    public void refreshTable() {
        reloadReaches();
    }

    private void buildTable(boolean sort) {
        clearTable();
        // Set while the table is assembled, so events raised here, such as those from the editable
        // flags set by updateCellEditability, are ignored by tableChanged.
        updating = true;
        SedimentTableModel model = new SedimentTableModel(buildRowData(), columnHeaders());
        table = new RatioTable(model);
        table.setListener(this);
        model.addTableModelListener(this);
        TableColumnModel columns = table.getColumnModel();
        // Every column first gets the generic editor and width; columns 7 to 10 and 12 are then
        // given combo editors, while 11 and 13 to 15 keep text entry.
        for (int c = 0; c < columns.getColumnCount(); c++) {
            columns.getColumn(c).setCellEditor(new CellEditor(new CellEditorFactory()));
            columns.getColumn(c).setMinWidth(60);
            columns.getColumn(c).setPreferredWidth(120);
        }
        columns.getColumn(7).setCellEditor(comboEditor(diameterChoices()));
        columns.getColumn(8).setCellEditor(comboEditor(choices("None", "LengthDepth")));
        columns.getColumn(9).setCellEditor(comboEditor(choices("None", "EffectiveDepth")));
        columns.getColumn(10).setCellEditor(comboEditor(choices("Average", "TimeSeries")));
        columns.getColumn(12).setCellEditor(comboEditor(temperatureChoices()));
        model.setColumnEditable(false, 0);
        // Column 0, the reach name that commitValues uses to find each reach, is never editable;
        // columns 1 to 15 follow the basin's save permission.
        for (int c = 1; c < 16; c++) {
            model.setColumnEditable(basin.savePermitted(), c);
        }
        table.setSortable(false);
        table.getTableHeader().setReorderingAllowed(false);
        updateCellEditability();
        table.setAutoResizeMode(RatioTable.AUTO_RESIZE_OFF);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        addTablePane(new JScrollPane(table), sort);
        updating = false;
        table.repaint();
    }

    private static CellEditor comboEditor(Vector<String> choices) {
        ComboCellEditor editor = new ComboCellEditor();
        editor.setModel(new DefaultComboBoxModel<>(choices));
        return new CellEditor(editor);
    }

    private static Vector<String> choices(String first, String second) {
        Vector<String> choices = new Vector<>();
        choices.add(text(first));
        choices.add(text(second));
        // Sorted by the name comparator, so the order of the two entries follows their localized
        // text, not the order of the arguments.
        Collections.sort(choices, DataComparators.nameComparator());
        return choices;
    }

    private static Vector<String> diameterChoices() {
        Vector<String> choices = new Vector<>();
        List<PairedData> tables = ModelRegistry.listPoints(PairedDataType.DIAMETER_PERCENT_TABLE);
        Collections.sort(tables, new PairedDataComparator());
        // The no-table entry comes first, ahead of the sorted table names; commitValues turns it
        // back into an empty name.
        choices.add(text("TableNoName"));
        for (PairedData table : tables) {
            choices.add(table.getFullName());
        }
        return choices;
    }

    private static Vector<String> temperatureChoices() {
        Vector<String> choices = new Vector<>();
        List<DataGage> gages = ModelRegistry.listSeries(GageType.TEMPERATURE_GAGE);
        Collections.sort(gages, new TemperatureGageComparator());
        // Uses the same no-table text as the diameter column, so an unset gage goes back to an
        // empty name the same way.
        choices.add(text("TableNoName"));
        for (DataGage gage : gages) {
            choices.add(gage.getName4());
        }
        return choices;
    }

    private Object[] columnHeaders() {
        // Unit system 1 takes the keys ending in _En and any other value those ending in _SI; only
        // the average temperature, bed width and bed depth headers carry units.
        String units = basin.getUnitSystem() == 1 ? "_En" : "_SI";
        List<String> headers = new ArrayList<>();
        headers.add(text("Reach"));
        for (String grain : GRAINS) {
            headers.add(text(grain + "Retention"));
        }
        headers.add(text("Table"));
        headers.add(text("ErosionLimit"));
        headers.add(text("DepositionLimit"));
        headers.add(text("TemperatureMethod"));
        headers.add(text("AverageTemperature" + units));
        headers.add(text("TemperatureGage"));
        headers.add(text("BedWidth" + units));
        headers.add(text("BedDepth" + units));
        headers.add(text("ActiveBedFactor"));
        // One name, six retentions and nine more headers make 16 in all, matching the 16 columns
        // of each data row.
        return headers.toArray();
    }

    @Override
    protected Object[][] buildRowData() {
        List<ReachElement> reaches = getElements();
        if (reaches.isEmpty()) {
            // Returns null rather than an empty array, and the table model receives that null as
            // its data.
            return null;
        }
        // Sort mode 1 orders the reaches with BasinReachComparator over this basin; any other mode
        // uses ReachComparator.
        Collections.sort(reaches, getSortMode() == 1 ? new BasinReachComparator(basin) : new ReachComparator());
        Object[][] data = new Object[reaches.size()][16];
        for (int i = 0; i < reaches.size(); i++) {
            Reach reach = (Reach) reaches.get(i);
            ReachDetails details = reach.getDetails();
            LinearReservoirRoute route = (LinearReservoirRoute) reach.getSedimentModel().getRouteMethod();
            data[i][0] = reach.getName();
            for (int g = 0; g < 6; g++) {
                // A retention without a value shows as an empty cell, which commitValues later
                // passes back to setRetention as empty text.
                data[i][g + 1] = route.getParameter(g).hasValue() ? route.getParameter(g).toString() : "";
            }
            String diameter = details.getDiameter().getTableName();
            // A table name that is empty or not found among the diameter-percent tables shows the
            // no-table text. Committing that row then writes an empty table name, so a name that
            // could not be found is dropped.
            data[i][7] = diameter.isEmpty()
                    || ModelRegistry.findPointAlt(diameter, PairedDataType.DIAMETER_PERCENT_TABLE) == null
                    ? text("TableNoName") : diameter;
            data[i][8] = details.getCharacteristic().getType() == ErosionLimitMethod.CHARACTERISTIC_LENGTH
                    ? text("LengthDepth") : text("None");
            // Only the fall-velocity deposition limit uses temperature, and its method decides
            // whether column 11 (average) or 12 (gage) holds the value, with the other cell left
            // empty; with no limit, columns 10 to 12 are all empty.
            if (details.getDeposition().getType() == DepositionLimitMethod.FALL_VELOCITY) {
                data[i][9] = text("EffectiveDepth");
                if (details.isTimeSeries()) {
                    String gage = details.getTemperatureName();
                    data[i][10] = text("TimeSeries");
                    data[i][11] = "";
                    data[i][12] = gage.isEmpty() || ModelRegistry.findSeries(gage, GageType.TEMPERATURE_GAGE) == null
                            ? text("TableNoName") : gage;
                } else {
                    data[i][10] = text("Average");
                    data[i][11] = details.getAverageTemperature().isSet() ? details.getAverageTemperature().toString() : "";
                    data[i][12] = "";
                }
            } else {
                data[i][9] = text("None");
                data[i][10] = "";
                data[i][11] = "";
                data[i][12] = "";
            }
            data[i][13] = details.getBedWidth().isSet() ? details.getBedWidth().toString() : "";
            data[i][14] = details.getBedDepth().isSet() ? details.getBedDepth().toString() : "";
            data[i][15] = details.getActiveBedFactor().isSet() ? details.getActiveBedFactor().toString() : "";
        }
        return data;
    }

    /**
     * Writes every row to its reach; true when every number was taken. A text that is not a
     * number leaves that value as it was, and the other values of the rows are still written.
     */
    @Override
    public boolean commitValues(boolean closeDialog) {
        // The table is marked as editing and updating is set for the whole write, so any
        // updateReach call made while the rows are written schedules nothing.
        table.setEditing(true);
        updating = true;
        boolean allTaken = true;
        for (int i = 0; i < table.getRowCount(); i++) {
            // Each row finds its reach by the name in column 0 and casts the route as buildRowData
            // does.
            Reach reach = (Reach) basin.getElement((String) table.getValueAt(i, 0));
            ReachDetails details = reach.getDetails();
            LinearReservoirRoute route = (LinearReservoirRoute) reach.getSedimentModel().getRouteMethod();
            int errors = 0;
            for (int g = 0; g < 6; g++) {
                String retention = (String) table.getValueAt(i, g + 1);
                // Counts a bad number by parsing into a new ParamRange made from the current
                // retention; the text is still passed to setRetention on the next line, whether it
                // parses or not.
                if (new ParamRange(route.getRetention(g)).parse(retention) != 0) {
                    errors++;
                }
                route.setRetention(g, retention);
            }
            String diameter = (String) table.getValueAt(i, 7);
            details.getDiameter().setTableName(diameter.equals(text("TableNoName")) ? "" : diameter);
            // Any column 8 text other than the None text, an empty cell included, selects the
            // characteristic-length limit.
            details.setCharacteristicType(text("None").equals(table.getValueAt(i, 8))
                    ? ErosionLimitMethod.NONE : ErosionLimitMethod.CHARACTERISTIC_LENGTH);
            if (text("None").equals(table.getValueAt(i, 9))) {
                details.setDepositionMethod(DepositionLimitMethod.NONE);
            } else {
                details.setDepositionMethod(DepositionLimitMethod.FALL_VELOCITY);
                // Any column 10 text other than Average, an empty cell included, means a
                // temperature gage, and the average text in column 11 is then not parsed.
                if (text("Average").equals(table.getValueAt(i, 10))) {
                    details.setTimeSeries(false);
                    errors += details.parseAverageTemperature((String) table.getValueAt(i, 11)) != 0 ? 1 : 0;
                } else {
                    details.setTimeSeries(true);
                    String gage = (String) table.getValueAt(i, 12);
                    details.setTemperatureName(gage.equals(text("TableNoName")) ? "" : gage);
                }
            }
            // Bed values are parsed on every row whatever the deposition choice. Example: a row
            // with bad text in both bed width and bed depth gives errors 2, so allTaken becomes
            // false, and the loop still goes on to the following rows.
            errors += details.parseBedWidth((String) table.getValueAt(i, 13)) != 0 ? 1 : 0;
            errors += details.parseBedDepth((String) table.getValueAt(i, 14)) != 0 ? 1 : 0;
            errors += details.parseActiveBedFactor((String) table.getValueAt(i, 15)) != 0 ? 1 : 0;
            if (errors != 0) {
                allTaken = false;
            }
        }
        // Cleared before closeDialog so that later updates are handled again.
        updating = false;
        if (closeDialog) {
            closeDialog(false);
        }
        return allTaken;
    }

    /** With deposition None the temperature cells are locked; else the method picks average or gage. */
    @Override
    protected void updateCellEditability() {
        SedimentTableModel model = (SedimentTableModel) table.getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            // Example: with saving permitted and column 9 holding anything but the None text,
            // column 10 is editable, and Average there unlocks 11 and locks 12, while the
            // time-series text does the reverse. With None, or without permission, all three are
            // locked.
            boolean deposition = basin.savePermitted() && !text("None").equals(model.getValueAt(row, 9));
            boolean series = text("TimeSeries").equals(model.getValueAt(row, 10));
            model.setCellEditable(deposition, row, 10);
            model.setCellEditable(deposition && !series, row, 11);
            model.setCellEditable(deposition && series, row, 12);
        }
        repaint();
    }

    /** A new deposition limit or temperature method fills and locks the dependent cells. */
    @Override
    public void tableChanged(TableModelEvent e) {
        // Ignored here are inserts and deletes, events with no valid first row such as a structure
        // change, and any event while updating, including those raised by the writes below.
        if (e.getType() != TableModelEvent.UPDATE || e.getFirstRow() < 0 || updating) {
            return;
        }
        // the cells written here (and their editable flags) raise events of their own
        updating = true;
        try {
            SedimentTableModel model = (SedimentTableModel) table.getModel();
            int row = e.getFirstRow();
            // Only the event's first row is handled, so a multi-row update refills just that one
            // row.
            if (e.getColumn() == 9) {
                if (text("None").equals(model.getValueAt(row, 9))) {
                    model.setValueAt("", row, 10);
                    model.setValueAt("", row, 11);
                    model.setValueAt("", row, 12);
                } else {
                    // A newly chosen limit starts with the Average method and the reach's stored
                    // average temperature, not with whatever the row held before.
                    ReachDetails details = ((Reach) basin.getElement((String) model.getValueAt(row, 0))).getDetails();
                    model.setValueAt(text("Average"), row, 10);
                    model.setValueAt(details.getAverageTemperature().isSet() ? details.getAverageTemperature().toString() : "", row, 11);
                    model.setValueAt("", row, 12);
                }
                updateCellEditability();
            } else if (e.getColumn() == 10) {
                String method = (String) model.getValueAt(row, 10);
                // An empty method, as left when column 9 was set to None, leaves the row as it is;
                // the finally block still clears updating.
                if (method == null || method.isEmpty()) {
                    return;
                }
                ReachDetails details = ((Reach) basin.getElement((String) model.getValueAt(row, 0))).getDetails();
                if (text("Average").equals(method)) {
                    model.setValueAt(details.getAverageTemperature().isSet() ? details.getAverageTemperature().toString() : "", row, 11);
                    model.setValueAt("", row, 12);
                } else {
                    // The gage cell is refilled from the stored name, with the no-table text for
                    // an empty one. Unlike buildRowData, this shows a stored name that is missing
                    // from the registry as it stands.
                    String gage = details.getTemperatureName();
                    model.setValueAt(gage.isEmpty() ? text("TableNoName") : gage, row, 12);
                    model.setValueAt("", row, 11);
                }
                updateCellEditability();
            }
        } finally {
            updating = false;
        }
    }

    /**
     * Swaps the item list of the combo already in column 7; the casts rely on buildTable having
     * installed a CellEditor wrapping a ComboCellEditor there.
     */
    @Override
    protected void updateDiameterChoices() {
        ((ComboCellEditor) ((CellEditor) table.getColumnModel().getColumn(7).getCellEditor()).getEditor())
                .setModel(new DefaultComboBoxModel<>(diameterChoices()));
    }

    /**
     * Does the same for the temperature gage combo in column 12.
     */
    @Override
    protected void updateTemperatureChoices() {
        ((ComboCellEditor) ((CellEditor) table.getColumnModel().getColumn(12).getCellEditor()).getEditor())
                .setModel(new DefaultComboBoxModel<>(temperatureChoices()));
    }

    @Override
    protected void replaceDiameterName(String oldName, String newName) {
        replaceIn(7, oldName, newName);
    }

    @Override
    protected void replaceTemperatureName(String oldName, String newName) {
        replaceIn(12, oldName, newName);
    }

    /**
     * Rewrites every cell in the column whose text matches oldName under the name comparator. Each
     * write is an update event that tableChanged passes over, because the column is neither 9 nor
     * 10.
     */
    private void replaceIn(int column, String oldName, String newName) {
        SedimentTableModel model = (SedimentTableModel) table.getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            if (DataComparators.nameComparator().equals((String) model.getValueAt(row, column), oldName)) {
                model.setValueAt(newName, row, column);
            }
        }
    }

    @Override
    public void releaseResources() {
        // Each watcher is unregistered once and its field set to null, so a second call skips it;
        // the route listeners are unregistered and the list emptied.
        super.releaseResources();
        if (diameterWatcher != null) {
            diameterWatcher.unregister();
            diameterWatcher = null;
        }
        if (gageWatcher != null) {
            gageWatcher.unregister();
            gageWatcher = null;
        }
        if (gradeWatcher != null) {
            gradeWatcher.detach();
            gradeWatcher = null;
        }
        for (ReachElementListener listener : routeListeners) {
            listener.unregister();
        }
        routeListeners.clear();
    }
}
