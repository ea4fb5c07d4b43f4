/*
 * Table for one basin's subbasin or reach characteristics that creates its own FlowpathTableModel
 * from the builder's values and installs it. Column sorting, moving and filtering are turned off,
 * leaving the row order to the model's sort methods.
 */
package hms.gui.basintable;

import hms.gui.WindowAware;
import hms.gui.components.table.BasinTable;
import hms.gui.components.table.HeaderRenderer;
import hms.model.basin.Basin;

import javax.swing.ListSelectionModel;
import java.awt.Toolkit;

public abstract class BasinTableView extends BasinTable {
    FlowpathTableModel tableModel;
    transient Basin basin;

    BasinTableView(BasinTableViewBuilder builder) {
        this.basin = builder.basin;
        tableModel = FlowpathTableModel.builder()
                .setBasin(basin)
                .setComponentType(builder.componentType)
                .setTable(builder.table)
                .build();
        // Only events whose source is a FlowpathTableModel trigger the window refresh and repaint.
        tableModel.addChangeListener(event -> {
            if (event.getSource() instanceof FlowpathTableModel) {
                WindowAware.refresh(this);
                repaint();
            }
        });
        setModel(tableModel);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setSortable(false);
        setColumnsMovable(false);
        setFilterable(false);
        // 0 is the value of SwingConstants.CENTER.
        setHeaderAlignment(0);
        setRowHeight(20);
        getTableHeader().setDefaultRenderer(new HeaderRenderer());
        WindowAware.refresh(BasinTableView.this);
    }

    /** Text that is no number leaves the cell's value as it was. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        try {
            super.setValueAt(value, row, column);
        } catch (NumberFormatException e) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

        public static BasinTableViewBuilder builder() {
        return new BasinTableViewBuilder();
    }

    /**
     * Detaches the model from every row item, after which item changes no longer refresh the
     * table; the close cleanup calls it.
     */
    public void refreshModel() {
        tableModel.updateRows();
    }

}
