package hms.gui.components.table;

import javax.swing.JComponent;

/** The cell editor of the Green-Ampt table, over the component it is given (see {@link CellEditor}). */
public class CellEditorWrapper extends CellEditor {

    public CellEditorWrapper(JComponent editor) {
        super(editor);
    }
}
