/*
 * Shows the SWAT-filtered reaches of a basin in a ten-column table, one row per reach, and writes
 * edited cells back to each reach's ReachDetails. The constructor creates the diameter and
 * temperature handlers, loads one ElementSelectionAdapter per reach, then calls buildTable.
 * buildTable fills the model from buildRowData and installs a combo or text editor on each column.
 * Edits to the deposition and temperature-method columns arrive in tableChanged, which rewrites
 * the dependent cells and their editability; updateEditableCells applies the same rules to every
 * row. applyEdits copies all rows into the model objects, and the shared suppressUpdates flag
 * drops reach-change refreshes while a build or an apply is running.
 */
package hms.gui.sediment;

import hms.Messages;
import hms.util.DataTimeUtil;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.components.table.CellEditor;
import hms.gui.components.table.CellEditorFactory;
import hms.gui.components.table.ComboCellEditor;
import hms.gui.components.table.HeaderRenderer;
import hms.gui.components.table.RatioTable;
import hms.gui.components.table.ReportTableListener;
import hms.gui.table.model.SedimentTableModel;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinReachComparator;
import hms.model.basin.ReachComparator;
import hms.model.basin.ReachElement;
import hms.model.basin.sediment.ErosionLimitMethod;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.sediment2.ReachDetails;
import hms.model.data.DataCatalog;
import hms.model.data.DataComparators;
import hms.model.data.DataGage;
import hms.model.data.GageManager;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.PairedDataType;
import hms.model.data.TemperatureGageComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel for viewing and editing the SWAT sediment parameters of the reaches in a basin.
 */
public class SwatReachSedimentPanel extends SedimentTablePanel implements ReportTableListener, TableModelListener
{

    /**
     * Created in the constructor with this panel passed twice. releaseResources disposes it and
     * sets it to null, so a later release skips it.
     */
    private DiameterTableAdapter2 diameterHandler;
    private TemperatureGageAdapter temperatureHandler;
    /**
     * Holds one adapter per reach loaded by loadReaches, each built on that reach's details table.
     * releaseResources disposes them and empties the list.
     */
    private List<ElementSelectionAdapter> reachRows = new Vector<ElementSelectionAdapter>();

    /**
     * Public constructor that intializes each of the handler classes and builds the GUI elements for the panel.
     * 
     * @param project Reference to project instance that houses all application data.
     * 
     * @param basin The basin to which this component is associated.
     * 
     * @param isDataDirty When true indicates data is different than what is being shown on the screen. Label the window
     *            with a flag when this is the case.
     * 
     */
    public SwatReachSedimentPanel(Project project, BasinModel basin, List<String> list, boolean isDataDirty)
    {
        super(project, basin, list);

        // The handlers are created before the rows are loaded and the table is built, so they
        // already exist when the first table event or refresh reaches this panel.
        DataCatalog catalog = ModelRegistry.getDataCatalog();
        GageManager gageManager = ModelRegistry.getGageManager();
        diameterHandler = new DiameterTableAdapter2(this, this, catalog);
        temperatureHandler = new TemperatureGageAdapter(this, this, gageManager);

        loadReaches(list);
        buildTable(isDataDirty);
    }

    /**
     * Creates one ElementSelectionAdapter per SWAT reach of the basin and keeps it in reachRows.
     * The constructor calls this before buildTable.
     */
    @SuppressWarnings("unchecked")
    protected void loadReaches(List<String> list)
    {
        // Stays null when dataContext is neither INITIAL_SELECTION nor ALL_ELEMENTS; the size call
        // below needs one of the two branches to have run.
        List elements = null;

        if (dataContext.equals(SelectionMode.INITIAL_SELECTION))
        {
            // INITIAL_SELECTION keeps only the reaches named in list, while ALL_ELEMENTS takes
            // every reach of the basin. Both pass ElementFilter.SWAT.
            elements = basin.getReaches(list, SedimentRouteMethod.SWAT);
        }
        else if (dataContext.equals(SelectionMode.ALL_ELEMENTS))
        {
            elements = basin.getReaches(SedimentRouteMethod.SWAT);
        }

        ReachDetails details;
        ElementSelectionAdapter adapter;
        ReachElement element;
        int size = elements.size();

        for (int i = 0; i < size; i++)
        {
            element = (ReachElement) elements.get(i);
            details = element.getReachDetails();

            // Each adapter is tied to the table object of one reach's details and is stored in
            // reachRows so that releaseResources can dispose it.
            adapter = new ElementSelectionAdapter(this, this, details.getTable());
            reachRows.add(adapter);
        }
    }

    /** Returns the title to be used for this topic. */
    @Override
    public String getTitle()
    {
        // For a basin named Upper the result is the localized title followed by " [Upper] ",
        // including the trailing space.
        return Messages.get("Global_SedimentSWATReach_Title").concat(" [" + basin.name() + "] ");
    }

