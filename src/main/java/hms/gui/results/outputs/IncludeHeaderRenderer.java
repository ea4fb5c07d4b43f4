package hms.gui.results.outputs;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.stream.IntStream;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Header of the include column of the output-control table: a check box that is set while every
 * row is included. Clicking it includes all shown rows that can be edited, or, when all of those
 * are already included, leaves them out; fixed, read-only and filtered-out rows keep their value.
 */
class IncludeHeaderRenderer implements TableCellRenderer {

    private final SeriesTableModel model;
    private final JTableHeader header;
    private final JCheckBox checkBox;

    IncludeHeaderRenderer(SeriesTableModel model, JTableHeader header) {
        this.model = model;
        this.header = header;
        checkBox = new JCheckBox(model.getColumnName(0));
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setSelected(model.allIncluded());

        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int column = header.columnAtPoint(e.getPoint());
                if (column >= 0 && header.getColumnModel().getColumn(column).getModelIndex() == 0) {
                    toggle();
                }
            }
        });
        // Edits of single rows bring the header box in line with the rows.
        model.addTableModelListener(e -> {
            checkBox.setSelected(model.allIncluded());
            header.repaint();
        });
    }

    /** Includes every shown editable row, or leaves them all out when they are all included. */
    void toggle() {
        boolean include = IntStream.range(0, model.getRowCount())
                .anyMatch(row -> model.isCellEditable(row, 0) && !(Boolean) model.getValueAt(row, 0));
        for (int row = 0; row < model.getRowCount(); row++) {
            if (model.isCellEditable(row, 0)) {
                model.setValueAt(include, row, 0);
            }
        }
        checkBox.setSelected(model.allIncluded());
        header.repaint();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        return checkBox;
    }
}
