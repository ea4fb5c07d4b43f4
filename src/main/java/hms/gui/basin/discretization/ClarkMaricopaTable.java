package hms.gui.basin.discretization;

import hms.Messages;
import hms.gui.WindowAware;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.table.cells.EditorAdapter;
import hms.gui.table.cells.NumericTextField;

import java.util.Arrays;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * The Maricopa County Clark table of a basin: one row per subbasin with its flow path length and
 * slope and its resistance (see {@link ClarkBasinTableModel}); the numbers are right aligned and
 * edited as numbers.
 */
public class ClarkMaricopaTable extends BasinTable {

    ClarkMaricopaTable(final BasinTableBuilder builder) {
        super(builder);
        // The model is set before any getColumn call, as columns are looked up by header text.
        setModel(ClarkBasinTableModel.newBuilder().setBasin(builder.basin).setMethod(builder.method).build());
        setName(Messages.getString("Global_Clark_Tab_Maricopa"));

        final AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setNumeric(false);
        getColumn(Messages.getString("Global_Clark_Subbasin")).setCellRenderer(renderer);

        // Unit system 1 selects the _US labels, any other the _SI ones, as ClarkBasinTableModel does.
        final String units = basin.getUnitSystem() == 1 ? "_US" : "_SI";
        final List<String> numeric = Arrays.asList(Messages.getString("Global_Clark_FlowLength" + units),
                                                   Messages.getString("Global_Clark_FlowSlope" + units),
                                                   Messages.getString("Global_Clark_Resistance"));
        final AlignedCellRenderer numericRenderer = new AlignedCellRenderer();
        numericRenderer.setNumeric(true);
        numericRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        numeric.forEach(n -> {
            final TableColumn column = getColumn(n);
            final NumericTextField textField = new NumericTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new EditorAdapter(textField));
            column.setCellRenderer(numericRenderer);
        });

        WindowAware.register(this);
    }

    /** A builder of this table; the basin and the method must be set before build. */
    public static BasinTableBuilder newTableBuilder() {
        return new BasinTableBuilder() {
            @Override
            public BasinTable build() {
                if (basin == null) {
                    throw new IllegalStateException("BasinManager must be provided");
                }
                if (method == null) {
                    throw new IllegalStateException("ComputationMethod must be provided");
                }
                return new ClarkMaricopaTable(this);
            }
        };
    }
}
