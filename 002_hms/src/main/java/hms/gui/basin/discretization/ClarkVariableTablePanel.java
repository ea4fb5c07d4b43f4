/*
 * Sets up the Swing table for the Clark variable tab. It builds a ClarkVariableTableModel from the
 * panel builder's basin and method, then finds columns by their localized headers to assign
 * renderers and editors. Display-only numeric renderers are applied first. Right-aligned numeric
 * text editors then go on the three value columns, which are chosen by unit system. Combo box
 * editors go on the time-area method and time-area curve columns last.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.gui.WindowAware;
import hms.gui.combo.PercentTableFilterComboBox;
import hms.gui.combo.TimeAreaComboBox;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.table.cells.EditorAdapter;
import hms.gui.table.cells.NumericTextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * A table panel for the Clark Variable network gui.
 */
public class ClarkVariableTablePanel extends BasinTable {

    /** logger. */
    private static final Logger LOG = Logger.getLogger(ClarkVariableTablePanel.class.getName());

    /** Editor for time area curve column. */
    PercentTableFilterComboBox timeAreaCurveEditor;

    /**
     * Constructs a new panel comprised of {@link ClarkVariableTableModel}.
     *
     * @param builder the builder instance.
     */
    public ClarkVariableTablePanel(final ClarkVariableTablePanelBuilder builder) {
        super(builder);
        // The model has to be installed before any getColumn call below, because columns are
        // looked up by the headers the model supplies.
        setModel(ClarkVariableTableModel.newBuilder().setBasin(builder.basin).setMethod(builder.method).build());
        setName(Messages.getString("Global_Clark_Tab_Variable"));

        // Columns drawn with the plain numeric renderer.
        final List<String> subbasinPanelNumericColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_Clark_Subbasin"),
                                                                                       Messages.getString("Global_Clark_TimeArea"),
                                                                                       Messages.getString("Global_Clark_ConcentrationCurve"),
                                                                                       Messages.getString("Global_Clark_StorageCurve"),
                                                                                       Messages.getString("Global_Clark_TimeAreaCurve")));
        final AlignedCellRenderer numericRenderSubBasin = new AlignedCellRenderer();
        numericRenderSubBasin.setNumeric(true);

        // Apply the renderer to those columns.
        subbasinPanelNumericColumns.forEach(n -> {
            // JTable.getColumn throws IllegalArgumentException when no column has the header; here
            // that is logged as severe and the loop moves on to the next name.
            try {
                getColumn(n).setCellRenderer(numericRenderSubBasin);
            } catch (final IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        // Columns edited with a numeric text field.
        final List<String> tableNumericUS;

        // This list must follow the model's unit system choice, because the model picks the _US or
        // _SI index excess header with the same test.
        if (basin.getUnitSystem() == 1) {
            tableNumericUS = new ArrayList<>(Arrays.asList(Messages.getString("Global_Clark_TC"),
                                                           Messages.getString("Global_Clark_StorageK"),
                                                           Messages.getString("Global_Clark_IndexExcess_US")));
        } else {
            tableNumericUS = new ArrayList<>(Arrays.asList(Messages.getString("Global_Clark_TC"),
                                                           Messages.getString("Global_Clark_StorageK"),
                                                           Messages.getString("Global_Clark_IndexExcess_SI")));
        }

        // Numeric renderers must be right aligned.
        final AlignedCellRenderer numericRenderer = new AlignedCellRenderer();
        numericRenderer.setNumeric(true);
        numericRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        tableNumericUS.forEach(n -> {
            // There is no catch here, so each of these three headers must exist in the model or
            // construction stops with IllegalArgumentException. Each column gets its own text
            // field, while all of them share one renderer.
            final TableColumn column = getColumn(n);
            final NumericTextField textField = new NumericTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new EditorAdapter(textField));
            column.setCellRenderer(numericRenderer);
        });

        // register this table
        WindowAware.register(this);

        // The TimeArea column keeps the renderer set in the first loop but gets a combo box
        // editor; the value it commits drives the model's check that unlocks the curve column.
        getColumn(Messages.getString("Global_Clark_TimeArea")).setCellEditor(new EditorAdapter(new TimeAreaComboBox()));

        // use a selection list as the editor of the time area curve column
        timeAreaCurveEditor = new PercentTableFilterComboBox();
        getColumn(Messages.getString("Global_Clark_TimeAreaCurve")).setCellEditor(new EditorAdapter(timeAreaCurveEditor));
    }

    /**
     * Gets a builder
     *
     * @return a builder
     */
    public static ClarkVariableTablePanelBuilder newBuilder() {
        return new ClarkVariableTablePanelBuilder();
    }

}