    /** Returns the header string for the report. */
    @Override
    protected String getPrintHeader()
    {
        // Builds a single line from the project label and name, the basin label and name, and the
        // method label with the SWAT reach title, with three spaces between groups.
        StringBuilder buf = new StringBuilder(Messages.get("Global_Print_Project") + " " + project.name());
        buf.append("   ").append(Messages.get("Global_Print_Basin")).append(" ").append(basin.name());
        buf.append("   ").append(Messages.get("Global_Print_Method"));
        buf.append(" ").append(Messages.get("Global_SedimentSWATReach_Title"));

        return buf.toString();
    }

    /** Returns the default file name to be used as the table is saved. */
    @Override
    public String getDefaultFileName()
    {
        // Forms "<basin name> <title>.txt" and passes the whole string through DataTimeUtil.format
        // before returning it.
        StringBuilder buf = new StringBuilder(basin.name());
        buf.append(" ").append(Messages.get("Global_SedimentSWATReach_Title"))
            .append(".txt");

        return DataTimeUtil.format(buf.toString());
    }

    @Override
    public void releaseResources()
    {
        // The superclass releases first. Each handler is then disposed once and its field set to
        // null, so a repeated call skips it.
        super.releaseResources();

        if (diameterHandler != null)
        {
            diameterHandler.dispose();
            diameterHandler = null;
        }

        if (temperatureHandler != null)
        {
            temperatureHandler.dispose();
            temperatureHandler = null;
        }

        // Clear the row listeners.
        if (reachRows.size() > 0)
        {
            // Iterates over a copy, so the loop does not depend on reachRows staying unchanged
            // while adapters are disposed. Clearing reachRows afterwards makes a second call do
            // nothing here.
            List list = new ArrayList(reachRows);
            ElementSelectionAdapter adapter;

            for (Iterator i = list.iterator(); i.hasNext();)
            {
                adapter = (ElementSelectionAdapter) i.next();
                adapter.dispose();
                adapter = null;
            }
            list.clear();
            reachRows.clear();
        }
    }

    @Override
    public int getReportType()
    {
        return 8;
    }

    /**
     * Public accessor to return the selected sediment method associated with this GUI panel.
     * 
     * @return Element filter specifing sediment method
     */
    @Override
    public SedimentRouteMethod getSedimentMethod()
    {
        return SedimentRouteMethod.SWAT;
    }

