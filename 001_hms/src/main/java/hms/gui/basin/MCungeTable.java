/*
 * Configures a Swing table of routing-reach parameters. It picks header labels for the current
 * unit system, installs right-aligned renderers and text editors on the parameter columns, and
 * then swaps in drop-down and spinner editors for the columns that take a fixed choice or a
 * catalog table name. Each of the five paired-data columns lists TableOptions.NONE followed by the
 * sorted full names of the registry's paired data of one type. A TableListener built in the
 * constructor calls back into refreshTableOptions and replaceValuesInColumn when such data is
 * added, removed or renamed, so the drop-downs and stored cell values keep tracking the catalog.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.ColumnStyler;
import hms.gui.components.NumberSpinner;
import hms.gui.widget.SearchableComboBox;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.components.table.CellEditor;
import hms.gui.components.table.CellEditorFactory;
import hms.model.basin.crosssection.TimeSpaceMethod;
import hms.model.data.NameMatcher;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.PairedDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class MCungeTable extends AbstractTable {

    /**
     * Records, at SEVERE level, a failure to find the reach column by its header while styling it.
     */
    private static final Logger LOG = Logger.getLogger(MCungeTable.class.getName());
    /**
     * These header labels are shared with TableListener and used as column identifiers. getColumn
     * looks columns up by these exact strings, so each must equal the identifier of a column in
     * the table.
     */
    public static final String SHAPE = Messages.get("Global_MCunge_Shape");
    public static final String INDEX = Messages.get("Global_MCunge_Index");
    public static final String SUBREACHES = Messages.get("Global_MCunge_Subreaches");
    public static final String INITIAL_TYPE = Messages.get("Global_MCunge_InitialType");
    public static final String CROSS_SECTION_TABLE = Messages.get("Global_MCunge_CrossSectionTable");
    public static final String ELEV_DISCHARGE_FUNCTION = Messages.get("Global_MCunge_ElevDischargeFunction");
    public static final String ELEV_AREA_FUNCTION = Messages.get("Global_MCunge_ElevAreaFunction");
    public static final String ELEV_WIDTH_FUNCTION = Messages.get("Global_MCunge_ElevWidthFunction");
    public static final String ELEV_PERIMETER_FUNCTION = Messages.get("Global_MCunge_ElevPerimeterFunction");
    public static final String SUBINTERVAL = Messages.get("Global_MCunge_Subinterval");
    public static final String TIME_SPACE = Messages.get("Global_MCunge_TimeSpace");

    /**
     * Creates the table and starts listening for paired data changes.
     */
    public MCungeTable(ModelTable model) {
        super(model);
        // Registers the catalog listener only after super(model) has returned. The new
        // TableListener is not kept in any field here; its callbacks reach this table through
        // their owner field.
        initListener();
    }

    @Override
    void initColumns() {
        // Only the reach column is centred. The list form lets further centred columns be added by
        // header name.
        List<String> centeredColumn = new ArrayList<>(Collections.singletonList(Messages.get("Global_MCunge_Reach")));
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setStyled(true);
        centeredColumn.forEach((col) -> {
            // JTable.getColumn throws IllegalArgumentException when no column has the identifier.
            // Here the error is logged instead of aborting initColumns.
            try {
                this.getColumn(col).setCellRenderer(renderer);
            } catch (IllegalArgumentException exception) {
                LOG.log(Level.SEVERE, exception, exception::getMessage);
            }
        });

        List<String> rightColumns;

        // A unit system of 1 selects the header keys ending in _En, and any other value selects
        // the _SI keys. Both lists must name the table's columns exactly, because the loop below
        // looks up each label with getColumn, which throws on an unknown name.
        if (dataContext.getUnitSystem() == 1) {
            rightColumns = new ArrayList<>(Arrays.asList(INITIAL_TYPE,
                                                        Messages.get("Global_MCunge_InitialDischarge_EN"),
                                                        Messages.get("Global_MCunge_Length_En"),
                                                        Messages.get("Global_MCunge_ESlope_En"),
                                                        Messages.get("Global_MCunge_ManningsN"),
                                                        TIME_SPACE,
                                                        SUBREACHES,
                                                        SUBINTERVAL,
                                                        INDEX,
                                                        Messages.get("Global_MCunge_IndexQ_En"),
                                                        Messages.get("Global_MCunge_IndexC_En"),
                                                        SHAPE,
                                                        Messages.get("Global_MCunge_Diameter_En"),
                                                        Messages.get("Global_MCunge_Width_En"),
                                                        Messages.get("Global_MCunge_SideSlope_En"),
                                                        Messages.get("Global_MCunge_LeftManningsN"),
                                                        Messages.get("Global_MCunge_RightManningsN"),
                                                        CROSS_SECTION_TABLE,
                                                        ELEV_DISCHARGE_FUNCTION,
                                                        ELEV_AREA_FUNCTION,
                                                        ELEV_WIDTH_FUNCTION,
                                                        ELEV_PERIMETER_FUNCTION,
                                                        Messages.get("Global_MCunge_Invert_En")));
        } else {
            rightColumns = new ArrayList<>(Arrays.asList(INITIAL_TYPE,
                                                        Messages.get("Global_MCunge_InitialDischarge_SI"),
                                                        Messages.get("Global_MCunge_Length_SI"),
                                                        Messages.get("Global_MCunge_ESlope_SI"),
                                                        Messages.get("Global_MCunge_ManningsN"),
                                                        TIME_SPACE,
                                                        SUBREACHES,
                                                        SUBINTERVAL,
                                                        INDEX,
                                                        Messages.get("Global_MCunge_IndexQ_SI"),
                                                        Messages.get("Global_MCunge_IndexC_SI"),
                                                        SHAPE,
                                                        Messages.get("Global_MCunge_Diameter_SI"),
                                                        Messages.get("Global_MCunge_Width_SI"),
                                                        Messages.get("Global_MCunge_SideSlope_SI"),
                                                        Messages.get("Global_MCunge_LeftManningsN"),
                                                        Messages.get("Global_MCunge_RightManningsN"),
                                                        CROSS_SECTION_TABLE,
                                                        ELEV_DISCHARGE_FUNCTION,
                                                        ELEV_AREA_FUNCTION,
                                                        ELEV_WIDTH_FUNCTION,
                                                        ELEV_PERIMETER_FUNCTION,
                                                        Messages.get("Global_MCunge_Invert_SI")));
        }

        // One renderer instance is shared by all right-aligned columns, since a table renderer is
        // reused for every cell it paints.
        AlignedCellRenderer rendererRight = new AlignedCellRenderer();
        rendererRight.setStyled(true);
        rendererRight.setHorizontalAlignment(SwingConstants.RIGHT);

        // Every parameter column first gets a right-aligned text editor from its own
        // CellEditorFactory. Unlike the reach column above, an unknown header here throws
        // IllegalArgumentException out of initColumns.
        rightColumns.forEach((col) -> {
            TableColumn tc = getColumn(col);
            CellEditorFactory factory = new CellEditorFactory();
            factory.setHorizontalAlignment(SwingConstants.RIGHT);
            tc.setCellEditor(new CellEditor(factory));
            tc.setCellRenderer(rendererRight);
        });

        ColumnStyler.apply(this);
        // setupEditors must run after the loop above. It replaces the generic editors of the
        // choice columns (initial type, index, time/space, shape, subreaches, subinterval and the
        // five paired-data columns); if it ran earlier, the loop would overwrite those drop-downs
        // and the spinner with plain text editors.
        setupEditors();
    }

    /**
     * Installs a drop-down or spinner editor on each column whose value comes from a fixed list or
     * from the paired-data catalog. The order of the items in each model is the order shown to the
     * user.
     */
    private void setupEditors() {
        //initial conditions
        String[] initialItems = {Messages.get("Global_MCunge_Initial_DischargeEqualInflow"), Messages.get("Global_MCunge_Initial_SpecifiedDischarge")};
        // Each box gets its items only through setModel, so the editor offers exactly the strings
        // in the array.
        SearchableComboBox initialBox = new SearchableComboBox<>();
        initialBox.setModel(new DefaultComboBoxModel<>(initialItems));
        this.getColumn(INITIAL_TYPE).setCellEditor(new CellEditor(initialBox));

        //index options
        String[] indexItems = {Messages.get("Global_MCunge_IndexFlow"), Messages.get("Global_MCunge_IndexCelerity")};
        SearchableComboBox indexBox = new SearchableComboBox<>();
        indexBox.setModel(new DefaultComboBoxModel<>(indexItems));
        this.getColumn(INDEX).setCellEditor(new CellEditor(indexBox));

        //time/space method
        String[] timeItems = {TimeSpaceMethod.AUTO_DX_DT.getLabel(),
            TimeSpaceMethod.SPEC_DX_AUTO_DT.getLabel(), TimeSpaceMethod.SPEC_DX_DT.getLabel()};
        SearchableComboBox timeBox = new SearchableComboBox<>();
        timeBox.setModel(new DefaultComboBoxModel<>(timeItems));
        this.getColumn(TIME_SPACE).setCellEditor(new CellEditor(timeBox));

        //shape of x-sec
        String[] shapeItems = {Messages.get("Global_MCunge_Circle"), Messages.get("Global_MCunge_8Point"), Messages.get("Global_MCunge_Rectangle"), Messages.get("Global_MCunge_Tabular"), Messages.get("Global_MCunge_Trapezoid"), Messages.get("Global_MCunge_Triangle")};
        SearchableComboBox shapeBox = new SearchableComboBox<>();
        shapeBox.setModel(new DefaultComboBoxModel<>(shapeItems));
        this.getColumn(SHAPE).setCellEditor(new CellEditor(shapeBox));

        //subreaches
        NumberSpinner subSpinner = new NumberSpinner(new SpinnerNumberModel(1, 1, 50, 1));
        // The spinner model limits subreach counts to whole numbers from 1 to 50, starting at 1
        // and stepping by 1.
        this.getColumn(SUBREACHES).setCellEditor(new CellEditor(subSpinner));

        //subinterval
        String[] subintervals = subintervalOptions().toArray(new String[0]);
        // The subinterval drop-down lists the 21 labels from subintervalOptions in their given
        // order.
        SearchableComboBox subBox = new SearchableComboBox<>();
        subBox.setModel(new DefaultComboBoxModel<>(subintervals));
        this.getColumn(SUBINTERVAL).setCellEditor(new CellEditor(subBox));

        //elevation-discharge function
        List<PairedData> tables = hms.model.data.ModelRegistry.listPoints(PairedDataType.STAGE_FLOW_TABLE);
        // Each paired-data list starts with TableOptions.NONE so that a reach can have no table.
        // If listPoints returns null, NONE is the only choice. Otherwise the tables are sorted
        // with PairedDataComparator and their full names appended, so two tables give three items.
        List<String> fullNames = new ArrayList<>();
        fullNames.add(TableOptions.NONE);
        if (tables != null) {
            tables.sort(new PairedDataComparator());
            for (PairedData data : tables) {
                fullNames.add(data.getFullName());
            }
        }
        SearchableComboBox crossSection = new SearchableComboBox<>();
        crossSection.setModel(new DefaultComboBoxModel<>(fullNames.toArray(new String[0])));
        this.getColumn(ELEV_DISCHARGE_FUNCTION).setCellEditor(new CellEditor(crossSection));

        //cross section
        tables = hms.model.data.ModelRegistry.listPoints(PairedDataType.DISTANCE_ELEVATION_TABLE);
        // The same build repeats for each paired-data type. CROSS_SECTION_TABLE gets
        // DISTANCE_ELEVATION_TABLE names, and the area, width and perimeter columns get the names
        // of their ELEVATION_*_TABLE types. refreshTableOptions later rebuilds these lists with
        // the same logic, so the two must stay in step.
        fullNames = new ArrayList<>();
        fullNames.add(TableOptions.NONE);
        if (tables != null) {
            tables.sort(new PairedDataComparator());
            for (PairedData data : tables) {
                fullNames.add(data.getFullName());
            }
        }
        SearchableComboBox xSection = new SearchableComboBox<>();
        xSection.setModel(new DefaultComboBoxModel<>(fullNames.toArray(new String[0])));
        this.getColumn(CROSS_SECTION_TABLE).setCellEditor(new CellEditor(xSection));

        tables = hms.model.data.ModelRegistry.listPoints(PairedDataType.ELEVATION_AREA_TABLE);
        fullNames = new ArrayList<>();
        fullNames.add(TableOptions.NONE);
        if (tables != null) {
            tables.sort(new PairedDataComparator());
            for (PairedData data : tables) {
                fullNames.add(data.getFullName());
            }
        }
        SearchableComboBox funcArea = new SearchableComboBox<>();
        funcArea.setModel(new DefaultComboBoxModel<>(fullNames.toArray(new String[0])));
        this.getColumn(ELEV_AREA_FUNCTION).setCellEditor(new CellEditor(funcArea));

        tables = hms.model.data.ModelRegistry.listPoints(PairedDataType.ELEVATION_WIDTH_TABLE);
        fullNames = new ArrayList<>();
        fullNames.add(TableOptions.NONE);
        if (tables != null) {
            tables.sort(new PairedDataComparator());
            for (PairedData data : tables) {
                fullNames.add(data.getFullName());
            }
        }
        SearchableComboBox funcWidth = new SearchableComboBox<>();
        funcWidth.setModel(new DefaultComboBoxModel<>(fullNames.toArray(new String[0])));
        this.getColumn(ELEV_WIDTH_FUNCTION).setCellEditor(new CellEditor(funcWidth));

        tables = hms.model.data.ModelRegistry.listPoints(PairedDataType.ELEVATION_PERIMETER_TABLE);
        fullNames = new ArrayList<>();
        fullNames.add(TableOptions.NONE);
        if (tables != null) {
            tables.sort(new PairedDataComparator());
            for (PairedData data : tables) {
                fullNames.add(data.getFullName());
            }
        }
        SearchableComboBox funcPerimeter = new SearchableComboBox<>();
        funcPerimeter.setModel(new DefaultComboBoxModel<>(fullNames.toArray(new String[0])));
        this.getColumn(ELEV_PERIMETER_FUNCTION).setCellEditor(new CellEditor(funcPerimeter));

    }

    private void initListener() {
        // Hooks this table to the registry's point store, which the TableListener constructor
        // passes on to PairedDataEditor.
        new TableListener(this, hms.model.data.ModelRegistry.getPointStore());
    }

    /**
     * Returns a new list on each call, holding the localized subinterval labels from 1 second up
     * to 1 hour in ascending order. It produces only labels, with no durations attached.
     */
    private List<String> subintervalOptions() {
        List<String> list = new ArrayList<>();

        list.add(Messages.get("HMC_Subinterval_1sec"));
        list.add(Messages.get("HMC_Subinterval_2sec"));
        list.add(Messages.get("HMC_Subinterval_3sec"));
        list.add(Messages.get("HMC_Subinterval_4sec"));
        list.add(Messages.get("HMC_Subinterval_5sec"));
        list.add(Messages.get("HMC_Subinterval_6sec"));
        list.add(Messages.get("HMC_Subinterval_10sec"));
        list.add(Messages.get("HMC_Subinterval_15sec"));
        list.add(Messages.get("HMC_Subinterval_20sec"));
        list.add(Messages.get("HMC_Subinterval_30sec"));
        list.add(Messages.get("HMC_Subinterval_1min"));
        list.add(Messages.get("HMC_Subinterval_2min"));
        list.add(Messages.get("HMC_Subinterval_3min"));
        list.add(Messages.get("HMC_Subinterval_4min"));
        list.add(Messages.get("HMC_Subinterval_5min"));
        list.add(Messages.get("HMC_Subinterval_6min"));
        list.add(Messages.get("HMC_Subinterval_10min"));
        list.add(Messages.get("HMC_Subinterval_15min"));
        list.add(Messages.get("HMC_Subinterval_20min"));
        list.add(Messages.get("HMC_Subinterval_30min"));
        list.add(Messages.get("HMC_Subinterval_1hr"));
        return list;
    }

    // Replaces every cell in the given column that matches oldName with newName.
    final void replaceValuesInColumn(String oldName, String newName, int columnNum) {
        // Reads and writes go through the table model, so columnNum is a model column index and is
        // not affected by the user reordering view columns. The cast requires the model to be an
        // MCungeTableModel.
        final MCungeTableModel tableModel = (MCungeTableModel) this.getModel();
        // The row count is read once; the loop only changes cell values and never adds or removes
        // rows.
        final int endRow = tableModel.getRowCount();
        for (int row = 0; row < endRow; row++) {
            // Cells in this column must hold String values, since any other type fails this cast.
            // A null cell is passed to NameMatcher as it is.
            String value = (String) tableModel.getValueAt(row, columnNum);
            // Names are compared with NameMatcher rather than String.equals. Every matching row is
            // rewritten, not just the first.
            if (NameMatcher.getInstance().equals(value, oldName)) {
                tableModel.setValueAt(newName, row, columnNum);
            }
        }
    }

    /**
     * Rebuilds the drop-down of one paired-data column from the current registry contents, in the
     * same NONE-first, sorted order that setupEditors uses.
     */
    final void refreshTableOptions(String columnName, PairedDataType pairedType) {
        // Retrieve all of the catalog PairedData objects of appropriate type from the ModelRegistry
        List<PairedData> tables = hms.model.data.ModelRegistry.listPoints(pairedType);
        // Sort the list of tables, then convert to a string array
        List<String> fullNames = new ArrayList<>();
        fullNames.add(TableOptions.NONE);
        if (tables != null) {
            tables.sort(new PairedDataComparator());
            for (PairedData data : tables) {
                fullNames.add(data.getFullName());
            }
        }
        // A fresh model replaces the old one, so the editor's items change but no cell value does.
        // The casts require the column's editor to be the CellEditor wrapping a SearchableComboBox
        // that setupEditors installed; otherwise a ClassCastException is thrown.
        DefaultComboBoxModel tableComboModel = new DefaultComboBoxModel<>(fullNames.toArray(new String[0]));
        ((SearchableComboBox) ((CellEditor) this.getColumn(columnName).getCellEditor()).getEditorComponent()).setModel(tableComboModel);
    }
}
