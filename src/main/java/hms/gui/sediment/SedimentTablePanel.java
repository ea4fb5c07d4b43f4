package hms.gui.sediment;

import hms.gui.components.table.RatioTable;
import hms.gui.components.table.ReportTableListener;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.sediment.SedimentRouteMethod;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The base of the reach sediment tables: one table row per reach of a basin that routes sediment
 * by the table's sediment method, either the reaches named when the table was opened or all of
 * them. The panel holds the basin open (acquired from its model) until it is disposed. A subclass
 * builds its table (buildRowData and its own columns), writes the edited rows back to the reaches
 * and keeps its rows and its combo choices in step with the model's events.
 * <p>
 * The tables name their steps differently; each step stands under each of its names here, the
 * names calling one another, so that the one a table overrides is reached whichever is called
 * (dispose / release / releaseResources, commitValues / commitTable / applyEdits, and the row
 * refreshes).
 */
public abstract class SedimentTablePanel extends JPanel implements TableModelListener, ReportTableListener {

    protected final Project project;
    private final BasinModel basinModel;
    /** The open basin; elements and elementManager are the same basin under other names. */
    public Basin basin;
    protected Basin elements;
    protected Basin elementManager;
    /** The reach names the table was opened with. */
    public final List<String> initialSelection;
    public SelectionMode selectionMode;
    /** The selection mode under the names the other tables read it by. */
    protected SelectionMode dataContext;
    protected SelectionMode driver;
    public RatioTable table;
    /** Set while the table is built or written back, so model events queue no row refreshes. */
    protected boolean updating;
    protected boolean suppressUpdates;
    public boolean disposed;
    private boolean modified;
    private boolean autoSort;
    private JScrollPane tablePane;

    /**
     * A table of the named reaches; with no names, of every reach of the basin that uses the
     * table's method.
     */
    protected SedimentTablePanel(Project project, BasinModel basinModel, List<String> reachNames) {
        super(new BorderLayout());
        this.project = project;
        this.basinModel = basinModel;
        this.basin = basinModel.acquire();
        this.elements = basin;
        this.elementManager = basin;
        this.initialSelection = reachNames == null ? new ArrayList<>() : new ArrayList<>(reachNames);
        this.selectionMode = initialSelection.isEmpty() ? SelectionMode.ALL_ELEMENTS : SelectionMode.INITIAL_SELECTION;
        this.dataContext = selectionMode;
        this.driver = selectionMode;
    }

    // -- what a table is -------------------------------------------------------------------------- //

    public abstract String getTitle();

    protected abstract String getPrintHeader();

    public abstract String getDefaultFileName();

    /** The table's cells, one row per reach (null when there are none). */
    protected abstract Object[][] buildRowData();

    @Override
    public abstract void tableChanged(TableModelEvent e);

    /** The sediment route method whose reaches the table shows. */
    public SedimentRouteMethod getReachType() {
        return getMethod();
    }

    public SedimentRouteMethod getMethod() {
        return getSedimentMethod();
    }

    public SedimentRouteMethod getSedimentMethod() {
        return getReachType();
    }

    /** The help topic of the table. */
    public int getHelpId() {
        return getMethodId();
    }

    public int getMethodId() {
        return getReportType();
    }

    public int getReportType() {
        return getHelpId();
    }

    // -- rows --------------------------------------------------------------------------------------- //

    /** The reaches the table covers, by its selection mode, in the basin's order. */
    protected List<ReachElement> getElements() {
        if (selectionMode == SelectionMode.INITIAL_SELECTION) {
            return basin.getElements(initialSelection, getReachType());
        }
        return basin.getAllElements(getReachType());
    }

    protected List getRows() {
        return getElements();
    }

    /** 0 orders the rows by reach name, 1 as the basin computes its reaches. */
    protected int getSortMode() {
        return autoSort ? 1 : 0;
    }

    protected int getSortOrder() {
        return getSortMode();
    }

    // -- the table on the panel ------------------------------------------------------------------- //

    /** Takes the table off the panel before it is built again. */
    protected void clearTable() {
        if (tablePane != null) {
            remove(tablePane);
            tablePane = null;
        }
        if (table != null) {
            table.getModel().removeTableModelListener(this);
        }
    }

    protected void clearContent() {
        clearTable();
    }

    /** Shows the scroll pane of the table; with autoSort, later builds order the rows as the basin computes. */
    protected void addTablePane(JScrollPane pane, boolean autoSort) {
        this.autoSort = autoSort;
        if (tablePane != null) {
            remove(tablePane);
        }
        tablePane = pane;
        add(pane, BorderLayout.CENTER);
        revalidate();
    }