    /** Builds the table for viewing and editing the reach parameters. */
    @SuppressWarnings("unchecked")
    public void buildTable(boolean isDataDirty)
    {
        // suppressUpdates stays true until the scroll pane is shown at the end. Any reach change
        // reported while the model and editors are replaced is therefore dropped by
        // notifyReachChanged instead of queued.
        clearContent();
        // Prevent row refresh logic during this table build process.
        suppressUpdates = true;

        // Create the model and set the columns and make the ratio table.
        Object[] headers = getColumnHeaders(basin.getUnitSystem());
        // buildRowData yields one ten-cell row per reach, in the same column order as the headers
        // and as the column setup below.
        Object[][] data = buildRowData();

        SedimentTableModel model = new SedimentTableModel(data, headers);
        table = new RatioTable(model);
        table.setReportListener(this);
        // Registering this panel as model listener routes every cell update to tableChanged. That
        // method rewrites columns 4 to 6 when column 3 or 4 changes.
        model.addTableModelListener(this);

        // Set alignment, header renderers and editors on the columns.
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn aColumn;
        AlignedCellRenderer cellRenderer;
        HeaderRenderer heads;

        // Configure row cell elements.
        aColumn = columnModel.getColumn(0);

        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        cellRenderer.setAligned(true);
        aColumn.setCellRenderer(cellRenderer);

        aColumn.setHeaderRenderer(new HeaderRenderer());

        CellEditorFactory editorFactory = new CellEditorFactory();
        CellEditor cellEditor = new CellEditor(editorFactory);
        aColumn.setCellEditor(cellEditor);

        // -------------------------------------
        // Configuration for the table column.
        // -------------------------------------
        Vector list = new Vector();
        // Choices for column 1 are the no-name label first, then the full names of all
        // diameter-percent tables sorted by PairedDataComparator. refreshDiameterTableChoices
        // later rebuilds the same list.
        List tables = ModelRegistry.listPoints(PairedDataType.DIAMETER_PERCENT_TABLE);
        Collections.sort(tables, new PairedDataComparator());
        PairedData tableChild;

        String tblName = Messages.get("Global_SedimentSWATReach_TableNoName");
        list.add(tblName);

        for (int i = 0; i < tables.size(); i++)
        {
            tableChild = (PairedData) tables.get(i);
            list.add(tableChild.getFullName());
        }

        aColumn = columnModel.getColumn(1);

        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setAligned(true);
        aColumn.setCellRenderer(cellRenderer);

        heads = new HeaderRenderer();
        aColumn.setHeaderRenderer(heads);
        ComboCellEditor comboEditor = new ComboCellEditor();
        comboEditor.setModel(new DefaultComboBoxModel(list));
        cellEditor = new CellEditor(comboEditor);
        aColumn.setCellEditor(cellEditor);

        // -----------------------------------------------
        // Configuration for the characteristic method table column.
        // -----------------------------------------------
        list = new Vector();
        // Column 2 offers only None or the length-depth label. Sorting the pair with the string
        // comparator makes their order depend on the localized text, not on the order they are
        // added.
        String type1 = Messages.get("Global_SedimentSWATReach_None");
        String type2 = Messages.get("Global_SedimentSWATReach_LengthDepth");
        list.add(type1);
        list.add(type2);
        Collections.sort(list, DataComparators.getStringComparator());

        aColumn = columnModel.getColumn(2);

        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setAligned(true);
        aColumn.setCellRenderer(cellRenderer);

        heads = new HeaderRenderer();
        aColumn.setHeaderRenderer(heads);
        comboEditor = new ComboCellEditor();
        comboEditor.setModel(new DefaultComboBoxModel(list));
        cellEditor = new CellEditor(comboEditor);
        aColumn.setCellEditor(cellEditor);

        // -----------------------------------------------
        // Configuration for the deposition method table column.
        // -----------------------------------------------
        list = new Vector();
        // Column 3 offers None or the effective-depth label. Choosing effective depth in the table
        // makes tableChanged switch on the temperature columns for that row.
        type1 = Messages.get("Global_SedimentSWATReach_None");
        type2 = Messages.get("Global_SedimentSWATReach_EffectiveDepth");
        list.add(type1);
        list.add(type2);
        Collections.sort(list, DataComparators.getStringComparator());
        aColumn = columnModel.getColumn(3);

        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setAligned(true);
        aColumn.setCellRenderer(cellRenderer);

        heads = new HeaderRenderer();
        aColumn.setHeaderRenderer(heads);
        comboEditor = new ComboCellEditor();
        comboEditor.setModel(new DefaultComboBoxModel(list));
        cellEditor = new CellEditor(comboEditor);
        aColumn.setCellEditor(cellEditor);

        // -----------------------------------------------
        // Configuration for the temperature method table column.
        // -----------------------------------------------
        list = new Vector();
        // Column 4 chooses between a single average temperature in column 5 and a gage in column
        // 6. updateEditableCells and tableChanged keep only the matching cell editable.
        type1 = Messages.get("Global_SedimentSWATReach_Average");
        type2 = Messages.get("Global_SedimentSWATReach_TimeSeries");
        list.add(type1);
        list.add(type2);
        Collections.sort(list, DataComparators.getStringComparator());
        aColumn = columnModel.getColumn(4);

        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setAligned(true);
        aColumn.setCellRenderer(cellRenderer);

        heads = new HeaderRenderer();
        aColumn.setHeaderRenderer(heads);
        comboEditor = new ComboCellEditor();
        comboEditor.setModel(new DefaultComboBoxModel(list));
        cellEditor = new CellEditor(comboEditor);
        aColumn.setCellEditor(cellEditor);

        // -----------------------------------------------
        // Configuration for column with temperature value.
        // -----------------------------------------------
        aColumn = columnModel.getColumn(5);

        // Column 5 is free text. applyEdits parses it with parseEffectiveDepth only when the row
        // has a deposition method other than None and uses the average method.
        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setAligned(true);
        aColumn.setCellRenderer(cellRenderer);

        aColumn.setHeaderRenderer(new HeaderRenderer());

        editorFactory = new CellEditorFactory();
        cellEditor = new CellEditor(editorFactory);
        aColumn.setCellEditor(cellEditor);

        // -----------------------------------------------
        // Configuration for the gage table column.
        // -----------------------------------------------
        list = new Vector();
        // Column 6 lists the no-name label, then temperature gages sorted by
        // TemperatureGageComparator and shown through getName4. refreshTemperatureGageChoices
        // rebuilds this list later.
        List gages = ModelRegistry.listSeries(GageType.TEMPERATURE_GAGE);
        Collections.sort(gages, new TemperatureGageComparator());
        DataGage gageChild;

        tblName = Messages.get("Global_SedimentSWATReach_TableNoName");
        list.add(tblName);

        for (int i = 0; i < gages.size(); i++)
        {
            gageChild = (DataGage) gages.get(i);
            list.add(gageChild.getName4());
        }

        aColumn = columnModel.getColumn(6);

        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setAligned(true);
        aColumn.setCellRenderer(cellRenderer);

        heads = new HeaderRenderer();
        aColumn.setHeaderRenderer(heads);

        comboEditor = new ComboCellEditor();
        comboEditor.setModel(new DefaultComboBoxModel(list));
        cellEditor = new CellEditor(comboEditor);
        aColumn.setCellEditor(cellEditor);
        // -----------------------------------------------
        // Configuration for column with Bed Width value.
        // -----------------------------------------------
        aColumn = columnModel.getColumn(7);

        // Columns 7 to 9 are free-text cells. applyEdits hands their text to parseErosionLimit,
        // parseDepositionLimit and parseActiveBedFactor, in that order.
        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setAligned(true);
        aColumn.setCellRenderer(cellRenderer);

        aColumn.setHeaderRenderer(new HeaderRenderer());

        editorFactory = new CellEditorFactory();
        cellEditor = new CellEditor(editorFactory);
        aColumn.setCellEditor(cellEditor);
        // -----------------------------------------------
        // Configuration for column with Bed Depth value.
        // -----------------------------------------------
        aColumn = columnModel.getColumn(8);

        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setAligned(true);
        aColumn.setCellRenderer(cellRenderer);

        aColumn.setHeaderRenderer(new HeaderRenderer());

        editorFactory = new CellEditorFactory();
        cellEditor = new CellEditor(editorFactory);
        aColumn.setCellEditor(cellEditor);
        // -----------------------------------------------
        // Configuration for column with Active Bed Factor value.
        // -----------------------------------------------
        aColumn = columnModel.getColumn(9);

        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setAligned(true);
        aColumn.setCellRenderer(cellRenderer);

        aColumn.setHeaderRenderer(new HeaderRenderer());

        editorFactory = new CellEditorFactory();
        cellEditor = new CellEditor(editorFactory);
        aColumn.setCellEditor(cellEditor);

        // ------------------------------
        // Finish configuring the viewer.
        // -------------------------------
        table.setCellSelectionEnabled(true);

        // Disable all editing. Then if user can save results,
        // turn on editing for only the value cells.
        model.setEditable(false, 0);

        // Column 0 holds the reach name that applyEdits uses to find each reach, so it is never
        // editable. The switch here works per column, and updateEditableCells, called after the
        // remaining table setup, then narrows columns 4 to 6 row by row.
        if (basin.savePermitted())
        {
            // enable editing for columns 1-9
            model.setEditable(true, 1);
            model.setEditable(true, 2);
            model.setEditable(true, 3);
            model.setEditable(true, 4);
            model.setEditable(true, 5);
            model.setEditable(true, 6);
            model.setEditable(true, 7);
            model.setEditable(true, 8);
            model.setEditable(true, 9);
        }
        else
        {
            // disable editing for all columns
            model.setEditable(false, 1);
            model.setEditable(false, 2);
            model.setEditable(false, 3);
            model.setEditable(false, 4);
            model.setEditable(false, 5);
            model.setEditable(false, 6);
            model.setEditable(false, 7);
            model.setEditable(false, 8);
            model.setEditable(false, 9);
        }

        table.setRowSelectionEnabled(false);
        table.setColumnSelectionEnabled(false);
        table.setGridVisible(false);
        table.setSortColumn(0);
        table.getTableHeader().setReorderingAllowed(false);

        // Setup according to the current data context.
        updateEditableCells();

        // Every column, column 0 included, gets the same 60/120/180 pixel limits. Ten columns at
        // 120 give a preferred width of 1200.
        TableColumn tColumn = columnModel.getColumn(0);
        tColumn.setMinWidth(60);
        tColumn.setPreferredWidth(120);
        tColumn.setMaxWidth(180);

        for (int i = 1; i < columnModel.getColumnCount(); i++)
        {
            tColumn = columnModel.getColumn(i);
            tColumn.setMinWidth(60);
            tColumn.setPreferredWidth(120);
            tColumn.setMaxWidth(180);
        }

        // Put the components in the panel.
        JScrollPane scrollPane = new JScrollPane(table);
        // With AUTO_RESIZE_OFF the columns keep their own widths instead of shrinking to fit. The
        // scroll pane then shows a horizontal bar whenever the view is narrower than the columns.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Default to single interval selection mode.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // The first row is selected only when a row exists, so an empty table gets no selection
        // interval.
        if (table.getRowCount() > 0)
        {
            table.getSelectionModel().setSelectionInterval(0, 0);
        }
        // Updates are re-enabled only after the new content has been shown.
        showContent(scrollPane, isDataDirty);
        suppressUpdates = false;
        table.repaint();
    }

