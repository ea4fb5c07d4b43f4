package hms.gui.table.common;

import hms.gui.components.table.CellEditor;

import javax.swing.JComponent;

/** The cell editor of the snow, calibration and structured tables, over the component it is given (see {@link CellEditor}). */
public class ComponentCellEditor extends CellEditor {

    public ComponentCellEditor(JComponent editor) {
        super(editor);
    }
}
