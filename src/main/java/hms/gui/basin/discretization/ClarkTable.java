package hms.gui.basin.discretization;

import hms.Messages;
import hms.gui.WindowAware;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.table.cell.NumberTextField;
import hms.gui.widgets.table.TextCellEditor;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * The Clark transform table of a basin: one row per subbasin with its time of concentration and
 * storage coefficient (see {@link ClarkTableModel}). Changed cells are highlighted; the numbers are
 * right aligned and edited as numbers.
 */
public class ClarkTable extends BasinTable {

    public ClarkTable(final BasinTableBuilder builder) {
        super(builder);
        setName(Messages.getString("Global_Clark_Tab_Specified"));

        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setHighlightChanges(true);
        getColumn(Messages.getString("Global_Clark_Subbasin")).setCellRenderer(renderer);

        AlignedCellRenderer numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHighlightChanges(true);
        numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        for (String name : new String[]{Messages.getString("Global_Clark_TC"),
                Messages.getString("Global_Clark_StorageK")}) {
            TableColumn column = getColumn(name);
            NumberTextField textEditor = new NumberTextField();
            textEditor.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new TextCellEditor(textEditor));
            column.setCellRenderer(numberRenderer);
        }

        WindowAware.register(this);
    }

    /** A builder; with the Clark method it builds this table. */
    public static BasinTableBuilder newBuilder() {
        return new BasinTableBuilder();
    }
}