    /**
     * Writes every table row into the ReachDetails of the reach named in column 0. Returns true
     * only if none of the parse calls reported a nonzero code.
     */
    @Override
    public boolean applyEdits(boolean showSuccessMsg)
    {
        // suppressUpdates stays true for the whole loop, so reach changes reported while details
        // are being written are not queued as row updates.
        table.setEditing(true);
        suppressUpdates = true;
        // Starts true and becomes false for good once any row reports a parse error. The caller
        // receives this value even though all rows are still written.
        boolean shouldResetOnReopen = true;

        String reachName;
        int logicalRow;
        int rowCount = table.getRowCount();

        for (logicalRow = 0; logicalRow < rowCount; logicalRow++)
        {
            // Declared per row and left at 0 when the row skips the effective-depth parse, so only
            // the parses that actually ran can turn the result false.
            int errorCode = 0;
            // Get reach information.
            reachName = (String) table.getValueAt(logicalRow, 0);
            // Values are read by view row, and the loop visits every row. The reach is found by
            // the name in column 0.
            ReachDetails details = basin.findReach(reachName).getReachDetails();

            // Diameter table name
            String tblName = (String) table.getValueAt(logicalRow, 1);

            // The no-name label maps back to an empty table name. Any other choice is stored as
            // the table name exactly as shown.
            if (tblName.compareTo(Messages.get("Global_SedimentSWATReach_TableNoName")) == 0)
            {
                details.getTable().setTableName("");
            }
            else
            {
                details.getTable().setTableName(tblName);
            }

            // Is there a characteristic length?
            String depositionValue = (String) table.getValueAt(logicalRow, 2);

            // Column 2 only tells None apart from anything else. Any other value becomes
            // CHARACTERISTIC_LENGTH.
            if (depositionValue.compareTo(Messages.get("Global_SedimentSWATReach_None")) == 0)
            {
                details.setCharacteristicType(ErosionLimitMethod.NONE);
            }
            else
            {
                details.setCharacteristicType(ErosionLimitMethod.CHARACTERISTIC_LENGTH);
            }

            // Get deposition information.
            depositionValue = (String) table.getValueAt(logicalRow, 3);

            // With deposition None, columns 4 to 6 are not read at all and the temperature
            // settings in details stay as they were.
            if (depositionValue.compareTo(Messages.get("Global_SedimentSWATReach_None")) == 0)
            {
                details.setDepositionMethod(DepositionLimitMethod.NONE);
            }
            else
            {
                details.setDepositionMethod(DepositionLimitMethod.FALL_VELOCITY);
                depositionValue = (String) table.getValueAt(logicalRow, 4);

                // Average stores the column 5 text as the effective depth. Any other method value
                // is treated as time series and stores the gage from column 6. For example, a row
                // with effective depth, Average and a nonzero code from parseEffectiveDepth makes
                // the method return false.
                if (depositionValue.compareTo(Messages.get("Global_SedimentSWATReach_Average")) == 0)
                {
                    details.setUseTimeSeries(false);

                    String depthString = (String) table.getValueAt(logicalRow, 5);

                    errorCode = details.parseEffectiveDepth(depthString);
                }
                else
                {
                    details.setUseTimeSeries(true);

                    String tempGage = (String) table.getValueAt(logicalRow, 6);

                    // The no-name label stores an empty gage name.
                    if (tempGage.compareTo(Messages.get("Global_SedimentSWATReach_TableNoName")) == 0)
                    {
                        details.setTemperatureGageName("");
                    }
                    else
                    {
                        details.setTemperatureGageName(tempGage);
                    }
                }
            }

            // Get bed width and bed depth.
            String errMsg = (String) table.getValueAt(logicalRow, 7);
            // These three parses run for every row, whatever its deposition method. A nonzero code
            // from any of them counts as an invalid number below.
            int rc1 = details.parseErosionLimit(errMsg);

            errMsg = (String) table.getValueAt(logicalRow, 8);
            int rc2 = details.parseDepositionLimit(errMsg);

            // Get factor.
            errMsg = (String) table.getValueAt(logicalRow, 9);
            int rc3 = details.parseActiveBedFactor(errMsg);

            // Determine if the user specified an invalid number.
            if (errorCode != 0 || rc1 != 0 || rc2 != 0 || rc3 != 0)
            {
                shouldResetOnReopen = false;
            }
        }

        suppressUpdates = false;

        // The dirty flag is cleared only when the caller asks for the success message. The result
        // is returned either way, even after parse errors.
        if (showSuccessMsg)
        {
            setDataDirty(false);
        }
        return shouldResetOnReopen;
    }

