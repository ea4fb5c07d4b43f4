package hms.gui.components.table;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/** The text field of a table cell, without a border of its own; a {@link CellEditor} over it edits the cell. */
public class CellEditorFactory extends JTextField {

    public CellEditorFactory() {
        super();
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }
}
