package hms.gui.table.cells;

import hms.gui.components.table.CellEditor;

import javax.swing.JComponent;

/** The cell editor of the discretization tables, over the component it is given (see {@link CellEditor}). */
public class EditorAdapter extends CellEditor {

    public EditorAdapter(JComponent editor) {
        super(editor);
    }
}
