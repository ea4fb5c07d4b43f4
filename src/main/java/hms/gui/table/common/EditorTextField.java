package hms.gui.table.common;

import hms.gui.components.table.CellEditorFactory;

/** The text field of a table cell (see {@link CellEditorFactory}). */
public class EditorTextField extends CellEditorFactory {
}