    @Override
    protected Object[][] buildRowData()
    {
        // Rows come from getElements, not from reachRows. A null or empty list gives null data.
        List elements = getElements();

        if (elements == null || elements.size() < 1) return null;

        int size = elements.size();

        if (size < 1) return null;

        // Sort order 1 orders the reaches with BasinReachComparator for this basin and 0 with
        // ReachComparator. Any other value keeps the list order.
        if (getSortOrder() == 1)
            Collections.sort(elements, new BasinReachComparator(basin));
        else if (getSortOrder() == 0)
            Collections.sort(elements, new ReachComparator());

        // Ten cells per row, indexed as in getColumnHeaders. Cells that do not apply get empty
        // strings rather than null.
        Object[][] data = new Object[size][10];

        // Get reach name details.
        ReachElement element;
        ReachDetails details;

        for (int ROW = 0; ROW < size; ROW++)
        {
            element = (ReachElement) elements.get(ROW);
            data[ROW][0] = element.getName();

            // An empty or null table name shows the no-name label. The registry check below also
            // replaces any name for which findPointAlt finds no diameter-percent table.
            details = element.getReachDetails();
            // Get diameter table information.
            if (details.getTable().getTableName() != null
                && details.getTable().getTableName().length() > 0)
            {
                data[ROW][1] = details.getTable().getTableName();
            }
            else
            {
                data[ROW][1] = Messages.get("Global_SedimentSWATReach_TableNoName");
            }

            if (ModelRegistry.findPointAlt(details.getTable().getTableName(),
                PairedDataType.DIAMETER_PERCENT_TABLE) == null)
                data[ROW][1] = Messages.get("Global_SedimentSWATReach_TableNoName");

            // Get the characteristic length capacity method.
            if (details.getCharacteristicObj().getType().equals(ErosionLimitMethod.CHARACTERISTIC_LENGTH))
            {
                data[ROW][2] = Messages.get("Global_SedimentSWATReach_LengthDepth");
            }
            else
            {
                data[ROW][2] = Messages.get("Global_SedimentSWATReach_None");
            }

            // Determine data values based on the method.
            if (details.getDepositionMethodObj().getType().equals(DepositionLimitMethod.FALL_VELOCITY))
            {
                // FALL_VELOCITY rows show the effective-depth label and fill columns 4 to 6. Every
                // other method shows None with those three cells empty.
                data[ROW][3] = Messages.get("Global_SedimentSWATReach_EffectiveDepth");

                // isManualEntry selects the time-series display: column 5 is empty and column 6
                // shows the gage name, replaced by the no-name label when findSeries finds no
                // temperature gage of that name. Otherwise column 4 shows Average, column 6 is
                // empty and column 5 shows the average temperature when set.
                if (details.isManualEntry())
                {
                    data[ROW][4] = Messages.get("Global_SedimentSWATReach_TimeSeries");
                    data[ROW][5] = new String();

                    if (details.getTemperatureGageName() != null
                        && details.getTemperatureGageName().length() > 0)
                    {
                        data[ROW][6] = details.getTemperatureGageName();
                    }
                    else
                    {
                        data[ROW][6] = Messages.get("Global_SedimentSWATReach_TableNoName");
                    }

                    if (ModelRegistry.findSeries(details.getTemperatureGageName(),
                        GageType.TEMPERATURE_GAGE) == null)
                        data[ROW][6] = Messages.get("Global_SedimentSWATReach_TableNoName");
                }
                else
                {

                    data[ROW][4] = Messages.get("Global_SedimentSWATReach_Average");
                    data[ROW][6] = new String();

                    if (details.getAverageTemperatureObj().isSet())
                    {
                        data[ROW][5] = details.getAverageTemperatureObj().toString();
                    }
                    else
                    {
                        data[ROW][5] = new String();
                    }
                }
            }
            else
            {
                data[ROW][3] = Messages.get("Global_SedimentSWATReach_None");

                data[ROW][4] = new String();
                data[ROW][5] = new String();
                data[ROW][6] = new String();
            }

            // Get bed width, bed depth, and active bed factor information.
            if (details.getBedWidthObj().isSet())
            {
                // Each of columns 7 to 9 shows the value's text only when isSet reports a value.
                // Otherwise the cell holds an empty string.
                data[ROW][7] = details.getBedWidthObj().toString();
            }
            else
            {
                data[ROW][7] = new String();
            }

            if (details.getBedDepthObj().isSet())
            {
                data[ROW][8] = details.getBedDepthObj().toString();
            }
            else
            {
                data[ROW][8] = new String();
            }

            if (details.getActiveBedFactorObj().isSet())
            {
                data[ROW][9] = details.getActiveBedFactorObj().toString();
            }
            else
            {
                data[ROW][9] = new String();
            }

        }
        return data;
    }

