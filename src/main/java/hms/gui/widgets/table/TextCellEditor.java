package hms.gui.widgets.table;

import hms.gui.components.table.CellEditor;

import javax.swing.JTextField;

/** A text cell editor (see {@link CellEditor}); without a field of its own it makes a plain one. */
public class TextCellEditor extends CellEditor {

    public TextCellEditor() {
        this(new JTextField());
    }

    public TextCellEditor(JTextField field) {
        super(field);
    }
}
