package hms.gui.basin.discretization;

import hms.Messages;
import hms.gui.WindowAware;
import hms.gui.components.table.AlignedCellRenderer;

/**
 * The S-graph transform table of a basin: one row per subbasin with its S-graph (see
 * {@link SGraphTableModel2}). Changed cells are highlighted.
 */
public class SGraphTable extends BasinTable {

    public SGraphTable(final BasinTableBuilder builder) {
        super(builder);
        setName(Messages.getString("Global_SGraph_Tab1"));

        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setHighlightChanges(true);
        getColumn(Messages.getString("Global_SGraph_Subbasin")).setCellRenderer(renderer);
        getColumn(Messages.getString("Global_SGraph_Table")).setCellRenderer(renderer);

        WindowAware.register(this);
    }

    /** A builder; with the S-graph method it builds this table. */
    public static BasinTableBuilder newBuilder() {
        return new BasinTableBuilder();
    }
}
