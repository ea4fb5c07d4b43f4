package hms.gui.components.table;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import hms.model.Project;
import hms.model.data.ModelRegistry;

/**
 * The editor table: a JTable with the switches the editors set (sorting, row insertion and
 * deletion, copy and paste, frozen columns, moving columns), committing or cancelling an edit in
 * progress, and row activation for wizards (double click or Enter on the selected rows).
 */
public class BasinTable extends JTable {

    private final List<WizardListener> wizardListeners = new CopyOnWriteArrayList<>();
    private boolean autoSelect;
    private boolean rowActionEnabled = true;
    private boolean insertEnabled;
    private boolean deleteEnabled;
    private boolean copyEnabled = true;
    private boolean pasteEnabled;
    private boolean filterable;
    private int frozenColumns;
    private boolean dataChanged;

    public BasinTable() {
        super();
        init();
    }

    public BasinTable(TableModel model) {
        super(model);
        init();
    }

    private void init() {
        setSurrendersFocusOnKeystroke(true);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && rowActionEnabled) {
                    activateRows(columnAtPoint(e.getPoint()));
                }
            }
        });
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "activateRows");
        getActionMap().put("activateRows", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (rowActionEnabled && !wizardListeners.isEmpty()) {
                    activateRows(getSelectedColumn());
                } else {
                    int row = getSelectedRow();
                    if (row >= 0 && row + 1 < getRowCount()) {
                        changeSelection(row + 1, Math.max(0, getSelectedColumn()), false, false);
                    }
                }
            }
        });
    }

    private void activateRows(int column) {
        List<Integer> rows = new ArrayList<>();
        for (int r : getSelectedRows()) {
            rows.add(r);
        }
        if (rows.isEmpty()) {
            return;
        }
        for (WizardListener l : wizardListeners) {
            l.rowsActivated(rows, column);
        }
    }

    public void addWizardListener(WizardListener listener) {
        wizardListeners.add(listener);
    }

    public void removeWizardListener(WizardListener listener) {
        wizardListeners.remove(listener);
    }

    /** The wizard listeners hear that the activation is cleared, and are dropped. */
    public void clearWizardListeners() {
        for (WizardListener l : wizardListeners) {
            l.activationCleared();
        }
        wizardListeners.clear();
    }

    /** With auto select the first row is selected whenever the table has rows and none is selected. */
    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
        selectFirstRow();
    }

    private void selectFirstRow() {
        if (autoSelect && getRowCount() > 0 && getSelectedRow() < 0) {
            setRowSelectionInterval(0, 0);
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        if (autoSelect) {
            selectFirstRow();
        }
    }

    public void setRowActionEnabled(boolean enabled) {
        this.rowActionEnabled = enabled;
    }

    // ---- switches

    public void setSortable(boolean sortable) {
        setAutoCreateRowSorter(sortable);
        if (!sortable) {
            setRowSorter(null);
        }
    }

    public void setSortingEnabled(boolean enabled) {
        setSortable(enabled);
    }

    /** Whether the user may move columns. */
    public void setColumnsMovable(boolean movable) {
        getTableHeader().setReorderingAllowed(movable);
    }

    public void setMovable(boolean movable) {
        setColumnsMovable(movable);
    }

    public void setReorderable(boolean reorderable) {
        setColumnsMovable(reorderable);
    }

    /** Whether the user may resize columns. */
    public void setResizable(boolean resizable) {
        getTableHeader().setResizingAllowed(resizable);
    }

    public void setRowInsertionEnabled(boolean enabled) {
        this.insertEnabled = enabled;
    }

    public void setInsertEnabled(boolean enabled) {
        setRowInsertionEnabled(enabled);
    }

    public void setRowDeletionEnabled(boolean enabled) {
        this.deleteEnabled = enabled;
    }

    public void setDeleteEnabled(boolean enabled) {
        setRowDeletionEnabled(enabled);
    }

    public boolean isRowInsertionEnabled() {
        return insertEnabled;
    }

    public boolean isRowDeletionEnabled() {
        return deleteEnabled;
    }

    /** Copy of the selected cells (Ctrl+C) on or off. */
    public void setCopyEnabled(boolean enabled) {
        this.copyEnabled = enabled;
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
                enabled ? "copy" : "none");
    }

    /** Paste of tab-separated text into the cells from the selected one on (Ctrl+V) on or off. */
    public void setPasteEnabled(boolean enabled) {
        this.pasteEnabled = enabled;
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        if (enabled) {
            getInputMap(JComponent.WHEN_FOCUSED).put(paste, "pasteCells");
            getActionMap().put("pasteCells", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    pasteClipboard();
                }
            });
        } else {
            getInputMap(JComponent.WHEN_FOCUSED).remove(paste);
        }
    }

    private void pasteClipboard() {
        try {
            Object data = Toolkit.getDefaultToolkit().getSystemClipboard()
                    .getData(DataFlavor.stringFlavor);
            pasteText(String.valueOf(data));
        } catch (UnsupportedFlavorException | IOException | IllegalStateException e) {
            Logger.getLogger(BasinTable.class.getName()).fine(e.getMessage());
        }
    }

    /** Writes tab-separated lines into the editable cells from the selected cell on. */
    public void pasteText(String text) {
        int row0 = Math.max(0, getSelectedRow());
        int col0 = Math.max(0, getSelectedColumn());
        String[] lines = text.split("\\r?\\n");
        for (int i = 0; i < lines.length && row0 + i < getRowCount(); i++) {
            String[] cells = lines[i].split("\t", -1);
            for (int j = 0; j < cells.length && col0 + j < getColumnCount(); j++) {
                if (isCellEditable(row0 + i, col0 + j)) {
                    setValueAt(cells[j], row0 + i, col0 + j);
                }
            }
        }
    }

    public boolean isCopyEnabled() {
        return copyEnabled;
    }

    public boolean isPasteEnabled() {
        return pasteEnabled;
    }

    public void setFilterable(boolean filterable) {
        this.filterable = filterable;
    }

    public boolean isFilterable() {
        return filterable;
    }

    /** The number of leading columns that stay in place (cannot be moved). */
    public void setFrozenColumnCount(int count) {
        this.frozenColumns = count;
        if (count > 0) {
            getTableHeader().setReorderingAllowed(false);
        }
    }

    public void setFrozenColumns(int count) {
        setFrozenColumnCount(count);
    }

    public void setFixedColumnCount(int count) {
        setFrozenColumnCount(count);
    }

    public void setFixedColumn(int count) {
        setFrozenColumnCount(count);
    }

    public int getFrozenColumnCount() {
        return frozenColumns;
    }

    /** The alignment of the header texts. */
    public void setHeaderAlignment(int alignment) {
        if (getTableHeader().getDefaultRenderer() instanceof DefaultTableCellRenderer r) {
            r.setHorizontalAlignment(alignment);
        }
    }

    public void setRowSelectionOnly(boolean only) {
        if (only) {
            setRowSelectionAllowed(true);
            setColumnSelectionAllowed(false);
        }
    }

    public void setColumnSelectionOnly(boolean only) {
        if (only) {
            setRowSelectionAllowed(false);
            setColumnSelectionAllowed(true);
        }
    }

    /** Whether a cell's text is selected when the cell starts editing. */
    public void setSelectAllOnFocus(boolean selectAll) {
        this.selectAllOnFocus = selectAll;
    }

    private boolean selectAllOnFocus;

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        Component c = super.prepareEditor(editor, row, column);
        if (selectAllOnFocus && c instanceof JTextComponent t) {
            t.selectAll();
        }
        return c;
    }

    /** Rows are selected whole or cell by cell. */
    public void setRowMode(int mode) {
        setSelectionMode(mode == 0 ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    // ---- edits

    /** Ends an edit in progress: commits it, or cancels it when {@code commit} is false. */
    public void commitEdit(boolean commit) {
        TableCellEditor editor = getCellEditor();
        if (editor == null) {
            return;
        }
        if (!commit || !editor.stopCellEditing()) {
            editor.cancelCellEditing();
        }
    }

    public void commitEdits(boolean commit) {
        commitEdit(commit);
    }

    public void stopEditing(boolean commit) {
        commitEdit(commit);
    }

    public void endEditing(boolean commit) {
        commitEdit(commit);
    }

    /** Commits an edit in progress whenever the table loses a row or the focus. */
    public void setCommitting(boolean committing) {
        putClientProperty("terminateEditOnFocusLost", committing);
    }

    /** Keeps the table's selection in step with its model while it is refilled. */
    public void setSyncing(boolean syncing) {
        setUpdateSelectionOnSort(syncing);
    }

    /** Marks the table's data as changed since it was loaded (or not). */
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
        if (changed) {
            repaint();
        }
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /** Sizes every column to its widest cell or header; with {@code includeHeader} false only the cells count. */
    public void packColumns(boolean includeHeader) {
        for (int c = 0; c < getColumnCount(); c++) {
            TableColumn column = getColumnModel().getColumn(c);
            int width = 20;
            if (includeHeader) {
                Component h = getTableHeader().getDefaultRenderer()
                        .getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, c);
                width = Math.max(width, h.getPreferredSize().width);
            }
            for (int r = 0; r < getRowCount(); r++) {
                Component cell = prepareRenderer(getCellRenderer(r, c), r, c);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            column.setPreferredWidth(width + getIntercellSpacing().width + 4);
        }
    }

    /** Sizes the columns again after the model changed shape. */
    public void updateLayout() {
        packColumns(true);
        revalidate();
        repaint();
    }

    /** Adds empty rows at the end of a {@link javax.swing.table.DefaultTableModel}. */
    public void addRows(int count) {
        if (getModel() instanceof DefaultTableModel m) {
            for (int i = 0; i < count; i++) {
                m.addRow(new Object[m.getColumnCount()]);
            }
        }
    }

    /** Removes rows from the end of a {@link javax.swing.table.DefaultTableModel}. */
    public void removeRows(int count) {
        if (getModel() instanceof DefaultTableModel m) {
            for (int i = 0; i < count && m.getRowCount() > 0; i++) {
                m.removeRow(m.getRowCount() - 1);
            }
        }
    }

    /**
     * Shows the model's values anew after the data they come from changed; with relayout the
     * table's layout is computed again too.
     */
    public void refresh(boolean relayout) {
        if (getModel() instanceof AbstractTableModel model) {
            model.fireTableDataChanged();
        }
        if (relayout) {
            revalidate();
        }
        repaint();
    }

    /**
     * The unit system the table's values are shown in: the current project's (1 for U.S.
     * customary units, 2 for metric), unset (-1) when no project is open, as a met model's.
     */
    public int getUnitSystem() {
        Project project = ModelRegistry.getProject();
        return project == null ? -1 : project.getUnitSystem();
    }
}
