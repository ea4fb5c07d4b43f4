package hms.gui.table.render;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import hms.gui.components.table.AlignedCellRenderer;

/**
 * The base of the output-control renderers (see {@link AlignedCellRenderer}). A Boolean value is
 * shown as a check box (the include column), in the table's colours; other values as text.
 */
public class DefaultCellRenderer extends AlignedCellRenderer {

    private final JCheckBox checkBox = new JCheckBox();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        if (!(value instanceof Boolean b)) {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        checkBox.setSelected(b);
        checkBox.setOpaque(true);
        if (table != null) {
            checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            checkBox.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        }
        return checkBox;
    }
}
