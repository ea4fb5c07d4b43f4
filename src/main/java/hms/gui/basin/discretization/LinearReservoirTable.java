/*
 * Fits the linear reservoir table's columns once the base table has built them. Column 0 gets a
 * highlighting renderer; every later column gets a shared, right-aligned highlighting renderer and
 * its own number editor. The table is then registered with WindowAware.
 */
package hms.gui.basin.discretization;

import hms.gui.WindowAware;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.table.cell.NumberTextField;
import hms.gui.widgets.table.TextCellEditor;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * The linear reservoir baseflow table of a basin (see {@link LinearReservoirTableModel}). Changed
 * cells are highlighted; the numbers are right aligned and edited as numbers.
 */
public class LinearReservoirTable extends BasinTable {

    public LinearReservoirTable(final BasinTableBuilder builder) {
        super(builder);

        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setHighlightChanges(true);
        // Columns are taken by index rather than by header, so this relies on the subbasin name
        // being model column 0.
        getColumnModel().getColumn(0).setCellRenderer(renderer);

        AlignedCellRenderer numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHighlightChanges(true);
        numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // One renderer serves all the number columns, but each column gets a new NumberTextField,
        // so no editor is shared between columns.
        for (int i = 1; i < getColumnModel().getColumnCount(); i++) {
            TableColumn column = getColumnModel().getColumn(i);
            NumberTextField textEditor = new NumberTextField();
            textEditor.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new TextCellEditor(textEditor));
            column.setCellRenderer(numberRenderer);
        }

        WindowAware.register(this);
    }
}
