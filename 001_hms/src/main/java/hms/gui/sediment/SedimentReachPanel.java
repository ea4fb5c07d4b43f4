/*
 * Shows a basin's reaches in a ten-column Swing table of sediment settings and writes edited
 * values back to each reach's ReachDetails. The constructor creates helpers tied to this panel and
 * the point and series stores, one ElementNameCollector per reach, and then builds the table.
 * buildRowData turns each ReachDetails into display strings, and commitValues parses those strings
 * back. tableChanged and updateCellEditability keep the deposition and temperature columns (3 to
 * 6) consistent with each other. The shared updating flag marks bulk work so that updateStatus
 * does not queue row refreshes during it.
 */
package hms.gui.sediment;

import hms.Messages;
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
import hms.util.DataTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Column positions are fixed throughout: 0 reach, 1 diameter table, 2 erosion limit, 3 deposition
 * limit, 4 temperature method, 5 average temperature, 6 temperature gage, 7 bed width, 8 bed
 * depth, 9 active bed factor. getColumnHeaders, buildRowData, buildTable, commitValues and
 * tableChanged all address columns by these indexes, so any change to the layout must be made in
 * every one of them.
 */
public class SedimentReachPanel extends SedimentTablePanel
    implements ReportTableListener, TableModelListener
{
    /**
     * Built from the point store in the constructor, with this panel passed in twice; dispose
     * releases it and sets it to null.
     */
    private DiameterTableListener2 diameterHelper;
    /**
     * Built from the series store in the constructor, with this panel passed in twice; dispose
     * releases it and sets it to null.
     */
    private TemperatureGageListener2 gageHelper;
    /**
     * Holds one collector per reach, added in buildRows; dispose releases each one and then
     * empties the list.
     */
    private List<ElementNameCollector> rowHelpers = new Vector();
    
    /**
     * Order matters here: super must set basin, project and the selection mode before buildRows
     * reads them, and the helpers are created before any rows or table exist.
     */
    public SedimentReachPanel(Project project, BasinModel basin, List<String> reachNames, boolean _autoSort)
    {
        super(project, basin, reachNames);

        DataCatalog pointStore = ModelRegistry.getPointStore();
        GageManager seriesStore = ModelRegistry.getSeriesStore();
        
        diameterHelper = new DiameterTableListener2(this, this, pointStore);
        gageHelper = new TemperatureGageListener2(this, this, seriesStore);
        
        // Row helpers are created before buildTable, so they exist before the first table model is
        // built.
        buildRows(reachNames);        
        
        buildTable(_autoSort);
    }

    /**
     * Only INITIAL_SELECTION and ALL_ELEMENTS assign elements; INITIAL_SELECTION looks reaches up
     * by the given names, and ALL_ELEMENTS takes every element of the basin. Both use
     * ElementFilter.NONE, the same filter returned by getReachType.
     */
    protected void buildRows(List<String> reachNames) {
        
        List<ReachElement> elements = null;
        
        if (selectionMode.equals(SelectionMode.INITIAL_SELECTION)) {
        	elements = basin.getElementsByName(reachNames, SedimentRouteMethod.NONE);
        }
        else if (selectionMode.equals(SelectionMode.ALL_ELEMENTS)) {
        	elements = basin.getAllElements(SedimentRouteMethod.NONE);
        }
        
        int count = elements.size();
        
        for (int i = 0; i < count; ++i) {
            ReachElement reach = elements.get(i);
            ReachDetails details = reach.getDetails();
            // Each collector receives the reach's diameter object from its ReachDetails, so the
            // list holds one collector per element, in the basin's order.
            ElementNameCollector rowHelper = new ElementNameCollector(this, this, details.getDiameter());
            rowHelpers.add(rowHelper);
        }        
    }
    
    @Override
    public String getTitle()
    {
        // Appends the basin name in brackets with a trailing space; for a basin named Main the
        // result is the localized title followed by " [Main] ".
        return Messages.get("Global_SedimentNONEReach_Title").concat(" [" + basin.name() + "] ");
    }

    @Override
    protected String getPrintHeader()
    {
        // Builds one line of the form project label and name, basin label and name, method label
        // and the sediment title, separated by three spaces.
        return (Messages.get("Global_Print_Project") + " " + project.name())
                    .concat("   " + Messages.get("Global_Print_Basin") + " " + basin.name())
                    .concat("   " + Messages.get("Global_Print_Method"))
                    .concat(" " + Messages.get("Global_SedimentNONEReach_Title"));
    }

    @Override
    public String getDefaultFileName() 
    {        
        // Joins basin name, title and ".txt" (for example "Main <title>.txt") and passes the whole
        // string through DataTimeUtil.toFileName before returning it.
        StringBuilder sb = new StringBuilder(basin.name()).append(" ").
            append(Messages.get("Global_SedimentNONEReach_Title")).append(".txt");
        
        String filename = DataTimeUtil.toFileName(sb.toString());
        
        return filename;
    }    
    
    @Override
    public void dispose() 
    {
        // The superclass is disposed first. Each helper field is then nulled after release, so a
        // second dispose call skips it.
        super.dispose();
        
        if (diameterHelper != null) {
            diameterHelper.dispose();
            diameterHelper = null;
        }
        
        if (gageHelper != null) {
            gageHelper.dispose();
            gageHelper = null;
        }
        
        if (rowHelpers.size() > 0) {
            
            // Disposal iterates over a copy, so rowHelpers itself is not being iterated while each
            // collector's dispose runs. Both lists are cleared afterwards.
            List<ElementNameCollector> moddishHelpers = new ArrayList(rowHelpers);
            
            for (ElementNameCollector ce : moddishHelpers) {
                ce.dispose();
                ce = null;
            }
            
            moddishHelpers.clear();
            rowHelpers.clear();
        }
        
    }    

    @Override
    public int getHelpId() 
    {
        return 8;
    } 
    
    @Override
    public SedimentRouteMethod getReachType() 
    {
        // Matches the ElementFilter.NONE used when rows are gathered in buildRows.
        return SedimentRouteMethod.NONE;
    }    
    
    /**
     * Rebuilds the whole table from the current model state. updating stays true from here until
     * the scroll pane is added, so updateStatus ignores status changes raised during the rebuild.
     */
    public void buildTable(boolean _autoSort) {
    
        clearTable();
                
        updating = true;
        
        Object[] headers = getColumnHeaders(basin.getUnitSystem());
        Object[][] data = buildRowData();
        // buildRowData returns null when there are no reaches; that null is passed to the model
        // constructor unchanged.
        SedimentTableModel model = new SedimentTableModel(data, headers);
        table = new RatioTable(model);
        table.setListener(this);
        // Registering this panel as a model listener routes every later cell update to
        // tableChanged. That method drives the dependent columns 4 to 6.
        model.addTableModelListener(this);
        
        TableColumnModel columnModel = table.getColumnModel();
        
        // constrain the reach column

        TableColumn reachColumn = columnModel.getColumn(0);
        
        {
            // The reach column is left-aligned while all the other columns are right-aligned. Its
            // editor is never used, because column 0 is made read-only below.
            AlignedCellRenderer reachRenderer = new AlignedCellRenderer();
            reachRenderer.setHorizontalAlignment(SwingConstants.LEADING);
            reachRenderer.setFilled(true);
            reachColumn.setCellRenderer(reachRenderer);
            reachColumn.setHeaderRenderer(new HeaderRenderer());
    
            CellEditorFactory factory = new CellEditorFactory();
            CellEditor editor = new CellEditor(factory);
            reachColumn.setCellEditor(editor);        
        }

        
        // constrain diameter table column
        
        Vector diameterChoices = new Vector();
        
            // Diameter choices put the "no table" entry first, followed by every diameter-percent
            // table's full name sorted by PairedDataComparator. updateDiameterChoices rebuilds the
            // list in the same layout.
            List<PairedData> diameterTableList = ModelRegistry.listPoints(PairedDataType.DIAMETER_PERCENT_TABLE);
            Collections.sort(diameterTableList, new PairedDataComparator());

            // This placeholder is the text that commitValues turns into an empty table name, and
            // that buildRowData shows when a reach's table is empty or cannot be found.
            diameterChoices.add(Messages.get("Global_SedimentNONEReach_TableNoName") );
            for (int i = 0; i < diameterTableList.size(); i++)
                diameterChoices.add(diameterTableList.get(i).getFullName());
        
        TableColumn diameterColumn = columnModel.getColumn(1);

        {   
            AlignedCellRenderer diameterRenderer = new AlignedCellRenderer();
            diameterRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
            diameterRenderer.setFilled(true);
            diameterColumn.setCellRenderer(diameterRenderer);
            diameterColumn.setHeaderRenderer(new HeaderRenderer());
            
            // Column 1 editor is a CellEditor wrapping a ComboCellEditor; updateDiameterChoices
            // casts to exactly this pair to swap in a new model.
            ComboCellEditor diameterEditor = new ComboCellEditor();
            DefaultComboBoxModel diameterModel = new DefaultComboBoxModel(diameterChoices);
            diameterEditor.setModel(diameterModel);
            diameterColumn.setCellEditor(new CellEditor(diameterEditor));
        }
        
        // constrain erosion (characteristic) column
        
        Vector erosionChoices = new Vector();

            // Erosion offers two texts: None, and the length/depth option that commitValues stores
            // as CHARACTERISTIC_LENGTH.
            String noneErosion = Messages.get("Global_SedimentNONEReach_None");
            String byLength = Messages.get("Global_SedimentNONEReach_LengthDepth");
            erosionChoices.add(noneErosion);
            erosionChoices.add(byLength);
            
            // The sort is by localized name, so the order shown depends on the language.
            // commitValues and tableChanged compare the text, not the index, so the order has no
            // effect on the stored values.
            Collections.sort(erosionChoices, DataComparators.nameComparator());            
        
        TableColumn erosionColumn = columnModel.getColumn(2);

        {   
            AlignedCellRenderer erosionRenderer = new AlignedCellRenderer();
            erosionRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
            erosionRenderer.setFilled(true);
            erosionColumn.setCellRenderer(erosionRenderer);
            erosionColumn.setHeaderRenderer(new HeaderRenderer());
            
            ComboCellEditor erosionEditor = new ComboCellEditor();
            DefaultComboBoxModel erosionModel = new DefaultComboBoxModel(erosionChoices);
            erosionEditor.setModel(erosionModel);
            erosionColumn.setCellEditor(new CellEditor(erosionEditor));
        }
        
        // constrain deposition column
        
        Vector depositionChoice = new Vector();
        
            // Deposition offers None and the effective-depth option that commitValues stores as
            // DepositionMethod.FALL_VELOCITY. Any other stored method is shown as None by
            // buildRowData.
            String none = Messages.get("Global_SedimentNONEReach_None");
            String effectiveDepth = Messages.get("Global_SedimentNONEReach_EffectiveDepth");
            
            depositionChoice.add(none);
            depositionChoice.add(effectiveDepth);
            Collections.sort(depositionChoice, DataComparators.nameComparator());
            
        TableColumn depositionColumn = columnModel.getColumn(3);       
        
        {   
            AlignedCellRenderer depositionRenderer = new AlignedCellRenderer();
            depositionRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
            depositionRenderer.setFilled(true);
            depositionColumn.setCellRenderer(depositionRenderer);
            depositionColumn.setHeaderRenderer(new HeaderRenderer());
            
            ComboCellEditor depositionEditor = new ComboCellEditor();
            DefaultComboBoxModel depositionModel = new DefaultComboBoxModel(depositionChoice);
            depositionEditor.setModel(depositionModel);
            depositionColumn.setCellEditor(new CellEditor(depositionEditor));
        }
        
        // constrain Temperature Method column

        Vector methodChoice = new Vector();
        
            // Temperature method offers Average, which uses column 5, and Time Series, which uses
            // the gage in column 6. The choice decides which of the two cells
            // updateCellEditability unlocks.
            String average = Messages.get("Global_SedimentNONEReach_Average");
            String series = Messages.get("Global_SedimentNONEReach_TimeSeries");
            
            methodChoice.add(average);
            methodChoice.add(series);
            Collections.sort(methodChoice, DataComparators.nameComparator());
            
        TableColumn methodColumn = columnModel.getColumn(4);       
        
        {   
            AlignedCellRenderer methodRenderer = new AlignedCellRenderer();
            methodRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
            methodRenderer.setFilled(true);
            methodColumn.setCellRenderer(methodRenderer);
            methodColumn.setHeaderRenderer(new HeaderRenderer());
            
            ComboCellEditor methodEditor = new ComboCellEditor();
            DefaultComboBoxModel methodModel = new DefaultComboBoxModel(methodChoice);
            methodEditor.setModel(methodModel);
            methodColumn.setCellEditor(new CellEditor(methodEditor));
        }
        
        // constrain Average Temperature column
        
        TableColumn tempColumn = columnModel.getColumn(5);

        {   
            // Average temperature, bed width, bed depth and active bed factor use the same
            // free-text editor as the reach column. Their text is parsed only in commitValues.
            AlignedCellRenderer tempRenderer = new AlignedCellRenderer();
            tempRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
            tempRenderer.setFilled(true);
            tempColumn.setCellRenderer(tempRenderer);
            tempColumn.setHeaderRenderer(new HeaderRenderer());

            CellEditorFactory factory = new CellEditorFactory();
            CellEditor editor = new CellEditor(factory);
            tempColumn.setCellEditor(editor);        
        }
        
        // constrain Temperature Gage column
        
        Vector temperatureChoices = new Vector();
        
            // Gage choices are built like the diameter list: the placeholder first, then
            // temperature gages sorted by TemperatureGageComparator and shown through getName4.
            // updateTemperatureChoices rebuilds the list in the same layout.
            List<DataGage> temperatureList = ModelRegistry.listSeries(GageType.TEMPERATURE_GAGE);
            Collections.sort(temperatureList, new TemperatureGageComparator());
            
            temperatureChoices.add(Messages.get("Global_SedimentNONEReach_TableNoName"));
            for (int i = 0; i < temperatureList.size(); i++)
                temperatureChoices.add(temperatureList.get(i).getName4());
        
        TableColumn temperatureColumn = columnModel.getColumn(6);

        {   
            AlignedCellRenderer temperatureRenderer = new AlignedCellRenderer();
            temperatureRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
            temperatureRenderer.setFilled(true);
            temperatureColumn.setCellRenderer(temperatureRenderer);
            temperatureColumn.setHeaderRenderer(new HeaderRenderer());
            
            // updateTemperatureChoices relies on this CellEditor-around-ComboCellEditor pairing
            // for column 6.
            ComboCellEditor temperatureEditor = new ComboCellEditor();
            DefaultComboBoxModel temperatureModel = new DefaultComboBoxModel(temperatureChoices);
            temperatureEditor.setModel(temperatureModel);
            temperatureColumn.setCellEditor(new CellEditor(temperatureEditor));
        }
        
        // constrain Bed Width column
        
        TableColumn bedWidthColumn = columnModel.getColumn(7);

        {   
            AlignedCellRenderer bedWidthRenderer = new AlignedCellRenderer();
            bedWidthRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
            bedWidthRenderer.setFilled(true);
            bedWidthColumn.setCellRenderer(bedWidthRenderer);
            bedWidthColumn.setHeaderRenderer(new HeaderRenderer());

            CellEditorFactory factory = new CellEditorFactory();
            CellEditor editor = new CellEditor(factory);
            bedWidthColumn.setCellEditor(editor);        
        }
        
        // constrain Bed Depth column
        
        TableColumn bedDepthColumn = columnModel.getColumn(8);

        {   
            AlignedCellRenderer bedDepthRenderer = new AlignedCellRenderer();
            bedDepthRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
            bedDepthRenderer.setFilled(true);
            bedDepthColumn.setCellRenderer(bedDepthRenderer);
            bedDepthColumn.setHeaderRenderer(new HeaderRenderer());

            CellEditorFactory factory = new CellEditorFactory();
            CellEditor editor = new CellEditor(factory);
            bedDepthColumn.setCellEditor(editor);        
        }

        // constrain Active Bed Factor column
        
        TableColumn activeBedFactorColumn = columnModel.getColumn(9);

        {   
            AlignedCellRenderer activeBedFactorRenderer = new AlignedCellRenderer();
            activeBedFactorRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
            activeBedFactorRenderer.setFilled(true);
            activeBedFactorColumn.setCellRenderer(activeBedFactorRenderer);
            activeBedFactorColumn.setHeaderRenderer(new HeaderRenderer());

            CellEditorFactory factory = new CellEditorFactory();
            CellEditor editor = new CellEditor(factory);
            activeBedFactorColumn.setCellEditor(editor);        
        }        
        
        // set cell editability
        
        table.setCellSelectionEnabled(true);

            // The reach name is never editable, because commitValues and tableChanged use it to
            // find the basin element through getElementByName.
            model.setColumnEditable(false, 0);
        
        // Column-level editability of columns 1 to 9 follows basin.savePermitted(). Columns 4 to 6
        // are then narrowed per cell by updateCellEditability.
        if (basin.savePermitted()) {            
            model.setColumnEditable(true, 1);
            model.setColumnEditable(true, 2);
            model.setColumnEditable(true, 3);
            model.setColumnEditable(true, 4);
            model.setColumnEditable(true, 5);
            model.setColumnEditable(true, 6);
            model.setColumnEditable(true, 7);
            model.setColumnEditable(true, 8);
            model.setColumnEditable(true, 9);
        }
        else {
            model.setColumnEditable(false, 1);
            model.setColumnEditable(false, 2);
            model.setColumnEditable(false, 3);
            model.setColumnEditable(false, 4);
            model.setColumnEditable(false, 5);
            model.setColumnEditable(false, 6);
            model.setColumnEditable(false, 7);
            model.setColumnEditable(false, 8);
            model.setColumnEditable(false, 9);
        }       
        
        // With sorting and column reordering turned off, view indexes equal model indexes.
        // getColumnModel().getColumn(n) and table.getValueAt therefore address the same columns
        // and rows as the model and tableChanged.
        table.setRowsSortable(false); 
        table.setColumnsSortable(false);        
        table.setSortable(false);
        table.setSortMode(0);
        table.getTableHeader().setReorderingAllowed(false);

        // Runs after the column flags are set, so that its per-cell flags for columns 4 to 6 take
        // effect over them.
        updateCellEditability();
        
        TableColumn column = columnModel.getColumn(0);               
        // Every column, including column 0, gets the same 60/120/180 width limits. The loop from
        // index 1 applies the same values again to the remaining columns.
        column.setMinWidth(60);
        column.setPreferredWidth(120);
        column.setMaxWidth(180);

        for (int i = 1; i < columnModel.getColumnCount(); i++) {
            column = columnModel.getColumn(i);               
            column.setMinWidth(60);
            column.setPreferredWidth(120);
            column.setMaxWidth(180);
        }
                
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Auto-resize is off, so the preferred widths hold and the horizontal scroll bar appears
        // once the ten columns exceed the viewport.
        table.setAutoResizeMode(RatioTable.AUTO_RESIZE_OFF);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // The first row is selected only when at least one row exists.
        if (table.getRowCount() > 0)
            table.getSelectionModel().setSelectionInterval(0, 0);
        
        // The _autoSort flag from the constructor is passed through to addTablePane unchanged.
        addTablePane(scrollPane, _autoSort);
        
        updating = false;
        
        table.repaint();
        
    }
    
    @Override
    public boolean commitValues(boolean _closeDialog) {
        
        // updating is set for the whole loop, so status changes fired by the ReachDetails setters
        // do not queue row updates through updateStatus.
        table.setEditing(true);
        
        updating = true;
        
        // Starts true and only ever turns false. A failed parse in one row does not stop later
        // rows from being written.
        boolean wellDone = true;
        
        int count = table.getRowCount();
        
        for (int i = 0; i < count; ++i) {
            
            // Reset to 0 for each row, so rows that never parse an average temperature count as
            // success for that value.
            int temperature = 0;
            
            // Each row is mapped back to its element by the name in column 0, not by row index.
            String reachName = (String)table.getValueAt(i, 0);
            ReachDetails details = ((ReachElement)basin.getElementByName(reachName)).getDetails();
                        
            String diameter = (String)table.getValueAt(i, 1);
            // The placeholder text becomes an empty table name; any other text is stored as the
            // table name as it stands.
            if (diameter.compareTo(Messages.get("Global_SedimentNONEReach_TableNoName")) == 0) {
                details.getDiameter().setTableName("");
            }
            else {
                details.getDiameter().setTableName(diameter);
            }
            
            String erosionLimit;
            erosionLimit = (String)table.getValueAt(i, 2);
            // Any value other than the None text, including an empty string, is stored as
            // CHARACTERISTIC_LENGTH.
            if (erosionLimit.compareTo(Messages.get("Global_SedimentNONEReach_None")) == 0) {
                details.setCharacteristicType(ErosionLimitMethod.NONE);
            }
            else {
                details.setCharacteristicType(ErosionLimitMethod.CHARACTERISTIC_LENGTH);
            }

            String depositionLimit;
            depositionLimit = (String)table.getValueAt(i, 3);
            // When deposition is None, columns 4 to 6 are not read. The stored time-series flag,
            // average temperature and gage name are left unchanged.
            if (depositionLimit.compareTo(Messages.get("Global_SedimentNONEReach_None")) == 0) {
                details.setDepositionMethod(DepositionLimitMethod.NONE);                
            }
            else {
                details.setDepositionMethod(DepositionLimitMethod.FALL_VELOCITY);
                
                String temperatureMethod;
                temperatureMethod = (String)table.getValueAt(i, 4);
                // Any method other than Average, including an empty cell, takes the time-series
                // branch and stores the gage from column 6.
                if (temperatureMethod.compareTo(Messages.get("Global_SedimentNONEReach_Average")) == 0) {
                    details.setTimeSeries(false);
                    
                    String averageTemp = (String)table.getValueAt(i, 5);                    
                    // The parse status is kept in temperature. Any nonzero status marks the commit
                    // as failed at the check below.
                    temperature = details.parseAverageTemperature(averageTemp);
                }
                else {
                    details.setTimeSeries(true);
                
                    String temperatureGage = (String)table.getValueAt(i, 6);
                    // As in column 1, the placeholder is stored as an empty gage name.
                    if (temperatureGage.compareTo(Messages.get("Global_SedimentNONEReach_TableNoName")) == 0) {
                        details.setTemperatureName("");
                    }
                    else {
                        details.setTemperatureName(temperatureGage);
                    }
                }
            } 
            
            // Bed width, depth and active factor are always parsed, whatever the deposition
            // choice. Each returns a status that takes part in the success check.
            String bedWidth = (String)table.getValueAt(i, 7);
            int bedWidthStatus = details.parseBedWidth(bedWidth);
            
            String bedDepth = (String)table.getValueAt(i, 8);
            int bedDepthStatus = details.parseBedDepth(bedDepth);
            
            String activeFactor = (String)table.getValueAt(i, 9);
            int activeFactorStatus = details.parseActiveBedFactor(activeFactor);
            
            // Example: a row whose bed width parse returns a nonzero status makes the method
            // return false, yet every other value in that row and in later rows is still applied.
            if (temperature != 0 || bedWidthStatus != 0 || bedDepthStatus != 0 || activeFactorStatus != 0)
                wellDone = false;
            
        }
        
        updating = false;
        
        // When _closeDialog is true, the dialog closes whether or not every value parsed; the
        // caller learns of failures only from the return value.
        if (_closeDialog)
            closeDialog(false);
            
        return wellDone;
    }       
    
    @Override
    protected Object[][] buildRowData() {
        
        // Returns null when there are no elements. The caller then passes that null straight into
        // the table model.
        List<ReachElement> elements = getElements();
        
        if (elements == null || elements.size() < 1)
            return null;
        
        int count = elements.size();   

        if (count < 1)
            return null;  

        // Sort mode 1 orders rows with BasinReachComparator, sort mode 0 with ReachComparator, and
        // any other mode keeps the order returned by getElements.
        if (getSortMode() == 1)
        {
            Collections.sort(elements, new BasinReachComparator(basin));
        } 
        else if (getSortMode() == 0)
        {
            Collections.sort(elements, new ReachComparator());
        }        

        // Ten cells per row, matching the ten headers. Every cell is filled below, with an empty
        // string where a value does not apply, so later String casts and compareTo calls never see
        // null.
        Object[][] data = new Object[count][10];       
        
        for (int i = 0; i < count; ++i) {
            
            ReachElement currentElement = elements.get(i);
            data[i][0] = currentElement.getName();
            
            // check for the existence of the table name in the model;
            // if the table is not there, show no table in the display row
            
            ReachDetails details = currentElement.getDetails();

            // A non-empty table name is shown as it stands; an empty or null name shows the
            // placeholder.
            if (details.getDiameter().getTableName() != null && details.getDiameter().getTableName().length() > 0) {
                data[i][1] = details.getDiameter().getTableName();
            }
            else {
                data[i][1] = Messages.get("Global_SedimentNONEReach_TableNoName");
            }

            // Even a non-empty name is replaced by the placeholder when no diameter-percent table
            // of that name is found. Example: a reach naming a table "X" that the registry no
            // longer lists shows the placeholder, and a later commit then stores an empty name.
            Object report = ModelRegistry.findPointAlt(details.getDiameter().getTableName(), PairedDataType.DIAMETER_PERCENT_TABLE);

            if (report == null) {
                data[i][1] = Messages.get("Global_SedimentNONEReach_TableNoName");
            }

            // Only CHARACTERISTIC_LENGTH is shown as the length/depth option; every other type is
            // shown as None.
            if (details.getCharacteristic().getType().equals(ErosionLimitMethod.CHARACTERISTIC_LENGTH)) {
                data[i][2] = Messages.get("Global_SedimentNONEReach_LengthDepth");
            }
            else {
                data[i][2] = Messages.get("Global_SedimentNONEReach_None");
            }
            

            // Only FALL_VELOCITY fills columns 4 to 6. In the time-series case, column 5 is blank
            // and the gage name is checked against the registry just as diameter tables are; in
            // the average case, column 6 is blank.
            if (details.getDeposition().getType().equals(DepositionLimitMethod.FALL_VELOCITY)) {
            
                data[i][3] = Messages.get("Global_SedimentNONEReach_EffectiveDepth");
                
                if (details.isTimeSeries()) {
                    
                    data[i][4] = Messages.get("Global_SedimentNONEReach_TimeSeries");
                    data[i][5] = new String();
                    
                    if (details.getTemperatureName() != null && details.getTemperatureName().length() > 0) {
                        data[i][6] = details.getTemperatureName();
                    }
                    else {
                        data[i][6] = Messages.get("Global_SedimentNONEReach_TableNoName");
                    }
                    
                    // A stored gage name that no longer matches a temperature gage is replaced by
                    // the placeholder.
                    DataGage tempGage = ModelRegistry.findSeries(details.getTemperatureName(), GageType.TEMPERATURE_GAGE);
                    
                    if (tempGage == null) {
                        data[i][6] = Messages.get("Global_SedimentNONEReach_TableNoName");
                    }
                }
                else {
                    
                    data[i][4] = Messages.get("Global_SedimentNONEReach_Average");
                    data[i][6] = new String();
                    
                    if (details.getAverageTemperature().isSet()) {
                        data[i][5] = details.getAverageTemperature().toString();
                    }
                    else {
                        data[i][5] = new String();
                    }
                }
            }
            else {
                // With no deposition, the method, temperature and gage cells are all empty
                // strings. tableChanged and updateCellEditability rely on these empty values.
                data[i][3] = Messages.get("Global_SedimentNONEReach_None");
                data[i][4] = new String();
                data[i][5] = new String();
                data[i][6] = new String();
            }
            
            // Bed width, depth and active factor show their text only when set; otherwise they
            // show an empty string, which commitValues will parse back.
            if (details.getBedWidth().isSet()) {
                data[i][7] = details.getBedWidth().toString();
            }
            else {
                data[i][7] = new String();
            }

            if (details.getBedDepth().isSet()) {
                data[i][8] = details.getBedDepth().toString();
            }
            else {
                data[i][8] = new String();
            }

            if (details.getActiveBedFactor().isSet()) {
                data[i][9] = details.getActiveBedFactor().toString();
            }
            else {
                data[i][9] = new String();
            }
        }
        
        return data;
    }
 
    @Override
    protected void updateRow(int row) {        
        // Defers the repaint of the given row to the Swing event thread through a RowRepainter.
        SwingUtilities.invokeLater(new RowRepainter(this, row));    
    }
 
    @Override
    protected void updateStatus(String elementName) {
        
        // Status changes are ignored while a build or commit has updating set. Otherwise a
        // ReachRowUpdater for the named element is queued on the event thread.
        if (updating)
            return;
        
        SwingUtilities.invokeLater(new ReachRowUpdater(this, elementName));
    }
 
    private Object[] getColumnHeaders(int unitSystem)
    {
        String[] columnHeaders = new String[10];

        columnHeaders[0] = Messages.get("Global_SedimentNONEReach_Reach");
        columnHeaders[1] = Messages.get("Global_SedimentNONEReach_Table");
        columnHeaders[2] = Messages.get("Global_SedimentNONEReach_ErosionLimit");
        columnHeaders[3] = Messages.get("Global_SedimentNONEReach_DepositionLimit");
        columnHeaders[4] = Messages.get("Global_SedimentNONEReach_TemperatureMethod");
        
        // Unit system 1 selects the _En headers for average temperature, bed width and bed depth;
        // any other value selects _SI. The gage and active bed factor headers have no unit
        // variants.
        if (basin.getUnitSystem() == 1) {        
            columnHeaders[5] = Messages.get("Global_SedimentNONEReach_AverageTemperature_En");
            columnHeaders[7] = Messages.get("Global_SedimentNONEReach_BedWidth_En");
            columnHeaders[8] = Messages.get("Global_SedimentNONEReach_BedDepth_En");        
        }
        else {
            columnHeaders[5] = Messages.get("Global_SedimentNONEReach_AverageTemperature_SI");
            columnHeaders[7] = Messages.get("Global_SedimentNONEReach_BedWidth_SI");
            columnHeaders[8] = Messages.get("Global_SedimentNONEReach_BedDepth_SI");        
        }
        
        columnHeaders[6] = Messages.get("Global_SedimentNONEReach_TemperatureGage");
        columnHeaders[9] = Messages.get("Global_SedimentNONEReach_ActiveBedFactor");

        return (Object[])columnHeaders;
    }
    
    /**
     * Called when the diameter tables change. It rebuilds the column 1 choices in the same order
     * buildTable uses: the list is sorted first and the placeholder is inserted at index 0, so it
     * stays on top.
     */
    protected void updateDiameterChoices() {
        
        Vector diameterChoices = new Vector();
        List<PairedData> diameterTableList = ModelRegistry.listPoints(PairedDataType.DIAMETER_PERCENT_TABLE);
        Collections.sort(diameterTableList, new PairedDataComparator());

        for (int i = 0; i < diameterTableList.size(); i++) { 
            diameterChoices.add(diameterTableList.get(i).getFullName());
        }
        
        diameterChoices.add(0, Messages.get("Global_SedimentNONEReach_TableNoName"));

        DefaultComboBoxModel model = new DefaultComboBoxModel(diameterChoices);
        
        // The casts hold only while column 1 still carries the CellEditor-wrapped ComboCellEditor
        // installed by buildTable.
        TableColumn column = table.getColumnModel().getColumn(1);
        CellEditor editor = (CellEditor)column.getCellEditor();
        
        ComboCellEditor comboEditor = (ComboCellEditor)editor.getEditor();
        comboEditor.setModel(model);        
    }  
    
    /**
     * Rewrites each column 1 cell that matches oldName under
     * DataComparators.nameComparator().equals. tableChanged reacts only to columns 3 and 4, so
     * these writes never reset other cells.
     */
    protected void replaceDiameterName(String oldName, String newName) {
        
        SedimentTableModel model = (SedimentTableModel)table.getModel();
        int rowCount = model.getRowCount();

        for (int row = 0; row < rowCount; ++row) {        
        
            String tableName = (String)model.getValueAt(row, 1);
                    
            if (DataComparators.nameComparator().equals(tableName, oldName)) {
                model.setValueAt(newName, row, 1);
            }
        }       
    }   
    
    /**
     * Does the same for the gage column 6, so rows that pointed at a renamed temperature gage keep
     * pointing at it.
     */
    protected void replaceTemperatureName(String oldName, String newName) {
        
        SedimentTableModel model = (SedimentTableModel)table.getModel();
        int rowCount = model.getRowCount();
        
        for (int row = 0; row < rowCount; ++row) {
        
            String tableName = (String)model.getValueAt(row, 6);
                    
            if (DataComparators.nameComparator().equals(tableName, oldName)) {
                model.setValueAt(newName, row, 6);
            }
        }           
    }  
    
    /**
     * Mirrors updateDiameterChoices for column 6, using gage getName4 values sorted by
     * TemperatureGageComparator and the placeholder inserted at index 0.
     */
    protected void updateTemperatureChoices() {
        
        Vector temperatureChoices = new Vector();
        
        List<DataGage> temperatureList = ModelRegistry.listSeries(GageType.TEMPERATURE_GAGE);
        
        Collections.sort(temperatureList, new TemperatureGageComparator());

        for (int i = 0; i < temperatureList.size(); i++) {
            temperatureChoices.add(temperatureList.get(i).getName4());
        }
        
        temperatureChoices.add(0, Messages.get("Global_SedimentNONEReach_TableNoName"));

        DefaultComboBoxModel model = new DefaultComboBoxModel(temperatureChoices);
        
        TableColumn column = table.getColumnModel().getColumn(6);
        CellEditor editor = (CellEditor)column.getCellEditor();
        
        ComboCellEditor comboEditor = (ComboCellEditor)editor.getEditor();
        comboEditor.setModel(model);        
    }           
    
    @Override
    protected void updateCellEditability() {
       
        // Sets per-row editability of columns 4 to 6 from the current cell text, not from the
        // stored ReachDetails, so it reflects edits that have not yet been committed.
        SedimentTableModel reachModel = (SedimentTableModel)table.getModel();        
        
        int rowCount = reachModel.getRowCount();
        
        for (int row = 0; row < rowCount; ++row) {
            
            // When saving is not permitted, columns 4 to 6 are locked for every row, whatever
            // their content.
            if (basin.savePermitted()) {
            
                String depositionLimit;
                
                depositionLimit = (String)reachModel.getValueAt(row, 3);

                // Deposition None locks method, temperature and gage. Otherwise the method cell is
                // unlocked, and exactly one of columns 5 or 6 is editable.
                if (depositionLimit.compareTo(Messages.get("Global_SedimentNONEReach_None")) == 0) {
                    reachModel.setCellEditable(false, row, 4);
                    reachModel.setCellEditable(false, row, 5);
                    reachModel.setCellEditable(false, row, 6);
                }
                else {

                    reachModel.setCellEditable(true, row, 4);
                
                    String temperatureMethod;
                
                    temperatureMethod = (String)reachModel.getValueAt(row, 4);
                    // Only the Time Series text unlocks the gage; Average, or an empty method,
                    // unlocks the average temperature instead.
                    if (temperatureMethod.compareTo(Messages.get("Global_SedimentNONEReach_TimeSeries")) == 0) {
                        reachModel.setCellEditable(true, row, 6);
                        reachModel.setCellEditable(false, row, 5);
                    }
                    else {
                        reachModel.setCellEditable(false, row, 6);
                        reachModel.setCellEditable(true, row, 5);
                    }
                }
            }
            else {
                reachModel.setCellEditable(false, row, 4);
                reachModel.setCellEditable(false, row, 5);
                reachModel.setCellEditable(false, row, 6);
            }
        }
        
        this.repaint();        
    }
    
    /**
     * Reacts only to UPDATE events on column 3 or 4, and only for the event's first row. The cells
     * it writes on column 4 are handled by the column-4 branch whenever the model raises events
     * for them.
     */
    @Override
    public void tableChanged(TableModelEvent e)
    {
        // if the table is being really updated
        
        if (e.getType() == TableModelEvent.UPDATE) {
            
            if (e.getColumn() == 3) {
            
                // get the index of the row

                SedimentTableModel model = (SedimentTableModel)table.getModel();
                int row = e.getFirstRow();

                // update the interface wrt the changes

                String depositionLimit;

                depositionLimit = (String)model.getValueAt(row, 3);

                // Choosing None for deposition blanks and locks columns 4 to 6. The blank method
                // then matches the empty-string check in the column-4 branch.
                if (depositionLimit.compareTo(Messages.get("Global_SedimentNONEReach_None")) == 0) {
                    model.setValueAt("", row, 4);
                    model.setCellEditable(false, row, 4);
                    model.setValueAt("", row, 5);
                    model.setCellEditable(false, row, 5);
                    model.setValueAt("", row, 6);
                    model.setCellEditable(false, row, 6);
                }
                else {
                
                    // Any other deposition choice resets the row to the Average method and refills
                    // column 5 from the stored average temperature, not from the cell's earlier
                    // text. The gage cell is cleared and locked.
                    String reachName = (String)model.getValueAt(row, 0);
                    ReachDetails details = ((ReachElement)basin.getElementByName(reachName)).getDetails();

                    model.setValueAt(Messages.get("Global_SedimentNONEReach_Average"), row, 4);
                    model.setCellEditable(true, row, 4);
                    
                    if (details.getAverageTemperature().isSet()) {
                        model.setValueAt(details.getAverageTemperature().toString(), row, 5);
                    }
                    else {
                        model.setValueAt("", row, 5);
                    }
                    
                    model.setCellEditable(true, row, 5);
                    // Unlike updateCellEditability, these per-cell flags are set without checking
                    // basin.savePermitted().
                    model.setValueAt("", row, 6);
                    model.setCellEditable(false, row, 6);
                }
                
                // A repaint is issued so that the changed values and editable states show at once.
                this.repaint();                
            }
 
            else if (e.getColumn() == 4) {
            
                // get the index of the row

                SedimentTableModel model = (SedimentTableModel)table.getModel();
                int row = e.getFirstRow();

                // update the interface wrt the changes

                String temperatureMethod;

                temperatureMethod = (String)model.getValueAt(row, 4);

                // A null or empty method, which the column-3 branch writes when deposition is
                // None, changes nothing apart from the repaint.
                if (temperatureMethod != null && temperatureMethod.length() > 0) {
                
                    // Switching to Average restores column 5 from the stored details, then clears
                    // and locks the gage cell.
                    if (temperatureMethod.compareTo(Messages.get("Global_SedimentNONEReach_Average")) == 0) {
                    
                        String reachName = (String)model.getValueAt(row, 0);
                        ReachDetails details = ((ReachElement)basin.getElementByName(reachName)).getDetails();

                        if (details.getAverageTemperature().isSet()) {
                            model.setValueAt(details.getAverageTemperature().toString(), row, 5);
                        }
                        else {
                            model.setValueAt("", row, 5);
                        }

                        model.setCellEditable(true, row, 5);
                        model.setValueAt("", row, 6);
                        model.setCellEditable(false, row, 6);
                    }
                    else {

                        // Switching to any other method shows the stored gage name, or the
                        // placeholder when there is none, then clears and locks column 5. Unlike
                        // buildRowData, this does not check that the gage still exists.
                        String reachName = (String)model.getValueAt(row, 0);
                        ReachDetails details = ((ReachElement)basin.getElementByName(reachName)).getDetails();

                        if (details.getTemperatureName() != null && details.getTemperatureName().length() > 0) {
                            model.setValueAt(details.getTemperatureName().toString(), row, 6);
                        }
                        else {
                            model.setValueAt(Messages.get("Global_SedimentNONEReach_TableNoName"), row, 6);
                        }

                        model.setCellEditable(true, row, 6);
                        model.setValueAt("", row, 5);
                        model.setCellEditable(false, row, 5);
                    }
                }
                
                this.repaint();
            }
        
        }
    }  
}
