package hms.gui.table.common;

import hms.gui.components.table.AlignedCellRenderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * The base of the calibration table renderers (see {@link AlignedCellRenderer}); a true/false
 * cell is shown as a check box, which its subclasses align and enable.
 */
public class BaseCellRenderer extends AlignedCellRenderer {

	private final JCheckBox checkBox = new JCheckBox();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (!(value instanceof Boolean checked)) {
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		checkBox.setSelected(checked);
		checkBox.setOpaque(true);
		if (table != null) {
			checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			checkBox.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		}
		return checkBox;
	}
}
