/*
 * Sets up the monthly evaporation table's cells once the base table has built its columns from the
 * builder. Column 0 gets a highlighting renderer, and each later column is drawn right aligned and
 * edited through its own numeric text field.
 */
package hms.gui.met.table;

import hms.gui.WindowAware;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.table.common.ComponentCellEditor;
import hms.gui.table.cells.NumericTextField;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * The monthly evapotranspiration table: each subbasin's rate and coefficient per month
 * ({@link MonthlyEvapTableModel}), the numbers right aligned and edited as numbers.
 */
public class MonthlyEvapTable extends BaseMetTable {

    public MonthlyEvapTable(MetTableModelBuilder builder) {
        super(builder);

        // Column 0 keeps the renderer's default alignment. Only highlighting is turned on.
        AlignedCellRenderer leftRenderer = new AlignedCellRenderer();
        leftRenderer.setHighlighting(true);
        getColumnModel().getColumn(0).setCellRenderer(leftRenderer);

        // One right-aligned renderer is shared by every value column. A new NumericTextField is
        // made per column, so no two columns share an editing component.
        AlignedCellRenderer rightRenderer = new AlignedCellRenderer();
        rightRenderer.setHighlighting(true);
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Starts at 1 to skip the name column. The count comes from the column model, so the loop
        // covers however many value columns the model built.
        for (int i = 1; i < getColumnModel().getColumnCount(); i++) {
            TableColumn column = getColumnModel().getColumn(i);
            NumericTextField editor = new NumericTextField();
            editor.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(editor));
            column.setCellRenderer(rightRenderer);
        }

        // Registered last, after every renderer and editor is in place.
        WindowAware.register(this);
    }
}
