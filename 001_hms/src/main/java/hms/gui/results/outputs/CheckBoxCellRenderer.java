/*
 * Extends the shared default cell renderer and adjusts the component that renderer returns rather
 * than building one of its own.
 */
package hms.gui.results.outputs;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import hms.gui.table.render.DefaultCellRenderer;

/**
 * Renders the include checkbox centered, enabled only when the model allows the cell to be edited.
 */

class CheckBoxCellRenderer extends DefaultCellRenderer {

    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The row index goes to the model unconverted, which matches only while view rows and
        // model rows coincide; the cast assumes the parent renderer returns a JCheckBox.
        c.setEnabled(table.getModel().isCellEditable(row, column));
        ((JCheckBox) c).setHorizontalAlignment(SwingConstants.CENTER);

        return c;
    }
}