    /** Shows the scroll pane of the table, the table marked as modified or not. */
    protected void showContent(JScrollPane pane, boolean modified) {
        addTablePane(pane, autoSort);
        setModified(modified);
    }

    protected void setModified(boolean modified) {
        this.modified = modified;
    }

    protected void setDataDirty(boolean dirty) {
        setModified(dirty);
    }

    public boolean isModified() {
        return modified;
    }

    /** Rebuilds the table from the model; the subclass's build does it, the base only has the rows. */
    protected void reset() {
        clearTable();
        revalidate();
        repaint();
    }

    // -- writing back ------------------------------------------------------------------------------- //

    /**
     * Writes every row back to its reach; true when every value was taken. With closeDialog the
     * window of the table closes afterwards.
     */
    public boolean commitValues(boolean closeDialog) {
        return commitTable(closeDialog);
    }

    public boolean commitTable(boolean closeDialog) {
        return applyEdits(closeDialog);
    }

    public boolean applyEdits(boolean closeDialog) {
        return commitValues(closeDialog);
    }

    /** Closes the window that holds the table; with commit, the rows are written back first. */
    protected void closeDialog(boolean commit) {
        if (commit) {
            commitValues(false);
        }
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.setVisible(false);
            window.dispose();
        }
        dispose();
    }

    // -- model events -------------------------------------------------------------------------------- //

    /** A row's cells changed in the model and are redrawn. */
    protected void updateRow(int row) {
        onIndexChanged(row);
    }

    protected void onIndexChanged(int row) {
        refreshRowLater(row);
    }

    protected void refreshRowLater(int row) {
        updateRow(row);
    }

    /** A reach's sediment settings changed; its row is read again. */
    protected void updateStatus(String reachName) {
        onLabelChanged(reachName);
    }

    protected void onLabelChanged(String reachName) {
        notifyReachChanged(reachName);
    }

    protected void notifyReachChanged(String reachName) {
        updateStatus(reachName);
    }

    public void updateReachRow(String reachName) {
        updateStatus(reachName);
    }

    public void refreshRow(String reachName) {
        updateStatus(reachName);
    }

    /** Sets which cells of each row may be edited, from the row's current cells. */
    protected void updateCellEditability() {
        updateRowEditability();
    }

    protected void updateRowEditability() {
        updateEditableCells();
    }

    protected void updateEditableCells() {
        updateCellEditability();
    }

    /**
     * The diameter-percent tables changed; the table's choices of them are built again. The
     * tables build them under three names, each table overriding one.
     */
    public void refreshDiameterTables() {
        updateDiameterChoices();
    }

    protected void updateDiameterChoices() {
        refreshDiameterCombo();
    }

    protected void refreshDiameterCombo() {
        refreshDiameterTableChoices();
    }

    protected void refreshDiameterTableChoices() {
        updateDiameterChoices();
    }

    /** A diameter-percent table was renamed (or removed, the new name the no-table text). */
    public void replaceDiameterTable(String oldName, String newName) {
        replaceDiameterName(oldName, newName);
    }

    protected void replaceDiameterName(String oldName, String newName) {
        renameDiameterTable(oldName, newName);
    }

    protected void renameDiameterTable(String oldName, String newName) {
        replaceDiameterName(oldName, newName);
    }

    /** The temperature gages changed; the table's choices of them are built again. */
    public void refreshTemperatureGages() {
        updateTemperatureChoices();
    }

    protected void updateTemperatureChoices() {
        refreshTemperatureCombo();
    }

    protected void refreshTemperatureCombo() {
        refreshTemperatureGageChoices();
    }

    protected void refreshTemperatureGageChoices() {
        updateTemperatureChoices();
    }

    /** A temperature gage was renamed (or removed, the new name the no-gage text). */
    public void replaceTemperatureGage(String oldName, String newName) {
        replaceTemperatureName(oldName, newName);
    }

    protected void replaceTemperatureName(String oldName, String newName) {
        renameTemperatureGage(oldName, newName);
    }

    protected void renameTemperatureGage(String oldName, String newName) {
        replaceTemperatureName(oldName, newName);
    }

    /** Repaints the cells of a row. */
    protected void repaintRow(int row) {
        if (table != null && row >= 0 && row < table.getRowCount()) {
            Rectangle first = table.getCellRect(row, 0, true);
            Rectangle last = table.getCellRect(row, table.getColumnCount() - 1, true);
            table.repaint(first.union(last));
        }
    }

    // -- end ------------------------------------------------------------------------------------------ //

    /** Lets go of the table's listeners and of the basin. */
    public void dispose() {
        release();
    }

    public void release() {
        releaseResources();
    }

    public void releaseResources() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (table != null) {
            table.getModel().removeTableModelListener(this);
        }
        basinModel.release();
    }
}
