package hms.gui.results.outputs;

import java.awt.Component;

import javax.swing.JTable;

import hms.gui.table.render.DefaultCellRenderer;

/**
 * Renders the element and time-series columns of the output-control table, in the combo boxes'
 * disabled colour where the panel's table model lets the row not be edited (fixed or read-only
 * series) and in their normal colour otherwise.
 */
class SeriesCellRenderer extends DefaultCellRenderer {

    private final OutputControlsPanel panel;

    SeriesCellRenderer(OutputControlsPanel panel) {
        this.panel = panel;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected) {
            boolean editable = panel.seriesModel.isCellEditable(row, column);
            c.setForeground(editable ? OutputControlsPanel.foregroundColor : OutputControlsPanel.disabledColor);
        }
        return c;
    }
}
