package hms.gui.datasource;

import hms.model.Project;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The table of the data-source manager: a row per item of the project that reads an outside file
 * (DataSourceTableModel), its path shown in the colour of its state (ValidityCellRenderer) and
 * edited in the row's own FilePathEditor (a field and a file chooser).
 */
public class DataSourceTable extends JTable {
    private final DataSourceTableModel tableModel;

    DataSourceTable(Project project) {
        super(new DataSourceTableModel(project));
        this.tableModel = (DataSourceTableModel) getModel();
        setDefaultRenderer(FilePathEditor.class, new ValidityCellRenderer(this));
        setRowHeight(Math.max(getRowHeight(), 22));
        setAutoCreateRowSorter(true);
    }

    DataSourceTableModel getTableModel() {
        return tableModel;
    }

    /** The path cell is edited by the row's own editor. */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        if (convertColumnIndexToModel(column) == 2) {
            return (FilePathEditor) tableModel.getValueAt(convertRowIndexToModel(row), 2);
        }
        return super.getCellEditor(row, column);
    }

    /** Shows only the rows the filter accepts. */
    void applyFilter(DataSourceFilter filter) {
        stopEditing();
        tableModel.applyFilter(filter);
    }

    /** Shows every row again, as the project holds them. */
    void showAll() {
        stopEditing();
        tableModel.reload();
    }

    /** Takes the edit in progress and writes each edited path to its item. */
    void commitEdits() {
        stopEditing();
        tableModel.refreshRows();
    }

    /** The window closes: edits not applied are dropped and the rows stop watching the project. */
    void refresh() {
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        tableModel.dispose();
    }

    private void stopEditing() {
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
    }
}
