package hms.gui.results.outputs;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the interval column of the output-control table as the drop-down that edits it, showing
 * the row's label; a label that is not one of the choices (none, or one of another time step) is
 * shown as the default label. Cells the model does not let edit are shown disabled.
 */
class ControlRecord extends JComboBox<String> implements TableCellRenderer {

    private final String defaultLabel;

    ControlRecord(String[] labels, String defaultLabel) {
        super(labels);
        this.defaultLabel = defaultLabel;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        String label = defaultLabel;
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i).equals(value)) {
                label = getItemAt(i);
                break;
            }
        }
        setSelectedItem(label);

        setEnabled(table.getModel().isCellEditable(row, column));
        if (isSelected) {
            setBackground(table.getSelectionBackground());
        } else {
            setBackground(table.getBackground());
        }
        return this;
    }
}