    @Override
    protected void refreshRowLater(int row)
    {
        // Posts a RowRefreshTask to the event-dispatch thread, so the row is refreshed after the
        // current event has finished rather than inside it.
        SwingUtilities.invokeLater(new RowRefreshTask(this, row));
    }

    @Override
    protected void notifyReachChanged(String reachName)
    {
        // While suppressUpdates is set, reach changes are dropped, not deferred. Otherwise a
        // ReachTableRowUpdater for that reach name is posted to the event thread.
        if (suppressUpdates) return;

        SwingUtilities.invokeLater(new ReachTableRowUpdater(this, reachName));
    }

    /** Returns an array containing the column headers */
    private Object[] getColumnHeaders(int units)
    {
        // Header slots follow the column layout of buildRowData. A basin unit system of 1 selects
        // the _En keys for columns 5, 7 and 8; any other value selects the _SI keys.
        String[] columnNames = new String[10];
        columnNames[0] = Messages.get("Global_SedimentSWATReach_Reach");
        columnNames[1] = Messages.get("Global_SedimentSWATReach_Table");
        columnNames[2] = Messages.get("Global_SedimentSWATReach_ErosionLimit");
        columnNames[3] = Messages.get("Global_SedimentSWATReach_DepositionLimit");
        columnNames[4] = Messages.get("Global_SedimentSWATReach_TemperatureMethod");

        if (basin.getUnitSystem() == 1)
        {
            columnNames[5] = Messages.get("Global_SedimentSWATReach_AverageTemperature_En");
            columnNames[7] = Messages.get("Global_SedimentSWATReach_BedWidth_En");
            columnNames[8] = Messages.get("Global_SedimentSWATReach_BedDepth_En");
        }
        else
        {
            columnNames[5] = Messages.get("Global_SedimentSWATReach_AverageTemperature_SI");
            columnNames[7] = Messages.get("Global_SedimentSWATReach_BedWidth_SI");
            columnNames[8] = Messages.get("Global_SedimentSWATReach_BedDepth_SI");
        }

        columnNames[6] = Messages.get("Global_SedimentSWATReach_TemperatureGage");
        columnNames[9] = Messages.get("Global_SedimentSWATReach_ActiveBedFactor");

        return columnNames;
    }

