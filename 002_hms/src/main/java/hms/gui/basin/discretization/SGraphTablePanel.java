/*
 * Prepares the table for the S-graph tab. It installs an SGraphTableModel built from the panel
 * builder's basin and method, then looks up columns by localized header to attach renderers and
 * editors. The name column gets a numeric renderer, and the value columns chosen by unit system
 * get right-aligned numeric text editors. The S-graph table column then receives a combo box
 * editor in place of its text editor.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.gui.WindowAware;
import hms.gui.combo.PercentTableFilterComboBox;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.table.cells.EditorAdapter;
import hms.gui.table.cells.NumericTextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * A table panel for the S-Graph gui.
 */
public class SGraphTablePanel extends BasinTable {

    /** logger. */
    private static final Logger LOG = Logger.getLogger(SGraphTablePanel.class.getName());

    /** Editor for s-graph. */
    private final PercentTableFilterComboBox tableEditor;

    /**
     * Constructs a new panel comprised of {@link SGraphTableModel}.
     *
     * @param builder the builder instance.
     */
    public SGraphTablePanel(final SGraphTablePanelBuilder builder) {
        super(builder);
        // The model must be set before the getColumn lookups below, because they match the headers
        // the model defines.
        setModel(SGraphTableModel.newBuilder().setBasin(builder.basin).setMethod(builder.method).build());
        setName(Messages.getString("Global_SGraph_Tab2"));

        // Columns drawn with the plain numeric renderer.
        final List<String> subbasinPanelNumericColumns = new ArrayList<>(Collections.singletonList(Messages.getString("Global_SGraph_Subbasin")));
        final AlignedCellRenderer numericRenderSubBasin = new AlignedCellRenderer();
        numericRenderSubBasin.setNumeric(true);

        // Apply the renderer to those columns.
        subbasinPanelNumericColumns.forEach(n -> {
            // A missing header makes getColumn throw IllegalArgumentException, which is logged as
            // severe and then skipped.
            try {
                getColumn(n).setCellRenderer(numericRenderSubBasin);
            } catch (final IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        // Columns edited with a numeric text field.
        final List<String> tableNumeric;

        // This must use the same unit system test as SGraphTableModel, or the _EN and _SI headers
        // will not be found.
        if (basin.getUnitSystem() == 1) {
            tableNumeric = new ArrayList<>(
                    Arrays.asList(Messages.getString("Global_SGraph_Table"),
                                  Messages.getString("Global_SGraph_Length_EN"),
                                  Messages.getString("Global_SGraph_Centroid_EN"),
                                  Messages.getString("Global_SGraph_Slope_EN"),
                                  Messages.getString("Global_SGraph_Roughness"),
                                  Messages.getString("Global_SGraph_MExp"),
                                  Messages.getString("Global_SGraph_PExp")));
        } else {
            tableNumeric = new ArrayList<>(
                    Arrays.asList(Messages.getString("Global_SGraph_Table"),
                                  Messages.getString("Global_SGraph_Length_SI"),
                                  Messages.getString("Global_SGraph_Centroid_SI"),
                                  Messages.getString("Global_SGraph_Slope_SI"),
                                  Messages.getString("Global_SGraph_Roughness"),
                                  Messages.getString("Global_SGraph_MExp"),
                                  Messages.getString("Global_SGraph_PExp")));
        }

        // Numeric renderers must be right aligned.
        final AlignedCellRenderer numericRenderer = new AlignedCellRenderer();
        numericRenderer.setNumeric(true);
        numericRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        tableNumeric.forEach(n -> {
            // There is no catch here, so every header in the list must exist or construction
            // fails. Each column gets its own NumericTextField, and all of them share one
            // right-aligned renderer.
            final TableColumn column = getColumn(n);
            final NumericTextField textField = new NumericTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new EditorAdapter(textField));
            column.setCellRenderer(numericRenderer);
        });

        // register this table
        WindowAware.register(this);

        // use a selection list as the editor of the table column
        tableEditor = new PercentTableFilterComboBox();
        // The Table column already received a numeric text editor in the loop above; because this
        // call comes after that loop, the combo box is the editor the column ends up using.
        getColumn(Messages.getString("Global_SGraph_Table")).setCellEditor(new EditorAdapter(tableEditor));
    }

    /**
     * Gets a builder
     *
     * @return a builder
     */
    public static SGraphTablePanelBuilder newBuilder() {
        return new SGraphTablePanelBuilder();
    }

}
