package hms.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes the columns of the parameter tables once their columns are set up: each column gets the
 * width of the wider of its header and its cells, plus a margin. A panel passed in has the
 * tables it holds sized. The table windows (BasinFrame, DataSourceDialog) are marked with it.
 */
public interface ColumnStyler {

    /** Space added to a column beyond its widest header or cell. */
    int MARGIN = 12;

    /** Sizes the columns of a table, or of each table a panel holds. */
    static void apply(Component component) {
        if (component instanceof JTable table) {
            sizeColumns(table);
        } else if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                apply(child);
            }
        }
    }

    /** The same sizing as apply, under the name the editors call. */
    static void style(Component component) {
        apply(component);
    }

    private static void sizeColumns(JTable table) {
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            TableCellRenderer headerRenderer = column.getHeaderRenderer();
            if (headerRenderer == null && table.getTableHeader() != null) {
                headerRenderer = table.getTableHeader().getDefaultRenderer();
            }
            int width = 0;
            if (headerRenderer != null) {
                width = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(),
                        false, false, -1, col).getPreferredSize().width;
            }
            for (int row = 0; row < table.getRowCount(); row++) {
                Component cell = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            column.setPreferredWidth(width + MARGIN);
        }
    }
}
