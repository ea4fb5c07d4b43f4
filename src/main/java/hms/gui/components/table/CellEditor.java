package hms.gui.components.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * A table cell editor over the component it is given: a text field (the cell's text; Enter
 * ends the edit, a double click starts it), a combo box (the selected item; choosing ends the
 * edit) or a spinner (its value).
 */
public class CellEditor extends AbstractCellEditor implements TableCellEditor {

    private final JComponent editor;

    public CellEditor(JComponent editor) {
        this.editor = editor;
        if (editor instanceof JTextField field) {
            field.addActionListener(e -> stopCellEditing());
        } else if (editor instanceof JComboBox<?> combo) {
            combo.addActionListener(e -> {
                if (combo.isPopupVisible() || "comboBoxEdited".equals(e.getActionCommand())) {
                    stopCellEditing();
                }
            });
        }
    }

    /** The editing component. */
    public JComponent getEditor() {
        return editor;
    }

    public JComponent getEditorComponent() {
        return editor;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (editor instanceof JTextComponent text) {
            text.setText(value == null ? "" : value.toString());
        } else if (editor instanceof JComboBox<?> combo) {
            combo.setSelectedItem(value);
        } else if (editor instanceof JSpinner spinner && value != null) {
            if (value instanceof Number) {
                spinner.setValue(value);
            } else {
                try {
                    spinner.setValue(Integer.valueOf(value.toString().trim()));
                } catch (NumberFormatException | IllegalStateException e) {
                    // a text that is no whole number leaves the spinner on its value
                }
            }
        }
        return editor;
    }

    @Override
    public Object getCellEditorValue() {
        if (editor instanceof JTextComponent text) {
            return text.getText();
        } else if (editor instanceof JComboBox<?> combo) {
            return combo.getSelectedItem();
        } else if (editor instanceof JSpinner spinner) {
            try {
                spinner.commitEdit();
            } catch (ParseException e) {
                // an unreadable text keeps the spinner's last value
            }
            return spinner.getValue();
        }
        return null;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent mouse && editor instanceof JTextComponent) {
            return mouse.getClickCount() >= 2;
        }
        return true;
    }
}
