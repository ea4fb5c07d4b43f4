package hms.gui.table.common;

import hms.gui.components.table.CellEditor;

import javax.swing.JComponent;

/** The cell editor of the blending table, over a component or over another cell editor's component. */
public class CellEditorAdapter extends CellEditor {

    public CellEditorAdapter(JComponent editor) {
        super(editor);
    }

    public CellEditorAdapter(CellEditor editor) {
        super(editor.getEditorComponent());
    }
}