    protected void refreshDiameterTableChoices()
    {
        // Produces the same order as buildTable, because the no-name label is inserted at index 0
        // after the sorted names are added.
        Vector list = new Vector();
        List tables = ModelRegistry.listPoints(PairedDataType.DIAMETER_PERCENT_TABLE);
        Collections.sort(tables, new PairedDataComparator());
        PairedData tableChild;

        for (int i = 0; i < tables.size(); i++)
        {
            tableChild = (PairedData) tables.get(i);
            list.add(tableChild.getFullName());
        }
        list.add(0, Messages.get("Global_SedimentSWATReach_TableNoName"));

        DefaultComboBoxModel model = new DefaultComboBoxModel(list);

        // Change the editor for the diameter column.
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn aColumn;

        aColumn = columnModel.getColumn(1);

        // Only the combo model of the existing editor is replaced. The casts need column 1 to
        // still hold the CellEditor that wraps a ComboCellEditor, as buildTable installs it.
        CellEditor cEditor = (CellEditor) aColumn.getCellEditor();
        ComboCellEditor comboEditor = (ComboCellEditor) cEditor.getEditorComponent();
        comboEditor.setModel(model);
    }

    protected void renameDiameterTable(String oldName, String newName)
    {
        // Change the name of any diameter table that humans may have edited.
        SedimentTableModel model = (SedimentTableModel) table.getModel();
        int rows = model.getRowCount();
        String s;

        for (int i = 0; i < rows; i++)
        {
            // Only cells equal to oldName under the shared string comparator are replaced.
            // tableChanged acts only on columns 3 and 4, so an update to column 1 changes nothing
            // else.
            s = (String) model.getValueAt(i, 1);
            if (DataComparators.getStringComparator().equals(s, oldName)) model.setValueAt(newName, i, 1);
        }
    }

    protected void renameTemperatureGage(String oldName, String newName)
    {
        // Change the name of any gage that humans may have edited.
        SedimentTableModel model = (SedimentTableModel) table.getModel();
        int rows = model.getRowCount();
        String s;

        for (int i = 0; i < rows; i++)
        {
            // Applies the same replacement to gage names in column 6. Empty cells and no-name
            // labels stay unchanged unless oldName equals that text.
            s = (String) model.getValueAt(i, 6);
            if (DataComparators.getStringComparator().equals(s, oldName)) model.setValueAt(newName, i, 6);
        }
    }

    protected void refreshTemperatureGageChoices()
    {
        // Builds the same layout as the column 6 list in buildTable.
        Vector list = new Vector();
        List gages = ModelRegistry.listSeries(GageType.TEMPERATURE_GAGE);
        DataGage gageChild;

        Collections.sort(gages, new TemperatureGageComparator());
        for (int i = 0; i < gages.size(); i++)
        {
            gageChild = (DataGage) gages.get(i);
            list.add(gageChild.getName4());
        }
        list.add(0, Messages.get("Global_SedimentSWATReach_TableNoName"));

        DefaultComboBoxModel model = new DefaultComboBoxModel(list);

        // Change the editor for the gage column.
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn aColumn;

        aColumn = columnModel.getColumn(6);

        CellEditor cEditor = (CellEditor) aColumn.getCellEditor();
        ComboCellEditor comboEditor = (ComboCellEditor) cEditor.getEditorComponent();
        comboEditor.setModel(model);
    }

    /**
     * Changes a table cell's values, and/or its editability, depending on the value of a different cell.
     */
    @Override
    protected void updateEditableCells()
    {
        SedimentTableModel model = (SedimentTableModel) table.getModel();
        int rows = model.getRowCount();

        // Per-row rules when saving is permitted: deposition None locks columns 4 to 6, method
        // TimeSeries opens 4 and 6 and locks 5, and anything else, including Average, opens 4 and
        // 5 and locks 6. Without permission, columns 4 to 6 are locked in every row. For example,
        // an effective-depth row with Average leaves column 5 editable for the temperature and
        // column 6 locked.
        for (int i = 0; i < rows; i++)
        {
            if (basin.savePermitted())
            {
                if (((String) model.getValueAt(i, 3)).compareTo(Messages.get("Global_SedimentSWATReach_None")) == 0)
                {
                    // Non-editable cell.
                    model.setEditable(false, i, 4);
                    model.setEditable(false, i, 5);
                    model.setEditable(false, i, 6);
                }
                else if (((String) model.getValueAt(i, 4)).compareTo(Messages.get("Global_SedimentSWATReach_TimeSeries")) == 0)
                {
                    // Editable cell.
                    model.setEditable(true, i, 4);
                    model.setEditable(true, i, 6);

                    // Non-editable cell.
                    model.setEditable(false, i, 5);
                }
                else
                {
                    // Editable method cell, non-editable gage cell.
                    model.setEditable(true, i, 4);
                    model.setEditable(false, i, 6);

                    // Editable cell.
                    model.setEditable(true, i, 5);
                }
            }
            else
            {
                // Non-editable column, all cells.
                model.setEditable(false, i, 4);
                model.setEditable(false, i, 5);
                model.setEditable(false, i, 6);
            }
        }
    }

    /** Someone made a change to the table, integrate the results. */
    @Override
    public void tableChanged(TableModelEvent e)
    {
        // Handles only UPDATE events that name column 3 or 4. An event for all columns carries
        // TableModelEvent.ALL_COLUMNS and matches neither branch, and only the first row of the
        // event is processed.
        if (e.getType() == TableModelEvent.UPDATE)
        {
            if (e.getColumn() == 3)
            {
                SedimentTableModel model = (SedimentTableModel) table.getModel();
                int row = e.getFirstRow();

                // Switching deposition to None blanks and locks columns 4 to 6. If the model
                // reports the empty string written to column 4, the column 4 branch below has
                // nothing to do.
                if (((String) model.getValueAt(row, 3)).compareTo(Messages.get("Global_SedimentSWATReach_None")) == 0)
                {
                    model.setValueAt("", row, 4);
                    model.setEditable(false, row, 4);
                    model.setValueAt("", row, 5);
                    model.setEditable(false, row, 5);
                    model.setValueAt("", row, 6);
                    model.setEditable(false, row, 6);
                }
                else
                {
                    // Switching to effective depth resets the method to Average and refills column
                    // 5 from the stored average temperature. Any gage choice is cleared, and the
                    // reach is found by the name in column 0.
                    String reachName = (String) model.getValueAt(row, 0);
                    ReachDetails details = basin.findReach(reachName).getReachDetails();

                    // The user selected Effective Depth. Modify the current row.
                    model.setValueAt(Messages.get("Global_SedimentSWATReach_Average"), row, 4);
                    model.setEditable(true, row, 4);

                    if (details.getAverageTemperatureObj().isSet())
                    {
                        model.setValueAt(details.getAverageTemperatureObj().toString(), row, 5);
                    }
                    else
                    {
                        model.setValueAt("", row, 5);
                    }
                    model.setEditable(true, row, 5);
                    model.setValueAt("", row, 6);
                    model.setEditable(false, row, 6);
                }

                repaint();
            }
            else if (e.getColumn() == 4)
            {
                SedimentTableModel model = (SedimentTableModel) table.getModel();
                int row = e.getFirstRow();
                String value = (String) model.getValueAt(row, 4);

                // The method cell is empty after deposition has been set to None, so nothing
                // changes.
                if (value == null || value.length() <= 0)
                {
                    // Nothing to update for an empty method cell.
                }
                else if (value.compareTo(Messages.get("Global_SedimentSWATReach_Average")) == 0)
                {
                    String reachName = (String) model.getValueAt(row, 0);
                    ReachDetails details = basin.findReach(reachName).getReachDetails();

                    if (details.getAverageTemperatureObj().isSet())
                    {
                        model.setValueAt(details.getAverageTemperatureObj().toString(), row, 5);
                    }
                    else
                    {
                        model.setValueAt("", row, 5);
                    }
                    model.setEditable(true, row, 5);
                    model.setValueAt("", row, 6);
                    model.setEditable(false, row, 6);
                }
                else
                {
                    // Any non-empty method other than Average is treated as time series. The
                    // stored gage name, or the no-name label, goes into column 6, and column 5 is
                    // blanked and locked.
                    String reachName = (String) model.getValueAt(row, 0);
                    ReachDetails details = basin.findReach(reachName).getReachDetails();

                    if (details.getTemperatureGageName() != null
                        && details.getTemperatureGageName().length() > 0)
                    {
                        model.setValueAt(details.getTemperatureGageName().toString(), row, 6);
                    }
                    else
                    {
                        model.setValueAt(Messages.get("Global_SedimentSWATReach_TableNoName"), row, 6);
                    }
                    model.setEditable(true, row, 6);
                    model.setValueAt("", row, 5);
                    model.setEditable(false, row, 5);
                }
                repaint();
            }
        }
    }

}
